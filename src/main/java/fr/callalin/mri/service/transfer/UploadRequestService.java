package fr.callalin.mri.service.transfer;

import java.sql.Timestamp;

public interface UploadRequestService {
  /**
   * Matches UploadService.requestUpload parameter for parameter, in the same order.
   */
  public long requestUpload(String path,String name,String filename,String mimeType, String userLogin,long expectedSize,Timestamp timestamp,Timestamp timestampEnd);
  public void requestInformUser(String message);
}
