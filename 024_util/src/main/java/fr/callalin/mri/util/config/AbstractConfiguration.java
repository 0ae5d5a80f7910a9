package fr.callalin.mri.util.config;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Abstract class for simple load/save of configuration files in Java Properties
 * format.
 * 
 */
public abstract class AbstractConfiguration extends Properties {

	private static final long serialVersionUID = 102937078972425615L;

	/**
	 * the path of the configuration file
	 */
	protected abstract String getFilename();
	
	protected abstract String getComment();

	private Logger logger;

	/**
	 * load() runs inside this constructor, before subclass fields are initialised. getFilename()
	 * must therefore not depend on them.
	 */
	public AbstractConfiguration() {
		super();
		logger = LoggingUtil.getLoggerFor(this);
		load();
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Loads the key-value pairs from the configuration file.
	 * 
	 * @return true if success, false otherwise
	 */
	public boolean load() {
		boolean result = true;
		FileInputStream in = null;
		try {
			in = new FileInputStream(getFilename());
			// Calls Properties.load(InputStream), not this method.
			this.load(in);
		} catch (FileNotFoundException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			result = false;
		} catch (IOException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			result = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				// Whatever, we tried our best!!
			}
		}
		return result;
	}

	/**
	 * Saves the key-value pairs into the configuration file.
	 * 
	 * @return true if success, false otherwise
	 */
	public boolean save() {
		boolean result = true;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFilename());
			this.store(out, getComment());
		} catch (FileNotFoundException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			result = false;
		} catch (IOException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			result = false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// Whatever, we tried our best!!
			}
		}
		return result;
	}
}
