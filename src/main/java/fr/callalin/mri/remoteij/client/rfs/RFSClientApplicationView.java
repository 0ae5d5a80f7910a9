/*
 * Swing window that edits the model's server and port, pings them, starts or stops the remote
 * filesystem, and shows the connection state and messages. Text fields push their contents to the
 * model on Enter or on focus loss, and the model echoes each change back through update(), which
 * rewrites the matching field. Each component is built by its getter the first time it is asked
 * for. As a result, initialize() setting the content pane builds the whole tree.
 */
package fr.callalin.mri.remoteij.client.rfs;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RFSClientApplicationView extends javax.swing.JFrame implements Observer {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JTextField serverTextField = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JTextField portTextField = null;
	private JButton testButton = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel6 = null;
	private JButton runButton = null;
	private RFSClientApplication model;
	private JPanel jPanel2 = null;
	private JLabel jLabel2 = null;
	private JTextField statusTextField = null;
	private JLabel jLabel3 = null;
	private JTextField infoTextField = null;

	/**
	 * Expects a non-null Aspect and sends each one to its own handler. The model's STATUS message
	 * text goes to the info field, while CONNECTION refreshes the status field and the run button.
	 */
	public void update(Observable o, Object arg) {
		if (arg.equals(RFSClientApplication.Aspect.SERVER))
			this.handleServerChanged();

		if (arg.equals(RFSClientApplication.Aspect.PORT))
			this.handlePortChanged();

		if (arg.equals(RFSClientApplication.Aspect.PING_FAILED))
			this.handlePingFailed();

		if (arg.equals(RFSClientApplication.Aspect.PING_OK))
			this.handlePingOK();

		if (arg.equals(RFSClientApplication.Aspect.STATUS))
			this.handleInfoChanged();
		
		if(arg.equals(RFSClientApplication.Aspect.CONNECTION_FAILURE))
			handleConnectionFailure();
		
		if(arg.equals(RFSClientApplication.Aspect.CONNECTION))
			this.handleStatusChanged();

	}

	/**
	 * When running, shows the host and port of the model's view, for example "connected to
	 * myhost:5000", and relabels the button "stop" so the next click stops.
	 */
	private void handleStatusChanged() {
		
		String status = "";
		RemoteFilesystemView filesystemView = model.getRemoteFilesystemView();
		if(model.isRunning()) {
			status = "connected to " + filesystemView.getHost()
			+ ":" + filesystemView.getPort();
			getRunButton().setText("stop");
		} else {
			status = "not connected";
			getRunButton().setText("start");
		}
		this.getStatusTextField().setText(status);
	}
	
	private void handleConnectionFailure() {
		this.getInfoTextField().setText("Connection failure");
		
	}

	private void handleInfoChanged() {
		this.getInfoTextField().setText(model.getStatus());
	}

	private void handlePingOK() {
		this.getInfoTextField().setText("Ping successful");
	}

	private void handlePingFailed() {
		this.getInfoTextField().setText("Ping failed");
	}

	private void handlePortChanged() {
		this.getPortTextField().setText(Integer.toString(model.getPort()));
	}

	private void handleServerChanged() {
		this.getServerTextField().setText(model.getServer());
	}

	/**
	 * This is the default constructor
	 */
	public RFSClientApplicationView() {
		// Creates and observes a private model. The model's show() uses the other constructor
		// instead.
		super();
		model = new RFSClientApplication();
		// Registration happens before initialize so that no model notification is missed once
		// components exist.
		model.addObserver(this);
		initialize();
	}
	
	public RFSClientApplicationView(RFSClientApplication model) {
		super();
		this.model = model;
		model.addObserver(this);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The window is fixed at 423 by 148 pixels and cannot be resized.
		this.setSize(423, 148);
		this.setResizable(false);
		this.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,148));
		this.setContentPane(getJContentPane());
		this.setTitle("Remote Filesystem Client");
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// BoxLayout needs its target panel, and the recursive getter returns the panel just
			// assigned to the field. Rows are stacked top to bottom: the settings row, the status
			// and info grid, then the run button.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(getJPanel1(), null);
			jContentPane.add(getJPanel2(), null);
			jContentPane.add(getJPanel6(), null);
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
			jPanel.setLayout(new FlowLayout());
			// Capping the height at 35 keeps the vertical BoxLayout from stretching this row when
			// the window has spare height.
			jPanel.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE,35));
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
			serverTextField.setPreferredSize(new java.awt.Dimension(128, 19));
			// Enter triggers the action listener and tabbing away triggers focusLost. Pressing
			// Enter and then leaving the field sends the same value twice, which only repeats the
			// SERVER notification.
			serverTextField.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					updateServer();
				}
			});
			serverTextField.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusLost(java.awt.event.FocusEvent e) {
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
			portTextField.setPreferredSize(new java.awt.Dimension(48, 19));
			portTextField.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					updatePort();
				}
			});
			portTextField.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusLost(java.awt.event.FocusEvent e) {
					updatePort();
				}
			});
		}
		return portTextField;
	}

	/**
	 * Parsing is left to the model, which keeps the previous port when the text is not a number.
	 */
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
			testButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The ping runs directly inside this listener, and its result reaches the info
					// field through the PING_OK or PING_FAILED notification.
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
			jPanel1.setLayout(new BoxLayout(getJPanel1(), BoxLayout.X_AXIS));
			jPanel1.add(getJPanel(), null);
		}
		return jPanel1;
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
			runButton.setText("start");
			runButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The choice depends on the shared IOSettings state. The button's label
					// changes only when IOSettings notifies and the model relays CONNECTION.
					if (model.isRunning())
						model.stop();
					else
						model.start();
				}
			});
		}
		return runButton;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			// Two-row grid: each label sits in column 0, anchored east, and each text field sits
			// in column 1, filling its cell. weightx 1.0 gives the fields all extra width, and
			// ipadx 206 widens them beyond their preferred size.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.ipadx = 206;
			gridBagConstraints3.ipady = 4;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 1);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.ipadx = 0;
			gridBagConstraints2.ipady = 8;
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.ipadx = 206;
			gridBagConstraints1.ipady = 4;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.anchor = GridBagConstraints.CENTER;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 1);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.ipady = 8;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridy = 0;
			jLabel3 = new JLabel();
			jLabel3.setText("info:");
			jLabel3.setName("jLabel3");
			jLabel2 = new JLabel();
			jLabel2.setText("status:");
			jLabel2.setName("jLabel2");
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(2);
			gridLayout.setColumns(2);
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			// Height capped at 46 so the BoxLayout gives the two rows no extra space.
			jPanel2.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,46));
			jPanel2.add(jLabel2, gridBagConstraints);
			jPanel2.add(getStatusTextField(), gridBagConstraints1);
			jPanel2.add(jLabel3, gridBagConstraints2);
			jPanel2.add(getInfoTextField(), gridBagConstraints3);
		}
		return jPanel2;
	}

	/**
	 * This method initializes statusTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getStatusTextField() {
		if (statusTextField == null) {
			statusTextField = new JTextField();
			statusTextField.setName("jTextField");
		}
		return statusTextField;
	}

	/**
	 * This method initializes infoTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getInfoTextField() {
		if (infoTextField == null) {
			infoTextField = new JTextField();
			infoTextField.setName("jTextField1");
		}
		return infoTextField;
	}

}
