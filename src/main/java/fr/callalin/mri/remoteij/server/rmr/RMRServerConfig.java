/*
 * Supplies the remote-macro-runner server settings as one lazily created shared instance and names
 * its own file and comment text; all property handling is inherited from ServerConfig.
 */
package fr.callalin.mri.remoteij.server.rmr;

import fr.callalin.mri.remoteij.server.ServerConfig;

public class RMRServerConfig extends ServerConfig {

	private static final long serialVersionUID = -915081653758531366L;
	protected static RMRServerConfig current;

	public static RMRServerConfig getCurrent() {
		if (current == null)
			current = new RMRServerConfig();
		return current;
	}

	protected String getFilename() {
		return "rmr-server_config.txt";
	}

	protected String getComment() {
		return "This is the configuration file of the remote-macro-runner-server software.";
	}

}
