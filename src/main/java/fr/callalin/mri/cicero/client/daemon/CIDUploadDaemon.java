/*
 * Runs a supervising loop that keeps one upload worker alive and frees it when a naming lookup
 * hangs. main may pick a config file and then builds the daemon, whose constructor attaches a
 * rotating file handler to the shared logger; start then runs run on its own thread. run starts
 * the worker from getDaemonThread and checks it every five seconds. If the worker has died, run
 * starts a new one. If the worker's lookup flag stays set across two checks, run closes the
 * worker's naming context and interrupts the worker. The worker reports lookups through
 * setEnteringLookup and reads its settings through getConfig.
 */
package fr.callalin.mri.cicero.client.daemon;

import fr.callalin.mri.cicero.client.CIDUploadClientConfig;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.naming.NamingException;

public class CIDUploadDaemon implements Runnable {
	/**
	 * Watchdog interval in milliseconds, five seconds.
	 */
	final static int SLEEP_SHORT = 5000;

	public static Logger logger = Logger.getLogger(CIDUploadDaemon.class
			.getName());
	private Thread uploadThread;
	private boolean stopped;
	private UploadTask uploadTask;
	private boolean enteringLookup;
	private CIDUploadClientConfig config = CIDUploadClientConfig.getCurrent();

	public static void main(String args[]) {
		if (args.length != 0) {
			// The file name is set before the daemon is built, because the config field is taken
			// from getCurrent during construction.
			CIDUploadClientConfig.setFilename(args[0]);
		}
		CIDUploadDaemon daemon = new CIDUploadDaemon();
		daemon.start();
	}

	public CIDUploadDaemon() {
		logger.setLevel(config.getCIDLogLevel());
		Handler fh;
		try {
			fh = new FileHandler(config.getCIDLogFilePath(),
					config.getCIDLogFileSize(),
					config.getCIDLogFileNumber());
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.info("Log level set to : " + logger.getLevel().toString());
		stopped = false;
	}

	public void start() {
		stopped = false;
		// uploadThread first holds the thread running this daemon; run then replaces it, through
		// getDaemonThread, with the worker's thread.
		uploadThread = new Thread(this);
		uploadThread.start();
		logger.info("Daemon started\n");
	}

	public void stop() {
		stopped = true;
	}

	public void run() {
		this.getDaemonThread().start();
		while (!stopped) {
			try {
				Thread.sleep(SLEEP_SHORT);
				if (!this.getDaemonThread().isAlive()) {
					// Clearing the task makes getDaemonThread build a fresh UploadTask and Thread,
					// since a finished Thread cannot be started again.
					this.setDaemonThread(null);
					this.getDaemonThread().start();
				}
				if (this.enteringLookup) {
					// The second wait means a lookup counts as hung only when the flag is still
					// set after roughly five to ten seconds.
					Thread.sleep(SLEEP_SHORT);
					if (this.enteringLookup) {
						try {
							this.getUploadTask().getCtx().close();
							this.setEnteringLookup(false);
							this.getDaemonThread().interrupt();
						} catch (NamingException e) {
							logger.info(LoggingUtil.getMessageAndStackTrace(e));
						}
					}
				}
			} catch (InterruptedException e) {
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
			} catch (Exception e) {
				logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		logger.warning("Daemon exit !");
	}

	public void setDaemonThread(UploadTask task) {
		uploadTask = task;
	}

	public Thread getDaemonThread() {
		if (uploadTask == null) {
			uploadTask = new UploadTask(this);
			uploadThread = new Thread(uploadTask);
		}
		return uploadThread;
	}

	public boolean isEnteringLookup() {
		return enteringLookup;
	}

	public void setEnteringLookup(boolean enteringLookup) {
		if (enteringLookup)
			logger.fine("Entering lookup");
		else
			logger.fine("Exiting lookup");
		this.enteringLookup = enteringLookup;
	}

	public UploadTask getUploadTask() {
		return uploadTask;
	}

	public void setUploadTask(UploadTask uploadTask) {
		this.uploadTask = uploadTask;
	}

	public CIDUploadClientConfig getConfig() {
		return config;
	}

	public void setConfig(CIDUploadClientConfig config) {
		this.config = config;
	}
}
