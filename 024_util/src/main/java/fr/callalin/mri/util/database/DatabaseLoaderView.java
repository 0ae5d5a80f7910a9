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
 * Window observing both the loader and the shared DatabaseUtil, dispatching on the aspect string.
 */
public class DatabaseLoaderView extends JFrame implements Observer{

	private DatabaseLoader model;
	private JPanel jContentPane = null;
	private JButton loadBtn;
	private JComboBox<String> databaseComboBox = null;
	private JProgressBar jProgressBar = null;
	private String buttonText;
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the view for the given loader and observes it
	 */
	public DatabaseLoaderView(DatabaseLoader loadDBController) {
		super();
		this.model=loadDBController;
		model.addObserver(this);
		// Registered on the shared instance, so every view created receives its updates.
		DatabaseUtil.getInstance().addObserver(this);
	    initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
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
	private JPanel getJContentPane() {
	
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// Null layout, so every component is placed by the absolute bounds given below.
			jContentPane.setLayout(null);
			JTextArea textArea = new JTextArea("Choose the database to load");
			textArea.setBounds(12, 27, 389, 23);
			textArea.setEditable(false);
			// Used as a label: disabled and read-only. The black disabled colour keeps the text
			// readable.
			textArea.setEnabled(false);
			textArea.setFont(new Font("Dialog",Font.BOLD, 16));
			textArea.setDisabledTextColor(Color.BLACK);
			textArea.setBackground(UIManager.getColor("Button.background"));
			jContentPane.add(textArea);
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
	private JButton getLoadButton() {
		if (loadBtn == null) {
			loadBtn = new JButton("Load");
			loadBtn.setBounds(160, 146, 95, 23);
			loadBtn.addActionListener(new ActionListener() {
			
				@Override
				public void actionPerformed(ActionEvent e) {
					// Reads the selection at click time, which is null when the list is empty.
					model.setSelectedDatabase((String)getDatabaseComboBox().getSelectedItem());
					model.toggleRunning();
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
	private JComboBox<String> getDatabaseComboBox() {
		if (databaseComboBox == null) {
			databaseComboBox = new JComboBox<>();
			databaseComboBox.setBounds(66, 74, 285, 33);
		}
		return databaseComboBox;
	}

	@Override
	public void update(Observable sender, Object anAspect) {
		// The aspect must be a non-null string. Several branches may run for one call only if
		// names repeat.
		if(anAspect.equals("selectedDatabase")){
			handleChangedDatabaseList();
		}
		 if(anAspect.equals("progress")){
		     handleChangedProgress();
		 }
		 if(anAspect.equals("progressMax")){
		     handleChangedProgressMax();
		 }
		 if(anAspect.equals("error")){
			 handleChangedError();
		 }
		 if(anAspect.equals("running")){
			 handleChangedButton();
		 }
		
	}
	


	
	private void handleChangedError() {
		// An empty error string means no error.
		if(!DatabaseUtil.getInstance().getError().equals("")){
			getJProgressBar().setValue(0);
			getLoadButton().setEnabled(true);
			// The dialog offers OK and Cancel, but the answer is ignored.
			JOptionPane.showConfirmDialog(null, DatabaseUtil.getInstance().getError(), "Error writing file!", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		}
	}

	private void handleChangedProgressMax() {
		getJProgressBar().setMinimum(0);
    	// A new maximum also resets the bar to 0.
    	getJProgressBar().setMaximum(DatabaseUtil.getInstance().getProgressMax());
    	getJProgressBar().setValue(0);
		
	}

	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			jProgressBar.setBounds(90, 119, 238, 14);
			jProgressBar.setStringPainted(true);
		}
		return jProgressBar;
	}

	private void handleChangedProgress() {
		getJProgressBar().setValue(DatabaseUtil.getInstance().getProgress());
    	// Reaching the maximum beeps and re-enables the button.
    	if (DatabaseUtil.getInstance().getProgress()>=DatabaseUtil.getInstance().getProgressMax()) {
            Toolkit.getDefaultToolkit().beep();
            getLoadButton().setEnabled(true);
    	}
		
	}

	private void handleChangedDatabaseList() {
		JComboBox<String> cb = getDatabaseComboBox();
		cb.setBounds(new Rectangle(66, 74, 285, 33));
		cb.removeAllItems();
    	try {
    		// Requires list_of_script in the file. Names are split on commas with spaces kept, so
    		// "a, b" gives " b". A missing file leaves the list empty.
    		String[] script = DatabaseLoaderConfig.getCurrent().getListOfScript().split(",");
    		for (int i=0; i<script.length; i++ ){
    		    cb.addItem(script[i]);
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shows "STOP" while the shared task runs and "Load" once it is stopped.
	 */
	private void handleChangedButton(){
	    	buttonText="STOP";
	    	if(DatabaseUtil.getInstance().isStopped()){
	    		buttonText="Load";
	    		
	    	}
	    	 getLoadButton().setText(buttonText);
	}

}
