/*
 * Decides whether a user holds READ or WRITE on a virtual filesystem item. The checks run in
 * order: null arguments deny; for root folders other than the trash, and for items without an
 * owner, WRITE is answered by whether the user is a manager; otherwise the item's owner is
 * allowed; otherwise the user's group right on the folder decides, taken from the parent folder
 * when the item is a file, with WRITE covering READ. The download check by stored-file id passes
 * if any virtual file that refers to that stored file grants READ.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights.AccessRight;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
@Remote({ AccessRightManagerService.class })
public class AccessRightManagerBean implements AccessRightManagerService {

    @PersistenceContext
    private EntityManager           manager;

    @EJB
    private UserService             userInfo;

    @EJB
    private AccessGroupManagerService accessGroupService;

    @Override
    public boolean hasRight(User user, FilesystemItem item, AccessRight right) {

        if (user == null || item == null || right == null) {
            return false;
        }

        // root folders and items without owner: only managers may write
        if (item.getParent() == null && !item.isTrash() || item.getOwner() == null) {
            if (right.equals(AccessRight.WRITE)) {
                return (userInfo.isManager(user.getIdentifier()));
            }
        }

        // the super men are the owner of the children
        String owner = item.getOwner();
        if (owner != null && owner.equalsIgnoreCase(user.getIdentifier())) {
            return true;
        }

        AccessRight rightsOfUserOnFolder;

        // search for rights on the parent folder
        // if the item is a file
        if (item.isFile()) {
            // A file takes its rights from its parent folder, so a file passed here must have a
            // parent node.
            rightsOfUserOnFolder = accessGroupService.getRightsOfUserOnFolder(user.getIdentifier(), item.getParent().getData().getEntity());
        } else {
            // if the item is a folder
            rightsOfUserOnFolder = accessGroupService.getRightsOfUserOnFolder(user.getIdentifier(), item.getEntity());
        }

        if (rightsOfUserOnFolder == null) {
            return false;
        }

        // the write right includes the read right
        if (rightsOfUserOnFolder.equals(right) || rightsOfUserOnFolder.equals(AccessRight.WRITE)) {
            return true;
        }

        return false;
    }

    public boolean hasDownloadRight(User user, FilesystemItem item) {
        return hasRight(user, item, AccessRight.READ);
    }

    public boolean hasViewRight(User user, FilesystemItem item) {
        return hasRight(user, item, AccessRight.READ);
    }

    public boolean hasWriteRight(User user, FilesystemItem item) {
        return hasRight(user, item, AccessRight.WRITE);
    }

    @Override
    public boolean hasDownloadRight(String user, long file_id) {
        // The User built here carries only the identifier. The first virtual file that grants READ
        // returns true, and a stored file with no virtual files gives false.
        FileReference image = manager.find(FileReference.class, file_id);
        List<FileEntity> allVirtualFiles = FileReference.getAllVirtualFiles(image, manager);

        User u = new User();
        u.setIdentifier(user);

        for (FileEntity virtualFile : allVirtualFiles) {
            FilesystemItem item = virtualFile.getWrapper();
            if (hasDownloadRight(u, item)) {
                return true;
            }
        }

        return false;
    }

    public UserService getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserService userInfo) {
        this.userInfo = userInfo;
    }

    public AccessGroupManagerService getAccessGroupService() {
        return accessGroupService;
    }

    public void setAccessGroupService(AccessGroupManagerService accessGroupService) {
        this.accessGroupService = accessGroupService;
    }

    public void setManager(EntityManager manager) {
        this.manager = manager;
    }

    public EntityManager getManager() {
        return manager;
    }

    @Override
    public boolean isShared(FilesystemItemEntity entity) {
        // Only folders count as shared; a folder is shared when at least one group holds a right
        // row on it.
        if (!entity.getWrapper().isFolder()) {
            return false;
        }

        Query q = manager.createQuery("select accessRight from GroupRights accessRight where accessRight.virtuelFilesystemItem=:item");
        q.setParameter("item", entity);

        if (q.getResultList().size() > 0) {
            return true;
        }
        return false;
    }
}
