/*
 * Base for tree items that never hold children: adding or removing a child is ignored, lookups
 * return null, and the item always reports itself as a leaf.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import org.richfaces.model.TreeNode;

public class ChildlessFilesystemItem extends FilesystemItem {

	private static final long serialVersionUID = -5906680342090005302L;

	@Override
	public void addChild(Object key, TreeNode<FilesystemItem> child) {
		return;
	}

	@Override
	public TreeNode<FilesystemItem> getChild(Object key) {
		return null;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public void removeChild(Object key) {
		return;
	}
}
