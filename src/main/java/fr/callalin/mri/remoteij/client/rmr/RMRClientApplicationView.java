/*
 * Builds the Swing window for the remote macro runner and keeps it in step with the
 * RMRClientApplication model it observes. User edits of the server and port fields, the example
 * choice and the buttons are forwarded to the model, which starts pings and macro runs on worker
 * threads. The model's notifications come back through update, which routes each Aspect to a
 * handler that rewrites the result, status, server or port field. Each component is created lazily
 * by its getter and cached in a field, and initialize builds the whole tree through
 * getJContentPane, so later getter calls return the same instances.
 */
package fr.callalin.mri.remoteij.client.rmr;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import fr.callalin.mri.remoteij.client.rmr.RMRClientApplication.Aspect;

/**
 * The main client panel.
 * 
 * @see RMRClientApplication
 */
public class RMRClientApplicationView extends JFrame implements Observer {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JTextField serverTextField = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JTextField portTextField = null;
	private JButton testButton = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JComboBox<Object> examplesComboBox = null;
	private JLabel jLabel2 = null;
	private JScrollPane jScrollPane = null;
	private JTextArea macroTextArea = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JLabel jLabel3 = null;
	private JTextField resultTextField = null;
	private JPanel jPanel5 = null;
	private JLabel jLabel4 = null;
	private JTextField statusTextField = null;
	private JPanel jPanel6 = null;
	private JButton runButton = null;
	private RMRClientApplication model;
	private JButton jButton = null;

	/**
	 * Each aspect is tested against every constant, but an Aspect equals only itself, so at most
	 * one handler runs; any other object matches none and is ignored.
	 */
	@Override
	public void update(Observable sender, Object aspect) {
		if (aspect.equals(Aspect.SERVER)) {
			this.handleServerChanged();
		}
		if (aspect.equals(Aspect.PORT)) {
			this.handlePortChanged();
		}
		if (aspect.equals(Aspect.PING_FAILED)) {
			this.handlePingFailed();
		}
		if (aspect.equals(Aspect.PING_OK)) {
			this.handlePingOK();
		}
		if (aspect.equals(Aspect.STATUS)) {
			this.handleStatusChanged();
		}
		if (aspect.equals(Aspect.CONNECTION_FAILURE)) {
			this.handleConnectionFailure();
		}
		if (aspect.equals(Aspect.RESULT_CHANGED)) {
			this.handleResultChanged();
		}

	}

	private void handleResultChanged() {
		// Whatever text the answer holds is shown as the result, and the status reports success
		// regardless of that text.
		this.getResultTextField().setText(model.getResult());
		this.getStatusTextField().setText("Macro successfully executed");
	}

	private void handleConnectionFailure() {
		// The result field is cleared so no earlier answer stays beside the failure message.
		this.getResultTextField().setText("");
		this.getStatusTextField().setText("Connection failure");

	}

	private void handleStatusChanged() {
		this.getStatusTextField().setText(model.getStatus());

	}

	private void handlePingOK() {
		this.getResultTextField().setText("Ping succeded");
		this.getStatusTextField().setText("Ping finished");

	}

	private void handlePingFailed() {
		this.getResultTextField().setText("Ping failed");
		this.getStatusTextField().setText("Ping finished");
	}

	private void handlePortChanged() {
		// Shows the model's stored port, which after invalid input is the previous value rather
		// than what was typed.
		this.getPortTextField().setText(Integer.toString(model.getPort()));
	}

	private void handleServerChanged() {
		this.getServerTextField().setText(model.getServer());
	}

	/**
	 * This is the default constructor
	 */
	public RMRClientApplicationView() {
		// The model created here does not know this view, so calling that model's show method
		// would build a separate window through its own getView.
		super();
		this.model = new RMRClientApplication();
		model.addObserver(this);
		initialize();
	}

	/**
	 * Used by RMRClientApplication.getView, which passes itself, so model and view refer to each
	 * other.
	 */
	public RMRClientApplicationView(RMRClientApplication model) {
		super();
		this.model = model;
		model.addObserver(this);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(425, 308);
		// Closing this window ends the program.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Building the content pane creates every component through the nested getters.
		this.setContentPane(getJContentPane());
		this.setTitle("Remote Macro Runner");
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// North holds the settings and examples rows, the center holds the scrollable macro
			// editor, and south holds the result, status and run rows.
			jContentPane.add(getJPanel1(), BorderLayout.NORTH);
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getJPanel3(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("port:");
			jLabel = new JLabel();
			jLabel.setText("server:");
			jPanel = new JPanel();
			// One row: server label and field, port label and field, then the test button.
			jPanel.setLayout(new FlowLayout());
			jPanel.add(jLabel, null);
			jPanel.add(getServerTextField(), null);
			jPanel.add(jLabel1, null);
			jPanel.add(getPortTextField(), null);
			jPanel.add(getTestButton(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes serverTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getServerTextField() {
		if (serverTextField == null) {
			serverTextField = new JTextField();
			serverTextField.setPreferredSize(new Dimension(128, 19));
			// Both Enter and leaving the field push the text to the model; the model then fires
			// SERVER, and handleServerChanged writes the same text back.
			serverTextField
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateServer();
						}
					});
			serverTextField
					.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							updateServer();
						}
					});
		}
		return serverTextField;
	}

	protected void updateServer() {
		model.setServer(this.getServerTextField().getText());
	}

	/**
	 * This method initializes portTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getPortTextField() {
		if (portTextField == null) {
			portTextField = new JTextField();
			portTextField.setPreferredSize(new Dimension(48, 19));
			// As with the server field, Enter and loss of focus both commit, and invalid text is
			// replaced by the model's previous port once PORT is handled.
			portTextField
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updatePort();
						}
					});
			portTextField
					.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							updatePort();
						}
					});
		}
		return portTextField;
	}

	protected void updatePort() {
		model.setPort(this.getPortTextField().getText());
	}

	/**
	 * This method initializes testButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getTestButton() {
		if (testButton == null) {
			testButton = new JButton();
			testButton.setText("test");
			testButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The fields are reset here on the event thread before the ping thread starts,
					// so the previous result is already gone while PingTask sets its own status.
					getResultTextField().setText("");
					getStatusTextField().setText("Trying ping...");
					model.ping();
				}
			});
		}
		return testButton;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			// BoxLayout needs its target panel; the nested getJPanel1 call returns the panel
			// already stored in the field instead of creating another, because the field is no
			// longer null.
			jPanel1.setLayout(new BoxLayout(getJPanel1(), BoxLayout.Y_AXIS));
			jPanel1.add(getJPanel(), null);
			jPanel1.add(getJPanel2(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("examples:");
			jPanel2 = new JPanel();
			jPanel2.setLayout(new FlowLayout());
			jPanel2.add(jLabel2, null);
			jPanel2.add(getExamplesComboBox(), null);
			jPanel2.add(getJButton(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes examplesComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<?> getExamplesComboBox() {
		if (examplesComboBox == null) {
			// Items come from the model's sorted example names, and the box starts on the first
			// one, which matches the model's initial example name.
			examplesComboBox = new JComboBox<Object>(model.examplesNames());
			examplesComboBox.setPreferredSize(new Dimension(256, 24));
			examplesComboBox
					.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							// A selection change also fires a DESELECTED event for the old item;
							// only the SELECTED event updates the model.
							if (e.getStateChange() != ItemEvent.SELECTED) {
								return;
							}
							model.setExampleMacroName((String) getExamplesComboBox()
									.getSelectedItem());
						}
					});
		}
		return examplesComboBox;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getMacroTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes macroTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getMacroTextArea() {
		if (macroTextArea == null) {
			macroTextArea = new JTextArea();
		}
		return macroTextArea;
	}

	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			// Same self-reference as in getJPanel1: the field is assigned before the BoxLayout is
			// built.
			jPanel3.setLayout(new BoxLayout(getJPanel3(), BoxLayout.Y_AXIS));
			jPanel3.add(getJPanel4(), null);
			jPanel3.add(getJPanel5(), null);
			// Stacked top to bottom: result row, status row, run button row.
			jPanel3.add(getJPanel6(), null);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("result: ");
			jPanel4 = new JPanel();
			jPanel4.setLayout(new BorderLayout());
			jPanel4.add(jLabel3, BorderLayout.WEST);
			jPanel4.add(getResultTextField(), BorderLayout.CENTER);
		}
		return jPanel4;
	}

	/**
	 * This method initializes resultTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getResultTextField() {
		if (resultTextField == null) {
			resultTextField = new JTextField();
		}
		return resultTextField;
	}

	/**
	 * This method initializes jPanel5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("status:");
			jPanel5 = new JPanel();
			jPanel5.setLayout(new BorderLayout());
			jPanel5.add(jLabel4, BorderLayout.WEST);
			jPanel5.add(getStatusTextField(), BorderLayout.CENTER);
		}
		return jPanel5;
	}

	/**
	 * This method initializes statusTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getStatusTextField() {
		if (statusTextField == null) {
			statusTextField = new JTextField();
		}
		return statusTextField;
	}

	/**
	 * This method initializes jPanel6
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			jPanel6 = new JPanel();
			jPanel6.setLayout(new BoxLayout(getJPanel6(), BoxLayout.X_AXIS));
			jPanel6.add(getRunButton(), null);
		}
		return jPanel6;
	}

	/**
	 * This method initializes runButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRunButton() {
		if (runButton == null) {
			runButton = new JButton();
			runButton.setText("run");
			runButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The editor text is read here on the event thread and handed to the model,
					// which stores it and starts a RunMacro thread.
					String macro = getMacroTextArea().getText();
					model.runMacro(macro);
				}
			});
		}
		return runButton;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("add");
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Appends rather than replaces, with a newline before the example, so several
					// examples can be combined; on an empty editor the text starts with a blank
					// line.
					getMacroTextArea().setText(
							getMacroTextArea().getText() + "\n"
									+ model.getExampleMacro());
				}
			});
		}
		return jButton;
	}

}
