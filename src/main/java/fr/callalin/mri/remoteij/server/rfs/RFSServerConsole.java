/*
 * Console for the remote-filesystem server. It gives the inherited ServerConsole the shared RFS
 * configuration, a RemoteFilesystemServer on the configured port and a view built once on first
 * request. It also supplies fixed logging settings: ten log files, a size limit of 20000000, and
 * the fr.callalin.mri package tree.
 */
package fr.callalin.mri.remoteij.server.rfs;

import fr.callalin.mri.remoteij.server.ServerConfig;
import fr.callalin.mri.remoteij.server.ServerConsole;
import fr.callalin.mri.remoteij.server.ServerView;
import fr.callalin.mri.server.Server;

public class RFSServerConsole extends ServerConsole {

	private RFSServerConsoleView view;

	public static void main(String[] args) {
		new RFSServerConsole().show();
	}

	@Override
	protected ServerConfig getConfig() {
		return RFSServerConfig.getCurrent();
	}

	@Override
	protected Server getNewServer() {
		return new RemoteFilesystemServer(getPort());
	}

	@Override
	protected ServerView getView() {
		if (view == null)
			view = new RFSServerConsoleView(this);
		return view;
	}

	public int logFileSizeLimit() {
		return 20000000;
	}

	public String name() {
		return "RFS_Server_Console";
	}

	public int numberOfLogFiles() {
		return 10;
	}

	public String subsystemToLog() {
		return "fr.callalin.mri";
	}
}
