/*
 * Supplies the upload client's settings, each read through the inherited getProperty with a
 * built-in default. By default the settings file sits beside the running code. getCurrent lazily
 * creates one shared instance. The file name is kept in a static field, so setFilename changes the
 * name that later getFilename calls return.
 */
package fr.callalin.mri.cicero.client;

import fr.callalin.mri.util.config.AbstractConfiguration;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;

public class CIDUploadClientConfig extends AbstractConfiguration {

	private static final long serialVersionUID = 5651588063533416897L;
	private static CIDUploadClientConfig current;
	private static String filename;
	private URL url;
	
	@Override
	protected String getFilename() {
		// Computed once: the parent folder of the code source location (the jar or class folder),
		// with %20 turned back into spaces, plus a fixed file name.
		if (filename == null) {
			this.url = this.getClass().getProtectionDomain().getCodeSource().getLocation();
			String path = url.getPath();
			String pathToFile = new File(path.replace("%20", " ")).getParent();
			filename = pathToFile + "/cid_upload_client_config.txt";
		}
		return filename;
	}
	
	public static void setFilename(String filename) {
		CIDUploadClientConfig.filename = filename;
	}

	public static CIDUploadClientConfig getCurrent() {
		if (current == null) {
			current = new CIDUploadClientConfig();
		}
		return current;
	}
	
	public String getImageBaseFolder() {
		return getProperty("image_base_folder", "D:/Utilisateurs");
	}
	
	public String getCIDServer() {
		return getProperty("cid_server", "upload-server.example");
	}

	public String getCIDPort() {
		return getProperty("cid_port", "3700");
	}
	
	public String getCIDLogFilePath() {
		return getProperty("cid_logfile", "cicero_daemon.log");
	}
	
	public int getCIDLogFileSize() {
		// The setting is in megabytes: the default 30 gives 30 * 1024 * 1024 = 31457280 bytes. The
		// int product stays in range only for values below 2048.
		return Integer.parseInt(getProperty("cid_logfile_size", "30")) * 1024 * 1024;
	}
	
	public int getCIDLogFileNumber() {
		return Integer.parseInt(getProperty("cid_logfile_number", "5"));
	}
	
	protected String getComment() {
		return "This is the configuration file of the cicero upload client.";
	}
	
	public Level getCIDLogLevel() {
		// Upper-cased so that a lowercase value such as info parses as Level.INFO. Level.parse
		// throws IllegalArgumentException on an unknown name.
		return Level.parse(getProperty("cid_log_level", "info").toUpperCase());
	}
	
	public boolean isOffLine() {
		// When the key is absent the client is offline. Only the exact lowercase text true counts,
		// so TRUE or yes means online.
		if(getProperty("cid_is_offline", "true").equals("true")){
			return true;
		}
		return false;
	}

}
