/*
 * Contract for preparing downloadable TIF files and metadata-plus-TIF zips for stored items, and
 * for resolving the absolute paths of those downloads.
 */
package fr.callalin.mri.service.transfer;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;

public interface DownloadService {
  String createTifForDownload(FilesystemItem item,User user,String sessionId);
  String createMetadataAndTifZip(VirtualFile vf,User user);
  String getAbsoluteDownloadPathOfTifFor(FilesystemItem item);
  String getAbsoluteDownloadPathOfZipFor(FilesystemItem item);
}
