/*
 * Declares permission checks of a user on a filesystem item: a general check against a given
 * access right, plus shortcuts for download, view and write rights. One download check works from
 * a login and an item id alone.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;

public interface AccessRightManagerService {
	boolean hasRight(User user, FilesystemItem item, GroupRights.AccessRight right);
	boolean hasDownloadRight(User user, FilesystemItem item);
	boolean hasDownloadRight(String login, long itemId);
	boolean hasViewRight(User user, FilesystemItem item);
	boolean hasWriteRight(User user, FilesystemItem item);
	boolean isShared(FilesystemItemEntity item);
}
