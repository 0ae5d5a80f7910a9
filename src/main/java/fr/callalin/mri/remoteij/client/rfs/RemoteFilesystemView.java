/*
 * A Swing FileSystemView whose answers describe the remote machine. Most queries send the method's
 * name and arguments to the server through a RemoteFilesystemClient and cast the reply to the
 * expected type. The client is created on first use rather than in the constructor. Display name,
 * icon and drive-type queries are answered locally, either by FileSystemView or from the File
 * itself.
 */
package fr.callalin.mri.remoteij.client.rfs;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * In order for this class to work the RemoteFilesystemServer must be started on
 * the remote machine and listening on the proper port.
 * 
 * 
 */
public class RemoteFilesystemView extends FileSystemView {

	private String host, port;
	private RemoteFilesystemClient client;

	public RemoteFilesystemView(String host, String port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Creates a file in a directory, regardless of whether or not the file
	 * actually exists.
	 */
	public File createFileObject(File dir, String filename) {
		return (File) this.getClient().sendMessage("createFileObject",
				dir, filename);
	}

	/**
	 * Creates a file object, regardless of whether or not that file exists.
	 */
	public File createFileObject(String path) {
		// The path travels as the first argument, so this form sends a two-element request.
		return (File) this.getClient().sendMessage("createFileObject",
				path, null);
	}

	public File getChild(File parent, String fileName) {
		return (File) this.getClient().sendMessage("getChild", parent,
				fileName);

	}

	public File getDefaultDirectory() {
		return (File) this.getClient().sendMessage("getDefaultDirectory",
				null, null);
	}

	@Override
	public File[] getFiles(File dir, boolean useFileHiding) {
		// useFileHiding is autoboxed to a Boolean so that it can travel as the second argument.
		return (File[]) this.getClient().sendMessage("getFiles", dir,
				useFileHiding);
	}

	public File getHomeDirectory() {
		return (File) this.getClient().sendMessage("getHomeDirectory",
				null, null);
	}

	public File getParentDirectory(File dir) {
		return (File) this.getClient().sendMessage("getParentDirectory",
				dir, null);
	}

	public File[] getRoots() {
		return (File[]) this.getClient().sendMessage("getRoots", null,
				null);
	}

	public String getSystemDisplayName(File f) {
		// Answered locally from the File's name, with no round trip to the server.
		return f.getName();
	}

	public Icon getSystemIcon(File f) {
		return super.getSystemIcon(f);
	}

	public String getSystemTypeDescription(File f) {
		return (String) this.getClient().sendMessage(
				"getSystemTypeDescription", f, null);
	}

	public boolean isComputerNode(File dir) {
		return super.isComputerNode(dir);
	}

	public boolean isDrive(File dir) {
		return super.isDrive(dir);
	}

	public boolean isFileSystem(File f) {
		// The reply is unboxed to boolean, so a null reply, which includes an unhandled request,
		// throws NullPointerException.
		return (Boolean) this.getClient().sendMessage("isFileSystem",
				f, null);
	}

	public boolean isFileSystemRoot(File dir) {
		return (Boolean) this.getClient().sendMessage(
				"isFileSystemRoot", dir, null);
	}

	public boolean isFloppyDrive(File dir) {
		return super.isFloppyDrive(dir);
	}

	public boolean isHiddenFile(File f) {
		return (Boolean) this.getClient().sendMessage("isHiddenFile",
				f, null);
	}

	public boolean isParent(File folder, File file) {
		return (Boolean) this.getClient().sendMessage("isParent",
				folder, file);
	}

	public boolean isRoot(File f) {
		return (Boolean) this.getClient().sendMessage("isRoot", f,
				null);
	}

	/**
	 * Returning Boolean lets a null reply pass through instead of failing on unboxing.
	 */
	public Boolean isTraversable(File f) {
		return (Boolean) this.getClient().sendMessage("isTraversable",
				f, null);
	}
	
	public File createNewFolder(File containingDir) throws IOException {
		return (File) this.getClient().sendMessage("createNewFolder",
				containingDir, null);
	}

	/**
	 * Created lazily so that constructing the view opens no connection.
	 */
	private RemoteFilesystemClient getClient() {
		if (client == null) {
			client = new RemoteFilesystemClient(host, port);
		}
		return client;
	}

	/**
	 * If no query has been made yet, this first creates a client and then hangs it up.
	 */
	public void close() {
		this.getClient().close();
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	



}
