/*
 * Declares the operations for managing user groups and the access rights those groups hold on
 * folders of the virtual filesystem. A group is created for an owner, and afterwards the
 * membership, rights and deletion methods identify it by an integer id. Rights can be looked up
 * per group or per user on a folder entity. They can be granted, listed or removed per folder, per
 * group, or both. Users appear only as name strings.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.accessRight.Group;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights.AccessRight;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;

import java.util.List;

public interface AccessGroupManagerService {
	Group createGroup(String groupName, String owner);
	void deleteGroup(int groupId);
	List<Group> allGroupsOwnedBy(String userName);
	List<String> allUsersInGroup(int groupId);
	void addUsersToGroup(int groupId, List<String> userNames);
	AccessRight getRightsOfGroupOnFolder(int groupId, FilesystemItemEntity folder);
	AccessRight getRightsOfUserOnFolder(String userName, FilesystemItemEntity folder);
	List<AccessRight> allAccessRights();
	void accordRightsOnFolderToGroup(AccessRight rights, FilesystemItemEntity folder, Integer id, boolean recursive);
	List<Group> allGroupsWithRightsOnFolder(FilesystemItemEntity folder, String login);
	void deleteRights(FilesystemItemEntity itemEntity);
	void accordRightsOnFolderToGroup(AccessRight rights, FilesystemItemEntity itemEntity, Integer groupIdAsProvidedInURL);
	void removeRightsOnFolderToGroup(Integer groupIdAsProvidedInURL, FilesystemItemEntity itemEntity);
	void removeRightsToGroup(Integer groupIdAsProvidedInURL);
	List<GroupRights> getRightsForGroupsOnFolder(FilesystemItemEntity folderMetadata);
	boolean checkDuplicateName(String name, String owner);
}
