/*
 * Answers remote FileSystemView calls that arrive through the shared SIJAME server for one port,
 * and returns files wrapped as RemoteFile. The constructor registers this object with that server
 * as both observer and message handler; start and stop drive the server and block until its
 * running state flips. handleMessage maps each method name to a FileSystemView call. Roots, home
 * and default directories, listing and folder creation are confined to the configured fileserver
 * root, or to the sender's own folder and the "common" folder when user folders are on.
 */
package fr.callalin.mri.remoteij.server.rfs;

import fr.callalin.mri.files.RemoteFile;
import fr.callalin.mri.server.Server;
import fr.callalin.mri.sijame.connection.MessageHandler;
import fr.callalin.mri.sijame.connection.MessageSource;
import fr.callalin.mri.sijame.connection.SIJAMEServer;
import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Observable;

import javax.swing.filechooser.FileSystemView;

public class RemoteFilesystemServer extends Observable implements MessageHandler, Server {

	private MessageSource messageSource;
	private SIJAMEServer sijameServer;

	public RemoteFilesystemServer(int port) {
		super();
		sijameServer = SIJAMEServer.currentForPort(port);
		sijameServer.addObserver(this);
		sijameServer.addMessageHandler(this);
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Usage: java RemoteFilesystemServer port_number]");
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);

		RemoteFilesystemServer server = new RemoteFilesystemServer(port);
		server.start();

	}

	public void start() {
		if (isRunning())
			return;
		sijameServer.start();
		// This busy-waits in 10 ms steps, so isRunning is true when start returns; an interrupt is
		// only logged and the wait goes on.
		while (!sijameServer.isRunning()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
	}

	public void stop() {
		sijameServer.shutdown();
		while (sijameServer.isRunning()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
	}

	public boolean isRunning() {
		return sijameServer.isRunning();
	}

	/**
	 * Dispatches a remote FileSystemView call. The message data holds the method name followed by its arguments.
	 */
	public Object handleMessage(Message message) {

		// Data is an Object array with the method name first and the call's arguments after it, so
		// parts[1] and parts[2] are the first and second arguments.
		Object[] parts = (Object[]) message.getData();
		String methodName = (String) parts[0];
		// It starts as the SIJAME unhandled marker, which is what comes back for any unknown
		// method name.
		Object result = SIJAMEServer.getUnhandled();
		FileSystemView filesystemView = FileSystemView.getFileSystemView();

		if (methodName.equals("ping"))
			result = "pong";

		// createFileObject is chosen by part count: three parts mean a parent File and a name, two
		// mean a single path string.
		if (methodName.equals("createFileObject") && parts.length == 3)
			result = RemoteFile.from(filesystemView.createFileObject((File) parts[1], (String) parts[2]));

		if (methodName.equals("createFileObject") && parts.length == 2)
			result = RemoteFile.from(filesystemView.createFileObject((String) parts[1]));

		if (methodName.equals("getChild"))
			result = RemoteFile.from(filesystemView.getChild((File) parts[1], (String) parts[2]));

		// Default and home directory resolve to the same folder for the sender, which may be
		// created when user folders are on.
		if (methodName.equals("getDefaultDirectory"))
			result = RemoteFile.from(getDefaultDirectoryFor(message.getSenderName()));

		if (methodName.equals("getFiles")) {
			// A listing is served only inside the sender's allowed roots; a null folder or one
			// outside them yields an empty array.
			if (isInsideRoots((File) parts[1], message.getSenderName()))
				result = getFiles((File) parts[1], (Boolean) parts[2], filesystemView);
			else
				result = new RemoteFile[0];
		}

		if (methodName.equals("getHomeDirectory"))
			result = RemoteFile.from(getDefaultDirectoryFor(message.getSenderName()));

		if (methodName.equals("getParentDirectory"))
			result = RemoteFile.from(filesystemView.getParentDirectory((File) parts[1]));

		if (methodName.equals("getRoots"))
			result = getRoots(message.getSenderName());

		if (methodName.equals("getSystemDisplayName"))
			result = filesystemView.getSystemDisplayName((File) parts[1]);

		if (methodName.equals("getSystemTypeDescription"))
			result = filesystemView.getSystemTypeDescription((File) parts[1]);

		if (methodName.equals("isFileSystem"))
			result = filesystemView.isFileSystem((File) parts[1]);

		// isFileSystemRoot and isRoot both ask whether the file equals one of the sender's roots
		// from getRoots.
		if (methodName.equals("isFileSystemRoot"))
			result = isFileSystemRoot((File) parts[1], message.getSenderName());

		if (methodName.equals("isHiddenFile"))
			result = filesystemView.isHiddenFile((File) parts[1]);

		if (methodName.equals("isParent"))
			result = filesystemView.isParent((File) parts[1], (File) parts[2]);

		if (methodName.equals("isRoot"))
			result = isFileSystemRoot((File) parts[1], message.getSenderName());

		if (methodName.equals("isTraversable"))
			result = filesystemView.isTraversable((File) parts[1]);

		// A refused or failed creation is logged and leaves result as the unhandled marker.
		if (methodName.equals("createNewFolder"))
			try {
				if (!isInsideRoots((File) parts[1], message.getSenderName()))
					throw new IOException("Folder is outside of the fileserver roots: " + parts[1]);
				result = RemoteFile.from(filesystemView.createNewFolder((File) parts[1]));
			} catch (IOException e) {
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}

		return result;
	}

	private File[] getFiles(File file, Boolean hidden, FileSystemView filesystemView) {

		File[] files = filesystemView.getFiles(file, hidden);
		RemoteFile[] remoteFiles = new RemoteFile[files.length];

		int index = 0;
		for (File aFile : files) {
			remoteFiles[index] = RemoteFile.from(aFile);
			index++;
		}
		return remoteFiles;
	}

	private boolean isInsideRoots(File file, String senderName) {
		if (file == null)
			return false;
		RFSServerConfig config = RFSServerConfig.getCurrent();
		File[] roots;
		// The allowed roots match getRoots: the sender's folder and the common folder, or else the
		// single fileserver root.
		if (config.getUseUserFolders())
			roots = new File[] { getDefaultDirectoryFor(senderName), getDefaultDirectoryFor("common") };
		else
			roots = new File[] { new File(config.getFileserverRoot()) };
		try {
			// Canonical paths resolve ".." and links, so a path that climbs out of a root fails
			// the prefix test.
			String path = new File(file.getPath()).getCanonicalPath();
			for (File root : roots) {
				String rootPath = root.getCanonicalPath();
				// The separator is appended so a sibling with the same name prefix does not match:
				// with root /data/alice, /data/alice2 fails while /data/alice/x passes, and the
				// root itself matches through equals.
				String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
				if (path.equals(rootPath) || path.startsWith(prefix))
					return true;
			}
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		return false;
	}

	private boolean isFileSystemRoot(File file, String username) {

		return Arrays.asList(getRoots(username)).contains(file);

	}

	private File[] getRoots(String senderName) {
		RFSServerConfig config = RFSServerConfig.getCurrent();
		File[] roots = null;

		// With user folders on, each sender gets two roots, its own folder and the shared "common"
		// folder. Otherwise every sender shares the one fileserver root.
		if (RFSServerConfig.getCurrent().getUseUserFolders() == true) {
			roots = new File[2];
			roots[0] = RemoteFile.from(getDefaultDirectoryFor(senderName));
			roots[1] = RemoteFile.from(getDefaultDirectoryFor("common"));
		} else {
			roots = new File[1];
			roots[0] = RemoteFile.from(new File(config.getFileserverRoot()));
		}

		return roots;
	}

	/**
	 * Returns the fileserver root, or the sender's own folder below it (created if missing) when user folders are used.
	 * A sender name that names no folder directly below the root is refused.
	 */
	private File getDefaultDirectoryFor(String senderName) {
		RFSServerConfig config = RFSServerConfig.getCurrent();
		String fileserverRoot = config.getFileserverRoot();
		boolean useUserFolders = config.getUseUserFolders();

		File dir = null;

		if (!useUserFolders) {
			dir = new File(fileserverRoot);
		} else {
			dir = new File(fileserverRoot);
			File userDir = FileSystemView.getFileSystemView().createFileObject(dir, senderName);
			// The user folder's parent must be exactly the root after normalizing. A name such as
			// ".." or "a/b", which would land above or deeper, throws IllegalArgumentException
			// before any folder is made.
			if (!dir.toPath().toAbsolutePath().normalize().equals(userDir.toPath().toAbsolutePath().normalize().getParent()))
				throw new IllegalArgumentException("User folder is outside of the fileserver root: " + senderName);
			// mkdir creates only this last level, so the fileserver root must already exist for
			// the folder to appear.
			if (!userDir.exists())
				userDir.mkdir();

			dir = userDir;
		}
		return dir;
	}

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	public boolean wantsToHandle(Message message) {
		return message.getReceiver().equals("remote-filesystem-server");
	}

	public MessageSource getMessageSource() {
		return messageSource;
	}

	public void update(Observable sender, Object aspect) {
		// Only the running-state change of its own SIJAME server is passed on, re-sent as
		// Server.Aspect.IS_RUNNING to this server's observers.
		if (sender == sijameServer && aspect.equals(SIJAMEServer.Aspect.IS_RUNNING))
			handleIsRunningChanged();

	}

	private void handleIsRunningChanged() {
		changed(Server.Aspect.IS_RUNNING);
	}

	private void changed(Server.Aspect anAspect) {
		// notifyObservers delivers nothing unless setChanged was called; clearChanged resets the
		// flag afterwards.
		setChanged();
		notifyObservers(anAspect);
		clearChanged();
	}
}
