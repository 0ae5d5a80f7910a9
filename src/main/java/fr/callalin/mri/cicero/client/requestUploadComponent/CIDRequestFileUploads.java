/*
 * Holds the state of the upload window and starts its long jobs, each on a new thread that becomes
 * the one stopRunningThread stops. Those jobs add picked or dropped files, remove files, or send
 * the upload request, all working on the shared files map that links each local file to a remote
 * path. Each job fires WORK_ON_DATA_STARTED before its thread starts. When WORK_ON_DATA_FINISHED
 * passes through changed, the selection set is cleared and, unless offline, a daemon thread is
 * started once. Notifications from observed models are passed on to this model's own observers.
 * Server and port come from the shared CIDUploadClientConfig at construction.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.cicero.client.CIDUploadClientConfig;
import fr.callalin.mri.cicero.client.daemon.CIDUploadDaemon;
import fr.callalin.mri.mvc.OWSPModel;
import fr.callalin.mri.service.imageDatabase.UserService;
import fr.callalin.mri.service.transfer.UploadRequestService;
import fr.callalin.mri.service.transfer.UploadService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.thread.Stoppable;
import fr.callalin.mri.util.TimeAndDateUtil;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.util.os.OperatingSystemProxy;
import fr.callalin.mri.wide.webservice.SessionAndUserInformationBean;
import fr.callalin.mri.wide.webservice.SessionAndUserInformationBeanProxy;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class CIDRequestFileUploads extends OWSPModel implements Observer, DropTargetListener{
	
	private Logger logger = LoggingUtil.getLoggerFor(this);
	private String username;
	private String hostname;
	private String folder;
	private String target;
	/**
	 * Created on first use by getFilesInList.
	 */
	private Vector<File> filesInList;
	/**
	 * The last job started, and the only one stopRunningThread reaches. It is null before the
	 * first job.
	 */
	private Stoppable runningThread;
	private JPanel view;
	private CIDUploadClientConfig config;
	private String server;
	private String port;
	private InitialContext ctx;
	private boolean connected;
	private VirtualFileSystemService virtualFileSystemService;
	private UserService userService;
	private UploadService uploadService;
	private UploadRequestService uploadRequestService;
	/**
	 * 0 means the folders have not been counted yet.
	 */
	private int numberOfFoldersInBaseFolder;
	private List<File> foldersInBaseFolder;
	private ScanForNewFilesTask scanForNewFilesTask;
	private JFrame win;
	private ConnectionTask connection;
	private String version;
	/**
	 * Absolute paths of the top-level items the user picked. AddFilesRecursivelyTask adds to this
	 * set and passes it to getRemoteFolderPath to build remote paths. It is cleared when
	 * WORK_ON_DATA_FINISHED fires.
	 */
	private Set<String> selectedFiles;
	/**
	 * Local file to remote folder path. The same map object is handed to the add, remove and
	 * upload tasks, which run on their own threads.
	 */
	private Map<File, String> files = new HashMap<File, String>();
	/**
	 * Static, so every instance and AddFilesRecursivelyTask share it. It is built from
	 * extensionsToExclude when the class loads.
	 */
	public static ExcludeFileByExtensionFilter fileFilter = new ExcludeFileByExtensionFilter(
			extensionsToExclude());
	private SessionAndUserInformationBeanProxy sessionProxy;
	/**
	 * Set on the first start and never cleared, which keeps startDaemon from starting a second
	 * one.
	 */
	private CIDUploadDaemon daemon;

	public ConnectionTask getConnectionTask() {
		return connection;
	}

	public void setConnectionTask(ConnectionTask connection) {
		this.connection = connection;
	}

	public JFrame getWin() {
		return win;
	}

	public void setWin(JFrame win) {
		this.win = win;
	}

	public Map<File, String> getFiles() {
		return files;
	}

	public CIDRequestFileUploads() {
		super();
		selectedFiles = new HashSet<String>();
		// Nimbus is tried before this class builds any Swing component. If it is not installed or
		// setting it fails, the default look and feel stays.
		try {
			for (UIManager.LookAndFeelInfo info : UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception e) {
			// Keep the default look and feel
		}
		// Server and port are copied once, so later changes to the config do not reach this model.
		config = CIDUploadClientConfig.getCurrent();
		server = config.getCIDServer();
		port = config.getCIDPort();
		win = new JFrame("Wide file upload");
		// Closing the window exits the JVM.
		win.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public ExcludeFileByExtensionFilter getFileFilter() {
		return fileFilter;
	}

	public InitialContext getCtx() {
		return ctx;
	}

	public void setCtx(InitialContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Builds a new modifiable list on each call. The static fileFilter uses it once.
	 */
	public static Collection<String> extensionsToExclude() {
		Collection<String> f = new ArrayList<String>();
		f.add("db");
		f.add("lnk");
		return f;
	}

	public String getUsername() {
		if (this.username == null)
			this.username = OperatingSystemProxy.current().username();
		return this.username;
	}

	public String getHostname() {
		if (this.hostname == null) {
			// Looked up once. If the name cannot be resolved, the error is logged and the JVM
			// exits with status -1.
			try {
				this.hostname = OperatingSystemProxy.current().hostname();
			} catch (UnknownHostException e) {
				logger.severe(LoggingUtil.getMessageAndStackTrace(e));
				System.exit(-1);
			}
		}
		return this.hostname;
	}

	public String getFolder() {
		if (folder == null) {
			folder = CIDUploadClientConfig.getCurrent().getImageBaseFolder();
		}
		return folder;
	}

	public String getTarget() {
		// Built on the first call from the user name and the current date, e.g.
		// /home/<user>/<date>/ with the date formatted by TimeAndDateUtil. Later calls keep that
		// date until setTarget replaces it.
		if (target == null) {
			target = "/home/" + this.getUsername() + "/"
					+ TimeAndDateUtil.getDateFor(getCreationDate()) + "/";
		}
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	private Timestamp getCreationDate() {
		return new Timestamp(new Date().getTime());
	}

	public JPanel getView() {
		if (view == null)
			view = new CIDRequestFileUploadsView(this);
		return view;
	}

	public void addFilesRecursively(List<File> selectedFiles) {
		// The task fills the shared files map on a new thread and fires WORK_ON_DATA_FINISHED
		// itself, so this method returns at once.
		changed(Aspect.WORK_ON_DATA_STARTED);
		AddFilesRecursivelyTask runnable = new AddFilesRecursivelyTask(this,
				selectedFiles, this.files);
		new Thread(runnable).start();
		this.runningThread = runnable;
	}

	@SuppressWarnings("rawtypes")
	public void removeFiles(Object[] elements) {
		// Null or empty input returns before any aspect fires, so observers see no start event.
		if ((elements == null) || (elements.length == 0))
			return;

		changed(Aspect.WORK_ON_DATA_STARTED);
		RemoveFilesFromListTask runnable = new RemoveFilesFromListTask(this,
				files, elements);
		new Thread(runnable).start();
		this.runningThread = runnable;
	}

	public List<File> getSelectionFor(String remotePath) {
		List<File> pathes = new ArrayList<File>();
		// Substring match on the absolute local path: remotePath docs matches both /a/docs/x.tif
		// and /a/mydocs/y.tif. The result follows the HashMap key order.
		for (File file : files.keySet()) {
			if (file.getAbsolutePath().contains(remotePath))
				pathes.add(file);
		}
		return pathes;
	}

	public void stopRunningThread() {
		this.runningThread.stop();
	}

	public void uploadFiles() {
		// With an empty map no thread starts and no aspect fires. Otherwise the request carries
		// the user and host names from the operating system.
		if (files.size() == 0) {
			return;
		}
		changed(Aspect.WORK_ON_DATA_STARTED);
		RequestFileUploadsTask runnable = new RequestFileUploadsTask(this,
				getUsername(), getHostname(), files);
		new Thread(runnable).start();
		this.runningThread = runnable;
	}

	public static void main(String[] args) {
		CIDRequestFileUploads fileUploads = new CIDRequestFileUploads();
		fileUploads.getWin().add(fileUploads.getView());
		fileUploads.getWin().setVisible(true);
		fileUploads.getWin().setBounds(0, 0, 600, 400);
		fileUploads.getWin().setMinimumSize(new Dimension(490, 400));
		fileUploads.getWin().setIconImage(
				Toolkit.getDefaultToolkit().getImage(
						fileUploads.getClass().getClassLoader()
								.getResource("fr/callalin/mri/cicero/client/resources/cicero.png")));
	}

	public void manageConnection() {
		// When online, the modal login dialog blocks here until it closes. In both modes the
		// connection task then runs on its own thread, reachable through getConnectionTask.
		if(!isOffLine()){
			LoginView view = new LoginView(this);
			view.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			view.setVisible(true);			
		}
		connection = new ConnectionTask(this);
		(new Thread(connection)).start();
	}

	/**
	 * @return true if the user is authenticated; wrong credentials and a failed call print
	 *         "Login failed"
	 */
	public boolean performLogin(String name, String password) {
		// A new proxy is made for each attempt and kept in sessionProxy. A RemoteException is
		// printed and then handled like a rejected login.
		sessionProxy = new SessionAndUserInformationBeanProxy();
		SessionAndUserInformationBean session = sessionProxy
				.getSessionAndUserInformationBean();
		String serverMd5Checksum = "toot";
		try {
			if (session.createSession(name, password, serverMd5Checksum)) {
				// The user is authenticated
				System.out.println("Success");
				return true;
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		System.out.println("Login failed");
		return false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void disconnectFromServer() {
		try {
			if (ctx != null)
				ctx.close();
			// The state is reset only after ctx.close succeeds. If it throws, the error is logged
			// and connected keeps its old value.
			setConnected(false);
			setConnectionTask(null);
		} catch (NamingException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
		}

	}

	public void update(Observable o, Object arg) {
		// setChanged is required here, or notifyObservers tells nobody.
		setChanged();
		notifyObservers(arg);
		clearChanged();
	}

	public void changed(Aspect aspect) {
		// Selections are cleared and, when online, the daemon thread is started the first time this
		// aspect fires. Both happen before observers are told.
		if (aspect == Aspect.WORK_ON_DATA_FINISHED) {
			handleWorkOnDataFinished();
			startDaemon();
		}
		if (aspect == Aspect.UPLOAD_REQUEST_FINISHED) {
			// The question dialog is shown on whatever thread calls changed, and it blocks before
			// observers are notified.
			displayEmailProposition();
		}
		super.changed(aspect);
	}

	private void displayEmailProposition() {
		if (JOptionPane.showConfirmDialog(getWin(), "Your uploads will start soon,\n"
				+ "do you want to be inform by email at the end of the uploads ?", "Upload request done", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			getUploadRequestService().requestInformUser(getUsername());
		}
	}

	private void startDaemon() {
		if (!config.isOffLine() && daemon == null){
			daemon = new CIDUploadDaemon();
			new Thread(daemon).start();
		}
	}

	public boolean isOffLine() {
		return config.isOffLine();
	}

	private void handleWorkOnDataFinished() {
		getSelectedFiles().clear();
	}

	/**
	 * Gets the number of sub-folders in the base folder
	 * 
	 * @return the number of sub-folders in the base folder
	 */
	public int getNumberOfFoldersInBaseFolder() {
		// 0 also means not counted, so a base folder with no sub-folders is listed again on each
		// call.
		if (numberOfFoldersInBaseFolder == 0) {
			foldersInBaseFolder = Arrays.asList(new File(getFolder())
					.listFiles(new DirectoryFileFilter()));
			numberOfFoldersInBaseFolder = foldersInBaseFolder.size();
		}
		return numberOfFoldersInBaseFolder;
	}

	/**
	 * Null until getNumberOfFoldersInBaseFolder has run. The list comes from Arrays.asList, so its
	 * size is fixed.
	 */
	public List<File> getFoldersInBaseFolder() {
		return foldersInBaseFolder;
	}

	public void stopScanningFiles() {
		// No scan runs until one is started
		if (scanForNewFilesTask != null)
			scanForNewFilesTask.stop();

	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

	}

	@Override
	public void dragExit(DropTargetEvent dte) {

	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void drop(DropTargetDropEvent dtde) {
		// The drop is accepted as a copy before any data is read. The first flavor that yields
		// files wins, and the loop stops there.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);

		Transferable transferable = null;
		Object object = null;
		transferable = dtde.getTransferable();

		DataFlavor[] flavors = transferable.getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			try {
				// Check for file lists specifically
				if (flavors[i].isFlavorJavaFileListType()) {
					object = transferable
							.getTransferData(DataFlavor.javaFileListFlavor);
					addFilesRecursively((List<File>) object);
					break;
				} else if (flavors[i].isFlavorTextType()) {
					// Plain text: only handle it when it is a string
					if ((object = transferable.getTransferData(flavors[i])) instanceof String) {
						List<File> list = new ArrayList<File>();

						// Alright, go through each line.
						BufferedReader textIn = new BufferedReader(
								new StringReader(
										((String) object).toString().trim()));

						// Manually add each file URL to the list
						for (String temp = ""; null != (temp = textIn
								.readLine());) {
							String name = URLDecoder.decode(temp.replaceAll(
									"\\+", "%2b"), "UTF-8");
							if (name.startsWith("file://")) {
								name = name.substring(7);
								list.add(new File(name));
							}
						}
						addFilesRecursively(list);
						break;
					}
				}

			} catch (UnsupportedFlavorException e) {
				// Something was wrong with the data given to us. Reject, we
				// must.
				dtde.dropComplete(false);
				// A failure on any flavor ends the whole drop as failed, with nothing added.
				e.printStackTrace();
				return;
			} catch (IOException e) {
				// Couldn't read the text. Reject, we must.
				dtde.dropComplete(false);
				e.printStackTrace();
				return;
			}
		}
		// Also reached when no flavor was a file list or string text. The drop then reports
		// success with nothing added.
		dtde.dropComplete(true);
	}

	public String getVersion() {
		if (version == null) {
			Scanner scanner = null;
			try {
				// Resolved against the working directory, and only the first whitespace-separated
				// token is kept. A missing file is logged and null is returned, so the next call
				// tries again.
				scanner = new Scanner(new File("VERSION"));
				version = scanner.next();
			} catch (FileNotFoundException e) {
				logger.warning(e.getMessage());
			} finally {
				if (scanner != null)
					scanner.close();
			}
		}
		return version;
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	public void setVirtualFileSystemService(
			VirtualFileSystemService virtualFileSystemService) {
		this.virtualFileSystemService = virtualFileSystemService;
	}

	public VirtualFileSystemService getVirtualFileSystemService() {
		return virtualFileSystemService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public UserService getUserService() {
		return userService;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUploadService(UploadService uploadService) {
		this.uploadService = uploadService;
	}

	public UploadService getUploadService() {
		return uploadService;
	}

	public Set<String> getSelectedFiles() {
		return selectedFiles;
	}

	public void setSelectedFiles(Set<String> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	public Vector<File> getFilesInList() {
		if (filesInList == null) {
			filesInList = new Vector<File>();
		}
		return filesInList;
	}

	public void setFilesInList(Vector<File> filesInList) {
		this.filesInList = filesInList;
	}

	public UploadRequestService getUploadRequestService() {
		return uploadRequestService;
	}

	public void setUploadRequestService(
			UploadRequestService uploadRequestService) {
		this.uploadRequestService = uploadRequestService;
	}

}
