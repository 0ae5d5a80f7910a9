/*
 * Shows a window that tracks the uploads held by a CIDUploadProgress model and lets the user
 * filter, select and cancel them. The constructor registers the frame as the model's observer,
 * then builds a top bar with selection totals, filter toggles and a cancel-selected button, a
 * scrolling vertical box holding one view per upload, and a bottom bar with the current file, a
 * file count, an overall progress bar and a cancel-all button. Buttons only call model methods;
 * the model answers by notifying an Aspect, and update adds, removes or swaps the per-upload views
 * and refreshes the totals.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * This view display the upload progres for one (or more) file. 
 */
public class CIDUploadProgressView  extends  JFrame implements Observer{

	private static final long serialVersionUID = 3220838131079503965L;

	/**
	 * Source of every figure the window shows and target of every button action; the per-upload
	 * views themselves come from its FileUploadInformation entries.
	 */
	private CIDUploadProgress model;
	/**
	 * This is the panel that contains informations
	 * such as number of selected files, and selected files size 
	 * and buttons used to filter the files we want to see in the view
	 */
	private JPanel topPanel = null;
	/**
	 * this label and the next field displays informations of which files are selected
	 */
	private JLabel selectedFileLabel = null;
	 private JTextField selectedNumFileTextField = null;
	/**
	 * this label and the next field displays informations of selected files size
	 */
	private JLabel selectedSizeLabel = null;
	private JTextField selectedSizeTextField = null;
	/**
	 * this is a toggle button used to see only upload which are in progress
	 */
	private JToggleButton seeUploadButton = null;
	/**
	 * this is a toggle button used to see only uploads
	 * which have encountered error
	 */
	private JToggleButton buttonUploadError = null;
	/**
	 * this is a box that contains all detailedUploadInformation. 
	 * It is a JVerticalBox so we can easily import multiple view in it.
	 * or remove some views. 
	 */
	private Box filePanel;
	/*
	 * This is the scrollable panel that permits to see all 
	 * detailedUploadInformationViews
	 */
	private JScrollPane filesScrollPane;
	/*
	 * This is the bar that indicates the progress of all uploads
	 */
	private JProgressBar  allFileJProgressBar;
	/**
	 * the field displays the number of files of the current upload
	 */
	private JTextField allFileNumTextField;
	private JButton stopButton;
	private JPanel buttomPanel;

	/**
	 * Registering before initialize means a notification can arrive before filePanel exists;
	 * handleNewUpload, handleUploadError and handleUploadFinished return early while filePanel is
	 * still null.
	 */
	public CIDUploadProgressView(CIDUploadProgress model){
		this.model = model;
		model.addObserver(this);
		initialize();
	}
	
	private void initialize(){
		
		this.setTitle("Upload Progress");
		// The icon is looked up through the class loader, so the path is relative to the classpath
		// root, not to the working directory.
		setIconImage(Toolkit.getDefaultToolkit().getImage(CIDRequestFileUploads.class.getClassLoader().getResource("fr/callalin/mri/cicero/client/resources/cicero.png")));
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getFilesScrollPane(), BorderLayout.CENTER);
		this.add(getBottomPanel(), BorderLayout.SOUTH);
		this.setLocation(new Point(200, 200));
		// Preferred and minimum sizes are the same, so pack() yields 550x300 and the user cannot
		// shrink the window below that.
		this.setPreferredSize(new Dimension(550, 300));
		this.setMinimumSize(new Dimension(550, 300));
		addAWTEventListener();
		this.addWindowListener(new CloseListener(model));
		pack();
	}
	/**
	 * The listener is added to the Toolkit, so Ctrl+A in any window of the application calls
	 * selectAll. The mask AWTEvent.KEY_EVENT_MASK is what makes the cast to KeyEvent
	 * hold. Widening the mask would make that cast throw.
	 */
	private void addAWTEventListener(){
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener(){

			@Override
			public void eventDispatched(AWTEvent event) {
				KeyEvent kpe = (KeyEvent)event;
				// KEY_EVENT_MASK delivers KEY_PRESSED and KEY_RELEASED, and both carry VK_A, so
				// one Ctrl+A keystroke can call selectAll twice; KEY_TYPED has VK_UNDEFINED and
				// never matches. Other modifiers such as Shift do not block the match.
				if (kpe.getKeyCode() == KeyEvent.VK_A && ((kpe.getModifiers() & Event.CTRL_MASK) != 0)){
					model.selectAll();
				}
			}}, 
			AWTEvent.KEY_EVENT_MASK);
	}
	/**
	 * Row 0 holds the "Selected:" label and count field in columns 0-1, the "Size:" label and size
	 * field in columns 3-4, and the cancel-selected button in column 5; row 1 holds the two filter
	 * toggles, each spanning two columns. Only the two fields get weightx, so they take all extra
	 * width.
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridy = 0;
			
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.gridx = 1;
			
			
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 3;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridy = 0;
			
			
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridx = 4;
			
			
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 5;
			gridBagConstraints5.gridy = 0;
			
			
			
			
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridy = 1;
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridwidth = 2;
			
			
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridy = 1;
			gridBagConstraints7.gridx = 2;
			gridBagConstraints7.gridwidth = 2;
			
			
			
			
			selectedSizeLabel = new JLabel();
			selectedSizeLabel.setText("Size:");
			selectedSizeLabel.setEnabled(false);
			selectedSizeLabel.setMaximumSize(new Dimension(40, 16));
			selectedSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			selectedSizeLabel.setPreferredSize(new Dimension(40, 16));
			selectedFileLabel = new JLabel();
			selectedFileLabel.setText("Selected:");
			selectedFileLabel.setEnabled(false);
			selectedFileLabel.setMaximumSize(new Dimension(90, 16));
			selectedFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			selectedFileLabel.setPreferredSize(new Dimension(70, 16));
			topPanel = new JPanel();
			topPanel.setLayout(new GridBagLayout());
			topPanel.add(selectedFileLabel, gridBagConstraints1);
			topPanel.add(getSelectedNumTextField(), gridBagConstraints2);
			topPanel.add(selectedSizeLabel, gridBagConstraints3);
			topPanel.add(getSelectedSizeTextField(), gridBagConstraints4);
			topPanel.add(getRemoveButton(), gridBagConstraints5);
			
			// Grouping makes the two filter toggles mutually exclusive; "See uploads" starts
			// selected, so the uploads filter is the initial mode.
			this.groupFiltersButton();
			topPanel.add(getSeeUploadButton(), gridBagConstraints6);
			topPanel.add(getUploadErrorButton(), gridBagConstraints7);
		}
		return topPanel;
	}
	
	/**
	 * The group is not stored; the two buttons stay grouped because ButtonGroup.add links each
	 * button's model back to the group.
	 */
	private ButtonGroup groupFiltersButton(){
		ButtonGroup group = new ButtonGroup();
		group.add(getUploadErrorButton());
		group.add(getSeeUploadButton());
		return group;
	}
	
	private JToggleButton getUploadErrorButton(){
		if (buttonUploadError == null){
			URL url = CIDRequestFileUploads.class.getClassLoader().getResource("fr/callalin/mri/cicero/client/resources/dialog-warning.png");
			ImageIcon imageIcon = new ImageIcon(url);
			buttonUploadError = new JToggleButton("See errors", imageIcon);
			buttonUploadError.addItemListener(new ItemListener(){

				@Override
				public void itemStateChanged(ItemEvent event) {
					// Only the SELECTED transition calls the model; in the group, selecting this
					// toggle fires DESELECTED on the other one, which its listener ignores, so
					// each switch makes exactly one model call.
					if (event.getStateChange() == ItemEvent.SELECTED){
						model.displayUploadErrors();
					}
				}});
		}
		return buttonUploadError;
	}
	
	private JToggleButton getSeeUploadButton(){
		if (seeUploadButton == null){
			URL url = CIDRequestFileUploads.class.getClassLoader().getResource("fr/callalin/mri/cicero/client/resources/dialog-information.png");
			ImageIcon imageIcon = new ImageIcon(url);
			seeUploadButton = new JToggleButton("See uploads", imageIcon);
			// Selected before the listener is attached, so the initial state does not trigger
			// displayUploads.
			seeUploadButton.setSelected(true);
			seeUploadButton.addItemListener(new ItemListener(){

				@Override
				public void itemStateChanged(ItemEvent event) {
					if (event.getStateChange() == ItemEvent.SELECTED){
						model.displayUploads();
					}
				}});
		}
		return seeUploadButton;
	}
	
	private JTextField getSelectedNumTextField() {
		if (selectedNumFileTextField == null) {
			selectedNumFileTextField = new JTextField();
			// Initial text is "0/N (files)" with N the list size at creation;
			// updateGlobalInformations later rewrites it with the real selected count.
			selectedNumFileTextField.setText("0/"+model.getFileUploadInformationList().size()+" (files)");
			selectedNumFileTextField.setEditable(false);
			
		}
		return selectedNumFileTextField;
	}
	/**
	 * the field that displays the size of the selected files
	 *
	 */
	private JTextField getSelectedSizeTextField() {
		if (selectedSizeTextField == null) {
			selectedSizeTextField = new JTextField();
			selectedSizeTextField.setEditable(false);
		}
		return selectedSizeTextField;
	}
	
	private Box getDetailedUploadInformation(){
		// Creates a new box on every call and rebinds filePanel to it; only getFilesScrollPane
		// calls it, once, which keeps filePanel the same box shown in the viewport.
		this.filePanel = Box.createVerticalBox();
		return this.filePanel;
	}
	/**
	 * This is the scrollable panel that permits to see all 
	 * viewUploadInformationViews
	 */
	private JScrollPane getFilesScrollPane(){
		if (filesScrollPane == null){
			filesScrollPane = new JScrollPane();
			// A width of 0 does not matter because BorderLayout.CENTER stretches the pane
			// horizontally; only the 90-pixel height serves as a hint.
			filesScrollPane.setPreferredSize(new Dimension(0, 90));
			filesScrollPane.setViewportView(this.getDetailedUploadInformation());
		}
		return filesScrollPane;
	}
	/**
	 * This is the bar that indicates the progress of all uploads
	 */
	private JProgressBar getAllFileJProgressBar(){
		if (allFileJProgressBar == null){
			allFileJProgressBar = new JProgressBar();
			allFileJProgressBar.setOrientation(SwingConstants.HORIZONTAL);
			allFileJProgressBar.setMinimum(0);
			allFileJProgressBar.setMaximum(100);
		}
		// The value is set on every call, not only at creation, so calling this getter refreshes
		// the bar; with range 0..100 an overall progress of 42 fills 42% of it, and values outside
		// the range are clamped by the bar's model.
		allFileJProgressBar.setValue(model.getOverallProgress());
		return allFileJProgressBar;
	}
	
	private JButton getStopButton(){
		if (stopButton == null){
			stopButton = new JButton();
			stopButton.setText("cancel all uploads");
			stopButton.setPreferredSize(new Dimension(180, 25));
			stopButton.setMaximumSize(new Dimension(180, 25));
			stopButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					model.cancelAllUpload();
				}
			});
		}
		return stopButton;
	}
	private JTextField getAllFileNumTextField() {
		if (allFileNumTextField == null) {
			allFileNumTextField = new JTextField("0 files");
			allFileNumTextField.setEditable(false);
			allFileNumTextField.setMaximumSize(new Dimension(100, 25));
			allFileNumTextField.setPreferredSize(new Dimension(80, 25));
		}
		// Rewritten on every call like the progress bar, so the getter doubles as a refresh; 3
		// entries show "3 files".
		allFileNumTextField.setText(model.getFileUploadInformationList().size()+" files");
		return allFileNumTextField;
	}

	private JTextField currentFileNameTextField;
	public JTextField getCurrentFileNameField(){
		if (currentFileNameTextField == null){
			currentFileNameTextField = new JTextField();
			currentFileNameTextField.setEditable(false);
		}
		// Clears the text when no file is uploading, so the name of a finished upload does not
		// linger.
		if(model.getCurrentUploadingFile()!=null){
			currentFileNameTextField.setText(model.getCurrentUploadingFile().getFilename());
		}else{
			currentFileNameTextField.setText("");
		}
		return currentFileNameTextField;
	}
	
	
	private JButton removeButton;
	private JButton getRemoveButton(){
		if (removeButton == null){
			removeButton = new JButton();
			removeButton.setText("cancel selected");
			removeButton.setToolTipText("Remove the selected file(s)");
			removeButton.setPreferredSize(new Dimension(180, 25));
			removeButton.setMaximumSize(new Dimension(180, 25));
			removeButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// One cancelUpload call per selected entry, keyed by its request ID; with
					// nothing selected the click does nothing.
					for (FileUploadInformation selectedFileInformation : model.getSelectedFiles()){
						model.cancelUpload(selectedFileInformation.getRequestID());
					}
				}});
		}
		return removeButton;
	}
	private JLabel currentFile;
	/**
	 * The size of the file that is currently uploaded
	 */
	private JTextField currentUploadFileSizeTextField;
	
	private JTextField getCurrentUploadFileSizeTextField(){
		if (currentUploadFileSizeTextField == null){
			currentUploadFileSizeTextField = new JTextField();
			currentUploadFileSizeTextField.setEditable(false);
			
			currentUploadFileSizeTextField.setMaximumSize(new Dimension(60, 25));
			currentUploadFileSizeTextField.setPreferredSize(new Dimension(80, 25));
		}
		return currentUploadFileSizeTextField;
	}

	/**
	 * Row 0 holds the "uploading:" label, the current file name (stretching) and the current file
	 * size field; row 1 holds the file count, the overall progress bar (stretching) and the
	 * cancel-all button. The getters read the model, so the model must already hold its list when
	 * the panel is built.
	 */
	private JPanel getBottomPanel(){
		if (buttomPanel == null){
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 2;
			gridBagConstraints7.gridy = 0;
			
		
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.gridy = 0;
			
			
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 0;
			
			
			currentFile = new JLabel();
			currentFile.setText("uploading:");
			currentFile.setEnabled(false);
			currentFile.setMaximumSize(new Dimension(80, 16));
			currentFile.setPreferredSize(new Dimension(80, 16));
			
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.gridx = 2;
			
			
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.gridx = 1;
			
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridy = 1;
			
			
			buttomPanel = new JPanel();
			buttomPanel.setLayout(new GridBagLayout());
			buttomPanel.add(this.getAllFileNumTextField(), gridBagConstraints);
			buttomPanel.add(this.getAllFileJProgressBar(), gridBagConstraints1);
			buttomPanel.add(this.getStopButton(), gridBagConstraints2);
			
		
			buttomPanel.add(currentFile, gridBagConstraints5);
			buttomPanel.add(this.getCurrentFileNameField(), gridBagConstraints6);
			buttomPanel.add(this.getCurrentUploadFileSizeTextField(), gridBagConstraints7);
			
		}
		return buttomPanel;
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Aspect values are compared by reference, so each notification runs the branch of the one
		// constant it carries; this branch refreshes the totals and repaints the box without
		// changing which views it holds.
		if (arg == CIDUploadProgress.Aspect.UPLOAD_INFORMATION_CHANGED){
			this.handleUploadInformationChanged();
			filePanel.validate();
			filePanel.repaint();
		}
		if (arg == CIDUploadProgress.Aspect.UPLOAD_FINISHED){
			this.handleUploadFinished(((CIDUploadProgress)observable).getFilesToRemove());
		}
		if (arg == CIDUploadProgress.Aspect.NEW_UPLOAD){
			this.handleNewUpload(((CIDUploadProgress)observable).getFilesToAdd());
		}
		if (arg == CIDUploadProgress.Aspect.SEE_UPLOAD_ERROR){
			// Replaces the box content with every entry the model's list returns at the time of
			// this notification.
			this.handleUploadError(((CIDUploadProgress)observable).getFileUploadInformationList());
		}
		if (arg == CIDUploadProgress.Aspect.SEE_UPLOAD){
			CIDUploadProgress progress = (CIDUploadProgress)observable;
			// The box is cleared first because handleNewUpload only appends; without it, views
			// absent from the current list would stay on screen.
			this.filePanel.removeAll();
			this.handleNewUpload(progress.getFileUploadInformationList());
			filePanel.validate();
			filePanel.repaint();
		}
	}
	
	private void handleUploadError(List<FileUploadInformation> errorUpload){
		// A null list leaves the box unchanged instead of emptying it.
		if (filePanel == null || errorUpload == null){
			return;
		}
		filePanel.removeAll();
		System.out.println("see errors");
		for (FileUploadInformation fileInformation : errorUpload){
			filePanel.add(fileInformation.getView());
		}
		this.updateGlobalInformations();
		filePanel.validate();
		filePanel.repaint();
	}
	
	private void handleNewUpload(List<FileUploadInformation> toAdd){
		if (filePanel == null || toAdd == null){
			return;
		}
		for (FileUploadInformation fileInformation : toAdd){
			filePanel.add(fileInformation.getView());
		}
		filePanel.validate();
		filePanel.repaint();
	}
	
	/**
	 * Assumes initialize has already created the selection text fields, which getTopPanel does.
	 */
	private void updateGlobalInformations(){
		this.selectedNumFileTextField.setText(model.getSelectedFiles().size()+ "/"+ model.getFileUploadInformationList().size() + " (files)");
		long filesSize = 0;
		for (FileUploadInformation information : model.getFileUploadInformationList()){
			File file = new File(information.getSourcePath());
			// Sizes are read from disk, not from the model, and only for entries that are selected
			// and whose source file still exists; a missing file adds 0.
			if (file.exists() && information.isSelected()){
				filesSize += file.length();
			}
		}
		
		DecimalFormat df = new DecimalFormat("#.#");
		// Bytes are cut to whole thousands, divided by 1000 to get megabytes with three decimals,
		// then "#.#" shows one decimal: 2,345,678 bytes gives 2345, then 2.345, then "2.3".
		double selectedMb = Math.round(filesSize / (1000)) / Math.pow(10, 3);
		// The total comes from the model rather than from disk, with the same scaling, so the
		// field reads "selected/total Mb".
		double overallMb = Math.round(model.getAllFilesSize() / (1000)) / Math.pow(10, 3);
		this.selectedSizeTextField.setText(df.format(selectedMb) + "/" + df.format(overallMb) + " Mb");
		// These getters are called only for their side effect of refreshing the current file name,
		// file count and progress bar from the model.
		this.getCurrentFileNameField();
		this.getAllFileNumTextField();
		this.getAllFileJProgressBar();
	}
	
	private void handleUploadFinished(List<FileUploadInformation> toRemove){
		if (filePanel == null){
			return;
		}
		// Removing a view that is not in the box has no effect, so entries hidden by the error
		// filter can be passed safely.
		for (FileUploadInformation fileInformation : toRemove){
			filePanel.remove(fileInformation.getView());
		}
		this.updateGlobalInformations();
		filePanel.validate();
		filePanel.repaint();
	}
	
	
	private void handleUploadInformationChanged(){
		this.updateGlobalInformations();
	}
	/**
	 * Runs on windowClosing; since no default close operation is set, JFrame only hides the window
	 * after this runs.
	 */
	class CloseListener extends WindowAdapter{
		private CIDUploadProgress model;
		public CloseListener(CIDUploadProgress model){
			this.model = model;
		}
		@Override
		public void windowClosing(WindowEvent event) {
			// The connection held by the request-uploads model is dropped first, then the progress
			// task is stopped.
			model.getModel().disconnectFromServer();
			// The following cast requires the request model's view to be a
			// CIDRequestFileUploadsView; setting its upload progress to null drops its reference
			// to this progress model.
			model.getProgressTask().stop();
			((CIDRequestFileUploadsView)model.getModel().getView()).setUploadProgress(null);
			
		}
		
	}
}
