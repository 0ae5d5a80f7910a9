/*
 * Base for a server's stored settings, with subclasses supplying the file name and comment. The
 * port is read and written through the inherited property store and falls back to a default.
 */
package fr.callalin.mri.remoteij.server;

import fr.callalin.mri.util.config.AbstractConfiguration;
import fr.callalin.mri.util.logging.LoggingUtil;

public abstract class ServerConfig extends AbstractConfiguration
{
	private static final long serialVersionUID = 7686717940099942838L;

	public ServerConfig()
	{
		super();
	}

	protected abstract String getFilename();
	protected abstract String getComment();

	public int getPort()
	{
		String portString = getProperty("port");
		int port = getDefaultPort();
		try
		{
			// If the stored text is not a valid int, the default 4000 is returned and written
			// back, so later reads find it.
			port = Integer.parseInt(portString);
		} catch (NumberFormatException e)
		{
			getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
			// Seems like port is not set; set it now as default
			setPort(port);
		}
		return port;
	}

	public int getDefaultPort()
	{
		return 4000;
	}

	public void setPort(int port)
	{
		// Reloading first means the save writes the file's current properties plus the new port.
		load();
		setProperty("port", Integer.toString(port));
		save();
	}

}
