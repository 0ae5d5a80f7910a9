/*
 * Builds a login dialog with host, port, login and password fields, prefilled from the model.
 * "Test Connection" passes the typed login and password to the model's performLogin. "Apply"
 * writes host, port and login back to the model and closes the dialog. The password is only ever
 * passed to performLogin and is never stored on the model.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class LoginView extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTextField hostField;
	private JTextField portField;
	private JTextField loginField;
	private JPasswordField passwordField;
	private CIDRequestFileUploads model;
	

	/**
	 * Create the dialog.
	 */
	public LoginView(CIDRequestFileUploads model) {
		// The model is set first because setDefaultValues, called near the end of the constructor,
		// reads from it.
		setModel(model);
		
		setTitle("Login to Wide server");
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		
		// Each row gets a 7-pixel top gap, 1 pixel below, and 5 pixels at each side.
		EmptyBorder border=new EmptyBorder(7, 5, 1, 5);
		// All labels share this preferred width, so the four text fields start at the same x
		// position.
		Dimension labelDimension=new Dimension(150,17);
		
		
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		{
			JPanel panel_1 = new JPanel();
			panel.add(panel_1);
			panel_1.setBorder(border);
			panel_1.setLayout(new BoxLayout(panel_1, BoxLayout.X_AXIS));
			{
				JLabel lblWideServerHost = new JLabel("Wide server host : ");
				lblWideServerHost.setPreferredSize(labelDimension);
				
				
				
				
				panel_1.add(lblWideServerHost);
			}
			{
				hostField = new JTextField();
				panel_1.add(hostField);
				hostField.setColumns(10);
			}
		}
		{
			JPanel panel_3 = new JPanel();
			panel.add(panel_3);
			panel_3.setBorder(border);
			panel_3.setLayout(new BoxLayout(panel_3, BoxLayout.X_AXIS));
			{
				JLabel lblWideServerPort = new JLabel("Wide server port : ");
				lblWideServerPort.setPreferredSize(labelDimension);
				
				
				panel_3.add(lblWideServerPort);
			}
			{
				portField = new JTextField();
				panel_3.add(portField);
				portField.setColumns(10);
			}
		}
		{
			JPanel panel_2 = new JPanel();
			panel.add(panel_2);
			panel_2.setBorder(border);
			panel_2.setLayout(new BoxLayout(panel_2, BoxLayout.X_AXIS));
			{
				JLabel lblUserLogin = new JLabel("User login : ");
				lblUserLogin.setPreferredSize(labelDimension);
				
				panel_2.add(lblUserLogin);
			}
			{
				loginField = new JTextField();
				panel_2.add(loginField);
				loginField.setColumns(10);
			}
		}
		{
			// This block reuses the name panel_2, which is legal because each brace block has its
			// own scope.
			JPanel panel_2 = new JPanel();
			panel.add(panel_2);
			panel_2.setBorder(border);
			panel_2.setLayout(new BoxLayout(panel_2, BoxLayout.X_AXIS));
			{
				JLabel lblUserPassword = new JLabel("User password : ");
				lblUserPassword.setPreferredSize(labelDimension);
				
				panel_2.add(lblUserPassword);
			}
			{
				passwordField = new JPasswordField();
				panel_2.add(passwordField);
				passwordField.setColumns(10);
			}
		}
		{
			JPanel buttonPane = new JPanel();
			panel.add(buttonPane);
			buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
			{
				JButton btnTestConnection = new JButton("Test Connection");
				
				buttonPane.add(btnTestConnection);
				// Only login and password are sent here, so the host and port fields take effect
				// only after Apply.
				btnTestConnection.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// getPassword returns a char array, which is turned into a String for
						// performLogin.
						getModel().performLogin(loginField.getText(), new String(passwordField.getPassword()));
						
					}
				});
				
			}
			{
				//add some space
				JLabel label = new JLabel("      ");
				label.setPreferredSize(new Dimension(20, 17));
				label.setMinimumSize(new Dimension(20, 17));
				// A fixed 20-pixel label keeps the two buttons apart in the horizontal box.
				buttonPane.add(label);
			}
			{
				JButton okButton = new JButton("Apply");
				buttonPane.add(okButton);
				// The connection goes on with the host, port and login typed here.
				okButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						getModel().setServer(hostField.getText());
						getModel().setPort(portField.getText());
						getModel().setUsername(loginField.getText());
						dispose();
					}
				});
			}
		}
		
		// Runs only after all fields exist, since it writes into each one of them.
		setDefaultValues();
		
		pack();
	}
	
	/**
	 * Can be called again to refresh the host, port and login fields from the model; the password
	 * field is left as it is.
	 */
	public void setDefaultValues(){
		hostField.setText(getModel().getServer());
		portField.setText(getModel().getPort());
		loginField.setText(getModel().getUsername());
	}

	public CIDRequestFileUploads getModel() {
		return model;
	}

	public void setModel(CIDRequestFileUploads model) {
		this.model = model;
	}

}
