/*
 * View-scoped JSF bean that lets the browser's user create groups they own, edit their members,
 * and grant or revoke group rights on the folder selected in the FileBrowser. It registers itself
 * as an observer of the browser, so a SELECTED_FOLDER notification reloads the folder's rights,
 * then the applied groups, then the available groups. Three lists are kept together:
 * accessRightForGroupOnFolder holds GroupRights entries for the folder, groupApplied holds their
 * groups, and availableGroup holds owned groups not yet applied. Removals call the service at
 * once, while additions only build local entries that addRightToGroup or applyToSubdirectories
 * later persist.
 */
package fr.callalin.mri.wide.managedbean;

import fr.callalin.mri.cicero.imageDatabase.accessRight.Group;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights.AccessRight;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.service.imageDatabase.AccessGroupManagerService;
import fr.callalin.mri.service.imageDatabase.UserService;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.naming.InitialContext;
import javax.naming.NamingException;

@ManagedBean(name = "GroupManager")
@ViewScoped
public class GroupManager implements Observer, Serializable {
    /**
     * Resolved from currentGroupId by changeCurrentGroup; its members feed the user panel and it
     * is cleared whenever the selected folder changes.
     */
    private Group currentGroup;
    /**
     * Usernames passed to the service when members are added; after updateUserPanel this is the
     * same list object as usersToGroup, so clearing one clears the other.
     */
    private List<String> selectedUsers = new ArrayList<String>();
    private String groupName;
    private String groupOwner;
    private Collection<AccessRight> rights;

    /**
     * GroupRights entries for the current folder; null until updateSelectedFolder first loads them
     * from the service.
     */
    private List<GroupRights> accessRightForGroupOnFolder;
    private FileBrowser fileBrowser;

    protected AccessGroupManagerService access;
    protected UserService userBean;
    private FilesystemItem currentFolder;
    private boolean recursive;
    /**
     * Id picked in the UI; changeCurrentGroup matches it against the owned groups, and createGroup
     * sets it to the new group's id.
     */
    private int currentGroupId;
    /**
     * Cached owned groups, loaded lazily and reloaded on every updateAvailableGroup call.
     */
    private List<Group> groupsOwnedByCurrentUser;
    private List<Group> groupApplied;
    private List<Group> availableGroup;
    private List<String> usersToGroup = new ArrayList<String>();
    private List<String> users;
    private String rightToApply;
    /**
     * Group picked in the available list; the toggle methods keep at most one of leftSelected and
     * rightSelected set.
     */
    private Group leftSelected;
    private Group rightSelected;
    /**
     * Group just clicked in either list, used as input by both toggle methods.
     */
    private Group currentGroupSelected;
    private boolean readRight;
    private boolean writeRight;

    @PostConstruct
    private void init() {
        // If a JNDI lookup fails only a warning is logged, the bean is still built and the service
        // fields stay null.
        try {
            final InitialContext context = new InitialContext();
            access = (AccessGroupManagerService) context.lookup(AccessGroupManagerService.class.getName());
            userBean = (UserService) context.lookup(UserService.class.getName());
        } catch (NamingException e) {
            LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
        }

        fileBrowser = FileBrowser.getCurrent();
        // The owner identifier scopes every group lookup, creation and duplicate-name check in
        // this bean.
        groupOwner = fileBrowser.getUser().getIdentifier();
        // Registering here is what makes update run when the browser's selected folder changes.
        fileBrowser.addObserver(this);
        currentFolder = fileBrowser.getSelectedFolder();
        // Both lists start empty and are filled from the service on the first folder update or
        // group creation.
        groupApplied = new ArrayList<Group>();
        availableGroup = new ArrayList<Group>();

    }

    public void actionAddUsersToGroup() {
        access.addUsersToGroup(getCurrentGroupId(), selectedUsers);
    }

    /**
     * Every available group becomes applied with a new GroupRights entry bound to the current
     * folder's entity and no access right set yet; nothing is sent to the service here.
     */
    public void addAllToAppliedGroup(final ActionEvent event) {
        getGroupApplied().addAll(getAvailableGroup());
        for (final Group group : getAvailableGroup()) {
            final GroupRights rights = new GroupRights();
            rights.setGroup(group);
            rights.setVirtuelFilesystemItem(getCurrentFolder().getEntity());
            getAccessRightForGroupOnFolder().add(rights);
        }
        // The clear must follow the loop, because removing from the list being iterated would
        // throw ConcurrentModificationException.
        getAvailableGroup().clear();
    }

    public void addToAppliedGroup(final ActionEvent event) {
        // With no left selection the call does nothing.
        if (getLeftSelected() == null)
            return;
        getGroupApplied().add(getLeftSelected());
        getAvailableGroup().remove(getLeftSelected());
        // The entry has no access right yet; one is chosen later and persisted by addRightToGroup
        // or applyToSubdirectories.
        final GroupRights rights = new GroupRights();
        rights.setGroup(getLeftSelected());
        rights.setVirtuelFilesystemItem(getCurrentFolder().getEntity());
        getAccessRightForGroupOnFolder().add(rights);

    }

    /**
     * the rights of actual last selected group will be applied recursively
     */
    public void applyToSubdirectories(final ActionEvent event) {
        // Each entry whose group equals rightSelected is persisted with the recursive flag true;
        // with no right selection equals never matches and nothing is sent.
        for (final GroupRights rights : getAccessRightForGroupOnFolder()) {
            if (rights.getGroup().equals(getRightSelected())) {
                access.accordRightsOnFolderToGroup(rights.getAccessRight(), getCurrentFolder().getEntity(), getRightSelected().getId(), true);
            }
        }
        // The folder tree is rebuilt so subfolders reflect the rights just granted.
        fileBrowser.initializeFolderTree();
    }

    public Group createGroup() {

        // The group is owned by groupOwner; refreshing the available list afterwards reloads the
        // owned groups so the new one appears.
        final Group group = access.createGroup(groupName, groupOwner);
        updateAvailableGroup();
        setCurrentGroupId(group.getId().intValue());

        return group;
    }

    public boolean checkGroupName(final String name) {
        return access.checkDuplicateName(name, groupOwner);

    }

    public void deleteGroup() {
        // The current group is resolved from currentGroupId first; changeCurrentGroup only assigns
        // on a match, so on a miss currentGroup keeps its earlier value.
        changeCurrentGroup();
        if (currentGroup != null) {
            access.deleteGroup(getCurrentGroupId());
            getGroupApplied().remove(currentGroup);
        }
        GroupRights rights = null;
        // The loop keeps the last matching entry; when none matches, remove(null) leaves the list
        // unchanged.
        for (final GroupRights groupRights : getAccessRightForGroupOnFolder()) {
            if (groupRights.getGroup().equals(currentGroup)) {
                rights = groupRights;
            }
        }
        getAccessRightForGroupOnFolder().remove(rights);
        setCurrentGroup(null);
        updateAvailableGroup();
        fileBrowser.initializeFolderTree();
    }

    public static GroupManager getCurrent() {
        final FacesContext currentInstance = FacesContext.getCurrentInstance();
        // Evaluating #{GroupManager} through the EL factory returns the instance for the current
        // view, letting JSF create it if none exists yet.
        return (GroupManager) currentInstance.getApplication().getExpressionFactory()
                .createValueExpression(currentInstance.getELContext(), "#{GroupManager}", GroupManager.class).getValue(currentInstance.getELContext());
    }

    public void removeFromAppliedGroup(final ActionEvent event) {
        // With no right selection the call does nothing.
        if (getRightSelected() == null)
            return;
        getAvailableGroup().add(getRightSelected());
        getGroupApplied().remove(getRightSelected());
        // The group's rights on the folder are deleted in the service immediately, before the
        // local entry is removed.
        access.removeRightsOnFolderToGroup(getRightSelected().getId(), getCurrentFolder().getEntity());

        GroupRights rights = null;
        for (final GroupRights groupRights : getAccessRightForGroupOnFolder()) {
            if (groupRights.getGroup().equals(getRightSelected())) {
                rights = groupRights;
                break;
            }
        }
        getAccessRightForGroupOnFolder().remove(rights);
        // The folder is marked not shared even if other groups still hold rights on it.
        fileBrowser.getSelectedFolder().setShared(false);
    }

    public void removeAllFromAppliedGroup(final ActionEvent event) {
        // Each entry's rights are deleted in the service and its group returned to the available
        // list; both local lists are cleared only after the loop.
        for (final GroupRights rights : getAccessRightForGroupOnFolder()) {
            access.removeRightsOnFolderToGroup(rights.getGroup().getId(), getCurrentFolder().getEntity());
            getAvailableGroup().add(rights.getGroup());
        }
        getGroupApplied().clear();
        getAccessRightForGroupOnFolder().clear();
        fileBrowser.getSelectedFolder().setShared(false);
    }

    /** creates a new group and applies the entered rights on it */
    public void actionApplyRightToNewGroup(final ActionEvent event) {
        // Creates the group, adds selectedUsers to it and grants it the chosen right in one step.
        final Group group = createGroup();
        addUsersToGroup(group);
        AccessRight right = null;
        // Only the exact strings "READ" and "WRITE" map to a right, so "WRITE" gives
        // AccessRight.WRITE; any other value sends a null right, and a null rightToApply throws
        // NullPointerException here.
        if (rightToApply.equals("READ")) {
            right = AccessRight.READ;
        }
        if (rightToApply.equals("WRITE")) {
            right = AccessRight.WRITE;
        }
        access.accordRightsOnFolderToGroup(right, currentFolder.getEntity(), group.getId());
        fileBrowser.getSelectedFolder().setShared(true);
        // the new group is listed with its right on the folder
        updateSelectedFolder();
    }

    /**
     * Apply the already chosen right to chosen group.
     */
    public void addRightToGroup() {
        // The right comes from the last entry whose group equals the current group; if none
        // matches, null is sent and the folder is marked not shared.
        AccessRight right = null;
        for (final GroupRights rights : accessRightForGroupOnFolder) {
            if (rights.getGroup().equals(getCurrentGroup())) {
                right = rights.getAccessRight();
            }
        }
        // The recursive flag decides whether the service applies the right to subfolders as well.
        access.accordRightsOnFolderToGroup(right, getCurrentFolder().getEntity(), getCurrentGroup().getId(), isRecursive());
        if (right != null) {
            fileBrowser.getSelectedFolder().setShared(true);
        } else fileBrowser.getSelectedFolder().setShared(false);
    }

    public void addUsersToGroup(final Group group) {
        access.addUsersToGroup(group.getId(), selectedUsers);
    }

    public void changeCurrentGroup() {
        // Ids are compared as ints, and the last owned group with a matching id wins.
        for (final Group group : getGroupsOwnedByCurrentUser()) {
            if (getCurrentGroupId() == group.getId().intValue()) {
                setCurrentGroup(group);
            }
        }
        updateUserPanel();
    }

    /**
     * Returns the navigation outcome of the first wizard page after clearing the name and selected
     * users in place.
     */
    public String resetWizard() {
        setGroupName(null);
        getSelectedUsers().clear();
        // delete all entered information in wizard
        return "groupDialog1";

    }

    private void updateUserPanel() {
        // Example: all users [a, b, c] and group members [b] leave selectedUsers [b] and users [a,
        // c]; removeAll alters the list the user service returned.
        selectedUsers = getUsersToGroup();
        final List<String> allUserNames = userBean.getAllUserNames();
        allUserNames.removeAll(selectedUsers);
        setUsers(allUserNames);
    }

    // GETTERS AND SETTERS

    public List<String> getUsersToGroup() {
        // Without a current group the previous list is returned unchanged; otherwise it is
        // reloaded and sorted in place.
        if (currentGroup != null) {
            usersToGroup = access.allUsersInGroup(currentGroup.getId());

            Collections.sort(usersToGroup);
        }
        return usersToGroup;
    }

    public List<Group> getGroupsOwnedByCurrentUser() {
        // Loaded once; later changes need updateAvailableGroup, which reloads it.
        if (groupsOwnedByCurrentUser == null) {
            groupsOwnedByCurrentUser = access.allGroupsOwnedBy(groupOwner);
        }
        return groupsOwnedByCurrentUser;
    }

    /** Select items for the groups owned by the current user */
    public Collection<SelectItem> getSelectItemGroupsOwnedByCurrentUser() {
        final Collection<SelectItem> collection = new ArrayList<SelectItem>();
        for (final Group group : getGroupsOwnedByCurrentUser()) {
            // Each item's value is the group id and its label the group name, so the UI submits
            // ids.
            collection.add(new SelectItem(group.getId(), group.getName()));
        }
        return collection;
    }

    public List<Group> getGroupApplied() {
        return groupApplied;
    }

    public void setCurrentGroup(final Group currentGroup) {
        this.currentGroup = currentGroup;
    }

    public void setCurrentGroupId(final int currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    public Group getCurrentGroup() {
        return currentGroup;
    }

    public void setSelectedUsers(final List<String> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public List<String> getSelectedUsers() {
        return selectedUsers;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupApplied(final List<Group> groupApplied) {
        this.groupApplied = groupApplied;
    }

    public void setRights(final Collection<AccessRight> rights) {
        this.rights = rights;
    }

    public Collection<AccessRight> getRights() {
        // Loaded lazily from the service on first access.
        if (rights == null) {
            rights = access.allAccessRights();
        }
        return rights;
    }

    public FileBrowser getFileBrowser() {
        return fileBrowser;
    }

    public void setFileBrowser(final FileBrowser fileBrowser) {
        this.fileBrowser = fileBrowser;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(final String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public int getCurrentGroupId() {
        return currentGroupId;
    }

    public FilesystemItem getCurrentFolder() {
        return currentFolder;
    }

    public void setCurrentFolder(final FilesystemItem currentFolder) {
        this.currentFolder = currentFolder;
    }

    public void setUsers(final List<String> users) {
        this.users = users;
    }

    public List<String> getUsers() {
        // Full user list on first access; updateUserPanel later replaces it with non-members only.
        if (users == null) {
            users = userBean.getAllUserNames();
        }
        return users;
    }

    public void setAccessRightForGroupOnFolder(final List<GroupRights> accessRightForGroupOnFolder) {
        this.accessRightForGroupOnFolder = accessRightForGroupOnFolder;
    }

    public List<GroupRights> getAccessRightForGroupOnFolder() {
        return accessRightForGroupOnFolder;
    }

    // OBSERVER RELATIVES

    @Override
    public void update(final Observable observable, final Object arg) {
        // Only SELECTED_FOLDER reloads state; a null argument throws NullPointerException.
        if (arg.equals(FileBrowser.Aspect.SELECTED_FOLDER)) {
            updateSelectedFolder();
        }
    }

    private void updateSelectedFolder() {
        // Order matters: rights are loaded first, applied groups are derived from them, then
        // available groups subtract the applied ones.
        setCurrentFolder(fileBrowser.getSelectedFolder());
        updateAccessRightForGroupOnFolder();
        updateGroupApplied();
        updateAvailableGroup();
        setCurrentGroup(null);
    }

    private void updateAvailableGroup() {
        availableGroup.clear();
        // The owned-groups cache is reloaded too; removeAll relies on Group.equals to drop applied
        // groups.
        groupsOwnedByCurrentUser = access.allGroupsOwnedBy(groupOwner);
        availableGroup.addAll(groupsOwnedByCurrentUser);
        availableGroup.removeAll(getGroupApplied());
    }

    private void updateAccessRightForGroupOnFolder() {
        setAccessRightForGroupOnFolder(access.getRightsForGroupsOnFolder(getCurrentFolder().getEntity()));
    }

    private void updateGroupApplied() {
        // Without a current folder the applied list is left as it was.
        if (getCurrentFolder() == null)
            return;
        getGroupApplied().clear();
        for (final GroupRights rights : getAccessRightForGroupOnFolder()) {
            final Group group = rights.getGroup();
            getGroupApplied().add(group);
        }
    }

    public void setLeftSelected(final Group leftSelected) {
        this.leftSelected = leftSelected;
    }

    public Group getLeftSelected() {
        return leftSelected;
    }

    public void setAvailableGroup(final List<Group> availableGroup) {
        this.availableGroup = availableGroup;
    }

    public List<Group> getAvailableGroup() {
        // init creates this list, so the lazy build runs only after setAvailableGroup(null).
        if (availableGroup == null) {
            availableGroup = new ArrayList<Group>();
            availableGroup.addAll(getGroupsOwnedByCurrentUser());
            availableGroup.removeAll(getGroupApplied());
        }
        return availableGroup;
    }

    /** toggles the left selection to the currently selected group */
    public void toggleLeftSelected() {
        // Clicking the same group twice deselects it, clicking another switches to it; clearing
        // the right side keeps a single selection across both lists.
        if (getLeftSelected() == null) {
            setLeftSelected(getCurrentGroupSelected());
        } else {
            if (getLeftSelected().equals(getCurrentGroupSelected())) {
                setLeftSelected(null);
            } else {
                setLeftSelected(getCurrentGroupSelected());
            }
        }
        setRightSelected(null);
    }

    /** toggles the right selection to the currently selected group */
    public void toggleRightSelected() {
        // Mirror of toggleLeftSelected for the applied list; it clears the left selection.
        if (getRightSelected() == null) {
            setRightSelected(getCurrentGroupSelected());
        } else {
            if (getRightSelected().equals(getCurrentGroupSelected())) {
                setRightSelected(null);
            } else {
                setRightSelected(getCurrentGroupSelected());
            }
        }
        setLeftSelected(null);
    }

    public AccessGroupManagerService getAccess() {
        return access;
    }

    public void setRightToApply(final String rightToApply) {
        this.rightToApply = rightToApply;
    }

    public String getRightToApply() {
        return rightToApply;
    }

    public void setReadRight(final boolean readRight) {
        this.readRight = readRight;
    }

    public boolean isReadRight() {
        return readRight;
    }

    public void setWriteRight(final boolean writeRight) {
        this.writeRight = writeRight;
    }

    public boolean isWriteRight() {
        return writeRight;
    }

    public void setRightSelected(final Group rightSelected) {
        this.rightSelected = rightSelected;
    }

    public Group getRightSelected() {
        return rightSelected;
    }

    /**
     * Sets the same field as setFileBrowser, without registering this bean as an observer.
     */
    public void setModel(final FileBrowser fileBrowser) {
        this.fileBrowser = fileBrowser;

    }

    public void setCurrentGroupSelected(final Group currentGroupSelected) {
        this.currentGroupSelected = currentGroupSelected;
    }

    public Group getCurrentGroupSelected() {
        return currentGroupSelected;
    }

    public void setRecursive(final boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public boolean getRecursive() {
        return recursive;
    }

}
