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
 * <p>
 * File-backed Properties whose file name and header comment come from subclasses. Values are read
 * once, in the constructor.
 */
public abstract class AbstractConfiguration extends Properties
{
  private static final long serialVersionUID = 102937078972425615L;
  private Logger logger= LoggingUtil.getLoggerFor(this);
	/**
	 * the path of the configuration file
	 */
	protected abstract String getFilename();
	protected abstract String getComment();
	
	/**
	 * load() runs here, before any subclass field initialisers, so getFilename() must not depend
	 * on subclass instance fields. The logger is already set at this point.
	 */
	public AbstractConfiguration() {
		super();
		load();
	}

	public Logger getLogger()
	{
	  return(logger);
	}
	
	/**
	 * Loads the key-value pairs from the configuration file.
	 * Returns false if the file is missing or unreadable; the failure is only logged. Entries
	 * already held are kept, and keys read from the file overwrite them.
	 * 
	 * @return true if success, false otherwise
	 */
	public boolean load()
	{
		boolean result=true;
		
		FileInputStream propFile = null;
		try
		{
			try
			{
				propFile = new FileInputStream(getFilename());
				// Calls Properties.load(InputStream), not this method.
				load(propFile);
			}
			catch (FileNotFoundException e)
			{
				getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
				
				result=false;
			}
			catch (IOException e)
			{
				getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
				
				result=false;
			}
		} finally
		{
			try
			{
				if (propFile != null)
				{
					propFile.close();
				}
			} catch (IOException e)
			{
				//ne rien faire si on n'arrive pas à fermer le fichier
				// Whatever, we tried our best!!
			}
		}
		return(result);
	}

	/**
	 * Saves the key-value pairs into the configuration file.
	 * Rewrites the whole file from the current entries, headed by getComment(). Returns false on
	 * failure.
	 * 
	 * @return true if success, false otherwise
	 */
	public boolean save()
	{
		boolean result=true;
		
		FileOutputStream configFile = null;
		try
		{
			try
			{
				configFile = new FileOutputStream(getFilename());
				store(configFile, getComment());
			}
			catch (FileNotFoundException e)
			{
				getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
				result=false;
			}
			catch (IOException e)
			{
				getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
				result=false;
			}
		}
		finally
		{
			try
			{
				if (configFile != null)
				{
					configFile.close();
				}
			}
			catch (IOException e)
			{
				//ne rien faire si on n'arrive pas à fermer le fichier
				// Whatever, we tried our best!!
			}
		}
		
		return(result);
	}
}
