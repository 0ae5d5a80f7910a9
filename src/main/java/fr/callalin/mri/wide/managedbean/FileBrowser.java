/*
 * Backs a view-scoped JSF file browser over a virtual filesystem for the logged-in user. After
 * construction, initialize looks up the services through JNDI, builds a User from the session
 * login and takes over any selection left in the session. The folder tree is built lazily from
 * every tree the user can read. Selecting a folder fills fileList with its children, adds a ".."
 * entry, sorts it, clears the selection and notifies observers through changed(Aspect). Cut or
 * copy fills moveOrCopyItemCache and pasteItems applies it to the selected folder; zip creation
 * registers this bean as a ProcessLauncher so finishProcess can reload the listing.
 */
package fr.callalin.mri.wide.managedbean;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.accessControl.HttpServletUtil;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFolder;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualParentFolder;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualSharedFolder;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;
import fr.callalin.mri.cicero.thumbnails.Thumbnail;
import fr.callalin.mri.filemanagersystem.web.DownloadUtil;
import fr.callalin.mri.service.imageDatabase.AccessGroupManagerService;
import fr.callalin.mri.service.imageDatabase.AccessRightManagerService;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.service.imageDatabase.ProcessProgressService;
import fr.callalin.mri.service.imageDatabase.PublicLinkService;
import fr.callalin.mri.service.option.OptionService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.service.virtualfileSystem.ZipService;
import fr.callalin.mri.service.wide.plugins.PluginManagerService;
import fr.callalin.mri.util.FileUtil;
import fr.callalin.mri.util.TextUtil;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.wide.plugins.base.Plugin;
import fr.callalin.mri.wide.util.ProcessLauncher;
import fr.callalin.mri.wide.web.managedbean.AbstractSessionManager;
import fr.callalin.mri.wide.web.managedbean.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpSession;

import ome.xml.model.OME;

import org.richfaces.model.TreeNode;

/**
 * Extends Observable so that views can register and receive one Aspect value per change.
 * Implements ProcessLauncher so that processProgressManager can call finishProcess once a zip
 * archive is done.
 */
@ManagedBean(name = "fileBrowser")
@ViewScoped
public class FileBrowser extends Observable implements Serializable, ProcessLauncher {

	private static final long serialVersionUID = -3957047421993019314L;

	/** Session attribute of the selection handed over to another page. */
	public static final String SELECTION = "fileBrowserSelection";

	/**
	 * Static, so it is shared by every instance: getVersion reads it once and setVersion writes
	 * this shared field through an instance.
	 */
	private static String version;
	
	/**
	 * Kept after initialize so that getAccessManagerService and getPluginService can look services
	 * up later; disconnect closes it.
	 */
	private InitialContext ctx;
	protected VirtualFileSystemService virtualFileSystemService;
	/**
	 * Not looked up in initialize; it is filled by its setter or lazily by
	 * getAccessManagerService.
	 */
	protected AccessRightManagerService accessManagerService;
	protected AccessGroupManagerService accessGroupManagerService;
	protected MetadataService metadataService;
	private AbstractSessionManager sessionManager;
	protected OptionService optionService;
	protected PublicLinkService publicLinkService;
	protected ProcessProgressService progressService;
	protected ZipService zipService;
	/**
	 * Injected by JSF from the processProgressManager bean; createZipArchive needs it before it
	 * starts a zip.
	 */
	@ManagedProperty(value = "#{processProgressManager}")
	private ProcessProgressManager processProgressManager;

	protected Logger logger;
	/**
	 * Set by cutFolder and copyFolder and read by pasteItems, where COPY copies and any other
	 * value takes the move branch.
	 */
	private Operation operation;
	/**
	 * Its root is a fresh VirtualFolder whose children are the user's own readable roots, keyed by
	 * id, plus one VirtualSharedFolder for each other owner.
	 */
	private TreeNode<FilesystemItem> folderTree;
	/**
	 * Rows shown for the selected folder, including a possible ".." entry;
	 * loadChildrenOfSelectedFolder rebuilds it.
	 */
	private List<FilesystemItem> fileList;
	private FilesystemItem trash;
	private User user;
	private FilesystemItem selectedFolder;
	private boolean shareabled;
	/**
	 * May already hold items taken from the SELECTION session attribute when initialize runs.
	 */
	private List<FilesystemItem> selectedFiles;

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public void setVirtualFileSystemService(VirtualFileSystemService virtualFileSystemService) {
		this.virtualFileSystemService = virtualFileSystemService;
	}

	/**
	 * Cached from getVirtualFolderHome on the first call to getRootFolder.
	 */
	private VirtualFolder rootFolder = null;
	/**
	 * Filled by cutFolder, copyFolder or cacheItemsForOperation; pasteItems uses it and then
	 * empties it.
	 */
	private List<FilesystemItem> moveOrCopyItemCache;
	private String message = "";
	private String textMetadata;
	private boolean isErrorState;
	/**
	 * Swing tree returned by the service's getTree; it is kept apart from folderTree.
	 */
	private javax.swing.tree.TreeNode folderEntityTree;
	private List<FilesystemItemEntity> cache;
	private boolean selectionBig = false;
	private String zipName;
	private String zipExtension;
	/**
	 * Key returned by progressService.createProgress for the running zip; finishProcess sets it
	 * back to 0.
	 */
	private long keyProcessProgress;
	/**
	 * updateSelectionSize sets it to the number of top-level selected items.
	 */
	private int numberOfItemsSelectedRecursively;

	/**
	 * Values passed to observers so that each can tell which part of the browser changed.
	 */
	public enum Aspect {
		MESSAGE, FILE_LIST, FOLDER_TREE, SELECTED_FOLDER, FILE_SELECTION, PLUGINS
	};

	public enum Operation {
		MOVE, COPY
	};

	private long selectionSize;
	protected PluginManagerService pluginService;
	protected Plugin[] plugins = null;

	/**
	 * Runs before JSF injection and before initialize, so every service field is still null here;
	 * only the logger and the two empty lists are set.
	 */
	public FileBrowser() {
		logger = LoggingUtil.getLoggerFor(FileBrowser.class);
		selectedFiles = new ArrayList<FilesystemItem>();
		moveOrCopyItemCache = new ArrayList<FilesystemItem>();
		setErrorState(false);
	}

	public void setAccessRightManagerService(AccessRightManagerService accessManagerService) {
		this.accessManagerService = accessManagerService;
	}

	/**
	 * Built on first use; resetFolderTree sets the field to null so that the next call rebuilds
	 * it.
	 */
	public TreeNode<FilesystemItem> getFolderTree() {
		if (this.folderTree == null) {
			initializeFolderTree();
		}
		return folderTree;
	}

	public javax.swing.tree.TreeNode getFolderEntityTree() {
		if (this.folderEntityTree == null) {
			initializeFolderEntityTree();
		}
		return folderEntityTree;
	}

	/**
	 * Without a user identifier the field stays null, so the next getFolderEntityTree call tries
	 * again.
	 */
	private void initializeFolderEntityTree() {
		if (user == null || user.getIdentifier() == null)
			return;
		folderEntityTree = getVirtualFileSystemService().getTree(user.getIdentifier());
		if (selectedFolder != null)
			loadChildrenOfSelectedFolder();
	}

	public void resetFolderTree() {
		folderTree = null;
	}

	public List<FilesystemItem> getFileList() {
		if (fileList == null) {
			fileList = new ArrayList<FilesystemItem>();
		}
		return fileList;
	}

	/**
	 * Asks the service on every call instead of keeping the trash from an earlier call.
	 */
	public FilesystemItem getTrash() {
		updateTrash();
		return trash;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public FilesystemItem getSelectedFolder() {
		return selectedFolder;
	}

	/**
	 * Reselecting an equal folder returns early, so the listing is not reloaded and the current
	 * selection is kept.
	 */
	public void setSelectedFolder(FilesystemItem selectedFolder) {
		if (getSelectedFolder() != null && getSelectedFolder().equals(selectedFolder))
			return;

		this.selectedFolder = selectedFolder;
		loadChildrenOfSelectedFolder();
		changed(Aspect.SELECTED_FOLDER);
	}

	/**
	 * Rebuilds fileList from the selected folder's child nodes, then updateFileList adds ".." and
	 * sorts. clearFileSelection comes last so that the selected flags are reset on the new rows as
	 * well.
	 */
	private void loadChildrenOfSelectedFolder() {
		Collection children;

		// A virtual shared folder is built in memory by createVirtualSharedFolder, so its children
		// are read from its own node iterator instead of the service.
		if (selectedFolder instanceof VirtualSharedFolder) {
			children = new ArrayList<TreeNode>();
			for (Iterator iterator = getSelectedFolder().iterator(); iterator
					.hasNext();) {
				TreeNode child = (TreeNode) iterator.next();
				children.add(child);
			}
		} else
			children = getVirtualFileSystemService().getChildrenOfMinimum(selectedFolder);
		getFileList().clear();
		for (TreeNode child : (Collection<TreeNode>) children) {
			getFileList().add((FilesystemItem) child.getData());
		}
		updateFileList();
		clearFileSelection();
	}

	/**
	 * Recomputed on each call, so a value given to setShareabled is overwritten: true only when
	 * the selected folder's owner equals the user identifier, false when no folder is selected.
	 */
	public boolean isShareabled() {
		if (getSelectedFolder() == null)
			return false;
		if (getSelectedFolder().getOwner().equals(getUser().getIdentifier()))
			this.shareabled = true;
		else
			this.shareabled = false;

		return shareabled;
	}

	/**
	 * Observable.notifyObservers only notifies when the changed flag is set, so setChanged must
	 * come first.
	 */
	public void changed(Aspect aspect) {
		setChanged();
		notifyObservers(aspect);
		clearChanged();
	}

	public List<FilesystemItem> getSelectedFiles() {
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<FilesystemItem>();
		}
		return selectedFiles;

	}

	/**
	 * Returns the first selected item that is a file and skips folders; with [folderA, img1, img2]
	 * it returns img1, and it returns null when no file is selected.
	 */
	public FilesystemItem getSelectedFile() {
		List<FilesystemItem> fs = getSelectedFiles();
		if (fs == null || fs.isEmpty())
			return null;

		for (FilesystemItem selectedFile : getSelectedFiles()) {
			if (selectedFile.isFile())
				return selectedFile;
		}

		return null;
	}

	public Iterator<FilesystemItem> getFileSelection() {
		return getSelectedFiles().iterator();
	}

	public OptionService getOptionService() {
		return optionService;
	}

	public void setOptionService(OptionService optionService) {
		this.optionService = optionService;
	}

	/**
	 * getSelectedFiles never returns null, so the list is always emptied and FILE_SELECTION is
	 * always fired.
	 */
	public void clearFileSelection() {
		for (FilesystemItem file : getFileList()) {
			file.setSelected(false);
		}

		if (getSelectedFiles() != null) {
			getSelectedFiles().clear();
			changed(Aspect.FILE_SELECTION);
		}
	}

	public int numberOfSelectedFiles() {
		return getSelectedFiles().size();
	}

	public boolean isErrorState() {
		return isErrorState;
	}

	public void setErrorState(boolean isErrorState) {
		this.isErrorState = isErrorState;
	}

	public boolean isFileSelectionEmpty() {
		return getSelectedFiles().isEmpty();
	}

	/**
	 * True when at least one selected item is a file, as found by getSelectedFile.
	 */
	public boolean isFileSelected() {
		FilesystemItem selectedFile = getSelectedFile();

		if (selectedFile == null)
			return false;

		if (!selectedFile.isFile())
			return false;

		return true;
	}

	/**
	 * Stops at the first folder or the second file. [img1] gives true, [img1, folder] gives false
	 * and [img1, img2] gives false at img2; items that are neither file nor folder are not
	 * counted.
	 */
	public boolean isOneFileSelected() {
		int count = 0;
		for (FilesystemItem readFile : getSelectedFiles()) {
			if (readFile.isFolder())
				return false;
			if (readFile.isFile())
				count++;
			if (count > 1)
				return false;
		}
		if (count == 1)
			return true;
		else
			return false;
	}

	/**
	 * True only when exactly one file is selected, the user has write right on it and the service
	 * returns a non-null public link hash for its reference.
	 */
	public boolean isPublicShared() {
		if (isOneFileSelected()) {
			if (getAccessManagerService().hasWriteRight(getUser(), getSelectedFile())) {
				String publicLinkHash = publicLinkService.getPublicLinkHash(getSelectedFile().getFileReference());
				if (publicLinkHash != null)
					return true;
				else
					return false;
			} else
				return false;

		} else
			return false;
	}

	/**
	 * Checks write right on getSelectedFile, that is, on the first selected file.
	 */
	public boolean isWritable() {
		if (getAccessManagerService().hasWriteRight(getUser(), getSelectedFile())) {
			return true;
		} else
			return false;
	}

	/**
	 * The ".." row counts as a folder, so it is excluded through isParentFolder.
	 */
	public boolean isDownloadableItemSelected() {

		for (FilesystemItem file : getSelectedFiles()) {
			if ((file.isFolder() || file.isFile()) && !file.isParentFolder()) {
				return true;
			}
		}

		return false;
	}

	public FilesystemItem getRootFolder() {
		if (rootFolder == null)
			rootFolder = (VirtualFolder) getVirtualFileSystemService().getVirtualFolderHome();

		return rootFolder;
	}

	public List<FilesystemItem> getMoveOrCopyItemCache() {
		return moveOrCopyItemCache;
	}

	public void setMoveOrCopyItemCache(List<FilesystemItem> moveOrCopyItemCache) {
		this.moveOrCopyItemCache = moveOrCopyItemCache;
	}

	/**
	 * A new empty root replaces the old tree before the user check, so without an identifier the
	 * tree stays empty. Roots owned by the user, compared ignoring case, are added as folder-only
	 * subtrees; every other root goes under one shared folder per owner. For example, two roots r1
	 * and r2 owned by bob end up as children of a single shared folder for bob.
	 */
	public void initializeFolderTree() {
		folderTree = new VirtualFolder();

		if (user == null || user.getIdentifier() == null || user.getIdentifier().equals(""))
			return;

		List<FilesystemItem> allTreesReadableByUser = virtualFileSystemService
				.getAllTreesReadableByUser(user.getIdentifier());
		List<String> sharedFoldersIds = new ArrayList<String>();
		List<VirtualSharedFolder> sharedFolders = new ArrayList<VirtualSharedFolder>();

		for (FilesystemItem readableRoot : allTreesReadableByUser) {
			if (readableRoot.getOwner().equalsIgnoreCase(getUser().getIdentifier())) {
				folderTree.addChild(readableRoot.getId(), getSubtreeFor(readableRoot));
			} else {

				VirtualSharedFolder virtualSharedFolder = createVirtualSharedFolder(readableRoot);

				// The first root of an owner creates that owner's group; later roots of the same
				// owner, matched by exact string, look the existing group up.
				if (!sharedFoldersIds.contains(virtualSharedFolder.getOwner())) {
					sharedFoldersIds.add(virtualSharedFolder.getOwner());
					sharedFolders.add(virtualSharedFolder);
				} else {
					for (VirtualSharedFolder vsf : sharedFolders) {
						if (vsf.getOwner().equals(virtualSharedFolder.getOwner()))
							virtualSharedFolder = vsf;
					}
				}

				virtualSharedFolder.addChild(readableRoot.getId(), getSubtreeFor(readableRoot));
			}
		}

		// Shared groups are added only after the loop, so each one holds all of its owner's roots
		// before it enters the tree.
		for (VirtualSharedFolder virtualSharedFolder : sharedFolders) {
			folderTree.addChild(virtualSharedFolder.getId(), virtualSharedFolder);
		}

		if (selectedFolder != null)
			loadChildrenOfSelectedFolder();
	}

	/**
	 * Builds an in-memory folder for one owner: its entity is named after the owner, borrows the
	 * id of the first root found for that owner and is dated now. Entity and folder are linked
	 * both ways through setEntity and setWrapper.
	 */
	private VirtualSharedFolder createVirtualSharedFolder(FilesystemItem readableRoot) {
		VirtualSharedFolder virtualSharedFolder = new VirtualSharedFolder();
		virtualSharedFolder.setOwner(readableRoot.getOwner());
		virtualSharedFolder.setType("user");
		virtualSharedFolder.setVirtualSharedFolder(true);
		FolderEntity fake = new FolderEntity();
		fake.setId(readableRoot.getId());
		fake.setName(readableRoot.getOwner());
		fake.setOwner(readableRoot.getOwner());
		fake.setCreationDate(new Date());
		virtualSharedFolder.setEntity(fake);
		fake.setWrapper(virtualSharedFolder);
		return virtualSharedFolder;
	}

	/**
	 * A NamingException is logged and the bean carries on, leaving the services that were not yet
	 * looked up null; updatePlugins runs only when every lookup succeeded. The User is then built
	 * from the session login.
	 */
	@PostConstruct
	private void initialize() {
		try {
			ctx = new InitialContext();
			virtualFileSystemService = (VirtualFileSystemService) ctx.lookup(VirtualFileSystemService.class.getName());
			metadataService = (MetadataService) ctx.lookup(MetadataService.class.getName());
			optionService = (OptionService) ctx.lookup(OptionService.class.getName());
			publicLinkService = (PublicLinkService) ctx.lookup(PublicLinkService.class.getName());
			accessGroupManagerService = (AccessGroupManagerService) ctx.lookup(AccessGroupManagerService.class.getName());
			progressService = (ProcessProgressService) ctx.lookup(ProcessProgressService.class.getName());
			zipService = (ZipService) ctx.lookup(ZipService.class.getName());
			pluginService = (PluginManagerService) ctx.lookup(PluginManagerService.class.getName());
			updatePlugins();
		} catch (NamingException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
		}

		user = new User();
		sessionManager = AbstractSessionManager.getCurrent();
		user.setIdentifier(sessionManager.getLogin());
		setUser(user);

		// the selection handed over by FileBrowserController.redirectTo, if any
		HttpSession session = HttpServletUtil.getRequest().getSession();
		if (session.getAttribute(SELECTION) != null)
			selectedFiles.addAll((List<FilesystemItem>) session.getAttribute(SELECTION));
		// The attribute is removed even when it was absent, so a handed-over selection is taken
		// over by one view only.
		session.removeAttribute(SELECTION);
	}

	/**
	 * Returns a recursive copy that holds folders only: a file gives null, file children are
	 * skipped and each clone keeps its source's id. The recursion depth equals the folder depth.
	 */
	private TreeNode<FilesystemItem> getSubtreeFor(FilesystemItem root) {
		if (root.isFile())
			return null;
		FilesystemItem clone = root.copy();
		clone.getEntity().setId(root.getId());
		for (Iterator iterator = root.iterator(); iterator.hasNext();) {
			TreeNode<FilesystemItem> childNode = (TreeNode<FilesystemItem>) iterator.next();

			if (childNode.getData().isFile())
				continue;

			TreeNode<FilesystemItem> subtreeForChild = getSubtreeFor(childNode.getData());

			if (subtreeForChild != null)
				clone.addChild(childNode.getData().getId(), subtreeForChild);

		}
		return clone;
	}

	/**
	 * First item only is taken in account.
	 */
	public String getTextMetadata() {
		// Reset to "" on each call, so the empty string is returned when no file is selected or
		// the service has no OME metadata; folders in the selection are skipped.
		this.textMetadata = "";
		FilesystemItem selectedFile = getSelectedFile();

		if (selectedFile == null)
			return textMetadata;

		OME metadata = metadataService.getMetadata(selectedFile.getFileReference());

		if (metadata == null)
			return textMetadata;

		textMetadata = metadata.toString();
		return textMetadata;
	}

	/**
	 * Works on the fileList field directly, so getFileList must have created it first, as
	 * loadChildrenOfSelectedFolder does. Sorting uses the items' natural order.
	 */
	protected void updateFileList() {
		addReferenceToParentFolder(selectedFolder);
		Collections.sort(fileList);
		changed(Aspect.FILE_SELECTION);
	}

	/**
	 * Adds no ".." row when no folder is selected, for the trash without a parent, for a folder
	 * whose parent is the top level, for a folder the user does not own, or when a ".." row is
	 * already listed; the last check keeps repeated calls from adding it twice.
	 */
	private void addReferenceToParentFolder(FilesystemItem selectedFolder) {

		if (selectedFolder == null)
			return;

		if (selectedFolder.isTrash() && selectedFolder.getParent() == null)
			return;

		if (selectedFolder.getParent().getParent() == null)
			return;

		if (!selectedFolder.getOwner().equals(getUser().getIdentifier()))
			return;

		for (FilesystemItem f : getFileList()) {
			if (f.getName().equals(".."))
				return;
		}

		VirtualParentFolder parentFolder = new VirtualParentFolder();
		FolderEntity entity = new FolderEntity();
		entity.setName("..");
		parentFolder.setEntity(entity);
		fileList.add(parentFolder);

	}

	private void updateTrash() {
		trash = virtualFileSystemService.getTrash(getUser().getIdentifier());
	}

	/**
	 * Skips virtual shared folders and any move of a folder into its own descendant. With an empty
	 * selection or a folder it moves vFile alone; otherwise it moves every selected item and drops
	 * them from the listing. In that loop itemMoved holds the result for the last item only.
	 * Moving into the trash first removes public links and rights.
	 */
	public void move(FilesystemItem vFile, FilesystemItem vFolder) {

		if (vFile.isVirtualSharedFolder())
			return;

		if (isFolderDescendant(vFile, vFolder))
			return;

		boolean itemMoved = false;
		if (getSelectedFiles() == null || getSelectedFiles().size() == 0 || vFile.isFolder()) {

			FilesystemItem item = vFile;
			FilesystemItem vFileLink = null;
			// The casts through Object let the compiler accept instanceof and the cast between
			// these two types; a thumbnail is moved through its linked item.
			if ((Object) item instanceof Thumbnail) {
				vFileLink = ((Thumbnail) (Object) item).getVFileLink();
			} else {
				vFileLink = item;
			}
			if (vFolder.isTrash())
				removeSharedAndPublicURL(vFileLink);
			itemMoved = virtualFileSystemService.move(vFileLink, vFolder, getUser());
		} else {
			for (FilesystemItem vfs : getSelectedFiles()) {
				if (vFolder.isTrash())
					removeSharedAndPublicURL(vfs);
				itemMoved = virtualFileSystemService.move(vfs, vFolder, getUser());
			}
			getFileList().removeAll(getSelectedFiles());
			clearFileSelection();
		}

		// The folder tree is updated locally by reparenting the node rather than rebuilding the
		// whole tree, once the service has moved the folder.
		if (vFile.isFolder() && itemMoved) {
			FilesystemItem reparentedFolder = vFile;
			FilesystemItem sourceFolder = reparentedFolder.getParent().getData();
			sourceFolder.removeChild(reparentedFolder.getId());
			vFolder.addChild(reparentedFolder);
		}

		// In the multi-item branch vFile may already have left the listing through removeAll.
		if (itemMoved) {
			getFileList().remove(vFile);
		}

	}

	/**
	 * Walks up from the target through its parents and stops with false at the tree root or the
	 * trash. Moving A into A/B/C: C's parent B differs from A, B's parent is A, so the result is
	 * true.
	 */
	private boolean isFolderDescendant(FilesystemItem folderToMove, FilesystemItem vFolder) {
		if (vFolder.equals(getFolderTree().getData()))
			return false;

		if (vFolder.isTrash())
			return false;

		FilesystemItem folderToExamine = vFolder.getParent().getData();

		if (folderToExamine.equals(folderToMove))
			return true;

		return isFolderDescendant(folderToMove, folderToExamine);
	}

	/**
	 * Deletes the public link of the item's file reference and the access rights on its entity.
	 */
	private void removeSharedAndPublicURL(FilesystemItem item) {
		publicLinkService.deletePublicLink(item.getFileReference());
		accessGroupManagerService.deleteRights(item.getEntity());
	}

	/**
	 * Keeps only items that are not the ".." row and on which the user has download right; nothing
	 * happens when none remain, and an IOException is logged.
	 */
	public void downloadZip(int compressionLevel) {
		List<FilesystemItem> selectedItems = new ArrayList<FilesystemItem>();
		User user = getUser();
		for (FilesystemItem item : selectedFiles) {
			if(!item.isParentFolder() && getAccessManagerService().hasDownloadRight(user, item))
				selectedItems.add(item);
		}
		
		if (selectedItems.isEmpty())
			return;

		try {
			DownloadUtil.download(selectedItems, compressionLevel, user);
		} catch (IOException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
		}
	}

	public String getMessage() {
		return message;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Returns null when the service creates nothing. The new folder is added both to the selected
	 * folder and to the matching node of folderTree, found by id, because that tree holds the
	 * clones made by getSubtreeFor.
	 */
	public FilesystemItem createSubFolder() {
		FilesystemItem selectedFolder = getSelectedFolder();
		VirtualFolder newFolder = this.virtualFileSystemService
				.createNewFolderIn(selectedFolder, getUser());

		if (newFolder == null)
			return null;

		selectedFolder.addChild(newFolder.getId(), newFolder);

		TreeNode<FilesystemItem> selectedFolderTreeItem = findTreeNode(getFolderTree(), getSelectedFolder());
		selectedFolderTreeItem.addChild(newFolder.getId(), newFolder);
		return newFolder;
	}

	/**
	 * Messages follow the "operation:< text >" form that pasteItems and removeFolder also use.
	 */
	public void createRootFolder() {
		VirtualFolder newFolder = this.virtualFileSystemService
				.createNewFolderIn(getRootFolder(), getUser());
		if (newFolder == null) {
			this.setMessage("create root folder:< create new root folder failed >");
			return;
		}

		getFolderTree().addChild(newFolder.getId(), newFolder);
		this.setMessage("create root folder:< create new root folder succeeded >");
	}

	/**
	 * cutFolder and copyFolder cache only the selected folder and do nothing when no folder is
	 * selected.
	 */
	public void cutFolder() {
		if (getSelectedFolder() == null)
			return;

		setOperation(Operation.MOVE);
		cacheFolderForOperation();
	}

	public void copyFolder() {
		if (getSelectedFolder() == null)
			return;

		setOperation(Operation.COPY);
		cacheFolderForOperation();
	}

	/**
	 * The count comes from copyList or moveList. The listing and the folder's children are then
	 * updated from the whole cache, independent of that count, and the message reads, for example,
	 * "copy:< 2 item(s) copied >".
	 */
	public void pasteItems() {
		if (getSelectedFolder().isVirtualSharedFolder())
			return;

		int num = 0;
		String message = "copied";
		if (getOperation() == Operation.COPY) {
			num = copyList();
		} else {
			num = moveList();
			message = "moved";
		}

		getFileList().addAll(getMoveOrCopyItemCache());
		for (FilesystemItem item : getMoveOrCopyItemCache()) {
			if (item.isFolder())
				getSelectedFolder().addChild(item);
		}
		moveOrCopyItemCache.clear();
		selectedFiles.clear();
		this.setMessage(getOperation().name().toLowerCase() + ":< " + num + " item(s) " + message + " >");
	}

	/**
	 * The parent is read before the move, which reparents the folder. Public links and rights are
	 * removed before the move into the trash; afterwards the parent is selected and then reloaded
	 * by id from the service before the removed child is taken off it.
	 */
	public void removeFolder() {

		FilesystemItem tobeRemoved = getSelectedFolder();
		FilesystemItem parent = tobeRemoved.getParent().getData();
		removeSharedAndPublicURL(tobeRemoved);
		if (!virtualFileSystemService.move(tobeRemoved, virtualFileSystemService.getTrash(user.getIdentifier()), getUser()))
			return;

		if (parent != null)
			setSelectedFolder(parent);


		setSelectedFolder(virtualFileSystemService.getVirtualItemFor(getSelectedFolder().getId()));

		selectedFiles.clear();
		this.setMessage("remove:< removed " + getSelectedFolder().getName() + " >");
		getSelectedFolder().removeChild(tobeRemoved.getId());
	}

	/**
	 * Counts only the copies the service reports as successful.
	 */
	public int copyList() {
		int num = 0;
		for (FilesystemItem item : moveOrCopyItemCache) {
			if (virtualFileSystemService.copy(item, getSelectedFolder(), getUser()))
				num++;
		}
		return num;
	}

	/**
	 * Returns 0 at the first item the user does not own, even when earlier items have already been
	 * moved: [mine, theirs] moves mine and returns 0.
	 */
	public int moveList() {
		int num = 0;
		for (FilesystemItem item : moveOrCopyItemCache) {

			if (!item.getOwner().equals(getUser().getIdentifier()))
				return 0;

			if (virtualFileSystemService.move(item, getSelectedFolder(), getUser()))
				num++;
		}

		return num;
	}

	private void cacheFolderForOperation() {
		moveOrCopyItemCache.clear();
		moveOrCopyItemCache.add(getSelectedFolder());
	}

	/**
	 * Does not set operation, so pasteItems uses whatever the last cutFolder, copyFolder or
	 * setOperation left there.
	 */
	public void cacheItemsForOperation() {
		if (getSelectedFolder() == null)
			return;
		moveOrCopyItemCache.clear();
		moveOrCopyItemCache.addAll(selectedFiles);
	}

	public void changeErrorState() {
		setErrorState(false);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The service renames first; only on success are the equal rows in fileList and vfs itself
	 * renamed, so the listing changes without a reload.
	 */
	public boolean rename(FilesystemItem vfs, String name) {
		boolean renamed = virtualFileSystemService.rename(name, vfs, getUser());

		if (!renamed)
			return false;

		for (FilesystemItem item : fileList) {
			if (item.equals(vfs))
				item.setName(name);
		}

		vfs.setName(name);

		return renamed;
	}

	/**
	 * Returns the data of the node that findTreeNode finds under treeNode.
	 */
	public FilesystemItem findFilesystemItemInTree(TreeNode<FilesystemItem> treeNode, FilesystemItem vfs) {
		return findTreeNode(treeNode, vfs).getData();
	}

	/**
	 * Depth-first search over the descendants of treeNode, not treeNode itself, that returns the
	 * first node whose id matches and null when none does.
	 */
	public TreeNode<FilesystemItem> findTreeNode(TreeNode<FilesystemItem> treeNode, FilesystemItem folder) {
		Iterator<Map.Entry<Object, TreeNode<FilesystemItem>>> childNodes = treeNode.getChildren();
		TreeNode<FilesystemItem> searchResult = null;

		while (childNodes.hasNext()) {
			TreeNode<FilesystemItem> childNode = childNodes.next().getValue();

			if (childNode.getData().getId() == folder.getId())
				return childNode;

			searchResult = findTreeNode(childNode, folder);

			if (searchResult != null)
				break;
		}
		return searchResult;
	}

	/**
	 * Resolves "#{fileBrowser}" through EL in the current FacesContext, so it needs an active
	 * faces request.
	 */
	public static FileBrowser getCurrent() {
		FacesContext context = FacesContext.getCurrentInstance();

		ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
		ELContext elContext = context.getELContext();
		ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, "#{fileBrowser}",
				FileBrowser.class);
		return (FileBrowser) valueExpression.getValue(elContext);
	}

	public VirtualFileSystemService getVirtualFileSystemService() {
		return virtualFileSystemService;
	}

	/**
	 * Takes the trash from the service again for each item; public links and rights are removed
	 * only for items that were moved, and all selected items then leave the listing.
	 */
	public void removeItems() {
		if (selectedFiles == null)
			return;

		int num = 0;
		for (FilesystemItem vfs : selectedFiles) {
			if (virtualFileSystemService.move(vfs, virtualFileSystemService.getTrash(getUser().getIdentifier()), getUser())) {
				removeSharedAndPublicURL(vfs);
				num++;
			}
		}
		fileList.removeAll(selectedFiles);
		clearFileSelection();
	}

	/**
	 * Runs initialize again when optionService is still null, then returns the x component of the
	 * configured size; any other size gives 0.
	 */
	public int getThumbnailSizePref(FilesystemItemEntity.ThumbnailSize size) {

		if (optionService == null)
			initialize();

		switch (size) {
		case SMALL:
			return optionService.getSmallThumbnailSize().x;
		case MEDIUM:
			return optionService.getMediumThumbnailSize().x;
		case BIG:
			return optionService.getBigThumbnailSize().x;
		default:
			return 0;
		}
	}

	/**
	 * Looks the service up through ctx on first use; on a NamingException it logs and returns
	 * null.
	 */
	public AccessRightManagerService getAccessManagerService() {
		if (accessManagerService == null)
			try {
				accessManagerService = (AccessRightManagerService) ctx
						.lookup(AccessRightManagerService.class.getName());
			} catch (NamingException e) {
				logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			}

		return accessManagerService;
	}

	public InitialContext getInitialContext() {
		return ctx;
	}

	/**
	 * The digit count comes from the whole selection, folders included, while the counter only
	 * advances for non-folders. With 12 selected items and base "img", digits is 2, giving img01,
	 * img02 and so on, each followed by its own extension.
	 */
	public int massRenameSelectedFiles(String baseName) {

		int count = 1;
		int renamed = 0;
		List<FilesystemItem> selectedFiles = getSelectedFiles();
		int numOfDigits = Integer.toString(selectedFiles.size()).length();

		for (FilesystemItem selected : selectedFiles) {
			if (selected.isFolder()) {
				continue;
			}

			if (rename(selected, baseName + TextUtil.zeroPaddedString(Integer.toString(count), numOfDigits) + "." + selected.getFileReference().getExtension())) {
				renamed++;
			}
			count++;
		}
		setMessage("Renamed " + renamed + " of " + (count - 1) + " files");
		return renamed;
	}

	/**
	 * While the name exists in the listing it is rebuilt from the part before its last dot, with
	 * the previous suffix passed to TextUtil.copyWithoutSuffix, then " (count)" and the extension;
	 * the first attempt uses " (2)", the next " (3)". The name is expected to contain a dot.
	 */
	public String autoRename(String name) {

		int count = 2;
		while (existNameInFolder(name)) {
			name = TextUtil.copyWithoutSuffix(name.substring(0, name.lastIndexOf(".")), " (" + (count - 1) + ")")
					+ " (" + count + ")" + "." + FileUtil.getExtension(name);
			count++;
		}

		return name;
	}

	/**
	 * Exact, case-sensitive match against the current listing only.
	 */
	private boolean existNameInFolder(String name) {
		for (FilesystemItem item : getFileList()) {
			if (item.getName().equals(name))
				return true;
		}
		return false;
	}

	public void setShareabled(boolean shareabled) {
		this.shareabled = shareabled;
	}

	public void setVersion(String version) {
		this.version = version;
		
	}
	
	/**
	 * Reads the first line of the /VERSION web resource once and caches it in the static field. On
	 * an IOException the trace is printed, and if nothing was read the next call reads the
	 * resource again.
	 */
	public String getVersion() {
		if (version == null) {
			InputStream inputStream = FacesContext.getCurrentInstance().getExternalContext()
					.getResourceAsStream("/VERSION");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			try {
				version = bufferedReader.readLine();
				bufferedReader.close();
				inputStreamReader.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	public PublicLinkService getPublicLinkService() {
		return publicLinkService;
	}

	public void setPublicLinkService(PublicLinkService publicLinkService) {
		this.publicLinkService = publicLinkService;
	}

	/**
	 * Closes the JNDI context that later lazy lookups in getAccessManagerService and
	 * getPluginService rely on.
	 */
	public void disconnect() {
		try {
			ctx.close();
		} catch (NamingException e) {
			e.printStackTrace();
		}

	}

	public List<FilesystemItemEntity> getCache() {
		if (cache == null)
			cache = new ArrayList<FilesystemItemEntity>();
		return cache;
	}

	public void setCache(List<FilesystemItemEntity> cache) {
		this.cache = cache;
	}

	public boolean isSelectionBig() {
		return selectionBig;
	}

	public void setSelectionBig(boolean selectionBig) {
		this.selectionBig = selectionBig;
	}

	/**
	 * Sums getSize over the selected items; the item count is the size of the selection list.
	 */
	public void updateSelectionSize() {
		setSelectionSize(0);
		for (FilesystemItem item : getSelectedFiles()) {
			setSelectionSize(getSelectionSize() + item.getSize());
		}
		setNumberOfItemsSelectedRecursively(getSelectedFiles().size());
	}

	public void setSelectionSize(long selectionSize) {
		this.selectionSize = selectionSize;
	}

	public long getSelectionSize() {
		return selectionSize;
	}

	public ProcessProgressService getProgressService() {
		return progressService;
	}

	/**
	 * Registers this bean with processProgressManager before the progress entry is created,
	 * ensures a .zip name, then hands the key to zipService so it can report progress;
	 * finishProcess is the callback.
	 */
	public void createZipArchive() {

		List<FilesystemItemEntity> entities = new ArrayList<FilesystemItemEntity>();

		for (FilesystemItem item : getSelectedFiles()) {
			entities.add(item.getEntity());
		}

		processProgressManager.startProcess(this);
		keyProcessProgress = progressService.createProgress(0, 1);
		checkZipExtension();
		zipService.createZipArchive(entities, getUser().getIdentifier(), getZipName(), keyProcessProgress);
	}

	/**
	 * "archive" becomes "archive.zip" and "archive.zip" is kept, decided by FileUtil.getExtension.
	 */
	private void checkZipExtension() {
		if (FileUtil.getExtension(getZipName()).equals("zip"))
			return;
		else
			setZipName(getZipName() + ".zip");
	}

	public String getZipName() {
		return zipName;
	}

	public void setZipName(String zipName) {
		this.zipName = zipName;
	}

	public long getKeyProcessProgress() {
		return keyProcessProgress;
	}

	public void setKeyProcessProgress(long keyProcessProgress) {
		this.keyProcessProgress = keyProcessProgress;
	}

	public String getZipExtension() {
		return zipExtension;
	}

	public void setZipExtension(String zipExtension) {
		this.zipExtension = zipExtension;
	}

	public ProcessProgressManager getProcessProgressManager() {
		return processProgressManager;
	}

	public void setProcessProgressManager(ProcessProgressManager processProgressManager) {
		this.processProgressManager = processProgressManager;
	}

	public AbstractSessionManager getSessionManager() {
		return sessionManager;
	}

	public void setAbstractSessioManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	/**
	 * Clears the zip prompt on the controller, resets the progress key, drops the progress id from
	 * the session and reloads the listing so the new archive shows; the ".." check stops the
	 * second updateFileList call from adding another ".." row.
	 */
	@Override
	public void finishProcess() {

		FileBrowserController.getCurrent().setAskForZip(false);
		setKeyProcessProgress(0);
		HttpServletUtil.getRequest().getSession().removeAttribute(DownloadUtil.SessionAttribute.ID_PROCESS_PROGRESS.name());
		loadChildrenOfSelectedFolder();
		updateFileList();

	}

	public int getNumberOfItemsSelectedRecursively() {
		return numberOfItemsSelectedRecursively;
	}

	public void setNumberOfItemsSelectedRecursively(int numberOfItemsSelectedRecursively) {
		this.numberOfItemsSelectedRecursively = numberOfItemsSelectedRecursively;
	}

	public PluginManagerService getPluginService() {
		if (pluginService == null)
			try {
				pluginService = (PluginManagerService) ctx.lookup(PluginManagerService.class.getName());
			} catch (NamingException e) {
				logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		return pluginService;
	}

	public void setPluginService(PluginManagerService pluginService) {
		this.pluginService = pluginService;
	}

	/**
	 * Goes through setPlugins, so observers are told with PLUGINS.
	 */
	public void updatePlugins() {
		setPlugins(getPluginService().list());
	}

	public Plugin[] getPlugins() {
		return plugins;
	}

	public void setPlugins(Plugin[] plugins) {
		this.plugins = plugins;
		changed(Aspect.PLUGINS);
	}
	
	/**
	 * Loads OME and original metadata for the first selected file and stores both on its
	 * FileReference; missing original metadata is stored as an empty list.
	 */
	public void loadFullEntity() {
		if (getSelectedFile() == null)
			return;
		FileReference ref = getSelectedFile().getFileReference();
		OME metadata = metadataService.getMetadata(ref );
		List metas = metadataService.getOriginalMetadata(ref);
	    if(metas == null) {
	    	metas = new ArrayList();
	    }
	    ref.setOriginalMetadata(metas);
	    ref.setOmeMetadata(metadata );
		
	}
}
