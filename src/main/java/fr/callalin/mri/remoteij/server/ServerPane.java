/*
 * Swing panel that shows and edits one ServerConsole. It lays out the port, status, start and stop
 * times and two buttons by fixed bounds, and reads its first values from the model. It then
 * follows the model's Aspect notices to refresh fields. A port edit is written to the model's
 * config, the start/stop button calls startOrStop(), and the log button opens a LogViewer.
 */
package fr.callalin.mri.remoteij.server;

import fr.callalin.mri.logging.LogViewer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ServerPane extends JPanel implements Observer
{
	private static final long serialVersionUID = 1L;
	private JLabel portLabel = null;
	private JTextField portTextField = null;
	private JLabel startedLabel = null;
	private JTextField startedTextField = null;
	private JLabel stoppedLabel = null;
	private JTextField stoppedTextField = null;
	private JLabel statusLabel = null;
	private JTextField statusTextField = null;
	private JButton startStopButton = null;
	/**
	 * Must be set before initialize(), because the lazy field getters read it to fill their first
	 * values.
	 */
	protected ServerConsole model;
	private JButton logButton = null;

	public ServerPane()
	{
		super();
		initialize();
	}

	public ServerPane(ServerConsole model)
	{
		super();
		this.model = model;
		model.addObserver(this);
		initialize();
	}

	/**
	 * This method initializes this panel
	 */
	private void initialize()
	{
		setSize(292, 227);
		setUp();
	}

	public void update(Observable sender, Object aspect)
	{
		// Each aspect refreshes only its own field, so one setStatus() call leads to two separate
		// updates here.
		if (aspect.equals(ServerConsole.Aspect.STATUS))
			handleStatusChanged();
		if (aspect.equals(ServerConsole.Aspect.START_TIME))
			handleStartedChanged();
		if (aspect.equals(ServerConsole.Aspect.STOP_TIME))
			handleStoppedChanged();
	}

	private void handleStoppedChanged()
	{
		getStoppedTextField().setText(stoppedAsString());
	}

	private void handleStartedChanged()
	{
		getStartedTextField().setText(startedAsString());
	}

	private void handleStatusChanged()
	{
		// The enum name is shown in lower case, so RUNNING appears as "running".
		getStatusTextField().setText(model.getStatus().name().toLowerCase());
		String buttonText = "start";
		// While the server is RUNNING, the port field is read-only and the button reads "stop". In
		// any other state the port can be edited and the button reads "start".
		if (model.getStatus().equals(ServerConsole.Status.RUNNING))
		{
			buttonText = "stop";
			getPortTextField().setEditable(false);
		} else
			getPortTextField().setEditable(true);
		getStartStopButton().setText(buttonText);
	}

	private void setUp()
	{
		statusLabel = new JLabel();
		statusLabel.setBounds(new Rectangle(22, 41, 69, 15));
		statusLabel.setText("status:");
		stoppedLabel = new JLabel();
		stoppedLabel.setBounds(new Rectangle(22, 93, 69, 15));
		stoppedLabel.setText("stopped:");
		startedLabel = new JLabel();
		startedLabel.setBounds(new Rectangle(22, 67, 69, 15));
		startedLabel.setText("started:");
		portLabel = new JLabel();
		portLabel.setBounds(new Rectangle(22, 16, 43, 15));
		portLabel.setText("port:");
		// With a null layout, the setBounds values above are final positions. The preferred height
		// of 200 lets the 19-pixel buttons at y 169 fit.
		this.setLayout(null);
		this.setPreferredSize(new Dimension(1, 200));
		this.add(portLabel, null);
		// Each lazy getter builds its component on first call, so these calls also create and fill
		// the fields.
		this.add(getPortTextField(), null);
		this.add(startedLabel, null);
		this.add(getStartedTextField(), null);
		this.add(stoppedLabel, null);
		this.add(getStoppedTextField(), null);
		this.add(statusLabel, null);
		this.add(getStatusTextField(), null);
		this.add(getStartStopButton(), null);
		this.add(getLogButton(), null);

	}

	/**
	 * This method initializes portTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getPortTextField()
	{
		if (portTextField == null)
		{
			portTextField = new JTextField();
			portTextField.setBounds(new Rectangle(102, 14, 72, 19));
			portTextField.setText(Integer.toString(model.getPort()));
			// Leaving the field and pressing Enter both commit the port, so a value is saved even
			// if the user just tabs away.
			portTextField.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					handlePortChanged();
				}
			});
			portTextField.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					handlePortChanged();
				}
			});
		}
		return portTextField;
	}

	/**
	 * This method initializes startedTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getStartedTextField()
	{
		if (startedTextField == null)
		{
			startedTextField = new JTextField();
			startedTextField.setBounds(new Rectangle(102, 65, 170, 19));
			startedTextField.setEditable(false);
			String startedString = startedAsString();
			startedTextField.setText(startedString);
		}
		return startedTextField;
	}

	private String startedAsString()
	{
		return dateToString(model.getStarted());
	}

	private String stoppedAsString()
	{
		return dateToString(model.getStopped());
	}

	/**
	 * A null date, as in a server never started or stop cleared on start, shows as an empty field.
	 */
	private String dateToString(Date date)
	{
		String dateString = "";
		if (date != null)
			dateString = date.toString();
		return dateString;
	}

	private JTextField getStoppedTextField()
	{
		if (stoppedTextField == null)
		{
			stoppedTextField = new JTextField();
			stoppedTextField.setBounds(new Rectangle(102, 91, 170, 19));
			stoppedTextField.setEditable(false);
			String stoppedString = stoppedAsString();
			stoppedTextField.setText(stoppedString);
		}
		return stoppedTextField;
	}

	/**
	 * This method initializes statusTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getStatusTextField()
	{
		if (statusTextField == null)
		{
			statusTextField = new JTextField();
			statusTextField.setBounds(new Rectangle(102, 39, 170, 19));
			statusTextField.setEditable(false);
			statusTextField.setText(model.getStatus().name().toLowerCase());
		}
		return statusTextField;
	}

	/**
	 * This method initializes startStopButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getStartStopButton()
	{
		if (startStopButton == null)
		{
			startStopButton = new JButton();
			startStopButton.setBounds(new Rectangle(22, 169, 69, 19));
			startStopButton.setText("start");
			startStopButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The console decides whether this starts or stops. The label follows later
					// through the STATUS notice, not here.
					model.startOrStop();
				}
			});
		}
		return startStopButton;
	}

	private void handlePortChanged()
	{
		int port = 0;
		try
		{
			// Text that is not an integer, such as "40a0", is ignored and leaves the stored port
			// unchanged.
			port = Integer.parseInt(getPortTextField().getText());
		} catch (NumberFormatException exc)
		{
			return;
		}
		// Writes straight to the configuration file through the console's config.
		model.setPort(port);
	}

	/**
	 * This method initializes logButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLogButton()
	{
		if (logButton == null)
		{
			logButton = new JButton();
			logButton.setBounds(new Rectangle(118, 169, 69, 19));
			logButton.setText("log");
			logButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Opens a new viewer for the "fr.callalin.mri" logger tree on each click.
					new LogViewer("fr.callalin.mri", 100).show();
				}
			});
		}
		return logButton;
	}

}
