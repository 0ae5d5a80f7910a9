/*
 * View-scoped JSF bean that copies state from the FileBrowser model into RichFaces components:
 * selected table rows, the selected and expanded tree node, the thumbnail size and the plugin
 * menus on the toolbar. It observes the FileBrowser, registering in initialize, and update picks
 * the work from the Aspect it receives. The constructor also registers it as a phase listener on
 * the view root, so plugin menus are rebuilt before and after the render-response phase. The tree,
 * tree node and toolbar bindings must be set by the page before the updates that use them run.
 */
package fr.callalin.mri.wide.managedbean;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.service.wide.plugins.JobDescription;
import fr.callalin.mri.wide.plugins.base.Plugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.richfaces.component.UIExtendedDataTable;
import org.richfaces.component.UIScrollableDataTable;
import org.richfaces.component.UIToolBar;
import org.richfaces.component.html.HtmlDropDownMenu;
import org.richfaces.component.html.HtmlInplaceInput;
import org.richfaces.component.html.HtmlMenuGroup;
import org.richfaces.component.html.HtmlMenuItem;
import org.richfaces.component.html.HtmlTree;
import org.richfaces.component.html.HtmlTreeNode;
import org.richfaces.component.state.TreeState;
import org.richfaces.model.TreeNode;
import org.richfaces.model.TreeRowKey;
import org.richfaces.model.selection.SimpleSelection;

@ManagedBean(name="fileBrowserView")
@ViewScoped
public class FileBrowserView extends Observable implements Observer, Serializable, PhaseListener {

	private static final long serialVersionUID = -1306092862346170880L;

	/**
	 * The constructor sets this from FileBrowser.getCurrent() first, and injection or the setters
	 * can replace it afterwards.
	 */
	@ManagedProperty("#{fileBrowser}")
	private FileBrowser fileBrowser;
	
	private UIScrollableDataTable filesystemItemTable;
	private UIExtendedDataTable extendedDataTable;
	private HtmlTreeNode treeNode;
	private HtmlTreeNode userNode;
	private HtmlTree htmlTree;
	private HtmlInplaceInput treeHtmlInplaceInput;
	private HtmlInplaceInput thumbnailsHtmlInplaceInput;
	
	private String unselectedBackgroundColor = "white";
	private String selectedBackgroundColor = "#375D81";
	private FilesystemItemEntity.ThumbnailSize thumbnailSize = FilesystemItemEntity.ThumbnailSize.MEDIUM;
	/**
	 * Pixel size taken from the FileBrowser preference for thumbnailSize, used to work out the
	 * number of columns.
	 */
	private int currentThumbnailSize;
	
	private UIToolBar toolBar;
	private HtmlDropDownMenu pluginMenu;
	
	/**
	 * Thumbnail indexes are added by updateThumbnail; rows and tree keys are only read and
	 * replaced through their accessors here.
	 */
	private Set<Integer> rowsToUpdate;
	private Set<Integer> thumbsToUpdate;
	private Set<TreeRowKey> nodesToUpdate;
	private boolean closeModal = false;
	private SimpleSelection selectedItems;
	private TreeState treeState;
	/**
	 * Upper limit on the rows shown, applied by getNumberOfRows.
	 */
	private int numberOfRows = 30;
	/**
	 * Toolbar child index where the next new top-level plugin menu is inserted, advanced after
	 * each insertion and reset by setPluginMenu.
	 */
	private int nextMenuPosition = 4;
	
	/**
	 * Maps the id of each top-level menu created here to the toolbar index it was inserted at, so
	 * it can be put back there.
	 */
	private Map<String,Integer> pluginMenuPositions;
	
	/**
	 * Constructeur par défaut.
	 */
	public FileBrowserView() {
		this.selectedItems = new SimpleSelection();
		this.fileBrowser = FileBrowser.getCurrent();
		this.thumbsToUpdate = new HashSet<Integer>();
		this.rowsToUpdate = new HashSet<Integer>();
		this.nodesToUpdate = new HashSet<TreeRowKey>();
		
		// Needs a current FacesContext, because both the model lookup and the view root come from
		// it.
		setCurrentThumbnailSize(this.fileBrowser.getThumbnailSizePref(this.thumbnailSize));
		FacesContext.getCurrentInstance().getViewRoot().addPhaseListener(this);
		
		this.pluginMenuPositions = new HashMap<>();
	}
	
	@PostConstruct
	public void initialize() {
		// Runs after injection, so the FileBrowser that is finally set is the one observed.
		this.fileBrowser.addObserver(this);
	}
	
	@Override
	public void update(Observable o, Object arg) {
		if(arg.equals(FileBrowser.Aspect.SELECTED_FOLDER)) {
			updateSelectedFolder();
		}
		if(arg.equals(FileBrowser.Aspect.FILE_SELECTION)) {
			updateSelection();
		}
		if(arg.equals(FileBrowser.Aspect.PLUGINS)) {
			updateMenus();
		}
	}
		
	private void updateSelection() {
		// The selection is rebuilt from scratch, and each file's position in getFileList becomes
		// its row key: with files [a, b, c] and c selected, key 2 is added.
		this.getSelectedItems().clear();
		
		int i = 0;
		for(FilesystemItem selectedFile : fileBrowser.getFileList()) {
			if(fileBrowser.getSelectedFiles().contains(selectedFile)) {
				this.getSelectedItems().addKey(i++);
			} else {
				// The index moves on for unselected files too, so row keys stay in step with table
				// rows.
				i++;
			}
		}
	}

	private void updateSelectedFolder() {
		// A trash folder leaves the tree with no selected node and skips the expansion below.
		if(this.fileBrowser.getSelectedFolder().isTrash()) {
			this.getTreeState().setSelected(null);
			return;
		}
		
		// The parent is expanded first so the selected folder is visible in the tree.
		expandTreeToNode(this.fileBrowser.getSelectedFolder().getParent().getData());
		TreeNode<FilesystemItem> selectedNode = fileBrowser.findTreeNode(fileBrowser.getFolderTree(), this.fileBrowser.getSelectedFolder());

		try{
			// The row key comes from the UITree behind the bound tree node; if that throws
			// UnsupportedOperationException, a warning is logged and the selection is left
			// unchanged.
			TreeRowKey rowKey = (TreeRowKey) this.getTreeNode().getUITree().getTreeNodeRowKey(selectedNode);
			this.getTreeState().setSelected(rowKey);
		} catch(UnsupportedOperationException e) {
			fileBrowser.getLogger().warning(e.getMessage());
		}
	}
	
	public void updateThumbnail() {
		int i = 0;
		int tarIndex = -1;
		// The last file equal to the selected file decides the index, and -1 is queued when none
		// matches: with files [a, b] and b selected, 1 is queued.
		for(FilesystemItem selectedFile : fileBrowser.getFileList()) {
			if(selectedFile.equals(fileBrowser.getSelectedFile())) {
				tarIndex = i;
			}
			i++;
		}
		this.thumbsToUpdate.add(tarIndex);
	}

	public void updateNode() {
		TreeNode currentNode = fileBrowser.getSelectedFolder();
		Object nodeRowKey = this.getTreeNode().getUITree().getTreeNodeRowKey(currentNode);
		System.out.println(nodeRowKey);
		String[] split = nodeRowKey.toString().split(":");
	}
	
	private void updateMenus() {
		// For each plugin, the menu path from its submenu list is found or created, and the
		// plugin's command is then put into that menu.
		for(Plugin plugin : fileBrowser.getPlugins()) {
			UIComponent pluginMenuEntry = getMenuFor(plugin.getSubmenuList(),this.getToolBar());
			addCommandToMenu(pluginMenuEntry, plugin.getCommand(), plugin.getType());
		}
	}

	private void addCommandToMenu(UIComponent menu, String command, Class<? extends JobDescription> type) {
		java.util.List<UIComponent> children = menu.getChildren();
		UIComponent existingMenuItem = null;
		// Every child of the menu is cast to HtmlMenuItem, so the menu may hold only items.
		for(UIComponent child : children) {
			if(((HtmlMenuItem)child).getValue().equals(command)) {
				existingMenuItem = child;
			}
		}
		if(existingMenuItem != null) {
			// Removing the old item before appending keeps one item per command value, even though
			// this runs twice in each render phase.
			children.remove(existingMenuItem);
		}
		HtmlMenuItem jobMenuItem = new HtmlMenuItem();
		String id = FacesContext.getCurrentInstance().getViewRoot().createUniqueId();
		jobMenuItem.setId(id);
		jobMenuItem.setValue(command);
		children.add(jobMenuItem);
	}

	private UIComponent getMenuFor(String[] names, UIToolBar parent) {
		UIComponent startMenu = parent;
		int level = 1;
		for (String name : names) {
			boolean found = false;
			UIComponent newMenu = null;
			java.util.List<UIComponent> children = startMenu.getChildren();
			for(UIComponent child : children) {
				// Level 1 matches drop-down menus on the toolbar and level 2 matches menu groups;
				// no other level matches here.
				if((level==1 && child instanceof HtmlDropDownMenu 
						&& ((HtmlDropDownMenu)child).getValue()!=null 
						&& ((HtmlDropDownMenu)child).getValue().equals(name))
						||
						(level==2 && child instanceof HtmlMenuGroup 
						&& ((HtmlMenuGroup)child).getValue()!=null 
						&& ((HtmlMenuGroup)child).getValue().equals(name))) {
					found=true;
					startMenu=child;
					break;
				}
			}
			// A top-level menu created earlier is removed and inserted again at its recorded
			// index, which keeps plugin menus in their first order.
			if(level == 1 && found && this.pluginMenuPositions.keySet().contains(startMenu.getId())) {
				children.remove(startMenu);
				children.add(this.pluginMenuPositions.get(startMenu.getId()),startMenu);
			}
			if(!found) {
				UIComponentBase comp = null;
				if(level == 1) {
					comp = new HtmlDropDownMenu();
					((HtmlDropDownMenu)comp).setValue(name);
					((HtmlDropDownMenu)comp).setLabelClass("");
				} else {		
					comp = new HtmlMenuGroup();
					((HtmlMenuGroup)comp).setValue(name);
					((HtmlMenuGroup)comp).setLabelClass("");
				}
				comp.setId(FacesContext.getCurrentInstance().getViewRoot().createUniqueId());
				comp.setRendered(true);
				newMenu = comp;
				if(level == 1) {
					// A new top-level menu goes to nextMenuPosition, and that index is recorded:
					// with four toolbar children the first new menu lands at index 4 and the next
					// at 5.
					children.add(nextMenuPosition, newMenu);
					this.pluginMenuPositions.put(comp.getId(),nextMenuPosition);
					nextMenuPosition++;
				} else {
					children.add(newMenu);
				}
				// Later names are then looked up under the menu just created.
				startMenu = newMenu;
			}
			level++;
		}
		return startMenu;
	}

	public void setModel(FileBrowser model) {
		this.fileBrowser = model;
	}

	public String getUnselectedBackgroundColor() {
		return unselectedBackgroundColor;
	}

	public void setUnselectedBackgroundColor(String unselectedBackgroundColor) {
		this.unselectedBackgroundColor = unselectedBackgroundColor;
	}	
	
	public void setSelectedBackgroundColor(String selectedBackgroundColor) {
		this.selectedBackgroundColor = selectedBackgroundColor;
	}
	
	public String getSelectedBackgroundColor() {
		return selectedBackgroundColor;
	}

	public SimpleSelection getSelectedItems() {
		if(this.selectedItems==null) {
			this.selectedItems = new SimpleSelection();
		}
		return selectedItems;
	}

	public void setSelectedItems(SimpleSelection selectedItems) {
		this.selectedItems = selectedItems;
	}

	/**
	 * Resolving the EL name hands back the bean of the current view, and the managed-bean facility
	 * creates one when none exists.
	 */
	public static FileBrowserView getCurrent() {
		FacesContext ctx = FacesContext.getCurrentInstance();
		return (FileBrowserView) ctx.getApplication().getExpressionFactory()
				.createValueExpression(ctx.getELContext(), "#{fileBrowserView}", FileBrowserView.class)
				.getValue(ctx.getELContext());
	}

	public UIScrollableDataTable getFilesystemItemTable() {
		return filesystemItemTable;
	}

	public void setFilesystemItemTable(
			UIScrollableDataTable filesystemItemTable) {
		this.filesystemItemTable = filesystemItemTable;
	}

	public FilesystemItemEntity.ThumbnailSize getThumbnailSizeSmall() {
		return FilesystemItemEntity.ThumbnailSize.SMALL;
	}

	public FilesystemItemEntity.ThumbnailSize getThumbnailSizeMedium() {
		return FilesystemItemEntity.ThumbnailSize.MEDIUM;
	}

	public FilesystemItemEntity.ThumbnailSize getThumbnailSizeBig() {
		return FilesystemItemEntity.ThumbnailSize.BIG;
	}

	public void setThumnailSize(FilesystemItemEntity.ThumbnailSize size) {
		// Stores the requested size of this view and its preferred pixel size.
		this.thumbnailSize = size;
		setCurrentThumbnailSize(this.fileBrowser.getThumbnailSizePref(size));
	}

	public int getCurrentThumbnailSize() {
		return currentThumbnailSize;
	}

	public void setCurrentThumbnailSize(int currentThumbnailSize) {
		this.currentThumbnailSize = currentThumbnailSize;
	}

	public HtmlTreeNode getTreeNode() {
		return treeNode;
	}

	public void setTreeNode(HtmlTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public HtmlTree getHtmlTree() {
		return htmlTree;
	}

	public void setHtmlTree(HtmlTree htmlTree) {
		this.htmlTree = htmlTree;
	}

	public void setTreeState(TreeState treeState) {
		this.treeState = treeState;
	}

	public TreeState getTreeState() {
		return treeState;
	}
	
	public HtmlInplaceInput getTreeHtmlInplaceInput() {
		return treeHtmlInplaceInput;
	}

	public void setTreeHtmlInplaceInput(HtmlInplaceInput treeHtmlInplaceInput) {
		this.treeHtmlInplaceInput = treeHtmlInplaceInput;
	}

	/**
	 * Reads the thumbnailSize field, not currentThumbnailSize: the size folder of the thumbnails of
	 * this view.
	 */
	public String getThumbnailSizePath() {
		switch (thumbnailSize) {
		case SMALL:
			return "small";
		case MEDIUM:
			return "medium";
		case BIG:
			return "big";
		default:
			return "medium";
		}
	}
	
	public int getNumberOfThumbnails() {
		return fileBrowser.getFileList().size();
	}
	
	public int getNumberOfColumns() {
		// Fewer than six files give one column per file; otherwise 500 is divided by the pixel
		// size, so 100 px gives 5 columns. The pixel size must not be zero.
		if(getNumberOfThumbnails()<6) {
			return getNumberOfThumbnails();
		}
		return 500/getCurrentThumbnailSize();
	}
	
	public void expandTreeToNode(FilesystemItem node) {
		// Returns without expanding anything when the node is not in the folder tree.
		TreeNode<FilesystemItem> nodeInTree = fileBrowser.findTreeNode(fileBrowser.getFolderTree(), node);
		if(nodeInTree==null)
			return;

		TreeRowKey rowKey = (TreeRowKey) this.getTreeNode().getUITree().getTreeNodeRowKey(nodeInTree);
		// Expansion is only queued on the tree here.
		this.getHtmlTree().queueNodeExpand(rowKey);
	}

	public void setCloseModal(boolean closeModal) {
		this.closeModal = closeModal;
	}

	public boolean isCloseModal() {
		return closeModal;
	}

	public void setThumbnailsHtmlInplaceInput(
			HtmlInplaceInput thumbnailsHtmlInplaceInput) {
		this.thumbnailsHtmlInplaceInput = thumbnailsHtmlInplaceInput;
	}

	public HtmlInplaceInput getThumbnailsHtmlInplaceInput() {
		return thumbnailsHtmlInplaceInput;
	}

	public void setExtendedDataTable(UIExtendedDataTable extendedDataTable) {
		this.extendedDataTable = extendedDataTable;
	}

	public UIExtendedDataTable getExtendedDataTable() {
		return extendedDataTable;
	}

	public int getNumberOfRows() {
		// Gives the smaller of the file count and numberOfRows, so 12 files give 12 rows and 80
		// give 30.
		if(fileBrowser.getFileList().size()<numberOfRows) {
			return fileBrowser.getFileList().size();
		}
		return numberOfRows;
	}

	public Set<Integer> getThumbsToUpdate() {
		return thumbsToUpdate;
	}

	public void setUserNode(HtmlTreeNode userNode) {
		this.userNode = userNode;
	}

	public HtmlTreeNode getUserNode() {
		return userNode;
	}
	
	public Set<Integer> getRowsToUpdate() {
		return rowsToUpdate;
	}

	public void setRowsToUpdate(Set<Integer> rowsToUpdate) {
		this.rowsToUpdate = rowsToUpdate;
	}
	
	public Set<TreeRowKey> getNodesToUpdate() {
		return nodesToUpdate;
	}

	public void setNodesToUpdate(Set<TreeRowKey> nodesToUpdate) {
		this.nodesToUpdate = nodesToUpdate;
	}

	public void setFileBrowser(FileBrowser fileBrowser) {
		this.fileBrowser = fileBrowser;
	}

	public UIToolBar getToolBar() {
		return toolBar;
	}

	public void setToolBar(UIToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public HtmlDropDownMenu getPluginMenu() {
		return pluginMenu;
	}

	public void setPluginMenu(HtmlDropDownMenu pluginMenu) {
		// The toolbar must be bound before this runs; menus created from now on are inserted after
		// the toolbar's current children.
		this.nextMenuPosition = toolBar.getChildren().size();
		this.pluginMenu = pluginMenu;
	}
	
	@Override
	public void afterPhase(PhaseEvent event) {
		updateMenus();		
	}

	@Override
	public void beforePhase(PhaseEvent event) {
		updateMenus();
	}

	@Override
	public PhaseId getPhaseId() {
		// Restricts the before and after callbacks to the render-response phase.
		return PhaseId.RENDER_RESPONSE;
	}
}
