/*
 * Background poller behind the upload progress window. run calls runOnce about once a second until
 * stopped or interrupted. Each pass waits for a server connection, fetches either the user's
 * active uploads or the host's and user's failed ones, and hands the list to the owning progress
 * object to merge. start and stop only flip a flag, so a caller must also run the task on a
 * thread, and a stopped loop ends after its current pass and sleep. Connection state lives in the
 * owner's model; a failed fetch drops the connection, waits 30 seconds and reconnects.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.service.transfer.UploadService;
import fr.callalin.mri.thread.Stoppable;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.util.os.OperatingSystemProxy;

import java.awt.Color;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JTextField;

public class CIDUploadProgressTask implements Runnable, Stoppable {

	private Logger logger;

	private String hostname;
	private String username;

	private UploadService uploadService;
	private List<FileUploadInformation> uploadInformations;

	/**
	 * Read by the loops in run and runOnce. Set by stop, by an interrupt, and cleared by start.
	 */
	private boolean stopped;

	private CIDUploadProgress cidUploadProgress;
	public UploadService getUploadService() {
		return uploadService;
	}

	public void setUploadService(UploadService uploadService) {
		this.uploadService = uploadService;
	}

	/**
	 * The view's current-file field, used here to show the connection message and its colour.
	 */
	private JTextField errorTextField;
	
	public static enum InformationType {ACTIVE, ERROR};
	/**
	 * Selects which service call retrieveUploadInformation makes; it starts as ACTIVE.
	 */
	private InformationType informationType = InformationType.ACTIVE;
	
	
	/**
	 * Takes the username from the model, resolves the hostname (the process exits if that fails)
	 * and obtains the view, which may create it. It begins connecting only when the model is
	 * neither connected nor already connecting.
	 */
	public CIDUploadProgressTask(CIDUploadProgress uploadProgress) {
		logger = LoggingUtil.getLoggerFor(this);

		setUsername(uploadProgress.getModel().getUsername());
		
		cidUploadProgress = uploadProgress;
		getHostname();
		
		errorTextField = ((CIDUploadProgressView) cidUploadProgress
		.getView()).getCurrentFileNameField();
		
		if (!cidUploadProgress.getModel().isConnected() && 
				cidUploadProgress.getModel().getConnectionTask() == null) {
			cidUploadProgress.getModel().manageConnection();
		}
		uploadInformations = new ArrayList<FileUploadInformation>();
	}

	public void stop() {
		stopped = true;
	}

	public void start() {
		stopped = false;
		
	}

	/**
	 * The hostname is used only in the log message. If the fetch fails, the previous list is
	 * returned, so the merge sees the same entries and marks none finished. The 30-second wait
	 * blocks the polling thread.
	 */
	private List<FileUploadInformation> getUploadInformations(String hostname) {
		if (!cidUploadProgress.getModel().isConnected()) {
			cidUploadProgress.getModel().manageConnection();
		}
		if (cidUploadProgress.getModel().isConnected()) {
			try {
				uploadInformations = cidUploadProgress.getModel().getUploadService().getUploadInformationListFor(getUsername());
			} catch (Exception e) {
				logger.info("Unable to invoke getNextUploadInformationFor("
						+ hostname + ")");
				cidUploadProgress.getModel().disconnectFromServer();
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				cidUploadProgress.getModel().manageConnection();
			}
		}
		return uploadInformations;
	}

	
	/**
	 * Unlike the active fetch, the old list is cleared first. So if the call throws, an empty list
	 * is returned, and the merge drops every tracked entry, stops polling and disconnects.
	 */
	public List<FileUploadInformation> getUploadErrorInformations() {
		if (!cidUploadProgress.getModel().isConnected()) {
			cidUploadProgress.getModel().manageConnection();
		}
		if (cidUploadProgress.getModel().isConnected()) {
			try {
				System.out.println("getting errors");
				uploadInformations.clear();
				uploadInformations = cidUploadProgress
						.getModel().getUploadService()
						.getUploadInformationListError(getHostname(), getUsername());
				System.out.println(uploadInformations.size() + " errors");
			} catch (Exception e) {
				logger.info("Unable to invoke getUploadInformationListError("
						+ hostname + ")");
				cidUploadProgress.getModel().disconnectFromServer();
				try {
				Thread.sleep(30000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				cidUploadProgress.getModel().manageConnection();
			}
		} else {
			System.out.println("not connected");
		}
		return uploadInformations;
	}

	static final int SLEEP_BETWEEN_RETRY_CONNECTION = 10000;
	/**
	 * Pause in milliseconds between polls in run.
	 */
	static final int SLEEP_BETWEEN_UPDATE_INFO = 1000;

	/**
	 * An interrupt during the pause stops the loop, just as stop does.
	 */
	public void run() {
		while (!stopped) {
			runOnce();
			try {
				Thread.sleep(SLEEP_BETWEEN_UPDATE_INFO);
			} catch (InterruptedException e) {
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
				stopped = true;
			}
		}
	}

	public void runOnce() {
		// Blocks while disconnected and not stopped, starting a connection when none is pending,
		// checking every 500 ms and showing the message in red. The colour goes back to black once
		// connected. A stop or an interrupt ends it without a poll.
		while (!stopped && !cidUploadProgress.getModel().isConnected()) {
			try {
				if (cidUploadProgress.getModel().getConnectionTask() == null)
					cidUploadProgress.getModel().manageConnection();
				errorTextField.setForeground(Color.RED);
				errorTextField.setText("Connection to Wide server");
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				stopped = true;
			}
		}
		if (stopped)
			return;
		errorTextField.setForeground(Color.BLACK);
		retrieveUploadInformation();
	}

	/**
	 * Both branches pass the fetched list to setFileUploadInformationList.
	 */
	private void retrieveUploadInformation() {
		switch(informationType) {
		case ACTIVE:
			cidUploadProgress
			.setFileUploadInformationList(getUploadInformations(hostname));
			break;
		case ERROR:
			cidUploadProgress
			.setFileUploadInformationList(getUploadErrorInformations());
			break;
		}
	}

	/**
	 * Resolved once and cached. If resolution fails, the error is logged and the JVM exits with
	 * status -1.
	 */
	public String getHostname() {
		if (hostname == null) {
			try {
				hostname = OperatingSystemProxy.current().hostname();
			} catch (UnknownHostException e) {
				logger.severe(LoggingUtil.getMessageAndStackTrace(e));
				System.exit(-1);
			}
		}
		return hostname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setInformationType(InformationType informationType) {
		this.informationType = informationType;
	}

	public InformationType getInformationType() {
		return informationType;
	}


}
