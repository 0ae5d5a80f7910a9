/*
 * Stateless EJB that carries a file from a client host onto the file server in tracked steps.
 * requestUpload persists a FileReference, an UploadRequest and an UploadStatus. The client then
 * appends bytes to the temporary link under fileserverRoot through uploadNextChunk,
 * uploadMultipleFile or uploadSummaryFile, and a finish method moves the file to its final link
 * and registers it in the virtual filesystem. Later calls on an upload find its records again
 * through the EntityManager, so the state shared between calls is the persisted UploadStatus: its
 * status byte, its current position and its byte position. Finishing also posts the new entity to
 * a JMS destination, and finishUpload may send the user one email.
 */
package fr.callalin.mri.service.transfer;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadMessage;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadRequest;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadStatus;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;
import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.files.FileInformation;
import fr.callalin.mri.service.SessionAndUserInformationService;
import fr.callalin.mri.service.imageDatabase.FileExtensionService;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.FileWriterUtil;
import fr.callalin.mri.util.TimeAndDateUtil;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.util.os.OperatingSystemProxy;
import fr.callalin.mri.wide.imageDatabase.upload.UploadRequestUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * Manages the upload of files to the fileserver.
 */
@Stateless
@Remote(UploadService.class)
public class UploadBean implements UploadService {

	/**
	 * Setters called on entities found through this context take effect when the transaction
	 * commits, which is why the methods below change status and positions without any merge call.
	 */
	@PersistenceContext
	private EntityManager manager;

	/**
	 * Prefix of every disk path in this bean; temporary and final links are stored relative and
	 * joined as root + "/" + link.
	 */
	private String fileserverRoot;

	private Logger logger;

	@EJB
	private VirtualFileSystemService virtualFileSystem;

	@EJB
	private FileExtensionService fileExtensionService;

	@EJB
	private MetadataService metadataService;

	@EJB
	private SessionAndUserInformationService accounting;

	/**
	 * sendMessage opens a new connection from this factory for each message.
	 */
	@Resource(mappedName = "jms/wideConnectionFactory")
	private ConnectionFactory connectionFactory;

	/**
	 * Destination that receives each finished entity as an ObjectMessage through sendMessage.
	 */
	@Resource(mappedName = "jms/topic/createThumbnails")
	private Queue destinationOrder;

	// Message's sending mecanism
	@Resource(name="mail/WideMailSession")
	private Session session;
	
	/***
	 * Default Constructor. Reads from the configuration file the file server
	 * root.
	 */
	public UploadBean() {
		this.fileserverRoot = CiceroConfig.newInstance().getFileserverRoot();
		this.logger = LoggingUtil.getLoggerFor(this);
	}

	/***
	 * Constructor using the given file server root.
	 * 
	 * @param fileserverRoot
	 *            the root folder of the file server.
	 */
	public UploadBean(String fileserverRoot) {
		this.fileserverRoot = fileserverRoot;
		this.logger = LoggingUtil.getLoggerFor(UploadBean.class);
	}

	/**
	 * Returns the request id, which is the key the later methods pass to
	 * manager.find(UploadRequest.class, ...). The status starts at 0 with position 0, and the
	 * request time is the server clock rather than creationDate.
	 */
	public long requestUpload(String user, String hostname, String path,
			String virtualFolder, String checksum, long size,
			Timestamp creationDate, Timestamp lastModificationDate) {

		FileReference fileReference = new FileReference(new File(path),
				user, size, creationDate, lastModificationDate);

		// Generate an upload request
		UploadRequest uploadRequest = new UploadRequest(user, hostname, path,
				virtualFolder, checksum, new Timestamp(new Date().getTime()),
				fileReference);

		// Generate status of the upload
		UploadStatus uploadStatus = new UploadStatus(fileReference, false, 0L,
				(byte) 0);

		manager.persist(fileReference);
		manager.persist(uploadRequest);
		manager.persist(uploadStatus);
		// The flush forces the inserts so generated ids exist before the back links are set and
		// the id is returned.
		manager.flush();
		fileReference.setUploadRequest(uploadRequest);
		fileReference.setUploadStatus(uploadStatus);

		return (uploadRequest.getId());
	}

	/**
	 * Returns the oldest waiting upload for the host, or null when the query finds none;
	 * setMaxResults(1) keeps getSingleResult to one row even when several requests wait.
	 */
	@Override
	public FileUploadInformation getNextUploadInformationFor(String hostname) {
		FileUploadInformation uploadInformation = null;
		Query query = UploadRequest.idOfOldestRequestForHostQueryString(
				hostname, manager);
		query.setMaxResults(1);
		try {
			long uploadId = (Long) query.getSingleResult();
			UploadRequest request = manager.find(UploadRequest.class, uploadId);
			FileReference f = request.getFileReference();
			UploadStatus status = f.getUploadStatus();
			uploadInformation = new FileUploadInformation(
					request, status, f);
		} catch (NoResultException e) {
			uploadInformation = null;
		}

		return (uploadInformation);
	}

	/**
	 * Same query without the limit, so every id comes back in the query's order; ids whose request
	 * no longer exists, or that lack a reference or status, are skipped.
	 */
	@Override
	public List<FileUploadInformation> getNextUploadInformationListFor(
			String hostname) {
		List<FileUploadInformation> result = new ArrayList<FileUploadInformation>();

		Query query = UploadRequest.idOfOldestRequestForHostQueryString(
				hostname, manager);
		List<Long> results = query.getResultList();
		for (Long uploadId : results) {
			UploadRequest request = manager.find(UploadRequest.class,
					uploadId);
			if (request == null) {
				continue;
			}
			FileReference f = request.getFileReference();
			UploadStatus status = f.getUploadStatus();
			if (request != null && f != null && status != null) {
				result.add(new FileUploadInformation(request, status,
						f));
			}
		}

		return result;
	}

	/**
	 * Appends one chunk to the temporary file and returns the new position. It returns -1 for an
	 * unknown request id, -2 when the status does not accept data, and -3 when writing fails,
	 * which also sets status -1.
	 */
	public long uploadNextChunk(long fileReferenceId, byte[] data) {
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				fileReferenceId);
		if (uploadRequest == null) {
			return -1;
		}
		FileReference fileReference = uploadRequest.getFileReference();
		UploadStatus uploadStatus = fileReference.getUploadStatus();
		// Status 0 or 1 is first promoted to 2 with a start time, so after this the accepted
		// states are 2 and 3; 4, 5, -1 and -2 are refused with -2.
		if (uploadStatus.getStatus() == 0
				|| uploadStatus.getStatus() == 1) {
			markUploadStarted(uploadStatus);
		}
		byte currentStatus = uploadStatus.getStatus();

		if (currentStatus != 0
				&& currentStatus != 2
				&& currentStatus != 3) {
			return -2;
		}
		// Status 3 means data in progress; only the chunk that reaches the declared size moves it
		// to 4.
		uploadStatus.setStatus((byte) 3);

		long size = fileReference.getSize();
		long position = uploadStatus.getCurrentPosition();

		// Example: size 10, position 8 and a 4-byte chunk give 12, so only the first 2 bytes are
		// written, status becomes 4 and 10 is returned.
		long newPosition = position + data.length;

		if (newPosition >= size) {
			data = lastChunkData(data, size, position);
		}

		// Opened in append mode, so each successful call adds exactly the written bytes to the end
		// of the temporary file.
		FileOutputStream output = FileWriterUtil.getOutputStreamForFile(
				fileserverRoot + "/" + fileReference.getTempLink(), true);
		if (output == null || !FileWriterUtil.writeData(data, output)) {
			uploadStatus.setStatus((byte) -1);
			newPosition = -3L;
		} else {
			uploadStatus.setCurrentChunkWritten(new Timestamp(new Date()
					.getTime()));
			if (newPosition >= size) {
				uploadStatus
						.setStatus((byte) 4);
				newPosition = size;
			}
			uploadStatus.setCurrentPosition(newPosition);
		}

		return newPosition;
	}

	/**
	 * Chunk write for one part of a multiple-image file: byteSize is the length of the current
	 * part and bytePosition the offset inside it, while currentPosition keeps counting across
	 * parts. Unlike uploadNextChunk it never promotes status 1, so status 1 returns -2, and it
	 * never sets 4; the caller sees a part as complete when the returned byte position equals
	 * byteSize.
	 */
	public long uploadMultipleFile(long fileReferenceId, byte[] data,
			long byteSize) {
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				fileReferenceId);
		if (uploadRequest == null) {
			return -1;
		}

		FileReference fileReference = uploadRequest.getFileReference();

		UploadStatus uploadStatus = fileReference.getUploadStatus();

		byte currentStatus = uploadStatus.getStatus();

		if (currentStatus != 0
				&& currentStatus != 2
				&& currentStatus != 3) {
			return -2;
		}

		uploadStatus.setStatus((byte) 3);

		long position = uploadStatus.getCurrentPosition();
		long bytePosition = uploadStatus.getBytePosition();

		long newPosition = position + data.length;
		long newBytePosition = bytePosition + data.length;

		// Example: byteSize 100, bytePosition 90 and 20 bytes received: 10 bytes are written and
		// 100 is returned.
		if (newBytePosition >= byteSize) {
			data = lastChunkData(data, byteSize, bytePosition);
			newBytePosition = byteSize;
		}

		FileOutputStream output = FileWriterUtil.getOutputStreamForFile(
				fileserverRoot + "/" + fileReference.getTempLink(), true);
		if (output == null || !FileWriterUtil.writeData(data, output)) {
			uploadStatus.setStatus((byte) -1);
			newBytePosition = -3L;
		} else {
			uploadStatus.setCurrentChunkWritten(new Timestamp(new Date()
					.getTime()));

			uploadStatus.setCurrentPosition(newPosition);
			uploadStatus.setBytePosition(newBytePosition);
		}

		return newBytePosition;
	}

	/**
	 * Called only from states 0 and 1, so an upload resumed in state 3 keeps its first start time.
	 */
	private void markUploadStarted(UploadStatus uploadStatus) {
		uploadStatus.setStatus((byte) 2);
		uploadStatus.setUploadStarted(new Timestamp(new Date().getTime()));
	}

	/**
	 * Copies the bytes of the last chunk that are still missing up to the
	 * given size.
	 * 
	 * @param data
	 *            the received chunk.
	 * @param size
	 *            the total size.
	 * @param position
	 *            the position already reached.
	 * @return the truncated chunk.
	 */
	private byte[] lastChunkData(byte[] data, long size, long position) {
		// Only the remaining bytes of the last chunk are kept
		int longChunk = (int) (size - position);
		// Callers reach this only when position + data.length >= size, so the copied length is at
		// most data.length and fits an int; it expects position not to be beyond size.
		byte[] aux = new byte[longChunk];
		System.arraycopy(data, 0, aux, 0, longChunk);
		return aux;
	}

	/**
	 * True when at least one request matches user, host, path and both dates.
	 */
	@Override
	public boolean existsFile(String user, String hostname, String path,
			Timestamp creationDate, Timestamp lastModificationDate) {
		Query query = UploadRequest.idOfRequestForQueryString(user, hostname,
				path, creationDate, lastModificationDate, manager);
		List<Long> results = query.getResultList();
		return !results.isEmpty();
	}

	/**
	 * Each id the query returns is loaded as an UploadRequest and paired with its reference and
	 * status.
	 */
	@Override
	public List<FileUploadInformation> getUploadInformationFor(String user,
			String hostname, Timestamp since, boolean activeOnly) {

		List<FileUploadInformation> result = new ArrayList<FileUploadInformation>();

		Query query = UploadRequest.idsOfRequestsForUserAndHostQueryString(user,
				hostname, since, activeOnly, manager);
		List<Long> results = query.getResultList();
		for (Long uploadId : results) {
			UploadRequest request = manager.find(UploadRequest.class,
					uploadId);

			FileReference f = request.getFileReference();
			UploadStatus status = f.getUploadStatus();
			result.add(new FileUploadInformation(request, status, f));
		}

		return result;
	}

	/**
	 * Here the id is looked up as a FileReference key, whereas the other methods look it up as an
	 * UploadRequest key.
	 */
	@Override
	public UploadRequest getUploadRequest(long fileReferenceId) {
		FileReference fileReference = manager.find(FileReference.class,
				fileReferenceId);
		return fileReference.getUploadRequest();
	}

	/**
	 * Returns false for an unknown id or a finished upload (status 5). Otherwise it sets status -2
	 * and removes all three records. It returns false when deleting the temporary file fails, yet
	 * the records are still removed.
	 */
	@Override
	public boolean cancelUpload(long fileReferenceId) {
		boolean result = true;
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				fileReferenceId);
		if (uploadRequest == null) {
			return false;
		}

		FileReference fileReference = uploadRequest.getFileReference();
		UploadStatus uploadStatus = fileReference.getUploadStatus();

		if (uploadStatus.getStatus() == 5) {
			return false;
		} else {
			uploadStatus
					.setStatus((byte) -2);
		}

		// A position of 0 means no chunk was written, so no temporary file is expected.
		if (uploadStatus.getCurrentPosition() > 0) {
			String tempFile = fileserverRoot + "/"
					+ fileReference.getTempLink();
			File file = new File(tempFile);
			result = result && file.delete();
		}

		manager.remove(fileReference);
		manager.remove(uploadStatus);
		manager.remove(uploadRequest);

		return result;
	}

	/**
	 * Unlike cancelUpload, this accepts any status: a finished upload (status 5) has its file at
	 * the final link, every other one at the temporary link.
	 */
	@Override
	public boolean deleteUpload(long fileReferenceId) {
		boolean result = true;

		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				fileReferenceId);
		if (uploadRequest == null) {
			return false;
		}

		FileReference fileReference = uploadRequest.getFileReference();
		UploadStatus uploadStatus = fileReference.getUploadStatus();

		if (uploadStatus.getCurrentPosition() > 0) {
			String file = fileserverRoot + "/" + fileReference.getTempLink();
			if (uploadStatus.getStatus() == 5) {
				file = fileserverRoot + "/" + fileReference.getLink();
			}
			File toDelete = new File(file);
			result = result && toDelete.delete();
		}

		// Virtual file items pointing at the reference are removed before the reference itself, so
		// none is left referring to a removed record.
		List<FileEntity> fileEntityList = FileReference.getAllVirtualFiles(
				uploadRequest.getFileReference(), manager);
		for (FileEntity virtualFile : fileEntityList) {
			manager.remove(virtualFile);
		}

		manager.remove(fileReference);
		manager.remove(uploadStatus);
		manager.remove(uploadRequest);
		return result;
	}

	@Override
	public int getChunkSize() {
		// Read from the configuration on each call instead of being held in a field like
		// fileserverRoot.
		return CiceroConfig.newInstance().getChunkSize();
	}

	@Override
	public long setUploadStatusToBroken(long fileReferenceId, String message) {
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				fileReferenceId);
		if (uploadRequest == null) {
			return -1;
		}
		uploadRequest.getFileReference().getUploadStatus().setStatus(
				(byte) -1);

		UploadMessage m = new UploadMessage(uploadRequest.getId(), message);
		manager.persist(m);
		manager.flush();
		return m.getId();
	}

	/**
	 * Overwrites checksum, size and dates and returns false only for an unknown id. The new size
	 * decides where uploadNextChunk stops, and the new checksum is what finishUpload compares
	 * against.
	 */
	@Override
	public boolean updateFileInformation(long fileReferenceId, String checksum,
			long size, Timestamp creationDate, Timestamp lastModificationDate) {
		boolean result = true;
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				fileReferenceId);
		if (uploadRequest == null) {
			return false;
		}
		FileReference fileReference = uploadRequest.getFileReference();
		uploadRequest.setChecksum(checksum);
		fileReference.setSize(size);
		fileReference.setFileCreationDate(creationDate);
		fileReference.setLastModificationDate(lastModificationDate);

		return result;
	}

	@Override
	public List<UploadMessage> getMessagesFor(long requestId) {
		return UploadMessage.uploadMessagesForIDQueryString(requestId, manager)
				.getResultList();

	}

	/**
	 * Completes a single-file upload and returns 1, or -1 for an unknown id. The stored MD5 is
	 * taken from the received file before the move.
	 */
	@Override
	public long finishUpload(long uploadRequestId) {
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				uploadRequestId);
		if (uploadRequest == null) {
			return -1;
		}

		FileReference fileReference = uploadRequest.getFileReference();
		UploadStatus uploadStatus = fileReference.getUploadStatus();

		FileInformation fileInformation = new FileInformation(fileserverRoot
				+ "/" + fileReference.getTempLink());

		// A CRC32 mismatch only flags the status as corrupted; the file is still moved, registered
		// and set to status 5.
		if (!fileInformation.getCRC32Checksum().equals(
				uploadRequest.getChecksum())) {
			uploadStatus.setCorrupted(true);
		}
		fileReference.setMd5(fileInformation.getMD5Checksum());
		// The parent folders of the final link are created first so the move has a destination
		// directory.
		new File(fileserverRoot + "/" + fileReference.getLink()).getParentFile()
				.mkdirs();
		OperatingSystemProxy.current().move(
				fileserverRoot + "/" + fileReference.getTempLink(),
				fileserverRoot + "/" + fileReference.getLink());

		if (uploadRequest.getCreationDate() == null
				|| uploadRequest.getCreationDate().equals("")) {
			uploadRequest.setCreationDate(new Timestamp(new Date().getTime()));
		}

		if (uploadRequest.getVirtualFolder() == null
				|| uploadRequest.getVirtualFolder().isEmpty()) {
			// Example: a user u1 with no virtual folder gets /home/u1/ followed by the
			// date-hour-minute string of the creation date, which createFolderEntityPath then
			// turns into folder entities.
			uploadRequest.setVirtualFolder("/home/"
					+ uploadRequest.getUser()
					+ "/"
					+ TimeAndDateUtil
							.getDateHourMinuteStringFor(uploadRequest
									.getCreationDate()));
		}

		FilesystemItemEntity fs = createFolderEntityPath(uploadRequest);
		// Metadata failures, including a missing class, are only logged, and finally still sets
		// status 5, so a metadata error never leaves the upload unfinished.
		try {
			metadataService.extractAndStoreMetadata(fileReference, fs.getName());
		} catch (NoClassDefFoundError e) {
			logger.warning(e.toString());
		} catch (Exception e) {
			logger.warning(e.toString());
		} finally {
			uploadStatus.setStatus((byte) 5);
		}
		// Runs after status 5 is set; failures in the message or the email are logged or printed
		// and never change the return value.
		sendMessage(fs);
		sendEmailIfNeeded(uploadRequest.getUser());
		
		return 1;
	}

	/***
	 * Moves an uploaded part of a multiple image file to its final place.
	 * 
	 * @param uploadRequestId
	 * @param origFile
	 * @param updatedPath
	 */
	@Override
	public long finishPartUpload(long uploadRequestId,MultipleImageFile origFile, String updatedPath) {
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				uploadRequestId);
		if (uploadRequest == null) {
			return -1;
		}

		FileReference fileReference = uploadRequest.getFileReference();
		UploadStatus uploadStatus = fileReference.getUploadStatus();
		
		// Example: id 42, base name scan and path scan\part1.img give scan/part1.img, then
		// /part1.img, so fileName is 42/part1.img. replace removes every occurrence of the base
		// name, not only a leading one.
		updatedPath = updatedPath.replace("\\", "/");
		updatedPath = updatedPath.replace(origFile.getBaseName(), "");
		String fileName = fileReference.getId()+""+updatedPath;

		// The target folder is built from the owner and the file creation date, not from
		// fileReference.getLink().
		String targetFolder = fileserverRoot + "/" + "home/" + 
						fileReference.getOwner() + "/" + 
						TimeAndDateUtil.getDateFor(fileReference.getFileCreationDate());
		String target = targetFolder + "/" + fileName;
		// Rejects a target that normalizes outside targetFolder or onto it, for instance through
		// ../ in the path, with the same -1 used for an unknown id.
		if (!isInsideFolder(targetFolder, target)) {
			return -1;
		}

		OperatingSystemProxy.current().move(
						fileserverRoot + "/" + fileReference.getTempLink(),
						target);
		 
		// Resetting only bytePosition lets uploadMultipleFile count the next part from 0 while
		// currentPosition keeps the running total.
		uploadStatus.setBytePosition(0);
		return 1;
	}

	/**
	 * Both paths are made absolute and normalized first, and Path.startsWith compares whole name
	 * elements, so /r/home/u is not inside /r/ho.
	 */
	private boolean isInsideFolder(String folder, String path) {
		Path base = Paths.get(folder).toAbsolutePath().normalize();
		Path target = Paths.get(path).toAbsolutePath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}

	/**
	 * Marks a multiple file upload as completed, extracts its metadata and
	 * sends the file entity to the thumbnail queue.
	 * 
	 * @param uploadRequestId
	 */
	@Override
	public int finishMultipleFileUpload(long uploadRequestId) {
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				uploadRequestId);
		if (uploadRequest == null) {
			return -1;
		}

		FileReference fileReference = uploadRequest.getFileReference();

		UploadStatus uploadStatus = fileReference.getUploadStatus();

		// Status 5 is set before the entity is built, so it stays even if metadata extraction
		// fails. On success the method returns 0, whereas finishUpload returns 1.
		uploadStatus.setStatus((byte) 5);

		// Accounting
		User user = getAccounting().getUserFor(uploadRequest.getUser());
		// This FileEntity is only sent to the queue, not passed to createItemEntityInFolder, and
		// its owner is the user's identifier rather than the user name used by
		// createFolderEntityPath.
		FileEntity fileEntity = fileExtensionService
				.newFileEntityFor(uploadRequest.getFileReference()
						.getExtension());
		fileEntity.setName(new File(uploadRequest.getPath()).getName());
		fileEntity.setOwner(user.getIdentifier());
		fileEntity.setFileReference(uploadRequest.getFileReference());
		try {
			metadataService.extractAndStoreMetadata(fileReference, fileEntity
					.getName());
		} catch (Exception e) {
			logger.warning(e.toString());
		}

		sendMessage(fileEntity);

		return 0;
	}

	/**
	 * Sends the entity as a serialized ObjectMessage over a new connection and session on each
	 * call; a JMSException is only logged, so callers cannot tell whether the message went out.
	 */
	private void sendMessage(FilesystemItemEntity entity) {
		try {
			Connection connection = connectionFactory.createConnection();
			javax.jms.Session session = connection.createSession(true,
					javax.jms.Session.CLIENT_ACKNOWLEDGE);

			MessageProducer sender = session.createProducer(destinationOrder);
			ObjectMessage message = session.createObjectMessage();
			message.setObject(entity);
			sender.send(message);
			session.close();
			connection.close();
		} catch (JMSException e) {
			getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
		}
	}

	/**
	 * Turns the request's virtual folder into a chain of folder entities and creates the file
	 * entity inside the last one, which it returns. An existing folder with the same name under
	 * the same parent is reused; a missing one is created.
	 */
	private FilesystemItemEntity createFolderEntityPath(
			UploadRequest uploadRequest) {
		FolderEntity folderEntity;

		// Format folder string and create the folder item entities
		List<FilesystemItemEntity> folders = new ArrayList<FilesystemItemEntity>();

		// Example: /home/u1/scans splits into "", home, u1 and scans; the empty part is skipped,
		// so three folders are matched or created, home gets no owner, and u1 and scans are owned
		// by the uploader.
		String[] parts = uploadRequest.getVirtualFolder().split("/");
		for (String folderName : parts) {
			if (folderName.isEmpty()) {
				continue;
			}
			folderEntity = new FolderEntity();
			folderEntity.setName(folderName);
			if (!folderEntity.getName().equals("home")) {
				folderEntity.setOwner(uploadRequest.getUser());
			}
			folders.add(folderEntity);
		}

		// Create folders if NEEDED
		FolderEntity last = null;

		// last starts as null, so the first name is looked up with no parent, and each later name
		// is searched under the folder found or created before it; a folder path made only of
		// slashes leaves last null.
		for (FilesystemItemEntity currentFolderEntity : folders) {
			Query query = FilesystemItemEntity.getFolderWithNameAndParentQuery(
					currentFolderEntity.getName(), last, manager);

			// getSingleResult expects at most one folder with this name and parent and throws if
			// the query finds more.
			if (query.getResultList().size() > 0) {
				last = (FolderEntity) query
						.getSingleResult();
			} else {
				last = (FolderEntity) virtualFileSystem
						.createItemEntityInFolder(currentFolderEntity, last);
			}

		}

		// Create the file's itemEntity
		FileEntity fileEntity = fileExtensionService
				.newFileEntityFor(uploadRequest.getFileReference()
						.getExtension());
		fileEntity.setName(new File(uploadRequest.getPath()).getName());
		fileEntity.setOwner(uploadRequest.getUser());
		fileEntity.setFileReference(uploadRequest.getFileReference());

		// Create the file entity
		return virtualFileSystem
				.createItemEntityInFolder(fileEntity, last);
	}

	/**
	 * Also used by sendMessage, so a logger set through setLogger takes over its warnings.
	 */
	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Returns the virtual filesystem.
	 * 
	 * @return the virtual filesystem.
	 */
	public VirtualFileSystemService getVirtualFileSystem() {
		return virtualFileSystem;
	}

	/**
	 * Sets the virtual filesystem to use.
	 * 
	 * @param virtualFileSystem
	 *            the virtual filesystem to use.
	 */
	public void setVirtualFileSystem(VirtualFileSystemService virtualFileSystem) {
		this.virtualFileSystem = virtualFileSystem;
	}

	public EntityManager getManager() {
		return manager;
	}

	public void setManager(EntityManager manager) {
		this.manager = manager;
	}

	public void setFileserverRoot(String fileserverRoot) {
		this.fileserverRoot = fileserverRoot;
	}

	public String getFileserverRoot() {
		return fileserverRoot;
	}

	/**
	 * Status 1 marks that the client is preparing the file; uploadNextChunk accepts it and moves
	 * it to 2.
	 */
	@Override
	public void notifyUploadPreparationStarted(long fileReferenceId) {
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				fileReferenceId);
		if (uploadRequest == null) {
			return;
		}
		FileReference fileReference = uploadRequest.getFileReference();
		UploadStatus uploadStatus = fileReference.getUploadStatus();
		uploadStatus.setStatus((byte) 1);
	}

	/**
	 * Writes the whole file in one append, then moves and registers it like finishUpload, but
	 * without the checksum test, metadata, JMS message or email. The status stays 3 and
	 * currentPosition becomes data.length; it returns 0, -1 for an unknown id, or -3 when writing
	 * fails.
	 */
	@Override
	public int uploadSummaryFile(long uploadRequestId, byte[] data) {
		UploadRequest uploadRequest = manager.find(UploadRequest.class,
				uploadRequestId);
		int exitStatus = 0;

		if (uploadRequest == null) {
			return -1;
		}

		FileReference fileReference = uploadRequest.getFileReference();

		UploadStatus uploadStatus = fileReference.getUploadStatus();

		uploadStatus.setStatus((byte) 3);

		FileOutputStream output = FileWriterUtil.getOutputStreamForFile(
				fileserverRoot + "/" + fileReference.getTempLink(), true);
		if (output == null || !FileWriterUtil.writeData(data, output)) {
			uploadStatus.setStatus((byte) -1);
			exitStatus = -3;
		} else {
			new File(fileserverRoot + "/" + fileReference.getLink())
					.getParentFile().mkdirs();
			OperatingSystemProxy.current().move(
					fileserverRoot + "/" + fileReference.getTempLink(),
					fileserverRoot + "/" + fileReference.getLink());

			if (uploadRequest.getCreationDate() == null
					|| uploadRequest.getCreationDate().equals("")) {
				uploadRequest.setCreationDate(new Timestamp(new Date()
						.getTime()));
			}

			if (uploadRequest.getVirtualFolder() == null
					|| uploadRequest.getVirtualFolder().isEmpty()) {
				uploadRequest.setVirtualFolder("/home/"
						+ uploadRequest.getUser()
						+ "/"
						+ TimeAndDateUtil
								.getDateHourMinuteStringFor(uploadRequest
										.getCreationDate()));
			}

			createFolderEntityPath(uploadRequest);
			uploadStatus.setCurrentPosition(data.length);

		}
		return exitStatus;
	}

	public SessionAndUserInformationService getAccounting() {
		return accounting;
	}

	public void setAccounting(SessionAndUserInformationService accounting) {
		this.accounting = accounting;
	}

	
	/**
	 * Lists every request the query returns for the user and skips ids with missing records;
	 * sendEmailIfNeeded treats an empty result as all uploads done.
	 */
	@Override
	public List<FileUploadInformation> getUploadInformationListFor(String user) {
		List<FileUploadInformation> result = new ArrayList<FileUploadInformation>();

		Query query = UploadRequest.idsOfAllRequestsForUserQueryString(user, manager);
		List<Long> results = query.getResultList();
		for (Long fileReferenceId : results) {
			UploadRequest uploadRequest = manager.find(UploadRequest.class,
					fileReferenceId);
			if (uploadRequest == null) {
				continue;
			}

			FileReference fileReference = uploadRequest.getFileReference();

			UploadStatus uploadStatus = fileReference.getUploadStatus();
			if (uploadRequest != null && fileReference != null
					&& uploadStatus != null) {
				result.add(new FileUploadInformation(uploadRequest,
						uploadStatus, fileReference));
			}
		}

		return result;
	}

	/**
	 * Lists the broken uploads (status -1) of one owner on one host. Fetch joins load each
	 * reference together with its request and status, and the texts of the stored messages for
	 * each request are added to its entry.
	 */
	public List<FileUploadInformation> getUploadInformationListError(String hostname,String user) {
		List<FileUploadInformation> result = new ArrayList<FileUploadInformation>();
		
		Query query = manager.createQuery("select fr from FileReference fr LEFT JOIN FETCH fr.uploadRequest LEFT JOIN FETCH fr.uploadStatus Where fr.owner =:user and fr.uploadRequest.hostname=:host and fr.uploadStatus.status=:status");
		query.setParameter("user", user).setParameter("host",hostname).setParameter("status",(byte) -1);
		
		List<FileReference> results = query.getResultList();
		for (FileReference file : results ) {
			FileUploadInformation ui = new FileUploadInformation(
					file.getUploadRequest(),
					file.getUploadStatus(), file);
			for (UploadMessage msg : (List<UploadMessage>) UploadMessage.uploadMessagesForIDQueryString(file.getUploadRequest().getId(), manager).getResultList()){
				ui.getMessages().add(msg.getText());
			}
			result.add(ui);
		}

		return result;
	}

	private boolean isUploadFinishedForUser(String user) {
		System.out.println("isUploadFinishedForUser");
		// The user counts as finished when getUploadInformationListFor returns nothing for them.
		List<FileUploadInformation> upload = getUploadInformationListFor(user);
		return upload.isEmpty();
	}

	private boolean isUserWantToBeInformOfEndUpload(String user) {
		System.out.println("isUserWantToBeInformOfEndUpload");
		// An UploadRequestUser row keyed by the user name is the opt-in for the end-of-upload
		// email.
		UploadRequestUser rt = manager.find(UploadRequestUser.class, user);
		return (rt!=null);
	}

	private void sendEmailIfNeeded(String user) {
		Message message;
		// The email is sent only when both checks hold. Its body is the classpath template read
		// line by line, each line ending in a newline.
		if (isUploadFinishedForUser(user) && isUserWantToBeInformOfEndUpload(user) ) {
			User sendTo = accounting.getUserFor(user);		
			System.out.println(sendTo.getEmail());

			message = new MimeMessage(session);

			InputStream in = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("fr/callalin/mri/service/transfer/resources/messageUploadFinished.tpl");

			BufferedReader reader = new BufferedReader( new InputStreamReader(in) );

			String textTemplate = "";
			String line;

			try {
				while((line = reader.readLine()) != null ) {
					textTemplate = textTemplate + line + "\n";
				}

				try {
					message.setFrom(new InternetAddress("noreply@uploads.example"));
					message.setRecipient(Message.RecipientType.TO,
							new InternetAddress(
									sendTo.getEmail()));

					message.setSubject("WIDE: Your uploads are finished");
					message.setText(textTemplate);
					message.setSentDate(new Date());

				} catch (MessagingException e) {
					e.printStackTrace();
				}

			} catch(IOException e){
				e.printStackTrace();
			}
			try {
				Transport.send(message, message.getAllRecipients());
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (MessagingException e) {
				e.printStackTrace();
			}
			// The opt-in row is removed even when building or sending failed, so at most one email
			// is attempted per opt-in.
			cleanUploadRequestUserInfo(user);
		}
	}

	private void cleanUploadRequestUserInfo(String user) {
		// Removes the opt-in row if present; a missing row is ignored.
		UploadRequestUser r = manager.find(UploadRequestUser.class,user);
		if (r != null) {
			manager.remove(r);
		}	
	}	
}
