package fr.callalin.mri.util.os;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import fr.callalin.mri.util.logging.LoggingUtil;

/**
 * Access to what depends on the operating system. current() gives the proxy of the running one.
 *
 */
public class OperatingSystemProxy
{
	public static OperatingSystemProxy current()
	{
		if (System.getProperty("os.name").startsWith("Windows")) {
			return new WindowsProxy();
		}
		return new OperatingSystemProxy();
	}

	public boolean isWindows()
	{
		return false;
	}

	public String username()
	{
		return System.getProperty("user.name");
	}

	public String hostname() throws UnknownHostException
	{
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * Moves a file, creating the parent folders of the target. Returns false on failure.
	 */
	public boolean move(String from, String to)
	{
		try {
			File target = new File(to);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			Files.move(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			return false;
		}
	}
}
