/*
 * Turns actions on the file browser page (tree clicks, table rows, thumbnails, drag and drop, menu
 * buttons) into calls on the shared FileBrowser model, then adjusts the FileBrowserView components
 * so the page shows the new state. The @PostConstruct initialize method copies the services from
 * the injected FileBrowser and links model, view and group manager through observers, so every
 * handler depends on it having run. Selection is held in three places kept in step by the
 * handlers: each item's selected flag, fileBrowser.getSelectedFiles() and the view's selected
 * table row keys. Moving an item to the trash and removing a folder ask first: checkDropOnTrash
 * fills a dialog message, and confirmMoveToTrash later finishes the pending action. Downloads are
 * either streamed through DownloadUtil or written under the file server root and reached through a
 * redirect URL.
 */
package fr.callalin.mri.wide.managedbean;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.accessControl.HttpServletUtil;
import fr.callalin.mri.cicero.accessControl.MRISessionManager;
import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.filemanagersystem.web.DownloadUtil;
import fr.callalin.mri.service.imageDatabase.AccessRightManagerService;
import fr.callalin.mri.service.imageDatabase.ProcessProgressService;
import fr.callalin.mri.service.transfer.DownloadService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.wide.managedbean.metadata.MetadataView;
import fr.callalin.mri.wide.web.managedbean.AbstractSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.zip.Deflater;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.validator.ValidatorException;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

import org.richfaces.component.UITree;
import org.richfaces.component.html.HtmlInplaceInput;
import org.richfaces.component.html.HtmlTree;
import org.richfaces.event.DropEvent;
import org.richfaces.event.NodeSelectedEvent;
import org.richfaces.model.TreeNode;
import org.richfaces.model.TreeRowKey;

@ManagedBean(name = "fileBrowserController")
@ViewScoped
public class FileBrowserController implements Observer, Serializable {

	/**
	 * These services are not injected; initialize copies them from fileBrowser, and they stay null
	 * until it has run.
	 */
	protected VirtualFileSystemService virtualFileSystemService;
	protected AccessRightManagerService accessManagerService;
	protected AbstractSessionManager sessionManager;
	protected DownloadService download;
	protected ProcessProgressService progressService;
	
	/**
	 * Built in the constructor; supplies the file server root and the proxy host used to build the
	 * download URLs.
	 */
	private CiceroConfig config;
	@ManagedProperty("#{fileBrowser}")
	private FileBrowser fileBrowser;
	@ManagedProperty("#{fileBrowserView}")
	private FileBrowserView fileBrowserView;
	@ManagedProperty("#{GroupManager}")
	private GroupManager  groupManager;
	@ManagedProperty("#{metadataManager}")
	private MetadataManager metadataBeanWeb;
	@ManagedProperty("#{metadataView}")
	private MetadataView metadataView;
	
	private User user;
	/**
	 * Stays -1 until the page sets it; onAfterInplaceRenamed looks up the item by this id.
	 */
	private long selectedItemId = -1;
	/**
	 * The last clicked item, set from the page; the click, double-click and single-file download
	 * handlers read it, and onDownloadSingleFile clears it after a download attempt.
	 */
	private FilesystemItem selectedItem;
	private String downloadURL;
	private String oldFileName;
	private String newFileName;
	private String massRenameBaseName;
	private boolean editMode;
	private boolean confirmMove;
	private boolean askForZip;

	/**
	 * Drop held back for confirmation; when it is null, a pending confirmation belongs to
	 * onRemoveFolder and confirmMoveToTrash removes the selected folder instead.
	 */
	private DropEvent dropOnTrashEvent;
	/**
	 * Must be one of the three strings matched in onDownloadZip; any other value, null included,
	 * starts no download.
	 */
	private String zipCompressionLevel;
	private int selectedSerie;
	
	public FileBrowserController() {
		config = CiceroConfig.newInstance();
	}

	/**
	 * Services come first, because the lookup and the later handlers use them. The view and group
	 * manager get fileBrowser as their model and are registered as its observers so its changes
	 * reach them; the controller observes the view, but its update method does nothing.
	 */
	@PostConstruct
	private void initialize() {
		virtualFileSystemService = fileBrowser.getVirtualFileSystemService();
		accessManagerService = fileBrowser.getAccessManagerService();
		progressService = fileBrowser.getProgressService();
                
                try {
                    // The interface's fully qualified class name is used as the JNDI name. On a
                    // NamingException the field stays null, and getDownloadURL calls initialize
                    // again.
                    download = (DownloadService) fileBrowser.getInitialContext().lookup(DownloadService.class.getName());
                } catch(NamingException e){
                    LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
                }
                
		user = fileBrowser.getUser();
		sessionManager = AbstractSessionManager.getCurrent();

		fileBrowserView.setModel(fileBrowser);
		groupManager.setModel(fileBrowser);
		
		fileBrowser.addObserver(fileBrowserView);
		fileBrowser.addObserver(groupManager);
		fileBrowserView.addObserver(this);

		// Needs a non-null user from fileBrowser; the message carries a "login:" prefix.
		fileBrowser.setMessage("login:< Welcome: " + user.getIdentifier() + " >");
	}
	
	
	// ------------------------------------
	// ACTIONS on the FILE BROWSER
	// ------------------------------------
	public void onAfterInplaceRenamed() {
		// Reads the stored name of the item with selectedItemId and writes it back into the
		// thumbnails inplace input, so the input shows the name the service actually kept.
		FilesystemItem virtualItemFor = fileBrowser.getVirtualFileSystemService().getVirtualItemFor(getSelectedItemId());

		if (virtualItemFor.getName() != (String) fileBrowserView.getThumbnailsHtmlInplaceInput().getValue()) {
			fileBrowserView.getThumbnailsHtmlInplaceInput().setValue(virtualItemFor.getName());
		}

	}

	/**
	 * Checks run in order and each one silently ends the drop: the parent-folder entry, an item
	 * whose parent has id 0 (the root), a drop on the shared virtual folder, and a missing write
	 * right. A drop on the trash without confirmation is stored; if checkDropOnTrash finds a
	 * public link or sharing, the dialog is shown and nothing moves.
	 */
	public void onDropItem(DropEvent dropOnTrashEvent) {

		FilesystemItem dropValue = (FilesystemItem) dropOnTrashEvent.getDropValue();
		FilesystemItem dragValue = (FilesystemItem) dropOnTrashEvent.getDragValue();
		
		// stop if the dragged item is the parent folder entry
		if (dragValue.isParentFolder()) {
			return;
		}

		// stop if the item last folder was the root
		if (dragValue.getParent().getData().getId() == 0L) {
			return;
		}

		// stop if the drop is performed on the shared virtual folder
		if (dropValue.isVirtualSharedFolder()) {
			return;
		}

		//stop if no write rights
		if (!accessManagerService.hasWriteRight(this.fileBrowser.getUser(), dragValue)) {
			return;
		}

		// A replay from confirmMoveToTrash skips the trash check only if confirmMove is true by
		// then; otherwise the check fails again and the dialog reopens.
		if (dropValue.isTrash() && !isConfirmMove()) {
			this.dropOnTrashEvent = dropOnTrashEvent;
			if (!checkDropOnTrash(dragValue)) {
				return;
			}
		}

		// After the move the tree is expanded to the target, and the confirmation flag and dialog
		// are reset so the next drop on the trash is checked afresh.
		fileBrowser.move(dragValue, dropValue);

		fileBrowserView.expandTreeToNode(dropValue);
		setConfirmMove(false);
		setRenderCheckBeforeDropOnTrashDialog(false);
	}

	/**
	 * Returns false when either check hits; true leaves the message and dialog flag unchanged. For
	 * example, a file with a public link hash sets the public-URL message, turns the dialog on and
	 * returns false. When both checks hit, the later message replaces the earlier one.
	 */
	private boolean checkDropOnTrash(FilesystemItem item) {
		boolean allowed = true;
		
		if (item.isFile() && fileBrowser.getPublicLinkService().getPublicLinkHash(item.getFileReference()) != null) {
			setMessageBeforeDropOnTrash("There is a public URL on this file.\n");
			setRenderCheckBeforeDropOnTrashDialog(true);
			allowed = false;
		}
		
		if (item.isFolder() && accessManagerService.isShared(item.getEntity())) {
			setMessageBeforeDropOnTrash("This folder is shared with a group.");
			setRenderCheckBeforeDropOnTrashDialog(true);
			allowed = false;
		}
		return allowed;
	}

	/**
	 * Replays a stored drop if there is one; otherwise the dialog came from onRemoveFolder and the
	 * selected folder is removed. The stored event and the confirmation are cleared in both cases so
	 * a later removal cannot replay an old drop nor skip its own question.
	 */
	public String confirmMoveToTrash() {
		if (dropOnTrashEvent != null) {
			onDropItem(dropOnTrashEvent);
		} else {
			fileBrowser.removeFolder();
		}
		dropOnTrashEvent = null;
		setConfirmMove(false);
		setMessageBeforeDropOnTrash("");
		return "";
	}

	/**
	 * Read by the page to show the confirmation dialog; set true by checkDropOnTrash and false
	 * after a completed drop.
	 */
	private boolean renderCheckBeforeDropOnTrashDialog = false;

	public boolean isRenderCheckBeforeDropOnTrashDialog() {
		return renderCheckBeforeDropOnTrashDialog;
	}

	public void setRenderCheckBeforeDropOnTrashDialog(boolean renderCheckBeforeDropOnTrashDialog) {
		this.renderCheckBeforeDropOnTrashDialog = renderCheckBeforeDropOnTrashDialog;
	}

	public void onSelectedFolderChanged(NodeSelectedEvent event) {

		HtmlTree component = (HtmlTree) event.getComponent();
		// Re-selecting the row already selected changes nothing.
		if (event.getOldSelection() == component.getRowKey()) {
			return;
		}
		// The data of the tree node at the current row key becomes the selected folder, which
		// FileBrowser then handles as a folder change.
		FilesystemItem data = (FilesystemItem) component.getModelTreeNode(component.getRowKey()).getData();
		fileBrowser.setSelectedFolder(data);
	}

	public void onCreateSubfolder(ActionEvent event) {

		// The node is looked up while the parent is still the selected folder, so the expand is
		// queued for the parent; the new folder is selected only afterwards.
		FilesystemItem item = fileBrowser.createSubFolder();
		HtmlTree htmlTree = fileBrowserView.getHtmlTree();
		TreeNode node = fileBrowser.findTreeNode(fileBrowser.getFolderTree(), fileBrowser.getSelectedFolder());
		htmlTree.queueNodeExpand((TreeRowKey) fileBrowserView.getTreeNode().getUITree().getTreeNodeRowKey(node));
		fileBrowser.setSelectedFolder(item);
	}

	// Mass renaming of selected files
	public void onMassRenameConfirmed(ActionEvent event) {
		fileBrowser.massRenameSelectedFiles(this.getMassRenameBaseName());
	}
	
	/**
	 * With one file selected the archive is named after it, for example "scan.dcm" gives
	 * "scan.dcm.zip"; with several, it is named after the selected folder. autoRename makes the
	 * name unique, and with nothing selected nothing happens.
	 */
	public void onCreateZipArchive(ActionEvent event) {
		
		if (fileBrowser.getSelectedFiles().size() == 0) {
			return;
		}
		
		String zipName;
		
		if (fileBrowser.getSelectedFiles().size() == 1) {
			zipName = fileBrowser.getSelectedFiles().get(0).getName() + ".zip";	
		} else {
			zipName = fileBrowser.getSelectedFolder().getName() + ".zip";	
		}
		
		String uniqueZipName = fileBrowser.autoRename(zipName);
		fileBrowser.setZipName(uniqueZipName);
		
		
		
	}


	public void onCompress() {
		// The flag is raised before the archive is created and is not lowered anywhere in this
		// class.
		setAskForZip(true);
		fileBrowser.createZipArchive();

	}

	public void onCreateRootFolder(ActionEvent event) {

		fileBrowser.createRootFolder();
	}

	public void onCutFolder(ActionEvent event) {

		fileBrowser.cutFolder();
	}

	public void onCutItems(ActionEvent event) {

		// Cut and copy only record the operation and cache the current selection; nothing is moved
		// or copied until onPasteItems calls pasteItems.
		fileBrowser.setOperation(FileBrowser.Operation.MOVE);
		fileBrowser.cacheItemsForOperation();
	}

	public void onCopyItems(ActionEvent event) {

		fileBrowser.setOperation(FileBrowser.Operation.COPY);
		fileBrowser.cacheItemsForOperation();
	}

	public void onCopyFolder(ActionEvent event) {

		fileBrowser.copyFolder();
	}

	public void onPasteItems(ActionEvent event) {
		fileBrowser.pasteItems();
		fileBrowserView.expandTreeToNode(fileBrowser.getSelectedFolder());
	}

	public void onRemoveFolder(ActionEvent event) {
		// prohibit deletion of root/top level
		if (fileBrowser.getSelectedFolder().getParent().getData().getId() == 0L) {
			return;
		}

		// A confirmation of this removal must not replay an earlier drop.
		dropOnTrashEvent = null;
		// If the sharing or public-link check hits, the dialog opens and the removal happens later
		// in confirmMoveToTrash; with confirmMove already set, the folder is removed at once.
		if (!isConfirmMove()
				&& !checkDropOnTrash(fileBrowser.getSelectedFolder())) {
			return;
		}
		fileBrowser.removeFolder();
	}

	public void onRemoveItems(ActionEvent event) {

		fileBrowser.removeItems();
	}

	/**
	 * Selects every file of the current folder but skips folders. It then walks every table row
	 * and adds the key of each row whose data is now selected, so the table highlight matches the
	 * model.
	 */
	public void onSelectAllItems(ActionEvent event) {
		if (fileBrowser.getSelectedFolder() == null) {
			return;
		}
		fileBrowser.getSelectedFiles().clear();
		for (FilesystemItem item : fileBrowser.getFileList()) {
			if (item.isFolder()) {
				continue;
			}
			fileBrowser.getSelectedFiles().add(item);
			item.setSelected(true);
		}
		// update selection of the table
		for (int i = 0; i < fileBrowserView.getFilesystemItemTable().getRowCount(); i++) {
			fileBrowserView.getFilesystemItemTable().setRowKey(i);
			FilesystemItem rowData = (FilesystemItem) fileBrowserView.getFilesystemItemTable().getRowData();
			if (fileBrowser.getSelectedFiles().contains(rowData)) {
				fileBrowserView.getSelectedItems().addKey(i);
			}
		}
	}

	public void onDeselectAllItems(ActionEvent event) {
		if (fileBrowser.getSelectedFolder() == null) {
			return;
		}
		fileBrowser.clearFileSelection();
	}

	/**
	 * The parent-folder entry moves up one level; any other clicked item becomes the selected
	 * folder.
	 */
	public void onFolderDoubleClicked() {

		if (selectedItem == null) {
			return;
		}
		if (selectedItem.isParentFolder()) {
			fileBrowser.setSelectedFolder(fileBrowser.getSelectedFolder().getParent().getData());
		} else {
			fileBrowser.setSelectedFolder(selectedItem);
		}
	}

	/**
	 * Rebuilds the selection from the table's selected row keys: each listed item is first
	 * unselected, then selected again if a selected row holds data with the same id. The cost is
	 * items times selected keys. An unavailable row ends the method at once, skipping
	 * loadFullEntity and the FILE_SELECTION notification.
	 */
	public void onTableRowClicked() {
		fileBrowser.getSelectedFiles().clear();
		for (FilesystemItem item : fileBrowser.getFileList()) {
			item.setSelected(false);
			for (Iterator iterator = fileBrowserView.getSelectedItems().getKeys(); iterator.hasNext();) {
				Object key = iterator.next();
				fileBrowserView.getFilesystemItemTable().setRowKey(key);
				if (!fileBrowserView.getFilesystemItemTable().isRowAvailable()) {
					return;
				} else if (((FilesystemItem) fileBrowserView.getFilesystemItemTable().getRowData()).getId() == item.getId()) {
					item.setSelected(true);
					fileBrowser.getSelectedFiles().add(item);
				}
			}
		}
		// After the selection is rebuilt, the full entity is loaded, observers are told about
		// FILE_SELECTION and the selection size is recomputed.
		fileBrowser.loadFullEntity();
		fileBrowser.changed(FileBrowser.Aspect.FILE_SELECTION);

		fileBrowser.updateSelectionSize();
	}

	public void onTableRowItemRenamed(ValueChangeEvent event) {

		Object oldValue = event.getOldValue();
		Object newValue = event.getNewValue();

		// On a name clash an error goes to the "globalsMessages" client id, the browser enters
		// error state, and the input's submitted value is set back to the old name.
		if (!isNameFree((String) newValue)) {
			FacesContext.getCurrentInstance().addMessage(
					"globalsMessages",
					new FacesMessage(FacesMessage.SEVERITY_ERROR, "A folder with this name already exist.", "lala"));
			fileBrowser.setErrorState(true);
			((HtmlInplaceInput) event.getComponent()).setSubmittedValue((String) oldValue);

			return;
		}

		if (oldValue.toString().equals(newValue.toString())) {
			return;
		}

		// Only the first item in the list whose name equals the old value is renamed.
		for (TreeNode node : fileBrowser.getFileList()) {
			if (((FilesystemItem) node.getData()).getName().equals(oldValue)) {
				fileBrowser.rename((FilesystemItem) node.getData(), (String) newValue);
				break;
			}
		}

		// Leaves edit mode, drops pending thumbnail updates and rebuilds the tree, then expands it
		// to the selected folder so the tree stays open where the user was.
		setEditMode(false);
		fileBrowserView.getThumbsToUpdate().clear();
		fileBrowser.initializeFolderTree();
		fileBrowserView.expandTreeToNode(fileBrowser.getSelectedFolder());
	}

	/**
	 * Returns true when the name is free and false when an item in the current list already has
	 * it. Matching is exact and case-sensitive, and folders and files are both checked.
	 */
	private boolean isNameFree(String name) {
		// Costs one pass over the current file list.
		for (FilesystemItem item : fileBrowser.getFileList()) {
			if (item.getName().equals(name)) {
				return false;
			}
		}
		return true;
	}

	public void onEditFileName() {
		setEditMode(true);
	}

	public void onFolderTreeItemRenamed(ValueChangeEvent event) {

		Object newValue = event.getNewValue();
		FilesystemItem selectedFolder = fileBrowser.getSelectedFolder();

		// When a recorded old name exists and differs from the selected folder's name, nothing is
		// renamed and the tree is rebuilt to drop the edit.
		if ((this.getOldFileName() != null) && (!this.getOldFileName().equals(selectedFolder.getName()))) {
			fileBrowser.initializeFolderTree();
			return;
		}

		boolean error = false;
		// Compares the new name with each sibling under the selected folder's parent, with exact,
		// case-sensitive matching.
		for (Iterator iterator = selectedFolder.getParent().getData().iterator(); iterator
				.hasNext();) {
			TreeNode node = (TreeNode) iterator.next();
			if (((FilesystemItem) node.getData()).getName().equals((String) newValue)) {
				FacesContext.getCurrentInstance().addMessage(
						"globalsMessages",
						new FacesMessage(FacesMessage.SEVERITY_ERROR, "A folder with this name already exists.", "lala"));
				fileBrowser.setErrorState(true);
				error = true;
				break;
			}
		}

		if (!error) {
			// The service rename comes first, then the local name is updated so the tree shows it
			// without a reload.
			fileBrowser.rename(selectedFolder, (String) newValue);
			fileBrowser.getSelectedFolder().setName((String) newValue);
		} else {
			fileBrowser.initializeFolderTree();
		}
	}

	/**
	 * Always returns null, so JSF stays on the current view. Only a file whose user has the
	 * download right is sent; an IOException is only logged at info level.
	 */
	public String onDownloadSingleFile() {
		
		String result = null;

		if ((selectedItem == null) || (selectedItem.isParentFolder())) {
			return result;
		}
		
		if (selectedItem.isFile() && accessManagerService.hasDownloadRight(this.fileBrowser.getUser(), selectedItem)) {
			try {
				DownloadUtil.download(selectedItem, this.fileBrowser.getUser());
			} catch (IOException e) {
				fileBrowser.getLogger().info(LoggingUtil.getMessageAndStackTrace(e));
			}
			selectedItem = null;
		}
		return result;
	}

	
	/**
	 * Maps the page's choice to a deflate level: "nocompression" to 0, "normalcompression" to 4
	 * and "maxcompression" to 9.
	 */
	public void onDownloadZip(ActionEvent event) {

		if("nocompression".equals(getZipCompressionLevel())) {
			fileBrowser.downloadZip(Deflater.NO_COMPRESSION);
		}

		if("normalcompression".equals(getZipCompressionLevel())) {
			fileBrowser.downloadZip(4);
		}
		
		if("maxcompression".equals(getZipCompressionLevel())) {
			fileBrowser.downloadZip(Deflater.BEST_COMPRESSION);
		}
		
	}

	public void onDownloadZipNoCompression(ActionEvent event) {
		fileBrowser.downloadZip(Deflater.NO_COMPRESSION);
	}
	
	public void onDownloadZipNormalCompression(ActionEvent event) {
		fileBrowser.downloadZip(4);
	}
	
	public void onDownloadZipBestCompression(ActionEvent event) {
		fileBrowser.downloadZip(Deflater.BEST_COMPRESSION);
	}
	
	/**
	 * Only a selected image item is offered as TIF, and only with the download right.
	 */
	public void onDownloadAsTif(ActionEvent event) {

		FilesystemItem selectedFile = fileBrowser.getSelectedFile();
		
		if ((selectedFile == null) || (!selectedFile.isImage())) {
			return;
		}

		//stop if no download rights
		if (!accessManagerService.hasDownloadRight(this.fileBrowser.getUser(), selectedFile)) {
			return;
		}

		try{
			DownloadUtil.downloadAsTIF(selectedFile, this.fileBrowser.getUser());
		} catch (IOException e) {
			fileBrowser.getLogger().info(LoggingUtil.getMessageAndStackTrace(e));
		}
	}
	
	public void onDownloadZipMetadataAndTif(ActionEvent event) {

		FilesystemItem selectedFile = fileBrowser.getSelectedFile();
		
		if (selectedFile == null) {
			return;
		}

		//stop if no download rights
		if (!accessManagerService.hasDownloadRight(this.fileBrowser.getUser(), selectedFile)) {
			return;
		}

		HttpServletRequest request = HttpServletUtil.getRequest();

		// The service returns a path relative to the file server root; the zip is then moved one
		// folder deeper. For example, "exports/a.zip" with session key K becomes
		// "exports/K/a.zip".
		String zipPath = download.createMetadataAndTifZip((VirtualFile)selectedFile, this.fileBrowser.getUser());
		// Moved into a folder named by the MRI session key, which ImageAccessFilter checks.
		File zip = new File(config.getFileserverRoot(), zipPath);
		zipPath = new File(zipPath).getParent() + "/" + ((MRISessionManager) sessionManager).getMRISessionKey() + "/" + zip.getName();
		// The session-key folder is created before the rename, so the move has an existing target
		// directory.
		new File(config.getFileserverRoot(), zipPath).getParentFile().mkdirs();
		zip.renameTo(new File(config.getFileserverRoot(), zipPath));

		String hostProxyApache = config.getHostProxyApache();

		downloadURL = "http://" + hostProxyApache+ request.getContextPath() + "/" + zipPath;
		
		HttpServletUtil.sendRedirect(downloadURL);
		// The redirect is already sent, so the JSF lifecycle is told to render nothing more.
		FacesContext.getCurrentInstance().responseComplete();
	}

	/**
	 * A getter with side effects: each call makes the service build a TIF for the selected file in
	 * the session-key folder and rebuilds the URL. It re-runs initialize when the DownloadService
	 * lookup failed earlier.
	 */
	public String getDownloadURL() {
		if (download == null) {
			initialize();
		}

		// ImageAccessFilter lets the file through when its folder is an active MRI session key.
		String mriSessionKey = ((MRISessionManager) sessionManager).getMRISessionKey();

		downloadURL = "http://"+ config.getHostProxyApache() + HttpServletUtil.getRequest().getContextPath() + "/";
		downloadURL += download.createTifForDownload(fileBrowser.getSelectedFile(), fileBrowser.getUser(), mriSessionKey);

		return downloadURL;

	}

	/**
	 * Toggles the selection of the clicked item in fileList, deselects all other items
	 * and accordingly highlights the thumbnail.
	 */
	public void onThumbnailClicked() {
		// Clicking a selected item unselects it, which leaves nothing selected; clicking another
		// item selects only that one.
		if ((selectedItem == null) || (selectedItem.isParentFolder())) {
			return;
		}

		// i is used as the table row key, which relies on the file list and the table rows being
		// in the same order. For example, with [A, B, C] and B clicked while unselected, key 1 is
		// added and keys 0 and 2 are removed.
		int i = 0;
		fileBrowser.getSelectedFiles().clear();
		for (FilesystemItem item : fileBrowser.getFileList()) {
			if (selectedItem.equals(item)) {
				item.toggleIsSelected();
				if (item.isSelected()) {
					fileBrowser.getSelectedFiles().add(item);
					fileBrowserView.getSelectedItems().addKey(i);
				} else {
					fileBrowserView.getSelectedItems().removeKey(i);
				}
			} else {
				item.setSelected(false);
				fileBrowserView.getSelectedItems().removeKey(i);
			}
			i++;
		}
		fileBrowserView.updateThumbnail();
	}

	public void onThumbnailSizeChanged(ActionEvent event) {

		// The clicked component's id must be the name of a ThumbnailSize constant; otherwise
		// valueOf throws IllegalArgumentException.
		String id = event.getComponent().getId();
		FilesystemItemEntity.setThumbnailSize(FilesystemItemEntity.ThumbnailSize.valueOf(id));

		// The stored thumbnail path of each listed item is cleared after the size changes.
		for (FilesystemItem item : fileBrowser.getFileList()) {
			item.getEntity().setThumbnailPath(null);
		}

		fileBrowserView.setThumnailSize(FilesystemItemEntity.ThumbnailSize.valueOf(id));
	}

	public void onTrashSelected() {
		// Opening the trash also clears the file selection and rebuilds the tree through
		// deselectTable.
		fileBrowser.setSelectedFolder(fileBrowser.getTrash());
		deselectTable();
	}

	public String getDnd()
	{
		// The returned value differs only while the trash is the selected folder.
		String defaultDnd = "item";
		
		if (isTrashSelected()) {
			return "itemTrash";
		}
		return defaultDnd;
	}

	public long getSelectedItemId() {
		return selectedItemId;
	}

	public void setSelectedItemId(long selectedItemId) {
		this.selectedItemId = selectedItemId;
	}

	/**
	 * Prevents node selection in the tree while the trash is selected.
	 */
	public Boolean adviseNodeSelected(UITree tree) {
		// Returning null leaves the decision to the tree's default behaviour.
		if (isTrashSelected()) {
			return Boolean.FALSE;
		}
		return null;
	}


	public boolean isTrashSelected() {

		FilesystemItem selectedFolder = fileBrowser.getSelectedFolder();
		
		if (selectedFolder == null) {
			return false;
		}
		
		return selectedFolder.isTrash();
	}

	public void redirectToTagEditor(ActionEvent event) {
		redirectTo("./tags.jsf");
	}

	public void redirectTo(String url) {
		// The page redirected to has a file browser of its own: it takes over this selection.
		HttpServletUtil.getRequest().getSession().setAttribute(FileBrowser.SELECTION, new ArrayList<FilesystemItem>(fileBrowser.getSelectedFiles()));
		HttpServletUtil.sendRedirect(url);
		FacesContext.getCurrentInstance().responseComplete();	
	}

	public void redirectToHistory(ActionEvent event) {
		redirectTo("./history.jsf");
		

	}

	public void redirectToViewer(ActionEvent event) {
		// The viewer address comes from a context init parameter, and a file must be selected. The
		// optional "serie" request parameter is passed through unchanged.
		String initParameter = FacesContext.getCurrentInstance().getExternalContext().getInitParameter("fr.callalin.mri.wide.VIEWER_PATH");
		String url = initParameter + "?id=" + fileBrowser.getSelectedFile().getId(); 

		String serie = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("serie");
		if (serie != null) {
			url += "&serie=" + serie;
		}
		redirectTo(url);

	}	

	/**
	 * The tree is rebuilt before the file list is refreshed.
	 */
	public void refreshTree() {
		fileBrowser.initializeFolderTree();
		fileBrowser.updateFileList();
	}

	public void refreshMenus() {
		fileBrowser.updatePlugins();
	}

	public void onRenameFilesystemItemsConfirmed(ActionEvent event)
	{
		fileBrowserView.getThumbsToUpdate().clear();

		// Each selected row key must be an Integer row index. The row data already carries the
		// edited name, which is handed to the service and then copied into equal items in the file
		// list and into the item at that index.
		for (Iterator iterator = fileBrowserView.getSelectedItems().getKeys(); iterator.hasNext();) {
			Object key = iterator.next();
			fileBrowserView.getFilesystemItemTable().setRowKey(key);
			FilesystemItem rowData = (FilesystemItem) fileBrowserView.getFilesystemItemTable().getRowData();
			fileBrowser.rename(rowData, rowData.getName());
			for (FilesystemItem item : fileBrowser.getFileList()) {
				if (item.equals(rowData)) {
					item.setName(rowData.getName());
				}
			}

			int rowIndex = (Integer) key;
			fileBrowser.getFileList().get(rowIndex).setName(rowData.getName());
			// Marks the row so the view can re-render it.
			fileBrowserView.getRowsToUpdate().add(rowIndex);
		}
	}

	public void onRenameFilesystemItemsCanceled(ActionEvent event) {
	}

	public void onRenameFolderConfirmed(ActionEvent event) {
		// The edited name is read first; the folder briefly gets the recorded old name and then
		// the edited name again, before the service rename is called with it.
		String name = fileBrowser.getSelectedFolder().getName();
		fileBrowser.getSelectedFolder().setName(this.getOldFileName());
		fileBrowser.getSelectedFolder().setName(name);	
		fileBrowser.rename(fileBrowser.getSelectedFolder(),	name);

	}

	public void onRenameFolderCanceled(ActionEvent event) {
	}
	
	
	/**
     * Checks that the start date of the component's "calendar1" input
     * is not after the end date of its "calendar2" input.
     * If this condition is broken, it will throw a ValidatorException.
     * @param context The faces context of the current request
     * @param component The component which is checked
     * @param value The value of the component
     * @throws ValidatorException
     */   
    public void validateEndDate(FacesContext context, UIComponent component, Object value) {

            //input fields of the current InplaceInput
            UIInput firstDateInput = (UIInput)component.findComponent("calendar1");
            // Both inputs are looked up from the validated component, and a null result fails the
            // cast-free null check below with a NullPointerException; when either date is empty,
            // no comparison is made and validation passes.
            UIInput secondDateInput = (UIInput)component.findComponent("calendar2");

            if (firstDateInput.getLocalValue() != null && secondDateInput.getLocalValue() != null) {
	        if(((Date)firstDateInput.getLocalValue()).after((Date)secondDateInput.getLocalValue())) {
	            
	        	// The message is read from the error_messages bundle in the view's locale through
	        	// the context class loader; a missing key throws MissingResourceException.
	        	String message = ResourceBundle.getBundle("fr.callalin.mri.wide.messages.error_messages",
                            context.getViewRoot().getLocale(),
                            Thread.currentThread().getContextClassLoader()).getString("endDateOlderThanStartDate");
	            
	        	throw new ValidatorException(new FacesMessage(message));
	        }
            } 
    }		

	public void updateMetadata(ActionEvent event) {
		// The selection is rebuilt from the table first, so the metadata update works on the rows
		// currently checked.
		onTableRowClicked();
		metadataBeanWeb.updateMetadata();
	}
	
	private void deselectTable() {
		
		// The file selection is cleared only when a list exists; the tree is always rebuilt.
		if (fileBrowser.getSelectedFiles() != null) {
			fileBrowser.getSelectedFiles().clear();
		}
		fileBrowser.initializeFolderTree();
	}
	
	// ------------------------------------
	// SETTERS/GETTERS
	// ------------------------------------

	/**
	 * Tracks the item that has been last clicked
	 */
	public void setSelectedItem(FilesystemItem selectedItem) {
		this.selectedItem = selectedItem;
	}

	public FilesystemItem getSelectedItem() {
		return selectedItem;
	}

	public void setOldFileName(String oldFileName) {
		this.oldFileName = oldFileName;
	}

	public String getOldFileName() {
		return oldFileName;
	}

	public static FileBrowserController getCurrent() {
		// Resolving the EL expression returns the bean of the current view, creating it if needed;
		// this needs an active FacesContext, so it only works during a JSF request.
		FacesContext facesContext = FacesContext.getCurrentInstance();
		return (FileBrowserController) facesContext.getApplication().getExpressionFactory().createValueExpression(facesContext.getELContext(), "#{fileBrowserController}", FileBrowserController.class)
				.getValue(facesContext.getELContext());
	}

	// ----------------------------------
	// OBSERVATION (FILE BROWSER IS OBSERVED BY VIEW)
	// ----------------------------------

	@Override
	public void update(Observable observable, Object notification) {
	}

	public String getMassRenameBaseName() {
		return massRenameBaseName;
	}

	public void setMassRenameBaseName(String massRenameBaseName) {
		this.massRenameBaseName = massRenameBaseName;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public String getMessageBeforeDropOnTrash() {
		return messageBeforeDropOnTrash;
	}

	public void setMessageBeforeDropOnTrash(String messageBeforeDropOnTrash) {
		this.messageBeforeDropOnTrash = messageBeforeDropOnTrash;
	}

	private String messageBeforeDropOnTrash;

	public boolean isConfirmMove() {
		return confirmMove;
	}

	public void setConfirmMove(boolean confirmMove) {
		this.confirmMove = confirmMove;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	public boolean isAskForZip() {
		return askForZip;
	}

	public void setAskForZip(boolean askForZip) {
		this.askForZip = askForZip;
	}

	public void setFileBrowserView(FileBrowserView fileBrowserView) {
		this.fileBrowserView = fileBrowserView;
	}

	public void setFileBrowser(FileBrowser fileBrowser) {
		this.fileBrowser = fileBrowser;
	}

	public void setGroupManager(GroupManager groupManager) {
		this.groupManager = groupManager;
	}

	public String getZipCompressionLevel() {
		return zipCompressionLevel;
	}

	public void setZipCompressionLevel(String zipCompressionLevel) {
		this.zipCompressionLevel = zipCompressionLevel;
	}

	public MetadataManager getMetadataBeanWeb() {
		return metadataBeanWeb;
	}

	public void setMetadataBeanWeb(MetadataManager metadataBeanWeb) {
		this.metadataBeanWeb = metadataBeanWeb;
	}

	public int getSelectedSerie() {
		return selectedSerie;
	}

	public void setSelectedSerie(int selectedSerie) {
		this.selectedSerie = selectedSerie;
	}

	public MetadataView getMetadataView() {
		return metadataView;
	}

	public void setMetadataView(MetadataView metadataView) {
		this.metadataView = metadataView;
	}

}
