/*
 * Manages groups of user logins, each owned by one user, and the per-folder access rights granted
 * to those groups, stored as Group, UsersInGroup and GroupRights rows through the injected entity
 * manager. Granting a right on a folder first deletes any existing row for that group and folder,
 * then persists the new one, and a null right only deletes. Recursive grants walk a folder's
 * children through the virtual filesystem service. A user's right on a folder is found by joining
 * groups, their members and their rights, except that the folder's owner gets WRITE without any
 * query.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.accessRight.Group;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights.AccessRight;
import fr.callalin.mri.cicero.imageDatabase.accessRight.UsersInGroup;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.richfaces.model.TreeNode;

/**
 * Stateless bean exposed through the remote service interface; calls share nothing but the
 * injected entity manager and filesystem service.
 */
@Stateless
@Remote({ AccessGroupManagerService.class })
public class AccessGroupManagerBean implements AccessGroupManagerService {

    @PersistenceContext
    private EntityManager           manager;

    @EJB
    protected VirtualFileSystemService virtualFileSystem;

    @Override
    public Group createGroup(String name, String owner) {
        // Names only need to be unique per owner; a name the owner already uses makes this return
        // null instead of throwing, so callers must check for null.
        if (!checkDuplicateName(name, owner))
            return null;

        Group group = new Group();
        group.setName(name);
        group.setOwner(owner);
        manager.persist(group);
        // The flush sends the insert now, so database errors surface inside this call rather than
        // at commit.
        manager.flush();
        return group;

    }

    @Override
    public boolean checkDuplicateName(String groupName, String owner) {
        Query q = manager.createQuery("SELECT g FROM Group AS g WHERE g.owner=:idOwner AND g.name=:name");
        q.setParameter("idOwner", owner);
        q.setParameter("name", groupName);
        List resultList = q.getResultList();

        // True means the name is still free for this owner; false means one of the owner's groups
        // already has it.
        return resultList.isEmpty();
    }

    @Override
    public void deleteGroup(int groupId) {
        Group group = manager.find(Group.class, groupId);

        // Rights that point at the group are removed first, then its membership rows, then the
        // group itself, so no removed row is left referenced by another.
        Query q = manager.createQuery("SELECT a FROM GroupRights AS a WHERE a.group=:idGroup");
        q.setParameter("idGroup", group);
        List<GroupRights> resultList = q.getResultList();

        for (GroupRights accessRight : resultList) {
            manager.remove(accessRight);
        }
        // When find returns null for an unknown id, the membership and group removal are skipped.
        if (group != null) {
            for (UsersInGroup userInGroup : group.getUsersInGroup()) {
                manager.remove(userInGroup);
            }
            manager.remove(group);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Group> allGroupsOwnedBy(String owner) {
        // Results are sorted by group name.
        Query q = manager.createQuery("SELECT g FROM Group AS g WHERE g.owner=:idOwner ORDER BY g.name");
        q.setParameter("idOwner", owner);
        return q.getResultList();
    }

    @Override
    public List<String> allUsersInGroup(int idGroup) {
        List<String> result = new ArrayList<String>();
        // An unknown id gives an empty list rather than null.
        Group group = manager.find(Group.class, idGroup);
        if (group != null) {
            manager.merge(group);
            List<UsersInGroup> usersInGroup = group.getUsersInGroup();
            for (UsersInGroup user : usersInGroup) {
                result.add(user.getUser());
            }
        }

        return result;
    }

    @Override
    public void addUsersToGroup(int idGroup, List<String> users) {
        Group group = manager.find(Group.class, idGroup);

        List<UsersInGroup> oldUsersInGroup = group.getUsersInGroup();
        for (UsersInGroup oldUserInGroup : oldUsersInGroup) {
            try {
                manager.merge(oldUserInGroup);
                manager.remove(oldUserInGroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (users == null) {
            return;
        }

        List<UsersInGroup> usersInGroup = new ArrayList<UsersInGroup>();
        for (String user : users) {
            UsersInGroup usersIn = new UsersInGroup();
            usersIn.setGroup(group);
            usersIn.setUser(user);
            usersInGroup.add(usersIn);
        }
        // The new list replaces the group's collection before the merge, so the merged group holds
        // only the new members.
        group.setUsersInGroup(usersInGroup);

        manager.merge(group);
        manager.flush();
    }

    // Replaces the single right a group holds on one folder. A null right works as a revoke: the
    // old row is deleted and null is returned. Only NoResultException is caught, so if two rows
    // already exist for the pair, getSingleResult throws NonUniqueResultException out of this
    // method.
    private GroupRights accordRightsOnFolderToGroup(Integer idGroup, AccessRight right, FilesystemItemEntity folder) {

        Group group = manager.find(Group.class, idGroup);

        // remove old right if exists

        Query q2 = manager.createQuery("SELECT a FROM GroupRights AS a WHERE a.group=:idGroup AND a.virtuelFilesystemItem=:idFolder");
        q2.setParameter("idGroup", group);
        q2.setParameter("idFolder", folder);

        try {
            GroupRights oldRight = (GroupRights) q2.getSingleResult();

            manager.remove(oldRight);
            // The flush sends the delete before the new row is inserted below.
            manager.flush();
        } catch (NoResultException e) {
        }

        // if null no rights are accorded
        if (right == null) {
            return null;
        }

        // create rights

        GroupRights accessRight = new GroupRights();
        accessRight.setGroup(group);
        accessRight.setVirtuelFilesystemItem(folder);
        accessRight.setAccessRight(right);

        manager.persist(accessRight);
        manager.flush();
        return accessRight;

    }

    public void accordRightsOnFolderToGroupRecursively(Integer idGroup, AccessRight right, FilesystemItemEntity folder) {
        // The folder is reloaded by id so a managed, current entity is used; an id that no longer
        // exists ends the walk quietly.
        folder = manager.find(FilesystemItemEntity.class, folder.getId());
        if (folder == null) {
            return;
        }
        FilesystemItem folderItem = folder.getWrapper();
        Collection<TreeNode<FilesystemItem>> children = virtualFileSystem.getChildrenOf(folderItem);
        // Only descendant folders receive the right here, not files and not the starting folder
        // itself. The walk is depth-first: with A containing B and B containing C, a call on A
        // grants on B, recurses into B and grants on C.
        for (TreeNode<FilesystemItem> child : children) {
            FilesystemItem item = child.getData();
            if (item.isFolder()) {
                accordRightsOnFolderToGroup(idGroup, right, item.getEntity());
                accordRightsOnFolderToGroupRecursively(idGroup, right, item.getEntity());
            }
        }

    }

    @Override
    public void accordRightsOnFolderToGroup(AccessRight right, FilesystemItemEntity folder, Integer idGroup, boolean recursively) {
        // The folder itself is handled first, then its subfolders when recursively is true; a null
        // right revokes across the same set of folders.
        accordRightsOnFolderToGroup(idGroup, right, folder);

        if (recursively) {
            accordRightsOnFolderToGroupRecursively(idGroup, right, folder);
        }
    }

    @Override
    public void removeRightsOnFolderToGroup(Integer idGroup, FilesystemItemEntity folder) {
        // If several rows exist for the pair, only the first one returned is removed.
        GroupRights rights = getAccessRightForGroupOnFolder(idGroup, folder);
        // nothing found to remove
        if (rights == null) {
            return;
        }

        manager.remove(rights);
        manager.flush();

    }

    // Returns the first matching row, or null when the group holds no right on the folder.
    private GroupRights getAccessRightForGroupOnFolder(Integer idGroup, FilesystemItemEntity folder) {
        Group group = manager.find(Group.class, idGroup);

        Query q2 = manager.createQuery("SELECT a FROM GroupRights AS a WHERE a.group=:idGroup AND a.virtuelFilesystemItem=:idFolder");
        q2.setParameter("idGroup", group);
        q2.setParameter("idFolder", folder);

        List<GroupRights> rights = q2.getResultList();
        if (rights.isEmpty()) {
            return null;
        }

        return rights.get(0);
    }

    // Every right the group holds, across all folders.
    private List<GroupRights> getAccessRightForGroup(Integer idGroup) {
        Group group = manager.find(Group.class, idGroup);

        Query q2 = manager.createQuery("SELECT a FROM GroupRights AS a WHERE a.group=:idGroup");
        q2.setParameter("idGroup", group);


        return q2.getResultList();
    }



    @Override
    public void accordRightsOnFolderToGroup(AccessRight right, FilesystemItemEntity folder, Integer idGroup) {
        // Same as the four-argument form with recursively set to false.
        accordRightsOnFolderToGroup(idGroup, right, folder);

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AccessRight> allAccessRights() {
        // Every AccessRight constant, in declaration order.
        return Arrays.asList(AccessRight.values());

    }

    @Override
    public AccessRight getRightsOfGroupOnFolder(int idGroup, FilesystemItemEntity entity) {
        Group group = manager.find(Group.class, idGroup);

        Query q = manager.createQuery("SELECT a FROM GroupRights AS a WHERE a.group=:idGroup AND a.virtuelFilesystemItem=:idFolder");
        q.setParameter("idGroup", group);
        q.setParameter("idFolder", entity);

        List<GroupRights> rights = q.getResultList();
        if (rights.isEmpty()) {
            return null;
        }

        // If several rows match, the first one returned decides.
        return rights.get(0).getAccessRight();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<GroupRights> getRightsForGroupsOnFolder(FilesystemItemEntity folder) {
        // Rights of all groups on the folder, whoever owns the groups.
        Query q = manager.createQuery("SELECT a FROM GroupRights AS a WHERE a.virtuelFilesystemItem=:folderEntity");
        q.setParameter("folderEntity", folder);

        return q.getResultList();
    }

    @Override
    public AccessRight getRightsOfUserOnFolder(String login, FilesystemItemEntity folder) {

        // owner are supermen
        if (login.equalsIgnoreCase(folder.getOwner())) {
            return AccessRight.WRITE;
        }

        // The query joins each group with its rights and its members. A user who belongs to
        // several groups with rights on the folder gets several results; there is no ORDER BY, so
        // the database decides which one comes first and is returned.
        Query q = manager.createQuery("select r.accessRight from Group as g, IN(g.accessRightsForGroup) r, IN(g.usersInGroup) u where u.user=:login and r.virtuelFilesystemItem=:folder");
        q.setParameter("login", login);
        q.setParameter("folder", folder);
        List<AccessRight> rights = q.getResultList();

        if (rights.isEmpty()) {
            return null;
        }

        return rights.get(0);

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Group> allGroupsWithRightsOnFolder(FilesystemItemEntity folder, String owner) {
        // One rights query runs per group of this owner, so an owner with N groups costs N+1
        // queries.
        Query q = manager.createQuery("SELECT g FROM Group AS g WHERE g.owner=:idOwner");
        q.setParameter("idOwner", owner);
        List<Group> resultList = q.getResultList();

        // select all groups that have rights on the folder
        List<Group> groups = new ArrayList<Group>();
        for (Group group : resultList) {
            if (getRightsOfGroupOnFolder(group.getId(), folder) != null) {
                groups.add(group);
            }
        }

        return groups;

    }

    @Override
    public void deleteRights(FilesystemItemEntity entity) {
        // A bulk JPQL delete skips the persistence context, so GroupRights entities already loaded
        // in this context are not marked as removed.
        Query q = manager.createQuery("delete from GroupRights AS a where a.virtuelFilesystemItem=:fileEntity");
        q.setParameter("fileEntity", entity);
        q.executeUpdate();

    }

    public void setManager(EntityManager manager) {
        this.manager = manager;
    }

    public EntityManager getManager() {
        return manager;
    }

    public void setVirtualFileSystem(VirtualFileSystemService virtualFileSystem) {
        this.virtualFileSystem = virtualFileSystem;
    }

    @Override
    public void removeRightsToGroup(Integer idGroup) {
        // Removes every right the group holds but keeps the group and its members.
        List<GroupRights> rights = getAccessRightForGroup(idGroup);
        for (GroupRights groupRighs : rights) {
            manager.remove(groupRighs);
        }
        manager.flush();
    }

}
