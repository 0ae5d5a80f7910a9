/*
 * Swing panel for a file-upload client that shows a sorted list of local files chosen for upload,
 * the remote target folder, connection details and a vertical progress bar, and forwards every
 * user action to a CIDRequestFileUploads model. The panel observes that model: the model's
 * Observable notifications name an OWSPModel.Aspect, and update routes each one to a handler that
 * redraws the list, the status text or the progress bar, or locks and unlocks the buttons around
 * background work. Child components are built lazily by getters on first call, and initialize
 * fixes the order in which they are created. Some components are placed into the model's window
 * rather than into this panel.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.mvc.OWSPModel;
import fr.callalin.mri.util.TextUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTaskPane;

/**
 * Observes its model for its whole lifetime; both constructors register the observer before
 * building any component, so notifications raised while the components are being built already
 * reach update.
 */
public class CIDRequestFileUploadsView extends JPanel implements Observer{

	private static final long serialVersionUID = 1L;

	/**
	 * Shared preferred size, in pixels, of the main action buttons (add, upload, see progress);
	 * the set-target button uses its own width of 138.
	 */
	private static final int mainActionButtonWidth = 120;
	private static final int mainActionButtonHeight = 50;
	private JXTaskPane addFilesPanel = null;
	private JTextField folderTextField = null;
	private JLabel folderLabel = null;
	private JList fileList = null;
	private JPanel bottomPanel = null;
	private JPanel doUploadPanel = null;
	private JButton addButton = null;
	private JLabel hostLabel = null;
	private JLabel userLabel = null;
	private JTextField hostTextField = null;
	private JTextField userTextField = null;
	private JLabel targetLabel = null;
	private JTextField targetTextField = null;
	private JButton setTargetButton = null;
	/**
	 * Source of all data shown here and target of every action; it also supplies the window that
	 * receives the menu bar and the status panel.
	 */
	private CIDRequestFileUploads model;
	private JButton removeSelectedButton = null;
	private JButton uploadButton = null;
	private JScrollPane filesScrollPane = null;
	private JTextField selectTextField = null;
	private JButton selectButton = null;
	private JFileChooser fileChooser;
	private JPanel userPanel = null;
	private JPanel hostPanel = null;
	private JPanel folderPanel = null;
	private JPanel targetPanel = null;
	private JTextField statusTextField = null;
	private JProgressBar progressBar = null;
	private JButton stopButton = null;
	private JPanel statusPanel = null;
	/**
	 * Buttons that are disabled while the model works on data and enabled again afterwards; the
	 * stop button is kept out of this list because it follows the opposite rule.
	 */
	private ArrayList<JButton> buttons = null;
	/**
	 * Holds the progress window between two clicks on the detail button; null means no window is
	 * open.
	 */
	private CIDUploadProgress uploadProgress;
	private JButton detailButton;
	private JMenuBar menuBar;
	private JPanel mainActionPanel;
	private JPanel filterPanel;
	private JXTaskPane moreInfoPanel;
	
	
	/**
	 * This method initializes
	 * 
	 */
	public CIDRequestFileUploadsView() {
		// The no-argument constructor builds its own model, so whatever initialize asks of the
		// model (window, folder, file filter, files) must already be usable on a freshly created
		// one.
		super();
		model = new CIDRequestFileUploads();
		model.addObserver(this);
		initialize();
	}

	
	@Override
	public void update(Observable o, Object arg) {
		// Each aspect is compared by identity, and the checks are independent ifs, so a
		// notification runs every handler whose aspect matches.
		if(arg == OWSPModel.Aspect.DATA )
			handleFilesChanged();
		if(arg == OWSPModel.Aspect.STATUS )
			handleStatusChanged();
		if(arg == OWSPModel.Aspect.WORK_ON_DATA_STARTED )
			handleAddFilesStarted();
		if(arg == OWSPModel.Aspect.WORK_ON_DATA_FINISHED )
			handleAddFilesFinished();
		if(arg == OWSPModel.Aspect.PROGRESS_MIN_CHANGED )
			handleProgressMinChanged();
		if(arg == OWSPModel.Aspect.PROGRESS_MAX_CHANGED )
			handleProgressMaxChanged();
		if(arg == OWSPModel.Aspect.PROGRESS_CHANGED )
			handleProgressChanged();
		if(arg == OWSPModel.Aspect.PROGRESS_MODE )
			handleProgressModeChanged();
			
	}

	private void handleProgressModeChanged() {
		getProgressBar().setIndeterminate(model.isIndeterminateProgressMode());		
	}


	private void handleProgressChanged() {
		getProgressBar().setValue(model.getProgress());
	}


	private void handleProgressMaxChanged() {
		getProgressBar().setMaximum(model.getProgressMax());
		
	}


	private void handleProgressMinChanged() {
		getProgressBar().setMinimum(model.getProgressMin());
		
	}


	/**
	 * Runs when the model starts working on data: buttons are locked, the bar switches to
	 * indeterminate mode and the status field and stop button become usable until
	 * handleAddFilesFinished undoes each step.
	 */
	private void handleAddFilesStarted() {
		desactivateButtons();
		getProgressBar().setIndeterminate(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getStatusTextField().setEnabled(true);
		getStopButton().setEnabled(true);
	}


	/**
	 * Iterates the list filled by setupButtonList, which is called near the end of initialize;
	 * before that the list is null.
	 */
	private void activateButtons() {
		for (JButton button : buttons) {
			button.setEnabled(true);
		}
	}


	private void desactivateButtons() {
		for (JButton button : buttons) {
			button.setEnabled(false);	
		}
	}
	
	/**
	 * Mirror of handleAddFilesStarted; it resets the progress bar to determinate mode, so a later
	 * progress value is drawn as a filled fraction again.
	 */
	private void handleAddFilesFinished() {
		activateButtons();
		getProgressBar().setIndeterminate(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getStatusTextField().setEnabled(false);
		getStopButton().setEnabled(false);

	}

	private void handleStatusChanged() {
		getStatusTextField().setText(model.getStatus());
	}


	/**
	 * Rebuilds the list from the model's file map keys, sorted by the natural File order.
	 */
	private void handleFilesChanged() {
		ArrayList<File> list = new ArrayList<File>(model.getFiles().keySet());
		Collections.sort(list);
		// The same sorted order is stored back into the model so that indices in filesInList match
		// rows of the JList; the select button relies on this when it turns files into row
		// indices.
		model.setFilesInList(new Vector<File>(list));
		getFileList().setListData(new Vector<File>(list));
	}


	/**
	 * This method initializes
	 * 
	 */
	public CIDRequestFileUploadsView(CIDRequestFileUploads model) {
		// Variant for a model created elsewhere; it registers the observer and builds the
		// components exactly like the no-argument constructor.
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
		// The file chooser is created first because the add button's listener reads the
		// fileChooser field directly.
		createFileChooser();
		buildMenu();
		addAWTEventListener();
		// buildMenu must run before this line, since it is what assigns the menuBar field.
		model.getWin().setJMenuBar(menuBar);
		this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        // getAddFilesPanel has to run before getBottomPanel: it creates targetLabel, hostLabel and
        // userLabel, and getTargetPanel adds targetLabel without creating it, so reversing the
        // order would add a null label.
        this.add(getAddFilesPanel(), BorderLayout.SOUTH);
        this.add(getBottomPanel(), BorderLayout.NORTH);
		
        this.add(getFilesScrollPane(), java.awt.BorderLayout.CENTER);
 		this.add(getProgressBar(), java.awt.BorderLayout.WEST);
		// The button list is built only after every button getter has run through the panels
		// above, so the getters here return those same button instances.
		setupButtonList();
		// Files dropped on the scroll pane go straight to the model, which serves as the drop
		// listener.
		new DropTarget(getFilesScrollPane(),model); 
		// The status field and stop button go at the bottom of the model's window, not inside this
		// panel.
		model.getWin().add(getStatusPanel(),BorderLayout.PAGE_END);
		
	}


	/**
	 * Builds a Help menu with two entries; the help entry opens a web page, and the about entry
	 * shows the version reported by the model.
	 */
	private void buildMenu() {

		menuBar = new JMenuBar();
		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);
		// VK_A is the mnemonic of the help entry inside the open menu, not a global shortcut; F1
		// is handled separately by addAWTEventListener.
		JMenuItem helpItem = new JMenuItem("How to upload files",KeyEvent.VK_A);
		helpMenu.add(helpItem);
		
		helpItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Failures to open the browser are only printed, so the menu item does nothing
				// visible when no desktop browser is available.
				try {
					openHelp();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}	
			}
		});
		
		JMenuItem aboutItem = new JMenuItem("About");
		helpMenu.add(aboutItem);
		
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JOptionPane.showMessageDialog(model.getWin(), "Wide upload client version "+model.getVersion());
					
			}
		});
		
	}


	/**
	 * Uses java.awt.Desktop to hand a fixed address to the system browser; a malformed address
	 * would throw URISyntaxException from the URI constructor.
	 */
	private void openHelp() throws IOException, URISyntaxException {
		String url = "http://wiki.example/upload-client";
		Desktop.getDesktop().browse(new URI(url));
	}


	/**
	 * Only these five buttons get locked during work; the detail and stop buttons are left out.
	 */
	private void setupButtonList() {
		buttons = new ArrayList<JButton>();
		buttons.add(getSetTargetButton());
		buttons.add(getAddButton());
		buttons.add(getRemoveSelectedButton());
		buttons.add(getSelectButton());
		buttons.add(getUploadButton());
		
	}


	/**
	 * The chooser starts in the model's folder, accepts files and directories, and allows several
	 * picks at once; the add button passes the picks to addFilesRecursively.
	 */
	private void createFileChooser() {
		fileChooser = new JFileChooser(model.getFolder());
		fileChooser.setDialogTitle("add images to upload");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileFilter(model.getFileFilter());
	}


	/**
	 * This method initializes addFilesPanel	
	 * 	
	 * @return org.jdesktop.swingx.JXTaskPane	
	 */
	private JXTaskPane getAddFilesPanel() {
		// Besides the task pane itself, this getter creates the four labels that later panel
		// getters use, so it must be called before any of them.
		if (addFilesPanel == null) {
			targetLabel = new JLabel();
			targetLabel.setText("Remote folder :");
			userLabel = new JLabel();
			userLabel.setEnabled(true);
			userLabel.setText("User :");
			hostLabel = new JLabel();
			hostLabel.setEnabled(true);
			hostLabel.setText("Host :");
			folderLabel = new JLabel();
			folderLabel.setText("Source folder:");
			folderLabel.setEnabled(true);
			// The pane starts collapsed, so the filter and connection details stay hidden until
			// the user expands it.
			addFilesPanel = new JXTaskPane("More options");
			addFilesPanel.setCollapsed(true);
			addFilesPanel.setAlignmentY(Component.TOP_ALIGNMENT);
			addFilesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			addFilesPanel.add(getDoUploadPanelBox(), null);
			addFilesPanel.add(getMoreInfoPanel(),null);
		}
		return addFilesPanel;
	}


	/**
	 * Nested collapsed pane showing host and user; it depends on hostLabel and userLabel already
	 * existing.
	 */
	private JXTaskPane getMoreInfoPanel() {
		if (moreInfoPanel == null) {
			moreInfoPanel = new JXTaskPane("More Info");
			moreInfoPanel.add(getHostPanel());
			moreInfoPanel.add(getUserPanel());
			moreInfoPanel.setCollapsed(true);
		}
		return moreInfoPanel;
	}


	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFolderTextField() {
		if (folderTextField == null) {
			folderTextField = new JTextField();
			folderTextField.setText(model.getFolder());
			folderTextField.setEnabled(true);
			folderTextField.setEditable(false);
			// A maximum width of Integer.MAX_VALUE with a fixed height of 25 lets
			// BoxLayout stretch the field sideways but never taller. The width of 4 lets it shrink
			// almost to nothing.
			folderTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,25));
			folderTextField.setMinimumSize(new Dimension(4, 25));
			folderTextField.setPreferredSize(new java.awt.Dimension(4,25));
		}
		return folderTextField;
	}

	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getFileList() {
		if (fileList == null) {
			// The first content is sorted the same way as in handleFilesChanged but is not written
			// back to the model's filesInList.
			ArrayList<File> list = new ArrayList<File>(model.getFiles().keySet());
			Collections.sort(list);
			fileList = new JList(new Vector<File>(list));
			fileList.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent event) {
					// The status line is rewritten on every selection change, with the number of
					// selected rows passed to TextUtil, which picks the singular or plural
					// wording.
					model.setStatus(TextUtil.getSingularOrPluralMessage(getFileList().getSelectedValues().length, "% file selected", "file"));
				}
			});
		}
		return fileList;
	}	

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			// getBottomPanel() here returns the panel just assigned to the field, so the BoxLayout
			// is bound to this same panel and the nested call does not recurse.
			bottomPanel.setLayout(new BoxLayout(getBottomPanel(), BoxLayout.Y_AXIS));
			bottomPanel.add(getMainActionPanel());
			bottomPanel.add(getTargetPanel(),null);
		}
		return bottomPanel;
	}


	/**
	 * FlowLayout keeps the main buttons on one row at their preferred sizes while there is room,
	 * and wraps them otherwise.
	 */
	private JPanel getMainActionPanel() {
		if (mainActionPanel == null) {
			mainActionPanel = new JPanel();
			mainActionPanel.setLayout(new FlowLayout());
			mainActionPanel.add(getSetTargetButton());
			mainActionPanel.add(getAddButton());
			mainActionPanel.add(getUploadButton());
			mainActionPanel.add(getDetailButton());
		}
		return mainActionPanel;
	}


	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDoUploadPanelBox() {
		if (doUploadPanel == null) {
			doUploadPanel = new JPanel();
			doUploadPanel.setLayout(new BoxLayout(getDoUploadPanelBox(), BoxLayout.Y_AXIS));
			doUploadPanel.add(getFilterPanel(),null);
		}
		return doUploadPanel;
	}



	private JPanel getFilterPanel() {
		if (filterPanel == null) {
			filterPanel = new JPanel();
			filterPanel.setLayout(new BoxLayout(getFilterPanel(), BoxLayout.X_AXIS));
			filterPanel.add(getSelectTextField(),null);
			filterPanel.add(getSelectButton(),null);
			filterPanel.add(getRemoveSelectedButton(),null);
			
		}
		return filterPanel;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("Add files");
			addButton.setToolTipText("Browse your disc to add files");
			addButton.setPreferredSize(new Dimension(mainActionButtonWidth, mainActionButtonHeight));
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog is anchored to the model's view, and the files are added only
					// when the user confirms; cancel or close leaves the model untouched.
					if(getFileChooser().showOpenDialog(model.getView()) == JFileChooser.APPROVE_OPTION){
						model.addFilesRecursively(Arrays.asList(fileChooser.getSelectedFiles()));
					}
				}
			});
		}
		return addButton;
	}


	/**
	 * Returns the chooser made in createFileChooser; it is null until initialize has run.
	 */
	private JFileChooser getFileChooser() {
		return fileChooser;
	}


	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getHostTextField() {
		if (hostTextField == null) {
			hostTextField = new JTextField();
			hostTextField.setText(model.getHostname());
			hostTextField.setEditable(false);
			hostTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,25));
			hostTextField.setPreferredSize(new java.awt.Dimension(4,25));
			hostTextField.setMinimumSize(new Dimension(4, 25));
			hostTextField.setEnabled(true);
		}
		return hostTextField;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getUserTextField() {
		if (userTextField == null) {
			userTextField = new JTextField();
			userTextField.setText(model.getUsername());
			userTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,25));
			userTextField.setMinimumSize(new Dimension(4, 25));
			userTextField.setPreferredSize(new java.awt.Dimension(4,25));
			userTextField.setEditable(false);
		}
		return userTextField;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTargetTextField() {
		if (targetTextField == null) {
			targetTextField = new JTextField();
			targetTextField.setText(model.getTarget());
			targetTextField.setEditable(false);
		}
		return targetTextField;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSetTargetButton() {
		if (setTargetButton == null) {
			setTargetButton = new JButton();
			setTargetButton.setText("Set remote folder");
			setTargetButton.setToolTipText("Set the destination folder on the file server");
			setTargetButton.setPreferredSize(new Dimension(138, 50));
			setTargetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The connection is set up before the folder dialog opens, and because the
					// dialog is modal, the handler waits here until the user closes it.
					model.manageConnection();
					// The dialog gets the target field itself; it exists already because
					// getTargetPanel creates it during initialize.
					ChoiceUploadFolderView upload = new ChoiceUploadFolderView(targetTextField, model);
					upload.setModal(true);
					upload.setVisible(true);
				}
			});
		}
		return setTargetButton;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRemoveSelectedButton() {
		if (removeSelectedButton == null) {
			removeSelectedButton = new JButton();
			removeSelectedButton.setText("remove selected");
			removeSelectedButton.setPreferredSize(new Dimension(144, 26));
			removeSelectedButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Removal goes through the model; the list is refreshed when the model reports
					// a data change, and the selection is cleared so that no stale rows remain
					// selected.
					model.removeFiles(getFileList().getSelectedValues());
					getFileList().clearSelection();
				}
			});
		}
		return removeSelectedButton;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getUploadButton() {
		if (uploadButton == null) {
			uploadButton = new JButton();
			uploadButton.setText("Start upload");
			uploadButton.setToolTipText("Start the upload request");
			uploadButton.setPreferredSize(new Dimension(mainActionButtonWidth, mainActionButtonHeight));
			uploadButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only starts the upload in the model; the buttons, status and progress bar
					// are updated by the notifications the model sends back.
					model.uploadFiles();
				}
			});
		}
		return uploadButton;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getFilesScrollPane() {
		if (filesScrollPane == null) {
			// The file list is the scroll pane's view, so initialize attaches the drop target to
			// the scroll pane to cover the list area.
			filesScrollPane = new JScrollPane();
			filesScrollPane.setViewportView(getFileList());
		}
		return filesScrollPane;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSelectTextField() {
		if (selectTextField == null) {
			selectTextField = new JTextField();
			selectTextField.setPreferredSize(new java.awt.Dimension(104,25));
			selectTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,25));
			selectTextField.setMinimumSize(new Dimension(4, 25));
			selectTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Pressing Enter in the filter field acts like clicking select, which runs the
					// same listener.
					getSelectButton().doClick();
				}

				
			});
		}
		return selectTextField;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSelectButton() {
		if (selectButton == null) {
			selectButton = new JButton();
			selectButton.setPreferredSize(new Dimension(144, 26));
			selectButton.setText("select");
			selectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The trimmed filter text goes to the model, which returns the matching files;
					// each file is then turned into its row through filesInList.
					List<File> selectionFor = model.getSelectionFor(getSelectTextField().getText().trim());
					int[] indicies = new int[selectionFor.size()];
					int i =0;
					for (File file : selectionFor) {
						// indexOf gives -1 for a file that is not in filesInList, for example one
						// matched before the list was last refreshed.
						indicies[i] = model.getFilesInList().indexOf(file);
						i++;
					}
					// Replaces the whole current selection, which in turn fires the selection
					// listener and updates the status text.
					getFileList().setSelectedIndices(indicies);
				}
			});
		}
		return selectButton;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getUserPanel() {
		if (userPanel == null) {
			userPanel = new JPanel();
			userPanel.setLayout(new BoxLayout(getUserPanel(), BoxLayout.X_AXIS));
			// userLabel is created in getAddFilesPanel, so this panel is only complete when built
			// after it, as getMoreInfoPanel does.
			userPanel.add(userLabel, null);
			userPanel.add(getUserTextField(), null);
		}
		return userPanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getHostPanel() {
		if (hostPanel == null) {
			hostPanel = new JPanel();
			hostPanel.setLayout(new BoxLayout(getHostPanel(), BoxLayout.X_AXIS));
			hostPanel.add(hostLabel, null);
			hostPanel.add(getHostTextField(), null);
		}
		return hostPanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getFolderPanel() {
		if (folderPanel == null) {
			folderPanel = new JPanel();
			folderPanel.setLayout(new BoxLayout(getFolderPanel(), BoxLayout.X_AXIS));
			// Sets a preferred size of 94 by 19 for the source-folder row, which holds the label
			// and the read-only folder field.
			folderPanel.setPreferredSize(new java.awt.Dimension(94,19));
			folderPanel.setMinimumSize(new java.awt.Dimension(94,19));
			folderPanel.add(folderLabel, null);
			folderPanel.add(getFolderTextField(), null);
		}
		return folderPanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTargetPanel() {
		if (targetPanel == null) {
			targetPanel = new JPanel();
			targetPanel.setLayout(new BoxLayout(getTargetPanel(), BoxLayout.X_AXIS));
			targetPanel.add(targetLabel, null);
			targetPanel.add(getTargetTextField(), null);
		}
		return targetPanel;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getStatusTextField() {
		if (statusTextField == null) {
			statusTextField = new JTextField();
			statusTextField.setPreferredSize(new Dimension(102, 25));
			statusTextField.setMinimumSize(new java.awt.Dimension(4,25));
			// Editable but disabled at first; handleAddFilesStarted enables it only while the
			// model is working.
			statusTextField.setEditable(true);
			statusTextField.setEnabled(false);
			statusTextField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,25));

		}
		return statusTextField;
	}

	/**
	 * This method initializes jProgressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			// Vertical because initialize places the bar in the WEST region next to the file list.
			progressBar.setOrientation(JProgressBar.VERTICAL);
		}
		return progressBar;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getStopButton() {
		if (stopButton == null) {
			stopButton = new JButton();
			stopButton.setText("stop");
			stopButton.setPreferredSize(new Dimension(72, 26));
			stopButton.setEnabled(false);
			
			stopButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The stop request is handed to the model, which decides how the running work
					// ends; the buttons unlock only when the model reports WORK_ON_DATA_FINISHED.
					model.stopRunningThread();
				}
			});
		}
		return stopButton;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDetailButton() {
		if (detailButton == null) {
			detailButton = new JButton();
			detailButton.setText("See progress");
			detailButton.setPreferredSize(new Dimension(mainActionButtonWidth, mainActionButtonHeight));
			detailButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button toggles: the first click creates and shows the progress window,
					// and the next click closes the window, stops its task, disconnects the model
					// from the server and clears the field, so the click after that opens a fresh
					// one.
					if (uploadProgress==null) {
						getUploadProgress().getView().setVisible(true);
					} else {
						uploadProgress.getView().dispose();
						uploadProgress.getProgressTask().stop();
						model.disconnectFromServer();
						uploadProgress.setView(null);
						uploadProgress = null;
					}
				}
			});
		}
		return detailButton;
	}
	
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getStatusPanel() {
		if (statusPanel == null) {
			statusPanel = new JPanel();
			statusPanel.setLayout(new BoxLayout(getStatusPanel(), BoxLayout.X_AXIS));
			statusPanel.setMinimumSize(new java.awt.Dimension(145,27));
			statusPanel.setPreferredSize(new java.awt.Dimension(145,25));
			statusPanel.add(getStatusTextField(), null);
			statusPanel.add(getStopButton(), null);
		}
		return statusPanel;
	}
	


	/**
	 * Lazily creates the progress holder with this view's model; the detail button checks the
	 * field before calling this, so a new one is made only on an opening click.
	 */
	private CIDUploadProgress getUploadProgress() {
		if (uploadProgress==null) {
			uploadProgress = new CIDUploadProgress(model);
		}
		return uploadProgress;
	}

	/**
	 * Lets other code replace or clear the progress holder; setting it to null makes the next
	 * detail click open a new window instead of closing one.
	 */
	public void setUploadProgress(CIDUploadProgress uploadProgress) {
		this.uploadProgress = uploadProgress;
	}


	private void addAWTEventListener() {
		// A toolkit-wide listener receives key events from every window of the application, so F1
		// opens help wherever the focus is.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				// The cast is valid because the listener is registered with KEY_EVENT_MASK only;
				// it fires for each key event with code F1, which can include both the press and
				// the release.
				if (((KeyEvent) event).getKeyCode() == KeyEvent.VK_F1) {
					try {
						openHelp();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
				
			}
		}, AWTEvent.KEY_EVENT_MASK);
		}
}
