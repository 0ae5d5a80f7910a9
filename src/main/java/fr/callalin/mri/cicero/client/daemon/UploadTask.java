/*
 * Polls the server for upload requests meant for this host and sends each source file to it in
 * chunks. run repeats runOnce. runOnce probes the port, looks up the remote UploadService through
 * a CORBA naming context, and fetches the chunk size and the next request. It then uploads either
 * a plain file or a multiple image file part by part. The current request lives in
 * currentUploadInformation and the open stream in inputStream, and the upload methods share both.
 * The owning daemon supplies the settings and watches the lookup flag that is set around the
 * naming lookup.
 */
package fr.callalin.mri.cicero.client.daemon;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.files.GenericFileInformation;
import fr.callalin.mri.service.transfer.UploadService;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.util.os.OperatingSystemProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFileInputStream;

public class UploadTask implements Runnable {
	/**
	 * Two minutes in milliseconds, waited after a failed connection and when no request is
	 * pending.
	 */
	final static int SLEEP_LONG = 1000 * 60 * 2;
	final static int SLEEP_SHORT = 100;
	/**
	 * Pause in milliseconds after each chunk of a plain file upload.
	 */
	final static int SLEEP_BETWEEN_CHUNK = 20;

	private Logger logger;
	private UploadService uploadService;
	private InitialContext ctx;
	private int chunkSize;
	private boolean stopped;
	private FileUploadInformation currentUploadInformation;
	private String hostname;
	/**
	 * Shared by the upload methods; getInputStream stores every stream it opens here and each
	 * caller closes it in its finally block.
	 */
	private InputStream inputStream;
	/**
	 * Owning daemon, used for its config and to raise the lookup flag it watches.
	 */
	CIDUploadDaemon mainThread;

	public UploadTask(CIDUploadDaemon mainThread) {
		this.mainThread = mainThread;
		// Asking for the logger by the daemon's class name returns that same named logger, so
		// these records reach the file handler the daemon attached.
		logger = Logger.getLogger(CIDUploadDaemon.class.getName());
		this.getHostnameFromOS();
	}

	public void run() {
		while (!stopped) {
			runOnce();
			// Each pass is followed by a 100 ms pause; an interrupt during the pause is logged and
			// the loop goes on.
			try {
				Thread.sleep(SLEEP_SHORT);
			} catch (InterruptedException e) {
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
	}

	public void getHostnameFromOS() {
		try {
			// If the name cannot be resolved, hostname stays null and null is what is later passed
			// when asking for requests.
			this.setHostname(OperatingSystemProxy.current().hostname());
		} catch (UnknownHostException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
		}
	}

	/**
	 * This method must always handle exception and never throws one.
	 */
	public void runOnce() {
		// Counts failed connections: the first and second failures each wait two minutes, and the
		// third, with nbTry at 3, ends the whole process through System.exit.
		int nbTry = 0;
		while (!connectToServer()) {
			if (stopped)
				break;
			try {
				logger.warning("Unable to connect the server, waiting for 2 mn");
				nbTry++;
				if (nbTry > 2) {
					System.exit(0);
				}
				Thread.sleep(SLEEP_LONG);
				logger.info("New attempt");
			} catch (InterruptedException e) {
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		try {
			getChunkSizeFromServer();
			getNextOpenUploadRequestFromServer();
			if (currentUploadInformation != null) {
				uploadFile();
			}
			closeConnection();
			// The two minute idle wait happens only when the server returned no request; after an
			// upload the next pass starts after the short pause in run.
			if (currentUploadInformation == null) {
				logger.info("Nothing to upload, waiting for 2 mn");
				Thread.sleep(SLEEP_LONG);
			}
		} catch (Exception e) {
			// Any failure in this pass is logged and swallowed, so the worker thread keeps looping
			// instead of dying.
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			try {
				Thread.sleep(SLEEP_SHORT);
			} catch (InterruptedException e1) {
				logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
	}

	public void uploadFile() throws Exception {
		long requestID = currentUploadInformation.getRequestID();
		String sourceURI = currentUploadInformation.getSourcePath();
		GenericFileInformation fileInformation = GenericFileInformation
				.getInstance(sourceURI);

		// A missing source marks the request broken, naming this host and the path, and nothing is
		// read.
		if (!fileInformation.existsFile()) {
			uploadService.setUploadStatusToBroken(requestID,
					"Could not find the source file on " + getHostname() + " "
							+ sourceURI);
			return;
		}

		logger.info("Opening " + sourceURI);

		// Status 0 or 1 sends checksum, size and dates first; updateFileInformation then reloads
		// the request from the server, so the check below reads the refreshed
		// currentUploadInformation.
		if (currentUploadInformation.getStatus() == 0
				|| currentUploadInformation.getStatus() == 1)
			updateFileInformation(fileInformation);
		// The kind of upload is chosen from the request's file name, while the data itself is read
		// from its source path.
		if (MultipleImageFile.isMultipleImageFile(new File(currentUploadInformation.getFilename())))
			uploadMultipleFile(requestID);
		else
			uploadFileFor(requestID);
	}

	/**
	 * Upload the file based on file information
	 * 
	 * @param requestID
	 */
	private void uploadMultipleFile(long requestID) {
		MultipleImageFile multipleImageFile = new MultipleImageFile(new File(currentUploadInformation.getSourcePath()));
		// A composite file that fails its integrity check marks the request broken and nothing is
		// sent.
		if (!multipleImageFile.checkIntegrity()) {
			this.uploadService.setUploadStatusToBroken(requestID, "The image multiple file is corrupted");
			return;
		}
		// The summary file goes first, then every associated file, and only after both is the
		// whole request finished.
		this.uploadSummaryFile(requestID, new File(currentUploadInformation.getSourcePath()));
		this.uploadSubFile(multipleImageFile, requestID);
		this.uploadService.finishMultipleFileUpload(requestID);
	}

	private void uploadSummaryFile(long requestID, File multipleImageFile) {
		try {
			inputStream = getInputStream(multipleImageFile.getAbsolutePath());
			// The buffer is sized to the whole file, cast to int, so the summary is sent in a
			// single call.
			int size = (int) multipleImageFile.length();
			byte[] bytes = new byte[size];

			inputStream.read(bytes);

			try {
				this.uploadService.uploadSummaryFile(requestID, bytes);
			} catch (Exception e) {
				logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			} 	
		} catch (IOException e2) {
			logger.warning("Unable to open file : " + multipleImageFile.getAbsolutePath());
		}finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.info(LoggingUtil.getMessageAndStackTrace(e));
				}
		}
	}

	private void uploadSubFile(MultipleImageFile multipleImageFile,
			long requestID) {
		int size = getChunkSize();
		for (File file : multipleImageFile.getAssociatedFiles()) {
			long filePosition = 0;
			multipleImageFile.setCurrentFile(file);
			try {
				inputStream = getInputStream(file
						.getAbsolutePath());
				long fileSize = file.length();

				// The buffer is capped by the part's size: with a chunk size of 65536 and a 1000
				// byte part, a 1000 byte buffer is used.
				size = (int) Math.min(getChunkSize(), fileSize);
				byte[] bytes = new byte[size];

				if (filePosition > 0)
					inputStream.skip(filePosition - 1);
				if (fileSize == 0)
					uploadService.cancelUpload(requestID);
				// The server answers each chunk with the next position; the loop ends when that
				// reaches the part's length or turns negative, when a call fails, or when the task
				// is stopped.
				while (filePosition >= 0 && filePosition < fileSize && !stopped) {
					
					inputStream.read(bytes);
					try {

						filePosition = uploadService.uploadMultipleFile(requestID,
								bytes, file.length());

					} catch (Exception e) {
						logger.warning(LoggingUtil.getMessageAndStackTrace(e));
						break;
					} 	
				}
				try {
					// finishPartUpload is called for every part, including one whose chunks failed
					// and an empty one, for which cancelUpload was called first.
					uploadService.finishPartUpload(requestID,multipleImageFile,file.getAbsolutePath());
				} catch (Exception e) {
					logger.warning(LoggingUtil.getMessageAndStackTrace(e));
				} 	
			} catch (FileNotFoundException e2) {
				logger.warning(LoggingUtil.getMessageAndStackTrace(e2));
			} catch (IOException e) {
				logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			} finally {
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.info(LoggingUtil.getMessageAndStackTrace(e));
					}
			}
		}
	}

	private void uploadFileFor(long requestID) {
		int size;
		try {
			inputStream = getInputStream(currentUploadInformation
					.getSourcePath());
			size = getChunkSize();
			byte[] bytes = new byte[size];
			// Upload resumes from the position the server recorded, by skipping that many bytes of
			// the source.
			long filePosition = currentUploadInformation.getPosition();

			if (filePosition > 0)
				inputStream.skip(filePosition);
			long fileSize = currentUploadInformation.getSize();
			if (fileSize == 0)
				uploadService.cancelUpload(requestID);
			// Example: for a 250000 byte file, if the server answers 100000, 200000 and then
			// 250000, three chunks are sent and finishUpload follows.
			while (filePosition >= 0 && filePosition < fileSize && !stopped) {
				inputStream.read(bytes);
				try {
					filePosition = uploadService.uploadNextChunk(requestID, bytes);
					Thread.sleep(SLEEP_BETWEEN_CHUNK);
				} catch (Exception e) {
					logger.warning(LoggingUtil.getMessageAndStackTrace(e));
					break;
				} 	
			} 
			try {
				// finishUpload runs only once the position has reached the size, so a failed chunk
				// or a stop leaves the request unfinished.
				if (filePosition >= fileSize)
					uploadService.finishUpload(requestID);
			} catch (Exception e) {
				logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			} 	
		} catch (FileNotFoundException e2) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e2));
		} catch (IOException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.info(LoggingUtil.getMessageAndStackTrace(e));
				}
		}
	}

	public void updateFileInformation(GenericFileInformation fileInfo) throws Exception {
		long requestID = currentUploadInformation.getRequestID();
		// The server is told that preparation began before the checksum is computed.
		uploadService.notifyUploadPreparationStarted(requestID);

		String crc32 = fileInfo.getCRC32Checksum();
		long size = fileInfo.getSize();
		Timestamp creationDate = fileInfo.getCreationDate();
		Timestamp modificationDate = fileInfo.getModificationDate();

		if (MultipleImageFile.isMultipleImageFile(new File(currentUploadInformation.getFilename())))
			size = (new MultipleImageFile(new File(currentUploadInformation.getSourcePath()))).getSize();
		if (!uploadService.updateFileInformation(requestID, crc32, size, creationDate, modificationDate)) {
			logger.warning("Could not update file information on the server for request " + requestID);
			return;
		}
		// After a successful update the request is fetched again, so the steps that follow see the
		// server's new state.
		getNextOpenUploadRequestFromServer();
	}

	private void getNextOpenUploadRequestFromServer() throws Exception {
		// Replaces the current request; a null result means nothing is pending for this host name.
		currentUploadInformation = uploadService.getNextUploadInformationFor(getHostname());
	}

	public void getChunkSizeFromServer() throws Exception {
		this.setChunkSize(uploadService.getChunkSize());
	}

	public void closeConnection() {
		try {
			if (ctx != null)
				ctx.close();
		} catch (NamingException e) {
			logger.info("Could not close connection to server");
			logger.info(LoggingUtil.getMessageAndStackTrace(e));
		}
	}

	public boolean connectToServer() {
		boolean result = true;
		try {
			// A plain socket probe comes first, so an unreachable server fails before any naming
			// setup.
			if (!this.testServerConnection())
				return false;
		} catch (ConnectException e1) {
			logger.info(LoggingUtil.getMessageAndStackTrace(e1));
			return false;
		}
		try {
			Properties properties = new Properties();
			// The CORBA initial host and port come from the daemon's config, so the naming context
			// resolves against that server.
			properties.put("org.omg.CORBA.ORBInitialHost", mainThread
					.getConfig().getCIDServer());
			properties.put("org.omg.CORBA.ORBInitialPort", mainThread
					.getConfig().getCIDPort());
			
			logger.info("Connect to : "
					+ properties
							.getProperty("org.omg.CORBA.ORBInitialHost") + ":"
					+ properties.getProperty("org.omg.CORBA.ORBInitialPort"));

			ctx = new InitialContext(properties);
			// The flag covers only the lookup: if the lookup blocks, the daemon finds the flag
			// still set, closes ctx and interrupts this thread.
			mainThread.setEnteringLookup(true);
			uploadService = (UploadService) ctx
					.lookup("fr.callalin.mri.service.transfer.UploadService");
			mainThread.setEnteringLookup(false);
		} catch (NamingException e) {
			logger.info("Could not connect to the cicero server.");
			logger.info(LoggingUtil.getMessageAndStackTrace(e));
			result = false;
		} catch (Exception e) {
			logger.info("Could not connect to the cicero server. General exception");
			logger.info(LoggingUtil.getMessageAndStackTrace(e));
			result = false;
		} finally {
			// ctx is closed once the lookup ends, whether or not it succeeded; the uploadService
			// reference obtained from it stays in the field.
			try {
				if (ctx != null)
					ctx.close();
			} catch (NamingException e) {
				logger.info(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		return result;
	}

	/**
	 * @param chunkSize
	 *            the chunkSize to set
	 */
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	/**
	 * @return the chunkSize
	 */
	public int getChunkSize() {
		return chunkSize;
	}

	/**
	 * @return the currentUploadInformation
	 */
	public FileUploadInformation getCurrentUploadInformation() {
		return currentUploadInformation;
	}

	/**
	 * @param currentUploadInformation
	 *            the currentUploadInformation to set
	 */
	public void setCurrentUploadInformation(
			FileUploadInformation currentUploadInformation) {
		this.currentUploadInformation = currentUploadInformation;
	}

	/**
	 * @param hostname
	 *            the hostname to set
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * @return the hostname
	 */
	public String getHostname() {
		return hostname;
	}

	public boolean isRunning() {
		return !stopped;
	}

	public Logger getLogger() {
		return logger;
	}

	public InitialContext getCtx() {
		return ctx;
	}

	public void setCtx(InitialContext ctx) {
		this.ctx = ctx;
	}

	public boolean testServerConnection() throws ConnectException {
		Socket socket = null;
		boolean isReachable = true;
		String host = mainThread.getConfig().getCIDServer();

		try {
			// The port is kept as text in the config and parsed here; a bad number, an unknown
			// host or a refused connection all give false.
			socket = new Socket(host, Integer.parseInt(mainThread.getConfig()
					.getCIDPort()));
		} catch (NumberFormatException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			isReachable = false;
		} catch (UnknownHostException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			isReachable = false;
		} catch (IOException e2) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e2));
			isReachable =false;
		}finally {
			// The probe socket is closed at once, since only whether it could be opened matters.
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e) {
					logger.warning(LoggingUtil.getMessageAndStackTrace(e));
				}
		}
		return isReachable;
	}
	
	// Paths starting with "/" on Windows are read as SMB shares
	private InputStream getInputStream(String path) throws FileNotFoundException, SmbException, MalformedURLException, UnknownHostException{
		String[] splittedPath = path.split("/");
		if (OperatingSystemProxy.current().isWindows() && splittedPath[0].length() == 0)
			inputStream = new SmbFileInputStream("smb:" + path);
		else inputStream = new FileInputStream(path);
		// The stream is also kept in the inputStream field, which the calling upload method
		// closes.
		return inputStream;
	}
}
