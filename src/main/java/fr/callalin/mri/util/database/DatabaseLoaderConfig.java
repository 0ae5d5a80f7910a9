package fr.callalin.mri.util.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Reads databaseLoaderConfig.txt, resolved against the working directory. Every getter returns the
 * raw string, or null when the key is absent.
 */
public class DatabaseLoaderConfig implements DBConfiguration
{

	private static DatabaseLoaderConfig current;

	/**
	 * Created on first use. A failed load throws before current is set, so the next call tries
	 * again.
	 */
	public static DatabaseLoaderConfig getCurrent() throws IOException
	{
		if (current == null)
		{
			current = new DatabaseLoaderConfig();
		}
		return current;
	}

	private static int NONE = 0;
	private Properties properties;
	private int FILE_NOT_FOUND = 1;
	private int IO_EXCEPTION = 2;
	public final static String CONFIG_FILE = "databaseLoaderConfig.txt";
	public final static String PATH_PROPERTY_KEY = "path_to_database_script";
	/**
	 * Comma-separated script names offered in the view's combo box.
	 */
	public static final String LIST_OF_SCRIPT = "list_of_script";
	/**
	 * 0 none, 1 file missing, 2 read error. It is not reset by a later successful load.
	 * Static and shared. It is set to FILE_NOT_FOUND or IO_EXCEPTION by a failed load and never
	 * reset to NONE.
	 */
	public static int lastErrorCode = NONE;

	/**
	 * @throws IOException if the configuration file CONFIG_FILE is not found or
	 *             unreadable.
	 */
	public DatabaseLoaderConfig() throws IOException
	{
		properties = new Properties();
		try
		{
			properties.load(new FileInputStream(new File(CONFIG_FILE)));
		} catch (FileNotFoundException e)
		{
			Logger.getLogger(this.getClass().getName()).severe("File " + CONFIG_FILE + " not found");
			lastErrorCode = FILE_NOT_FOUND;
			e.printStackTrace();
			// Rethrown after logging so that callers of getCurrent() see the failure.
			// Rethrown so that getCurrent() caches no half-loaded configuration.
			throw e;
		} catch (IOException e)
		{
			Logger.getLogger(this.getClass().getName()).severe("Error reading " + CONFIG_FILE);
			lastErrorCode = IO_EXCEPTION;
			e.printStackTrace();
			throw e;
		}
	}

	public String getPathToDatabaseScript()
	{
		return properties.getProperty(PATH_PROPERTY_KEY);
	}

	/**
	 * Comma-separated script names, or null if the key is absent.
	 */
	public String getListOfScript()
	{
		return properties.getProperty(LIST_OF_SCRIPT);
	}

	/**
	 * Each getter returns null when its key is absent from the file.
	 */
	@Override
	public String databaseDriver()
	{
		return properties.getProperty("database_driver");
	}

	@Override
	public String databasePort()
	{
		return properties.getProperty("database_port");
	}

	@Override
	public String databaseSystem()
	{
		return properties.getProperty("database_system");
	}

	@Override
	public String databaseHost()
	{
		return properties.getProperty("database_host");
	}

	@Override
	public String databaseName()
	{
		return properties.getProperty("database_name");
	}

	@Override
	public String databaseUser()
	{
		return properties.getProperty("database_user");
	}

	@Override
	public String databasePassword()
	{
		return properties.getProperty("database_password");
	}
}
