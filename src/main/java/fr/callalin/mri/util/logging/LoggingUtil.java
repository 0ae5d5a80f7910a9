package fr.callalin.mri.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * Loggers named after the fully qualified class, so that their records reach the handlers
 * attached to the parent logger "fr.callalin.mri".
 *
 */
public class LoggingUtil
{
	/**
	 * Returns the logger of the object's class, or of the class itself when a Class is given.
	 */
	public static Logger getLoggerFor(Object object)
	{
		Class<?> aClass = (object instanceof Class) ? (Class<?>) object : object.getClass();
		return Logger.getLogger(aClass.getName());
	}

	/**
	 * Returns the throwable's text followed by its stack trace.
	 */
	public static String getMessageAndStackTrace(Throwable throwable)
	{
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
