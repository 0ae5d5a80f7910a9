/*
 * Contract for registering a file upload request and for asking that a given user be informed.
 */
package fr.callalin.mri.service.transfer;

import java.sql.Timestamp;

public interface UploadRequestService {
  public long requestUpload(String user,String hostname,String path,String virtualFolder, String checksum,long size,Timestamp creationDate,Timestamp lastModificationDate);
  public void requestInformUser(String user);
}
