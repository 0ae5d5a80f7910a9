/*
 * Holds the remote-filesystem server settings in one lazily created shared instance that reads and
 * writes through the inherited load, setProperty and save calls. A getter that finds its key
 * missing writes a built-in default back before returning it, so the first read also stores the
 * entry. Each setter calls load before setting its one key and save after it.
 */
package fr.callalin.mri.remoteij.server.rfs;

import fr.callalin.mri.remoteij.server.ServerConfig;

public class RFSServerConfig extends ServerConfig {
	private static final long serialVersionUID = 8111619750963252859L;
	private static RFSServerConfig current;

	public static RFSServerConfig getCurrent() {
		if (current == null)
			current = new RFSServerConfig();
		return current;
	}

	public static void reset() {
		current = null;
	}

	protected String getComment() {
		return "This is the configuration file of the remote-filesystem-server software.";
	}

	public String getFilename() {
		return "rfs-server_config.txt";
	}

	public String getFileserverRoot() {
		String fileserverRoot = getProperty("fileserver_root");
		if (fileserverRoot == null) {
			fileserverRoot = "/media/donnees/mri/projects/ImageJMS/fileserver/";
			setFileserverRoot(fileserverRoot);
		}
		return fileserverRoot;
	}

	public void setFileserverRoot(String root) {
		load();
		setProperty("fileserver_root", root);
		save();
	}

	public boolean getUseUserFolders() {
		String useUserFoldersString = getProperty("use_user_folders");
		if (useUserFoldersString == null) {
			useUserFoldersString = "true";
			setUseUserFolders(Boolean.parseBoolean(useUserFoldersString));
		}
		// Any stored text other than "true" in any letter case, such as "yes", reads as false;
		// surrounding spaces are ignored.
		return useUserFoldersString.trim().equalsIgnoreCase("true");
	}

	public void setUseUserFolders(boolean b) {
		load();
		setProperty("use_user_folders", Boolean.toString(b));
		save();
	}

}
