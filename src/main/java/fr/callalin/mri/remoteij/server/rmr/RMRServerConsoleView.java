package fr.callalin.mri.remoteij.server.rmr;

import fr.callalin.mri.remoteij.server.ServerPane;
import fr.callalin.mri.remoteij.server.ServerView;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class displays the Console for the RemoteMacroRunner server. It is a simple Panel which displays
 * a few informations about the server and the executed macros.
 * 
 * @see fr.callalin.mri.remoteij.server.rmr.RMRServerConsole
 * @see fr.callalin.mri.remoteij.server.rmr.RemoteMacroRunnerServer
 * @see fr.callalin.mri.remoteij.server.ServerPane
 */
public class RMRServerConsoleView extends ServerView implements Observer {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	/**
	 * This method is called when the state of this panel should change. It will update the elements according to
	 * what just happened.
	 */
	public void update(Observable sender, Object aspect) {
		if (aspect.equals(RMRServerConsole.Aspect.NUMBER_OF_MACROS))
			handleNumberOfMacrosChanged();
	}

	/**
	 * This method will handle the change of state provoked by the execution of a new macro on the server.
	 */
	private void handleNumberOfMacrosChanged() {
		getMacrosExecutedTextField().setText(Integer.toString(model.getNumberOfMacros()));
		getMacrosWaitingTextField().setText(Integer.toString(model.getNumberOfMacrosInQueue() - 1));
	}

	private JPanel jPanel = null;
	private JLabel macrosExecutedLabel = null;
	private JTextField macrosExecutedTextField = null;
	private JLabel jLabel = null;;
	private JTextField macrosWaitingTextField = null;

	protected RMRServerConsole model;

	/**
	 * This constructor will initialize a new console.
	 */
	public RMRServerConsoleView() {
		super();
		model = new RMRServerConsole();
		model.addObserver(this);
		initialize();
	}

	/**
	 * This constructor will initialize a console for the RemoteMacroRunnerServer model.
	 * 
	 * @param model
	 *            The model of the view.
	 */
	public RMRServerConsoleView(RMRServerConsole model) {
		super();
		this.model = model;
		model.addObserver(this);
		initialize();
	}

	/**
	 * This is some boilerplate which will initialize everything in the right size.
	 */
	private void initialize() {
		setSize(292, 227);
		setContentPane(getJContentPane());
		setTitle("Remote Macro Runner Server Console");
	}

	/**
	 * This method initializes jContentPane.
	 * 
	 * @return The content pane of this view.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel.
	 * 
	 * @return The panel of this view.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new ServerPane(model);
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(22, 142, 131, 15));
			jLabel.setText("macros waiting:");
			macrosExecutedLabel = new JLabel();
			macrosExecutedLabel.setBounds(new Rectangle(22, 117, 131, 15));
			macrosExecutedLabel.setText("macros executed:");
			jPanel.add(macrosExecutedLabel, null);
			jPanel.add(getMacrosExecutedTextField(), null);
			jPanel.add(jLabel, null);
			jPanel.add(getMacrosWaitingTextField(), null);
		}
		return jPanel;
	}

	/**
	 * This method initialize the textField of the executed macro number.
	 * 
	 * @return The text field containing the number of executed macro.
	 */
	private JTextField getMacrosExecutedTextField() {
		if (macrosExecutedTextField == null) {
			macrosExecutedTextField = new JTextField();
			macrosExecutedTextField.setBounds(new Rectangle(169, 115, 72, 19));
			macrosExecutedTextField.setEditable(false);
			macrosExecutedTextField.setText(Integer.toString(model.getNumberOfMacros()));
		}
		return macrosExecutedTextField;
	}

	/**
	 * This method initialize the text field of the macros waiting in the queue.
	 * 
	 * @return The text field containing the number of waiting macro.
	 */
	private JTextField getMacrosWaitingTextField() {
		if (macrosWaitingTextField == null) {
			macrosWaitingTextField = new JTextField();
			macrosWaitingTextField.setBounds(new Rectangle(169, 140, 72, 19));
			macrosWaitingTextField.setEditable(false);
			macrosWaitingTextField.setText(Integer.toString(model.getNumberOfMacrosInQueue()));
		}
		return macrosWaitingTextField;
	}

}
