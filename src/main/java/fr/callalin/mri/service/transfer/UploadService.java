/*
 * Declares the operations for uploading files from client hosts in chunks: registering an upload,
 * sending chunks, finishing, cancelling, deleting or marking it broken, and querying upload
 * information and messages by host, user or time. Uploads are addressed by a long id. A second
 * group of methods handles multiple-image files, which are sent with a summary and named parts.
 */
package fr.callalin.mri.service.transfer;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadMessage;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadRequest;
import fr.callalin.mri.compositeFile.MultipleImageFile;

import java.sql.Timestamp;
import java.util.List;

public interface UploadService {
  /**
   * Takes the same user, hostname, path and dates as requestUpload, in the same order.
   */
  public boolean existsFile(String user,String hostname,String path, Timestamp creationDate,Timestamp lastModificationDate);
  public long requestUpload(String user,String hostname,String path,String virtualFolder, String checksum,long size,Timestamp creationDate,Timestamp lastModificationDate);
  public long uploadNextChunk(long uploadProxyId, byte[] chunk);
  /**
   * Single-entry counterpart of getNextUploadInformationListFor, giving one item for the host
   * rather than a list.
   */
  public FileUploadInformation getNextUploadInformationFor(String hostname);
  public List<FileUploadInformation> getNextUploadInformationListFor(String hostname);
  public List<FileUploadInformation> getUploadInformationListFor(String user);
  /**
   * The since timestamp and activeOnly flag narrow what is returned for this user and host pair.
   */
  public List<FileUploadInformation> getUploadInformationFor(String user, String hostname,Timestamp since,boolean activeOnly);
  public boolean cancelUpload(long uploadProxyId);
  public boolean deleteUpload(long uploadProxyId);
  int getChunkSize();
  long setUploadStatusToBroken(long uploadProxyId,String info);
  public boolean updateFileInformation(long id,String checksum,long size,Timestamp creationDate,Timestamp lastModificationDate);
  public List<UploadMessage> getMessagesFor(long id);
  public void notifyUploadPreparationStarted(long id);
  public long finishUpload(long uploadProxyId);
  
  public long uploadMultipleFile(long uploadMultipleFileId, byte[] chunk,long size);
  public int uploadSummaryFile(long uploadMultipleFileId,byte[] summary);
  public long finishPartUpload(long id,MultipleImageFile mif,String partName);
  public int finishMultipleFileUpload(long uploadMultipleFileId);
  UploadRequest getUploadRequest(long uploadProxyId);
  List<FileUploadInformation> getUploadInformationListError(String hostname,String user);
}
