/*
 * Records when an instance was created as a timestamp in a file, and reads it back later, possibly
 * from another process. The main method builds an instance and writes its start time, while
 * readSessionStart parses the file's first line back into a Timestamp. Both sides share only the
 * relative path from getLogFileName, which resolves against the working directory.
 */
package fr.callalin.mri.cicero.client.daemon;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Logger;

public class CIDSessionStartLogger {
	
	/**
	 * Fixed when the object is constructed, not when logSessionStart runs.
	 */
	private Timestamp sessionStart = new Timestamp(new Date().getTime());
	private Logger logger = LoggingUtil.getLoggerFor(this);
	
	public static void main(String[] args) {
		new CIDSessionStartLogger().logSessionStart();
	}
	
	public void logSessionStart() {
		File logFile = new File(getLogFileName());		
		FileWriter logFileWriter = null;
		try {
			// FileWriter replaces any earlier content, so only the latest start is kept; if the
			// session directory is absent, the IOException is logged and nothing is written.
			logFileWriter = new FileWriter(logFile);
			logFileWriter.write(sessionStart.toString());
		} catch (IOException ioe) {
			logger.severe(LoggingUtil.getMessageAndStackTrace(ioe));
		} finally {
			try {
				if (logFileWriter != null)
					logFileWriter.close();
			} catch (IOException ioe) {
				logger.severe(LoggingUtil.getMessageAndStackTrace(ioe));
			}
		}
	}
	
	

	public static String getLogFileName() {
		return "session" + "/" + "cid_session_start";
	}

	public Timestamp getSessionStart() {
		return sessionStart;
	}
	
	public static Timestamp readSessionStart () {
		Logger logger = LoggingUtil.getLoggerFor(CIDSessionStartLogger.class);
		File logFile = new File(getLogFileName());
		FileReader logReader = null;
		Timestamp sessionStart = null;
		try {
			logReader = new FileReader(logFile);
			BufferedReader bufferedReader = new BufferedReader(logReader);
			String sessionStartStringResult = bufferedReader.readLine();
			// An empty file has no line, and so no session start.
			if (sessionStartStringResult != null) {
				sessionStartStringResult = sessionStartStringResult.trim();
				// Timestamp.valueOf accepts the yyyy-mm-dd hh:mm:ss.fffffffff form that toString
				// wrote, so the stored value round-trips.
				sessionStart = Timestamp.valueOf(sessionStartStringResult);
			}
		} catch (FileNotFoundException fnfe) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(fnfe));			
		} catch (IOException ioe) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(ioe));
		} finally {
			if (logReader != null) {
				try  {
					logReader.close();
				} catch (IOException ioe) {
					logger.warning(LoggingUtil.getMessageAndStackTrace(ioe));
				}
			}
		}
		// Null when the file is missing, empty or unreadable.
		return sessionStart;
	}
	
}
