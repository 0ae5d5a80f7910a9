/*
 * A Swing tree node that wraps a virtual filesystem item and shows the item's name as its label.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNodeVirtualItem extends DefaultMutableTreeNode {
	
	private static final long serialVersionUID = 8263960172667134497L;
	private FilesystemItem virtualFilesystemItem;

	public TreeNodeVirtualItem() {
		super();
	}
	
	/**
	 * The item must not be null, since its name becomes the node's user object.
	 */
	public TreeNodeVirtualItem(FilesystemItem item) {
		super();
		setVirtualFilesystemItem(item);
		setUserObject(item.getName());
	}

	/**
	 * Returns 0 when no item is attached, for example after the no-argument constructor.
	 */
	public long getId() {
		if (virtualFilesystemItem != null)
			return virtualFilesystemItem.getId();
		else
			return 0;
	}
	
	/**
	 * Does not update the user object, so the node's label keeps its earlier value.
	 */
	public void setVirtualFilesystemItem(FilesystemItem virtualFilesystemItem) {
		this.virtualFilesystemItem = virtualFilesystemItem;
	}

	public FilesystemItem getVirtualFilesystemItem() {
		return virtualFilesystemItem;
	}
}
