package fr.callalin.mri.util.database;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Window that observes both the DatabaseLoader and the shared DatabaseUtil, and reacts to their
 * string messages.
 */
public class DatabaseLoaderView extends JFrame implements Observer
{

	private DatabaseLoader model;
	private JPanel jContentPane = null;
	private JButton loadBtn;
	private JComboBox<String> databaseComboBox = null;
	private JProgressBar jProgressBar = null;
	private String buttonText;

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the view for the given loader and observes it
	 * 
	 * @param model the loader this view displays and controls
	 */
	public DatabaseLoaderView(DatabaseLoader model)
	{
		super();
		this.model=model;
		this.model.addObserver(this);
		// Messages from DatabaseUtil are sent from the thread running the script, so update() can
		// run off the event thread.
		// Registered on the shared instance, so every view created receives its updates.
		DatabaseUtil.getInstance().addObserver(this);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setResizable(false);
		// Closing this window ends the whole JVM.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		this.setSize(439, 213);
		this.setContentPane(getJContentPane());
		this.setTitle("Load Database");
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			// Absolute positioning. The bounds below are sized for the fixed, non-resizable
			// 439x213 frame.
			jContentPane.setLayout(null);
			JTextArea label = new JTextArea("Choose the database to load");
			label.setBounds(12, 27, 389, 23);
			label.setEditable(false);
			// Disabled so the label takes no focus or selection; the disabled text colour keeps it
			// black.
			label.setEnabled(false);
			label.setFont(new Font("Dialog", Font.BOLD, 16));
			label.setDisabledTextColor(Color.BLACK);
			label.setBackground(UIManager.getColor("Button.background"));
			jContentPane.add(label);
			jContentPane.add(getDatabaseComboBox(), null);
			jContentPane.add(getLoadButton(), null);
			jContentPane.add(getJProgressBar(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes the load button
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLoadButton()
	{
		if (loadBtn == null)
		{
			loadBtn = new JButton("Load");
			loadBtn.setBounds(160, 146, 95, 23);
			loadBtn.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The selection is stored before toggling, so a new run uses the currently
					// chosen script.
					// Reads the selection at click time, which is null when the list is empty.
					DatabaseLoaderView.this.model.setSelectedDatabase((String) getDatabaseComboBox().getSelectedItem());
					DatabaseLoaderView.this.model.toggleRunning();
				}
			});
		}
		return loadBtn;
	}

	/**
	 * This method initializes jComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getDatabaseComboBox()
	{
		if (databaseComboBox == null)
		{
			databaseComboBox = new JComboBox<>();
			databaseComboBox.setBounds(66, 74, 285, 33);
		}
		return databaseComboBox;
	}

	@Override
	public void update(Observable observable, Object message)
	{
		// Messages are matched by exact string. Any other message is ignored.
		// The aspect must be a non-null string. Several branches may run for one call only if
		// names repeat.
		if(message.equals("selectedDatabase")) handleChangedDatabaseList();
		if(message.equals("progress")) handleChangedProgress();
		if(message.equals("progressMax")) handleChangedProgressMax();
		if(message.equals("error")) handleChangedError();
		if(message.equals("running")) handleChangedButton();
	}

	private void handleChangedError()
	{
		// An empty error string means there is nothing to report.
		if(!DatabaseUtil.getInstance().getError().equals("")){
			getJProgressBar().setValue(0);
			getLoadButton().setEnabled(true);
			// The dialog offers OK and Cancel, but the answer is ignored.
			JOptionPane.showConfirmDialog(null, DatabaseUtil.getInstance().getError(), "Error writing file!", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		}
	}

	private void handleChangedProgressMax()
	{
		getJProgressBar().setMinimum(0);
		// A new maximum also resets the bar to 0.
		getJProgressBar().setMaximum(DatabaseUtil.getInstance().getProgressMax());
		getJProgressBar().setValue(0);
	}

	/**
	 * This method initializes jProgressBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getJProgressBar()
	{
		if (jProgressBar == null)
		{
			jProgressBar = new JProgressBar();
			jProgressBar.setBounds(90, 119, 238, 14);
			jProgressBar.setStringPainted(true);
		}
		return jProgressBar;
	}

	private void handleChangedProgress()
	{
		getJProgressBar().setValue(DatabaseUtil.getInstance().getProgress());
		// Progress reaching the maximum marks the end of a run. This also fires after a failure,
		// because the runner forces progress to the maximum when it finishes.
		// Reaching the maximum beeps and re-enables the button.
		if ((DatabaseUtil.getInstance().getProgress() >= DatabaseUtil.getInstance().getProgressMax())){
			Toolkit.getDefaultToolkit().beep();
			getLoadButton().setEnabled(true);
		}
	}
	
	/**
	 * Refills the combo box with the scripts listed in the configuration.
	 */
	private void handleChangedDatabaseList()
	{
		JComboBox<String> box = getDatabaseComboBox();
		box.setBounds(new Rectangle(66, 74, 285, 33));
		box.removeAllItems();
		try
		{
			// Requires list_of_script in the file. Names are split on commas with spaces kept, so
			// "a, b" gives " b". A missing file leaves the list empty.
			String[] listOfDatabases = DatabaseLoaderConfig.getCurrent().getListOfScript().split(",");
			for (int i = 0; i < listOfDatabases.length; i++)
			{
				box.addItem(listOfDatabases[i]);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows "STOP" while the shared task runs and "Load" once it is stopped.
	 */
	private void handleChangedButton()
	{
		buttonText="STOP";
		if(DatabaseUtil.getInstance().isStopped()) buttonText="Load";
		getLoadButton().setText(buttonText);
	}
}
