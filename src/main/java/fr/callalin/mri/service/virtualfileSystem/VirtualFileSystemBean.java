/*
 * Stores and walks a tree of folders, files and per-owner trash folders through a JPA
 * EntityManager, working on both wrapper items (FilesystemItem) and their entities. Creation
 * attaches an item under a parent, which defaults to the "home" folder that is created on first
 * lookup. File items also raise the reference count of their FileReference and add their size to
 * the folders above, and name clashes get a numbered suffix. Copy, move, rename and remove ask the
 * injected access-right services first, and copy and remove recurse through children read by
 * getChildrenOf. Tree readers build folder hierarchies per owner or per group right, and a monthly
 * timer deletes FileReferences whose count is 0, together with their tags and files on disk.
 */
package fr.callalin.mri.service.virtualfileSystem;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights;
import fr.callalin.mri.cicero.imageDatabase.tags.FilereferenceTag;
import fr.callalin.mri.cicero.imageDatabase.tags.Tags;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItemByNameComperator;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.ImageFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.MultipleFileImage;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.Trash;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFolder;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.ZipFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ImageFileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.MultipleFileImageEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.TrashEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ZipFileEntity;
import fr.callalin.mri.service.SessionAndUserInformationService;
import fr.callalin.mri.service.imageDatabase.AccessGroupManagerService;
import fr.callalin.mri.service.imageDatabase.AccessRightManagerService;
import fr.callalin.mri.util.TextUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Schedule;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.richfaces.model.TreeNode;

/**
 * Stateless Session bean that offers services related to the creation of files,
 * folders, trash and the management of their instances in the database.
 */
@Stateless
@Remote(VirtualFileSystemService.class)
public class VirtualFileSystemBean implements VirtualFileSystemService {

  /**
   * Container-injected persistence context. Several methods call clear on it, which detaches every
   * managed entity, so an entity a caller read before such a call is no longer tracked afterwards.
   */
  @PersistenceContext
  private EntityManager manager;

  /**
   * Gives the write, view and general right checks that gate copy, move, rename, remove and folder
   * creation, and tells recursivelyLoadSubFolders whether a folder is shared.
   */
  @EJB
  private AccessRightManagerService accessRightManager;
  /**
   * Gives a user's right on a folder, which decides how deep the tree loaders descend, and deletes
   * group rights of folders copied into a trash.
   */
  @EJB
  private AccessGroupManagerService accessGroupManager;
  /**
   * Turns a login into a User for the view-right checks in the shared-tree readers.
   */
  @EJB
  private SessionAndUserInformationService accounting;

  /**
   * Creates a new FilesystemItem object and adds it to the parent FilesystemItem
   * as its child.
   * 
   * @param item
   * @param parent
   * @return
   */
  public FilesystemItem createItemInFolder(FilesystemItem item, FilesystemItem parent) {

    // A null parent means "put it under home", except for the item named home itself.
    // getVirtualFolderHome creates home through this method with a null parent, and without this
    // exception that call would look up home again instead of creating it.
    if (parent == null && !item.getName().equals("home")) {
      parent = getVirtualFolderHome();
    }

    // The item is written and flushed before the parent is looked up and given the child.
    manager.persist(item.getEntity());
    manager.flush();

    if (parent != null && parent.isFolder()) {
      // The parent is re-read by id so that addChild runs on the managed instance, not on the
      // caller's copy.
      FilesystemItemEntity itemInParent = manager.find(FilesystemItemEntity.class, parent.getId());
      itemInParent.getWrapper().addChild(item);
    }

    // Each file item counts as one reference to its FileReference. remove and removeVirtualItem
    // take the count down again, and destroyFileReference deletes references whose count is 0.
    if (item.isFile()) {
      item.setCreationDate(Calendar.getInstance().getTime());
      item.getFileReference().setNumberOfReferences(item.getFileReference().getNumberOfReferences() + 1);
    }

    // Clearing after the flush detaches everything, so the returned item and any entity the caller
    // still holds are detached once this method returns.
    manager.flush();
    manager.clear();

    return item;
  }

  /**
   * Entity-level counterpart of createItemInFolder. It sets the parent on the child itself, adds a
   * file's size to the folders above, and numbers a clashing name before persisting.
   */
  @Override
  public FilesystemItemEntity createItemEntityInFolder(FilesystemItemEntity itemEntity, FolderEntity parentEntity) {

    // Same default as the wrapper version: a null parent becomes the home folder entity, except
    // for the entity named home. getHomeFolderEntity relies on this when it creates home.
    if (parentEntity == null && !itemEntity.getName().equals("home")) {
      parentEntity = (FolderEntity) getVirtualFolderHome().getEntity();
    }

    if (parentEntity != null && parentEntity instanceof FolderEntity) {
      // The parent is re-read so that the child points to the managed folder.
      parentEntity = manager.find(FolderEntity.class, parentEntity.getId());
      itemEntity.setParent(parentEntity);
    }

    // Only files add size. A new folder starts with whatever size its entity already holds.
    if (itemEntity instanceof FileEntity) {
      itemEntity.setCreationDate(Calendar.getInstance().getTime());
      itemEntity.getFileReference().setNumberOfReferences(itemEntity.getFileReference().getNumberOfReferences() + 1);
      addSizeToFolder(parentEntity, itemEntity.getFileReference().getSize());
    }
    // The rename runs before persist, so the stored name is already unique in the parent.
    // autoRename returns at once for a null parent, as for home.
    autoRename(itemEntity, parentEntity);
    manager.persist(itemEntity);
    manager.flush();
    return itemEntity;
  }

  /**
   * Add the size to the parent folder of its context
   * @param parentEntity parentFolder
   * @param size size in bytes of the item
   */
  private void addSizeToFolder(FolderEntity parentEntity, long size) {
    // Size goes to a trash folder, and to any folder that has a parent and is not named home.
    // Ancestors are updated first through the recursion, which stops at a folder without a parent,
    // at home, or at a trash. Example: a 100-byte file added to home/alice/scans adds 100 to scans
    // and 100 to alice, while home is left unchanged.
    if (parentEntity instanceof TrashEntity || (parentEntity.getParent() != null && !parentEntity.getName().equals("home"))) {
      if(!(parentEntity instanceof TrashEntity)) {
        addSizeToFolder((FolderEntity) parentEntity.getParent(), size);
      }
      parentEntity.setSize(parentEntity.getSize() + size);
    }
  }
  
  /**
   * Substract the size of the item the parent folder of its context
   * @param parentEntity parentFolder
   * @param size size in bytes of the item
   */
  private void substractSizeToFolder(FolderEntity parentEntity, long size) {
    // Mirrors addSizeToFolder with the same stopping rules, so it lowers the same folders that an
    // add for that parent would raise.
    if (parentEntity instanceof TrashEntity || (parentEntity.getParent() != null && !parentEntity.getName().equals("home"))) {
      if(!(parentEntity instanceof TrashEntity)) {
        substractSizeToFolder((FolderEntity) parentEntity.getParent(), size);
      }
      parentEntity.setSize(parentEntity.getSize() - size);
    }
  }

  /**
   * Checks if a FilesystemItem with the same name already exists in parentFolder,
   * if so, creates a new name for the item.
   * 
   * Example: given item A an parentFolder containing filesystemItem with name A
   * filesystemitem A will be renamed "A (2)"
   * 
   * @param item
   * @param parent
   */
  private void autoRename(FilesystemItem item, FilesystemItem parent) {
    // The count starts at 2 because the first duplicate becomes "(2)". Each pass gives
    // TextUtil.copyWithoutSuffix the previous pass's " (i-1)" text and then appends " (i)".
    // Example: "scan.dcm" clashing at i=2 passes base "scan" with " (1)" and appends " (2)." plus
    // the reference's extension.
    int i = 2;
    while (existNameInFolder(item.getName(), parent)) {// while there is a
      // filesystemitem with
      // the same name
      String name = item.getName();
      // A file keeps its extension after the number. The extension comes from its FileReference,
      // not from the text after the dot in the name.
      if (item.isFile() && name.lastIndexOf(".") >= 0) {
        item.setName(TextUtil.copyWithoutSuffix(name.substring(0, name.lastIndexOf(".")), " (" + (i - 1) + ")")
            + " (" + i + ")." + item.getFileReference().getExtension());
      }
      // a name without a dot is numbered at its end, as a folder's
      if (item.isFolder() || name.lastIndexOf(".") < 0) {
        // The test uses name as it was at the start of the pass, so a file renamed by the branch
        // above is not renamed a second time here.
        item.setName(TextUtil.copyWithoutSuffix(name, " (" + (i - 1) + ")") + " (" + i + ")");
      }
      // The loop ends only when existNameInFolder finds no clash for the newest name, and each
      // pass runs one query.
      i++;
    }
  }

  /**
   * Checks if a FilesystemItem with the same name already exists in parentFolder,
   * if so, creates a new name for the item.
   * 
   * Example: given item A an parentFolder containing filesystemItem with name A
   * filesystemitem A will be renamed "A (2)"
   * 
   * @param itemEntity
   * @param parentEntity
   */
  private void autoRename(FilesystemItemEntity itemEntity, FolderEntity parentEntity) {
    // Without a parent there is nothing to compare against, so the name is left unchanged.
    if (parentEntity == null) {
      return;
    }
    int i = 2;
    // The parent's wrapper is passed so that the same clash query as in the wrapper version is
    // used.
    while (existNameInFolder(itemEntity.getName(), parentEntity.getWrapper())) {// while there
      // is a
      // filesystemitem
      // with
      // the same name
      String name = itemEntity.getName();
      if (itemEntity.isFile() && name.lastIndexOf(".") >= 0) {
        itemEntity.setName(TextUtil.copyWithoutSuffix(name.substring(0, name.lastIndexOf(".")), " (" + (i - 1) + ")")
            + " (" + i + ")." + itemEntity.getFileReference().getExtension());
      }
      // a name without a dot is numbered at its end, as a folder's
      if (itemEntity.isFolder() || name.lastIndexOf(".") < 0) {
        itemEntity.setName(TextUtil.copyWithoutSuffix(name, " (" + (i - 1) + ")") + " (" + i + ")");
      }
      i++;
    }
  }

  /**
   * Removes the filesystemItem represented by item from the database.
   * 
   * @param item
   */
  public void removeVirtualItem(FilesystemItem item) {
    // A null item is a no-op.
    if (item == null) {
      return;
    }
    FilesystemItemEntity itemInParent = manager.find(FilesystemItemEntity.class, item.getId());
    // Children go first, depth-first, so a folder is removed only after everything below it.
    if (itemInParent.getWrapper().isFolder()) {
      Collection<TreeNode<FilesystemItem>> children = getChildrenOf(itemInParent.getWrapper());
      for (TreeNode<FilesystemItem> n : children) {
        removeVirtualItem(n.getData());

      }
    }
    // Only the count drops. The FileReference and its bytes stay until destroyFileReference finds
    // the count at 0.
    if (itemInParent.getWrapper().isFile()) {
      FileReference f = itemInParent.getWrapper().getFileReference();
      f.setNumberOfReferences(f.getNumberOfReferences() - 1);
    }
    manager.merge(itemInParent);
    // Unlike remove, no right is checked here. The trash-emptying methods use this to delete items
    // regardless of who owns them.
    manager.remove(itemInParent);
  }

  /**
   * Returns the folder "home" of this application.
   * 
   * @return
   */
  public FilesystemItem getVirtualFolderHome() {

    FilesystemItem filesystemItem = null;
    // home is the item named home with no parent. If it is missing, it is created through
    // createItemInFolder with a null parent, which the home exception there allows.
    Query query = VirtualFolder.getFolderWithNameAndParentQuery("home", null,
        manager);
    if (query.getResultList().size() > 0) {
      // getSingleResult expects exactly one row, so this relies on there being at most one
      // parentless item named home.
      FilesystemItemEntity filesystemItemEntity = (FilesystemItemEntity) query.getSingleResult();
      filesystemItem = filesystemItemEntity.getWrapper();
    } else {
      VirtualFolder v = new VirtualFolder("home");
      filesystemItem = createItemInFolder(v, null);
    }
    return filesystemItem;

  }

  /**
   * Returns the {@link FilesystemItem fileSystemItem} which is stored in the database
   * with the id id.
   * 
   * @param id
   * @return
   */
  public FilesystemItem getVirtualItemFor(long id) {
    FilesystemItemEntity itemInParent = manager.find(FilesystemItemEntity.class, id);
    // An unknown id gives null rather than an exception.
    if (itemInParent == null) {
      return null;
    }
    return itemInParent.getWrapper();
  }

  public FileEntity getFileEntity(long id) {
    // The fetch join loads the FileReference together with the file. getSingleResult throws
    // NoResultException for an unknown id, unlike getVirtualItemFor, which returns null.
    Query query = manager.createQuery("select file from FileEntity as file left join fetch file.fileReference where file.id = :id");
    query.setParameter("id", id);
    return (FileEntity) query.getSingleResult();
  }
  
  /**
   * Returns the {@link FileReference} with the id id. See the
   * {@link #getVirtualItemFor(long)} method to retrieve the id of a FileReference
   * when knowing the id of the related {@link VirtualFile} instance.
   * 
   * @param id
   * @return
   */
  public FileReference getFileReference(long id) {
    // EntityManager.find returns null when no reference has this id.
    return manager.find(FileReference.class, id);
  }

  /**
   * Checks if a filesystemItem with the same name already exists in parentFolder.
   * 
   * @param name
   * @param parentFolder
   * @return
   */
  public boolean existNameInFolder(String name, FilesystemItem parentFolder) {
    if (parentFolder != null) {
      // The parent is re-read so that isFile reflects the stored item. A file holds no children,
      // so nothing can clash inside it.
      parentFolder = manager.find(FilesystemItemEntity.class, parentFolder.getId()).getWrapper();
      if (parentFolder.isFile()) {
        return false; // does not exist
      }
    }
    // A null parent searches among parentless items, which is how home is found. Any row returned
    // counts as a clash.
    Query query = VirtualFolder.getFolderWithNameAndParentQuery(name, parentFolder, manager);
    if (query.getResultList().size() > 0) {
      return true; // exist

    }
    return false; // does not exist
  }

  /**
   * Returns a list containing all root folder of trees whom are property of the user
   * with the login.
   * 
   * @param login
   * @return
   */
  public List<FilesystemItem> getAllTreesOwnedBy(String login) {
    // A null login gives null, not an empty list.
    if (login == null) {
      return null;
    }
    List<FilesystemItem> rootFolders = new ArrayList<FilesystemItem>();

    // All folders owned by the login are loaded once, with their group rights fetched, so
    // getSubTree can test sharing without further queries.
    Query query = manager
        .createQuery("select  fe from FolderEntity fe left join fetch fe.accessRightForGroupOnFolder where fe.owner=:login");
    query.setParameter("login", login);
    List<FilesystemItemEntity> virtualFolders = (List<FilesystemItemEntity>) query.getResultList();
    List<FilesystemItemEntity> results = new ArrayList<FilesystemItemEntity>();
    // A root is an owned folder, not a trash, whose parent is null or belongs to someone else
    // (compared ignoring case). Example: home/alice is a root because home has no owner, while
    // home/alice/scans is not, because its parent is owned by alice.
    for (FilesystemItemEntity v : virtualFolders) {
      if (v instanceof TrashEntity) {
        continue;
      }
      if (v.getParent() == null) {
        results.add(v);
      } else {
        if (v.getParent().getOwner() == null || !v.getParent().getOwner().equalsIgnoreCase(login)) {
          results.add(v);
        }

      }
    }
    /* No root folder found: use the login folder */
    if (results.isEmpty()) {
      // An owner with no root yet gets a login folder under home, created or found by
      // initializeLoginFolder.
      FilesystemItemEntity v = initializeLoginFolder(login).getEntity();
      results.add(v);
    }
    // Each root is filled from the same loaded list, so the trees include only folders owned by
    // the login.
    for (FilesystemItemEntity v : results) {
      getSubTree(v.getWrapper(), virtualFolders);
      rootFolders.add(v.getWrapper());
    }
    return rootFolders;
  }

  /**
   * Same root selection as getAllTreesOwnedBy, but the children are linked on the entities instead
   * of the wrappers.
   */
  public List<FilesystemItemEntity> getAllTreesEntityOwnedBy(String login) {
    if (login == null) {
      return null;
    }
    List<FilesystemItemEntity> rootFolders = new ArrayList<FilesystemItemEntity>();

    Query query = manager
        .createQuery("select  fe from FolderEntity fe left join fetch fe.accessRightForGroupOnFolder where fe.owner=:login");
    query.setParameter("login", login);
    List<FilesystemItemEntity> virtualFolders = (List<FilesystemItemEntity>) query.getResultList();
    List<FilesystemItemEntity> results = new ArrayList<FilesystemItemEntity>();
    for (FilesystemItemEntity c : virtualFolders) {
      // The query selects FolderEntity, so this cast holds for every element.
      FolderEntity v = (FolderEntity) c;
      if (v instanceof TrashEntity) {
        continue;
      }
      if (v.getParent() == null) {
        results.add(v);
      } else {
        if (v.getParent().getOwner() == null || !v.getParent().getOwner().equalsIgnoreCase(login)) {
          results.add(v);
        }

      }
    }
    /* No root folder found: use the login folder */
    if (results.isEmpty()) {
      FilesystemItemEntity v = initializeLoginFolder(login).getEntity();
      results.add(v);
    }
    for (FilesystemItemEntity entity : results) {
      FolderEntity folderEntity = (FolderEntity) entity;
      // The raw cast only changes the list's static type. Its elements are the FolderEntity rows
      // from the query.
      getSubTreeEntity(folderEntity, (List<FolderEntity>) (List) virtualFolders);
      rootFolders.add(folderEntity);
    }
    return rootFolders;
  }
  
  /**
   * Same root selection again, returning the root entities with their subtrees linked in place.
   */
  public List<FolderEntity> getEntitiesTreesOwnedBy(String login) {
    if (login == null) {
      return null;
    }

    Query query = manager
        .createQuery("select  fe from FolderEntity fe left join fetch fe.accessRightForGroupOnFolder where fe.owner=:login");
    query.setParameter("login", login);
    List<FolderEntity> virtualFolders = (List<FolderEntity>) query.getResultList();
    List<FolderEntity> results = new ArrayList<FolderEntity>();
    for (FolderEntity entity : virtualFolders) {
      if (entity instanceof TrashEntity) {
        continue;
      }
      if (entity.getParent() == null) {
        results.add(entity);
      } else {
        // Here the parent's owner is compared with equals, so an owner "Alice" differs from the
        // login "alice" and makes the folder a root. The two methods above ignore case.
        if (entity.getParent().getOwner() == null || !entity.getParent().getOwner().equals(login)) {
          results.add(entity);
        }

      }
    }
    /* No root folder found: use the login folder */
    if (results.isEmpty()) {
      FolderEntity v = (FolderEntity) initializeLoginFolder(login).getEntity();
      results.add(v);
    }
    for (FolderEntity v : results) {
      getSubTreeEntity(v, virtualFolders);
    }
    return results;
  }

  /**
   * Fill folder (of type VirtualFolder) with all subfolders it contains which are in
   * folderList
   * 
   * @param folder
   * @param folderList
   */
  private void getSubTree(FilesystemItem folder, List<FilesystemItemEntity> folderList) {
    // Each call scans the whole list, one pass per folder in the tree. Every listed folder with
    // any group right is marked shared, whether or not it lies below this folder.
    List<FilesystemItemEntity> children = new ArrayList<FilesystemItemEntity>();

    for (FilesystemItemEntity item : folderList) {
      if (!item.getAccessRightForGroupOnFolder().isEmpty()) {
        item.getWrapper().setShared(true);
        item.getWrapper().setType("sharedFolder");
      }

      // A child is any listed folder whose parent equals this folder's entity. Files are not in
      // the list, so only folders are linked.
      if (item.getParent() != null && item.getParent().equals(folder.getEntity())) {
        children.add(item);
      }
    }
    // The children are replaced, not appended, before the recursion fills each of them.
    folder.setChildEntities(children);
    for (FilesystemItemEntity entity : children) {
      getSubTree(entity.getWrapper(), folderList);
    }

  }
  
  /**
   * Entity twin of getSubTree. The sharing flag and the children are set directly on the
   * FolderEntity.
   */
  private void getSubTreeEntity(FolderEntity folder, List<FolderEntity> folderList) {
    List<FilesystemItemEntity> children = new ArrayList<FilesystemItemEntity>();

    for (FolderEntity item : folderList) {
      if (!item.getAccessRightForGroupOnFolder().isEmpty()) {
        item.setShared(true);
        item.setType("sharedFolder");
      }

      if (item.getParent() != null && item.getParent().equals(folder)) {
        children.add(item);
      }
    }
    folder.setChildren(children);
    for (FilesystemItemEntity entity : children) {
      getSubTreeEntity((FolderEntity)entity, folderList);
    }

  }

  /**
   * Recursivly explore in depth the subfilesystemItem, filling them with contained
   * filesystemItem.
   * 
   * @param item
   * @return
   */
  public FilesystemItem getSubtreeFor(FilesystemItem item, String login) {
    // The wrapper comes from the entity result, so it carries the children loaded for the entity.
    return getSubtreeFor(item.getEntity(), login).getWrapper();
  }
  
  /**
   * Recursivly explore in depth the subfilesystemItem, filling them with contained
   * filesystemItem.
   * 
   * @param entityItem
   * @return
   * 
   */
  @Override
  public FilesystemItemEntity getSubtreeFor(FilesystemItemEntity entityItem, String login) {
    FilesystemItemEntity returnedEntityItem = null;
    // Only folders that are not parent folders are loaded. Anything else gives null.
    if (entityItem.isFolder() && !entityItem.isParentFolder()) {
      recursivelyLoadChildren(entityItem, login);
      returnedEntityItem = entityItem;
    }
    return returnedEntityItem;
  }
  
  private void recursivelyLoadChildren(FilesystemItem filesystemItem, String login) {
    // Files and folders alike are selected as children of this item.
    Query query = manager.createQuery("select file from FilesystemItemEntity as file where file.parent = :parent");
    query.setParameter("parent", filesystemItem.getEntity());
    List<FilesystemItemEntity> childEntities = query.getResultList();
    if (childEntities.isEmpty()) {
      return;
    }
    // Clearing after the query leaves the children detached when they are attached to the wrapper.
    manager.clear();
    
    filesystemItem.setChildEntities(childEntities);
    for (FilesystemItemEntity entity : childEntities) {
      if (entity.getWrapper().isFolder()) {
        // The descent continues only when the user's right equals READ exactly. Any other right,
        // or none, stops it at this child.
        if (accessGroupManager.getRightsOfUserOnFolder(login, entity).equals(GroupRights.AccessRight.READ)) {
          recursivelyLoadChildren(entity.getWrapper(), login);
        }
      }
    }
  }
  
  private void recursivelyLoadChildren(FilesystemItemEntity entity, String login) {
    // getChildrenEntitiesOf lists files first, then folders.
    List<FilesystemItemEntity> childrenEntitiesOf = getChildrenEntitiesOf(entity);
    if (childrenEntitiesOf.isEmpty()) {
      return;
    }
    manager.clear();
    
    entity.setChildren(childrenEntitiesOf);
    // The same list goes to both the entity and its wrapper, so either view shows the loaded
    // children.
    entity.getWrapper().setChildEntities(childrenEntitiesOf);
    for (FilesystemItemEntity item : childrenEntitiesOf) {
      if (item.isFolder()) {
        // Unlike the wrapper version, any non-null right lets the descent continue.
        if (accessGroupManager.getRightsOfUserOnFolder(login, item) != null) {
          recursivelyLoadChildren(item, login);
        }
      }
    }
  }

  /**
   * Returns all folders of which login is the owner and whose parent is not the
   * property of the user.
   * 
   * @param login
   * @return
   */
  public List<FilesystemItemEntity> getRootFoldersFor(String login) {
    // The join v.parent=vp drops folders with no parent, so home and each trash never appear. A
    // folder whose parent has no owner is a root.
    Query query = manager.createQuery("select v from FolderEntity v, FolderEntity vp where v.owner =:login and v.parent=vp and (vp.owner<>:login or vp.owner is null)");
    query.setParameter("login", login);
    return query.getResultList();
  }

  private void recursivelyLoadSubFolders(FilesystemItem filesystemItem, String login) {
    // The two-argument form always marks shared subfolders.
    recursivelyLoadSubFolders(filesystemItem, login, true);
  }
  

  /**
   * Recursivly explore in depth the subfilesystemItem but without loading their
   * content.
   * 
   * @param filesystemItem
   * @param login
   * @param checkShared whether shared subfolders are marked as shared
   */
  private void recursivelyLoadSubFolders(FilesystemItem filesystemItem, String login, boolean checkShared) {
    // Only folders are loaded, so files are never attached by this walk.
    Query query = manager.createQuery("select folder from FolderEntity folder where folder.parent = :parent");
    query.setParameter("parent", filesystemItem.getEntity());
    List<FilesystemItemEntity> childEntities = query.getResultList();
    filesystemItem.setChildEntities(childEntities);
    
    for (FilesystemItemEntity entity : childEntities) {
      // Sharing is asked of accessRightManager per folder, whereas getSubTree reads the fetched
      // rights collection.
      if (checkShared && entity.getWrapper().isFolder() && accessRightManager.isShared(entity)) {
        entity.getWrapper().setShared(true);
        entity.getWrapper().setType("sharedFolder");
      }
      GroupRights.AccessRight d = accessGroupManager.getRightsOfUserOnFolder(login, entity);
      // No right stops the descent at this folder. Only READ lets it go deeper.
      if (d != null) {
        if (d.equals(GroupRights.AccessRight.READ)) {
          recursivelyLoadSubFolders(entity.getWrapper(), login, checkShared);  
        }
        
      }
    }
    
  }

  /**
   * Copies source into target if user has the write right on target. If target is
   * the trash, "moves" the source to the trash by setting the date at which it enters
   * the trash.
   * 
   * @param source
   * @param target
   * @param user
   * @return
   */
  public boolean copy(FilesystemItem source, FilesystemItem target, User user) {
    // The right on the target is checked before anything is read, and a refusal changes nothing.
    if (!accessRightManager.hasWriteRight(user, target)) {
      return false;
    }
    
    FilesystemItemEntity entitySource = manager.find(FilesystemItemEntity.class, source.getId()); 
    FilesystemItem sourceItem = entitySource.getWrapper();
    
    manager.merge(target.getEntity());
    // A missing source, a file as target, or a target inside the source's own subtree makes the
    // copy fail before anything is written.
    if (sourceItem == null || target == null || target.isFile() || sourceItem.hasDescendant(target)) {
      return false;
    }
    
    FilesystemItemEntity copyItemEntity = sourceItem.getEntity().copy();
    // The copy belongs to the copying user and hangs under the target.
    copyItemEntity.setOwner(user.getIdentifier());

    copyItemEntity.setParent(target.getEntity());
    addSizeToFolder((FolderEntity) target.getEntity(), sourceItem.getSize());
    // Copying into a trash stamps the date that deleteTrash ages items by, and deletes the group
    // rights of the source folder. Copying anywhere else clears the date.
    if (target.isTrash()) {
      copyItemEntity.setEnteringTrashDate((Calendar.getInstance()).getTime());

      if (sourceItem.isFolder()) {
        accessGroupManager.deleteRights(sourceItem.getEntity());
      }
    }
    else {
      copyItemEntity.setEnteringTrashDate(null);
    }

    // For a file, the source's FileReference count rises by one for the new item.
    if (sourceItem.isFile()) {
      FileReference f = sourceItem.getFileReference();
      f.setNumberOfReferences(f.getNumberOfReferences() + 1);
    }
    // The copy is numbered against the target's children before it is stored.
    autoRename(copyItemEntity,(FolderEntity)target.getEntity());
    manager.persist(copyItemEntity);

    // The flush writes the copy before the children are copied into it.
    manager.flush();

    if (sourceItem.isFolder()) {
      
      // The children are read from the source. Each recursive call checks the user's write right
      // again, this time against the new copy as target.
      Collection<TreeNode<FilesystemItem>> children = getChildrenOf(sourceItem.getData());
      
      for (TreeNode<FilesystemItem> n : children) {
        copy(n.getData(), copyItemEntity.getWrapper(), user);
      }

    }
    // The results of the child copies are ignored, so true says only that the top item was copied.
    return true;
  }

  /**
   * Recursively removes filesystemItem from the database.
   * 
   * @param filesystemItem
   * @param user
   * @return
   */
  public boolean remove(FilesystemItem filesystemItem, User user) {
    // A null item counts as a successful removal.
    boolean result = true;
    if (filesystemItem == null) {
      return result;
    }
    
    FilesystemItemEntity itemInParent = manager.find(FilesystemItemEntity.class, filesystemItem.getId());
    if (itemInParent.getWrapper().isFolder()) {
      Collection<TreeNode<FilesystemItem>> children = getChildrenOf(itemInParent.getWrapper());
      for (TreeNode<FilesystemItem> n : children) {
        // remove is called before the && so it still runs after an earlier failure. Every
        // removable child goes even when a sibling stays.
        result = remove(n.getData(), user) && result;

      }
    }
    // a folder stays when one of its items stays
    if (!result || !accessRightManager.hasWriteRight(user, itemInParent.getWrapper())) {
      // A folder is kept when the user lacks write right on it or when any child was kept, and
      // false travels up to the caller.
      return false;
    }
    if (itemInParent.getWrapper().isFile()) {
      // The count is taken from the caller's item. The bytes stay until destroyFileReference finds
      // the count at 0.
      FileReference f = filesystemItem.getFileReference();
      f.setNumberOfReferences(f.getNumberOfReferences() - 1);
    }
    manager.remove(itemInParent);
    return result;
  }

  /**
   * Rename filesystemItem with newName.
   * 
   * @param newName
   * @param filesystemItem
   * @param user
   * @return
   */
  public boolean rename(String newName, FilesystemItem filesystemItem, User user) {
    FilesystemItemEntity itemEntity =
        manager.find(FilesystemItemEntity.class, filesystemItem.getId());
    // A name made of spaces alone is refused, like null or empty.
    if (newName == null || newName.trim().equals("")) {
      return false;
    }
    if (itemEntity == null) {
      return false;
    }
    // An unchanged name also returns false, so false does not always mean an error.
    if (newName.equals(itemEntity.getName())) {
      return false;
    }
    if (!accessRightManager.hasWriteRight(user, itemEntity.getWrapper())) {
      return false;
    }

    // A clash in the current parent refuses the rename. There is no automatic numbering here,
    // unlike in creation and copy.
    if (existNameInFolder(newName, itemEntity.getWrapper().getParent().getData())) {
      return false;
    }

    // The entity is managed, so the new name is written when the container's transaction commits,
    // without a persist call.
    itemEntity.setName(newName);
    return true;
  }

  /**
   * Moves filesystemItem from its parent to target.
   * 
   * @param filesystemItem
   * @param target
   * @param user
   * @return
   */
  public boolean move(FilesystemItem filesystemItem, FilesystemItem target, User user) {
    FilesystemItemEntity itemEntity =
        manager.find(FilesystemItemEntity.class, filesystemItem.getId());
    FilesystemItemEntity targetEntity =
            manager.find(FilesystemItemEntity.class, target.getId());
    
    if (itemEntity == null || targetEntity == null) {
      return false;
    }
    // The old parent is read before the item is re-parented, so its folders can be lowered
    // afterwards.
    FolderEntity originEntity = manager.find(FolderEntity.class, itemEntity.getParent().getId());
    
    if (target.isFile()) {
      return false;
    }
    FilesystemItem item = itemEntity.getWrapper();
    target = targetEntity.getWrapper();
    // The target is replaced by its stored wrapper before the right check.
    if (!accessRightManager.hasWriteRight(user, target)) {
      return false;
    }

    // the target must neither already contain the item nor be one of its descendants
    for (FilesystemItemEntity ancestor = targetEntity; ancestor != null; ancestor = ancestor.getParent())
      if (ancestor.equals(itemEntity)) return false;
    if (!target.contains(item) && !item.hasDescendant(target)) {
      // A folder needs write right on itself, while a file needs write right on its current
      // parent.
      if (item.isFolder()) {
        if (!accessRightManager.hasWriteRight(user, item)) {
          return false;
        }
      }
      else {
        if (!accessRightManager.hasWriteRight(user, item.getParent().getData())) {
          return false;
        }
      }
      itemEntity.setParent(targetEntity);
      // A move into a trash stamps the entering date, and any other move clears it, so an item
      // taken out of the trash stops aging.
      itemEntity.setEnteringTrashDate(target.isTrash() ? Calendar.getInstance().getTime() : null);
      // Example: moving a 100-byte file from home/alice/a to home/alice/b adds 100 to b and to
      // alice, then takes 100 from a and from alice, so alice is unchanged.
      addSizeToFolder((FolderEntity)targetEntity,itemEntity.getSize());
      substractSizeToFolder(originEntity,itemEntity.getSize());
      return true;
    }
    return false;

  }

  /**
   * Creates subtree whith filesystemItem as the rootFolder and user as the owner of this
   * subtree in the target folder.
   * 
   * @param filesystemItem
   * @param target
   * @param user
   * @param filter
   * @return
   */
  private boolean createSubTreeWithRightInFolder(FilesystemItem filesystemItem, FilesystemItem target, User user, GroupRights.AccessRight filter) {

    // Copies only the parts of filesystemItem on which the user holds the filter right, starting
    // from an empty VirtualFolder as placeholder.
    FilesystemItem itemContainingRights = getSubTreeWithAccessRightRecursively(new VirtualFolder(), filesystemItem, user, filter, target);
    // A matching name means the top item itself was copied and returned, so only that copy is
    // numbered.
    if (itemContainingRights.getName().equals(filesystemItem.getName())) {
      autoRename(itemContainingRights, target);

    }
    else {
      // A placeholder without children means that nothing was copied.
      if (itemContainingRights.isLeaf()) {
        return false;
      }
      // Each copied subtree under the placeholder is numbered against the target, merged and
      // attached to it.
      for (TreeNode<FilesystemItem> fSI : itemContainingRights) {
        autoRename(fSI.getData(), target);
        manager.merge(fSI.getData().getEntity());
        target.addChild(fSI);
      }
    }

    return true;
  }

  /**
   * Recursive method that build a Tree containing only the folders to which user
   * have the right accessRight.
   * 
   * @param folderToReturns Tree which is to be filled
   * @param filesystemItem
   * @param user
   * @param accessRight
   * @param target
   * @return
   */
  private FilesystemItem getSubTreeWithAccessRightRecursively(FilesystemItem folderToReturns, FilesystemItem filesystemItem, User user, GroupRights.AccessRight accessRight, FilesystemItem target) {

    // actuel is the container that results attach to. When the user holds the right, the new copy
    // replaces the caller's container.
    FilesystemItem actuel = folderToReturns;
    if (accessRightManager.hasRight(user, filesystemItem, accessRight)) {
      FilesystemItemEntity copyItemEntity = filesystemItem.getEntity().copy();
      copyItemEntity.setOwner(user.getIdentifier());
      if (target.isTrash()) {
        copyItemEntity.setEnteringTrashDate((Calendar.getInstance()).getTime());
        if (filesystemItem.isFolder()) {
          accessGroupManager.deleteRights(filesystemItem.getEntity());
        }
      }
      else {
        copyItemEntity.setEnteringTrashDate(null);
      }

      // A copied file adds one reference to its FileReference.
      if (filesystemItem.isFile()) {
        FileReference f = filesystemItem.getFileReference();
        f.setNumberOfReferences(f.getNumberOfReferences() + 1);
      }
      manager.persist(copyItemEntity);
      manager.flush();
      actuel = copyItemEntity.getWrapper();
    }

    Collection<TreeNode<FilesystemItem>> children = getChildrenOf(filesystemItem.getData());
    // The children are stored on the item so that the for-each below, which iterates
    // filesystemItem itself, walks them.
    filesystemItem.getData().setChildren(children);
    for (TreeNode<FilesystemItem> fSI : filesystemItem) {// each child of filesystemItem

      FilesystemItem curent = getSubTreeWithAccessRightRecursively(actuel, fSI.getData(), user, accessRight, target);
      // The same id means the child added nothing new and returned the container. Otherwise it
      // returned its own copy, which is attached as a child.
      if (actuel.getId() == curent.getId()) {
        actuel = curent;
      }
      else {
        actuel.addChild(curent);
      }

    }

    return actuel;
  }

  /**
   * Creates a new folder in the folder parent, the folder owner is user.
   * 
   * @param parent
   * @param user
   * @return
   */
  public VirtualFolder createNewFolderIn(FilesystemItem parent, User user) {

    // A null parent, a non-folder parent or a missing write right gives null.
    if (parent == null) {
      return null;
    }
    if (!parent.isFolder()) {
      return null;
    }

    if (!accessRightManager.hasWriteRight(user, parent)) {
      return null;
    }

    // A clash gives "New Folder (2)", then "(3)" and so on, before the folder is created.
    VirtualFolder virtualFolder = new VirtualFolder("New Folder");
    autoRename(virtualFolder, parent);
    virtualFolder.setOwner(user.getIdentifier());
    // createItemInFolder clears the persistence context, and the instance returned is the one
    // built here.
    createItemInFolder(virtualFolder, parent);

    return virtualFolder;
  }

  /**
   * Creates a new filesystem folder for the user login in the database.
   * 
   * @param login
   * @return
   */
  public FilesystemItem initializeLoginFolder(String login) {
    // Calling this again returns the folder named after the login under home. An existing folder
    // is returned whoever owns it.
    FilesystemItem loginFolder = new VirtualFolder(login);
    FilesystemItem home = getVirtualFolderHome();
    if (existNameInFolder(loginFolder.getName(), home)) {
      return ((FilesystemItemEntity) VirtualFolder.getFolderWithNameAndParentQuery(login, home, manager)
          .getSingleResult()).getWrapper();
    }
    else {
      loginFolder.setOwner(login);
      return createItemInFolder(loginFolder, home);
    }

  }

  // used for tags in a filereference
  /**
   * Creates Tags object to the database with the keyword and the owner of the tags.
   * 
   * @param keyword
   * @param idOwner
   */
  public void createTags(String keyword, String idOwner) {
    // Each call stores a new row, and existing keywords are not checked.
    Tags tags = new Tags();
    tags.setKeyword(keyword);
    tags.setIdOwner(idOwner);
    manager.persist(tags);
  }

  /**
   * Deletes Tags corresponding to id.
   * 
   * @param id
   */
  public void deleteTags(int id) {
    // The id must exist, because find gives null for an unknown one.
    Tags tag = manager.find(Tags.class, id);
    manager.remove(tag);
  }

  /**
   * Returns all Tags of the {@link FileReference} corresponding to the
   * {@link VirtualFile} with id id.
   * 
   * @param id
   * @return
   */
  public List<Tags> tagsForFileReference(long id) {
    // The id is that of the file item. The tags are reached through its FileReference and the
    // FilereferenceTag link rows.
    FilesystemItem filesystemItem = manager.find(FilesystemItemEntity.class, id).getWrapper();
    FileReference fileReference =
        manager.find(FileReference.class, filesystemItem.getFileReference().getId());
    Query query = manager.createQuery("SELECT f FROM FilereferenceTag AS f WHERE f.fileReference=:idfile");
    query.setParameter("idfile", fileReference);
    List<FilereferenceTag> listeTag = query.getResultList();
    List<Tags> listTags = new ArrayList<Tags>();
    for (FilereferenceTag f : listeTag) {
      // Each tag is re-read by id, in the order of the link rows.
      listTags.add(manager.find(Tags.class, f.getTag().getIdTag()));
    }

    return listTags;
  }

  /**
   * Adds Tags tagList for the {@link VirtualFile} whose id is idf.
   * 
   * @param idf
   * @param tagList
   */
  public void addTagsToFileReference(long idf, List<Tags> tagList) {
    FilesystemItem filesystemItem = manager.find(FilesystemItemEntity.class, idf).getWrapper();
    FileReference fileReference =
        manager.find(FileReference.class, filesystemItem.getFileReference().getId());
    Query query = manager.createQuery("SELECT f FROM FilereferenceTag AS f WHERE f.fileReference=:idfile");
    query.setParameter("idfile", fileReference);

    // Every existing link is deleted before the new ones are made, so an empty tagList removes all
    // tags of the reference.
    List<FilereferenceTag> toDeleteTag = query.getResultList();
    for (FilereferenceTag toDelete : toDeleteTag) {
      manager.merge(toDelete);
      manager.remove(toDelete);
    }
    for (Tags t : tagList) {
      FilereferenceTag filereferenceTag = new FilereferenceTag();

      filereferenceTag.setTag(t);
      filereferenceTag.setFileReference(fileReference);

      manager.persist(filereferenceTag);

      // Each link is flushed as soon as it is persisted.
      manager.flush();
    }

  }

  /**
   * Returns all existing tags belonging to the user with the id idOwner.
   * 
   * @param idOwner
   * @return
   */
  public List<Tags> listTags(String idOwner) {
    Query query =
        manager.createQuery("SELECT t FROM Tags AS t WHERE t.idOwner=:idOwner ORDER BY t.keyword ");
    // The tags come back sorted by keyword.
    query.setParameter("idOwner", idOwner);
    return query.getResultList();
  }

  /**
   * Sets the maximum number of days before trash automatic destruction.
   * 
   * @param idTrash
   * @param nbDays
   */
  public void setNbDaysTrash(long idTrash, int nbDays) {
    TrashEntity itemEntity = manager.find(TrashEntity.class, idTrash);
    Trash t = (Trash) itemEntity.getWrapper();
    // An interval of 0 makes deleteTrash skip this trash.
    t.setEmptyTrashInterval(nbDays);
  }

  /**
   * Returns the trash associated with login.
   * 
   * @param owner
   * @return
   */
  public Trash getTrash(String owner) {
    Query query =
        manager.createQuery("select v from TrashEntity v where v.owner =:login and v.parent IS NULL and v.name ='Trash'");
    query.setParameter("login", owner);
    List<TrashEntity> results = query.getResultList();
    Trash t = null;
    // Any count other than exactly one leads to createTrash.
    if (results.size() == 1) {
      TrashEntity item = results.get(0);
      t = (Trash) item.getWrapper();
    }
    else {
      t = createTrash(owner);
    }

    return t;

  }

  /**
   * Returns the number of days before the deletion of trashes for idTrash.
   * 
   * @param idTrash
   * @param login
   * @return
   */
  public int getNbDaysTrash(long idTrash, String login) {
    TrashEntity trashEntity = manager.find(TrashEntity.class, idTrash);
    Trash trash = (Trash)trashEntity.getWrapper();
    return trash.getEmptyTrashInterval();
  }

  /**
   * Creates a trash for owner.
   * 
   * @param owner
   * @return
   */
  public Trash createTrash(String owner) {
    Trash result = new Trash();
    result.setName("Trash");
    result.setOwner(owner);
    // The trash gets no parent, which is what getTrash looks for.
    manager.persist(result.getEntity());
    return result;
  }

  /**
   * Look for trashed file whose dates are older than the number of days defined for
   * the trash of owner.
   * 
   * @param owner
   */
  @Override
  public void deleteTrash(String owner) {
    // getTrashFor returns null unless exactly one trash exists and never creates one, so this run
    // creates no trash.
    Trash trash = getTrashFor(owner);
    if (trash == null || trash.getEmptyTrashInterval() == 0) {
      return;
    }

    // Only direct children of the trash are dated. Their contents go through the recursion in
    // removeVirtualItem.
    Query query = manager.createQuery("SELECT v FROM FilesystemItemEntity AS v WHERE v.parent=:trash");
    query.setParameter("trash", trash.getEntity());

    List<FilesystemItemEntity> trashedItems = query.getResultList();
    Calendar today;
    Calendar dateTrash;
    Date dateDeletion;
    for (FilesystemItemEntity item : trashedItems) {
      dateDeletion = item.getEnteringTrashDate();
      if (dateDeletion != null) {
        today = Calendar.getInstance();

        dateTrash = Calendar.getInstance();
        dateTrash.setTime(dateDeletion);
        // The expiry is the entering date plus the interval in days. Example: an item that entered
        // at 10:00 with an interval of 7 is removed by the first run after 10:00 seven days later.
        // Items without a date are kept.
        dateTrash.add(Calendar.DAY_OF_MONTH, trash.getEmptyTrashInterval());

        if (today.after(dateTrash)) {
          removeVirtualItem(item.getWrapper());
        }
      }
    }
  }

  /**
   * Deletes every files that are in the trash idTrash.
   * 
   * @param idTrash
   */
  public void deleteFileTrashForUser(long idTrash) {
    Trash t = (Trash) manager.find(TrashEntity.class, idTrash).getWrapper();
    if (t != null) {
      // Every direct child goes, whatever its entering date.
      Query query = manager.createQuery("SELECT v FROM FilesystemItemEntity AS v WHERE v.parent=:trash");
      query.setParameter("trash", t.getEntity());
      List<FilesystemItemEntity> trashedItems = query.getResultList();
      for (FilesystemItemEntity item : trashedItems) {
        removeVirtualItem(item.getWrapper());
      }
      manager.merge(t.getEntity());
    }
  }

  /**
   * Returns the {@link Trash} corresponding to login.
   * 
   * @param login
   * @return
   */
  private Trash getTrashFor(String login) {
    Query query =
        manager.createQuery("select v from FilesystemItemEntity v where v.owner =:login and v.parent IS NULL and v.name ='Trash'");
    query.setParameter("login", login);
    List<FilesystemItemEntity> results = query.getResultList();
    Trash t = null;
    if (results.size() != 1) {
      return null;
    }
    FilesystemItemEntity item = results.get(0);
    t = (Trash) item.getWrapper();

    return t;
  }

  /**
   * The timer fires at 01:00 on the first day of each month. Being non-persistent, it is not kept
   * across server restarts.
   */
  @Schedule(hour = "1", dayOfMonth = "1", persistent=false)
  public void destroyFileReference() {
    Query query =
        manager.createQuery("SELECT f FROM FileReference AS f WHERE f.numberOfReferences=0");
    List<FileReference> fileReferenceToDelete = query.getResultList();
    for (FileReference file : fileReferenceToDelete) {
      String fileDirectory = CiceroConfig.newInstance().getFileserverRoot();
      // the thumbnails of "home/<owner>/<date>/<id>.<ext>" are "<owner>/<date>/<id>.jpg"
      String identifier = file.getLink().substring(file.getLink().indexOf("/"), file.getLink().lastIndexOf(".")) + ".jpg";

      // the file's tags go with it
      Query tags = manager.createQuery("DELETE FROM FilereferenceTag AS f WHERE f.fileReference=:idfile");
      // The bulk delete removes the reference's tag links before the reference itself goes.
      tags.setParameter("idfile", file);
      tags.executeUpdate();
      manager.remove(file);
      // The file and its three thumbnail sizes are deleted from disk. File.delete returns false
      // for a missing file and throws nothing, and its result is ignored.
      new File(fileDirectory + "/" + file.getLink()).delete();
      new File(fileDirectory + "/thumbnail/big/" + identifier).delete();
      new File(fileDirectory + "/thumbnail/medium/" + identifier).delete();
      new File(fileDirectory + "/thumbnail/small/" + identifier).delete();
    }

  }

  public List<FilesystemItem> getAllTreesReadableByUser(String login) {
    User u = getAccounting().getUserFor(login);

    // Owned trees come first. The set drops a shared item that equals one of them.
    Set<FilesystemItem> rootFolders = new HashSet<FilesystemItem>(getAllTreesOwnedBy(login));

    // This gives every item on which any group containing the login has a right, whatever the
    // right.
    Query query =
        manager.createQuery("select r.virtuelFilesystemItem from Group as g, IN(g.accessRightsForGroup) r,IN(g.usersInGroup) u where u.user=:login");
    query.setParameter("login", login);
    List<FilesystemItemEntity> sharedItems = query.getResultList();
    
    for (FilesystemItemEntity entity : sharedItems) {
      FilesystemItem f = entity.getWrapper();
      if (f.isTrash()) {
        continue;
      }
      // A shared item is skipped when its parent is not directly under a root and the user can
      // already view that parent. Example: with rights on home/bob/p and home/bob/p/q and view
      // right on p, q is skipped because it appears inside p.
      if (f.getParent().getParent() != null
          && accessRightManager.hasViewRight(u, f.getParent().getData())) {
        continue;
      }
      rootFolders.add(f);
    }
    // Subfolders are loaded for every shared item, including the skipped ones.
    for (FilesystemItemEntity entity : sharedItems) {
      FilesystemItem f = entity.getWrapper();
      recursivelyLoadSubFolders(f, login);
    }
    return new ArrayList<FilesystemItem>(rootFolders);
  }

  public void setOwnerForVirtualItem(FilesystemItem filesystemItem, User user) {
    FilesystemItemEntity fileEntity =
        manager.find(FilesystemItemEntity.class, filesystemItem.getId());
    // The entity is managed, so the new owner is written when the transaction commits.
    fileEntity.setOwner(user.getIdentifier());
  }

  public EntityManager getManager() {
    return manager;
  }

  public void setManager(EntityManager manager) {
    this.manager = manager;
  }

  public AccessRightManagerService getAccessRightManager() {
    return accessRightManager;
  }

  public void setAccessRightManager(AccessRightManagerService accessRightManager) {
    this.accessRightManager = accessRightManager;
  }

  public Collection<TreeNode<FilesystemItem>> getChildrenOf(FilesystemItem filesystemItem) {
    // Files come first, with their references fetched, then folders. Both are returned as
    // wrappers.
    Query query = manager.createQuery("select file from FileEntity as file left join fetch file.fileReference where file.parent = :parent");
    query.setParameter("parent", filesystemItem.getEntity());
    Collection<FilesystemItemEntity> files = query.getResultList();
    query = manager.createQuery("select folder from FolderEntity as folder  where folder.parent = :parent");
    query.setParameter("parent", filesystemItem.getEntity());
    Collection<FilesystemItemEntity> folders = query.getResultList();
    Collection<TreeNode<FilesystemItem>> set = new ArrayList<TreeNode<FilesystemItem>>();
    for(FilesystemItemEntity entity : files) {
      set.add(entity.getWrapper());
    }
    for(FilesystemItemEntity entity : folders) {
      set.add(entity.getWrapper());
    }
    return set;
  }
  
  /**
   * Builds new wrappers that carry only id, name, owner and parent, plus a fresh FileReference
   * with selected fields for files or the size for folders, instead of the loaded entities.
   */
  public Collection<TreeNode<FilesystemItem>> getChildrenOfMinimum(FilesystemItem filesystemItem) {
    Query query = manager.createQuery("select file from FileEntity as file left join fetch file.fileReference where file.parent = :parent");
    query.setParameter("parent", filesystemItem.getEntity());
    Collection<FileEntity> files = query.getResultList();
    query = manager.createQuery("select folder from FolderEntity as folder  where folder.parent = :parent");
    query.setParameter("parent", filesystemItem.getEntity());
    Collection<FolderEntity> folders = query.getResultList();
    Collection<TreeNode<FilesystemItem>> set = new ArrayList<TreeNode<FilesystemItem>>();
    VirtualFile f;
    for(FileEntity entity : files) {
      // The first matching instanceof picks the wrapper type, so the order of these tests decides
      // the wrapper for a class that falls under more than one of them.
      if(entity instanceof MultipleFileImageEntity) {
        f = new MultipleFileImage();
      } else if (entity instanceof ImageFileEntity) {
        f = new ImageFile();
      } else if (entity instanceof ZipFileEntity) {
        f = new ZipFile();
      } else {
        f = new VirtualFile();
      }
      f.getEntity().setId(entity.getId());
      f.setName(entity.getName());
      f.getEntity().setOwner(entity.getOwner());
      f.setParent(filesystemItem);
      FileReference r = new FileReference();
      r.setSize(entity.getFileReference().getSize());
      // the link is not copied
      r.setPublicLink(entity.getFileReference().getPublicLink());
      r.setLastModificationDate(entity.getFileReference().getLastModificationDate());
      r.setFileCreationDate(entity.getFileReference().getFileCreationDate());
      r.setId(entity.getFileReference().getId());
      r.setExtension(entity.getFileReference().getExtension());
      r.setOwner(entity.getFileReference().getOwner());
      f.setFileReference(r);
      set.add(f);
    }
    for(FolderEntity entity : folders) {
      VirtualFolder v = new VirtualFolder();
      v.getEntity().setId(entity.getId());
      v.setName(entity.getName()); 
      v.setParent(filesystemItem);
      v.getEntity().setOwner(entity.getOwner());
      v.setSize(entity.getSize());
      set.add(v);      
    }
    return set;
  }
  
  public List<FilesystemItemEntity> getChildrenEntitiesOf(FilesystemItemEntity filesystemItemEntity) {
    // Files come first with their references fetched, and folders are appended to the same list.
    Query query = manager.createQuery("select file from FileEntity as file left join fetch file.fileReference where file.parent = :parent");
    query.setParameter("parent", filesystemItemEntity);
    List<FilesystemItemEntity> files = query.getResultList();
    query = manager.createQuery("select folder from FolderEntity as folder  where folder.parent = :parent");
    query.setParameter("parent", filesystemItemEntity);
    files.addAll(query.getResultList());
    return files;
  }

  public SessionAndUserInformationService getAccounting() {
    return accounting;
  }

  public void setAccounting(SessionAndUserInformationService accounting) {
    this.accounting = accounting;
  }

  public void setAccessGroupManagerService(AccessGroupManagerService accessGroupManager) {
    this.accessGroupManager = accessGroupManager;
  }

  public void removeEntity(FilesystemItemEntity item) {
    // Removes the entity without a right check, a count update or a size update.
    manager.remove(item);
  }

  @Override
  public List<String> getUsersWithFullTrash() {
      // Lists the owners of each trash that holds at least one direct child, without duplicates.
      return manager.createQuery("select distinct f2.owner from FilesystemItemEntity f1, TrashEntity f2 where f1.parent=f2").getResultList();
  }
  
  public FolderEntity getTree(String login) {
    if (login == null) {
      return null;
    }
    // The result is always the home folder entity. Owned folders are linked below it by parent.
    Query query = manager.createQuery("select fe from FolderEntity fe left join fetch fe.accessRightForGroupOnFolder where fe.owner=:login");
    query.setParameter("login", login);
    List<FolderEntity> items = query.getResultList();
    // If login-folder isn't returned, just create it !
    FolderEntity home = getHomeFolderEntity();
    if (items.isEmpty()) {
      // An owner with no folders gets a login folder, and home is returned without its children
      // set.
      initializeLoginFolderEntity(login);
    }
    else {
      getEntitySubTree(home, items);
    }
    return home;
  }
  
  public List<FolderEntity> getSharedTrees(String login) {
    User user = getAccounting().getUserFor(login);
    Set<FolderEntity> rootFolders = new HashSet<FolderEntity>();

    Query query =
        manager.createQuery("select r.virtuelFilesystemItem from Group as g, IN(g.accessRightsForGroup) r,IN(g.usersInGroup) u where u.user=:login and r.accessRight=:viewAccessRight");
    query.setParameter("login", login);
    query.setParameter("viewAccessRight", GroupRights.AccessRight.READ);
    List<FolderEntity> sharedItems = query.getResultList();
    for (FolderEntity entity : sharedItems) {
      if (entity instanceof TrashEntity) {
        continue;
      }
      // A folder is skipped when its parent is not directly under a root and is already viewable,
      // so it appears only inside that parent.
      if (entity.getParent().getParent() != null
          && accessRightManager.hasViewRight(user, entity.getParent().getWrapper())) {
        continue;
      }
      rootFolders.add(entity);
    }
    
    for (FilesystemItemEntity entity : sharedItems) {
      recursivelyLoadSubFolders(entity.getWrapper(), login);
    }
    List<FolderEntity> list =  new ArrayList<FolderEntity>(rootFolders);
    // The roots are returned sorted by FilesystemItemByNameComperator.
    Collections.sort(list, new FilesystemItemByNameComperator());
    return list;
  }
 
  /**
   * Like getSubTreeEntity, but the root can be any entity, which lets getTree hang owned folders
   * under home.
   */
  private void getEntitySubTree(FilesystemItemEntity folder, List<FolderEntity> folderList) {
    List<FilesystemItemEntity> children = new ArrayList<FilesystemItemEntity>();

    for (FolderEntity item : folderList) {
      if (!item.getAccessRightForGroupOnFolder().isEmpty()) {
        item.setShared(true);
        item.setType("sharedFolder");
      }
      if (item.getParent() != null && item.getParent().equals(folder)) {
        children.add(item);
      }
    }
    folder.setChildren(children);
    for (FilesystemItemEntity entity : children) {
      getEntitySubTree(entity, folderList);
    }

  }
  
  public FolderEntity initializeLoginFolderEntity(String login) {
    FolderEntity loginFolder = new FolderEntity();
    loginFolder.setName(login);
    FilesystemItem home = getVirtualFolderHome();
    // Entity twin of initializeLoginFolder: an existing folder named after the login under home is
    // returned, otherwise one owned by the login is created.
    if (existNameInFolder(loginFolder.getName(), home)) {
      return (FolderEntity) VirtualFolder.getFolderWithNameAndParentQuery(login, home, manager)
          .getSingleResult();
    }
    else {
      loginFolder.setOwner(login);
      return (FolderEntity) createItemEntityInFolder(loginFolder, (FolderEntity) home.getEntity());
    }
  }
  
  public FolderEntity getHomeFolderEntity() {
    FolderEntity filesystemItem = null;
    // The named query receives the name home. When nothing is found, a home with a null parent is
    // created, which createItemEntityInFolder allows for this name.
    Query query = manager.createNamedQuery("getHomeFolderEntity");
    query.setParameter("name", "home");
    if (query.getResultList().size() > 0) {
      filesystemItem = (FolderEntity) query.getSingleResult();
    } else {
      FolderEntity v = new FolderEntity();
      v.setName("home");
      filesystemItem = (FolderEntity) createItemEntityInFolder(v, null);
    }
    return filesystemItem;
  }

  @Override
  public FileReference createFileReference(String login) {
    // A new reference with extension zip, owned by the login, whose creation and modification
    // times share one timestamp. It is flushed before being returned.
    FileReference dump = new FileReference();
    dump.setExtension("zip");
    dump.setOwner(login);
    Timestamp timestamp = new Timestamp(new Date().getTime());
    dump.setFileCreationDate(timestamp);
    dump.setLastModificationDate(timestamp);
    manager.persist(dump);
    manager.flush();
    return dump;
  }

  public List<FilesystemItemEntity> getAllTreesEntityReadableByUser(String login) {
    return null;
  }
  
  
}
