/*
 * Tree node base that pairs a persistent entity with an in-memory children map keyed by entity id.
 * Parent links are kept in the entity, and getParent returns the parent entity's wrapper. Children
 * exist only in this map. addChild and setChildren set the child's parent before storing it, so
 * both directions stay aligned.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.richfaces.model.TreeNode;

public abstract class FilesystemNode implements TreeNode<FilesystemItem> {

	private static final long serialVersionUID = 1929844534295456870L;

	protected FilesystemItemEntity entity;
	protected Map<Object, TreeNode<FilesystemItem>> children;

	protected FilesystemNode() {
		children = new HashMap<Object, TreeNode<FilesystemItem>>();
	}

	/**
	 * The key argument is ignored; the child is stored under its entity id. It is silently
	 * rejected if that id is already present, if it is this node, or if this node is among its
	 * descendants.
	 */
	public void addChild(Object key, TreeNode<FilesystemItem> child) {
		FilesystemItem childData = child.getData();
		if (getChildrenMap().containsKey(childData.entity.getId()) ||
			childData.equals(this) ||
			childData.hasDescendant(this)) { 
			return;
		}
		child.setParent(this);
		getChildrenMap().put(childData.entity.getId(), childData);
	}

	/**
	 * Keys are boxed long ids, so a lookup with an Integer key finds nothing even when the numeric
	 * value matches.
	 */
	public TreeNode<FilesystemItem> getChild(Object key) {
		return getChildrenMap().get(key);
	}

	public Iterator<Map.Entry<Object, TreeNode<FilesystemItem>>> getChildren() {
		return getChildrenMap().entrySet().iterator();
	}

	public Map<Object, TreeNode<FilesystemItem>> getChildrenMap() {
		return children;
	}

	@Override
	public abstract FilesystemItem getData();

	@Override
	public void setData(FilesystemItem data) {
		// The node is its own data, so any data passed here is discarded.
		return;
	}
	
	public TreeNode<FilesystemItem> getParent() {
		if (entity.getParent() == null) {
			return null;
		} else {
			return entity.getParent().getWrapper();
		}
	}

	public void setParent(TreeNode<FilesystemItem> parent)  {
		if (parent == null) {
			entity.setParent(null);
		} else {
			entity.setParent(parent.getData().entity);
		}
	}

	/**
	 * Unlike addChild, there is no duplicate or cycle check: a later child with the same id
	 * replaces an earlier one. Children removed by clear() keep their old parent link.
	 */
	public void setChildren(Collection<TreeNode<FilesystemItem>> children) {
		this.children.clear();
		for ( TreeNode<FilesystemItem> child : children) {
			child.setParent(this);
			this.children.put(child.getData().getId(), child);
		}
	}
	
	public boolean isLeaf() {
		return getChildrenMap().isEmpty();
	}

	public void removeChild(Object key) {
		TreeNode<FilesystemItem> child = this.getChild(key);
		if (child == null) {
			return;
		}
		// The parent link is cleared on the entity before the child is dropped from the map.
		child.setParent(null);
		this.getChildrenMap().remove(key);
	}

	public FilesystemItemEntity getEntity() {
		return entity;
	}

	public void setEntity(FilesystemItemEntity entity) {
		this.entity = entity;
	}

	/**
	 * @param children Entities to get stored as wrapped in wrapper, and collected wrappers are stored.
	 */
	public void setChildEntities(Collection<FilesystemItemEntity> children) {
		Collection<TreeNode<FilesystemItem>> childWrappers = new ArrayList<TreeNode<FilesystemItem>>();
		for (FilesystemItemEntity entity : children) {
			childWrappers.add(entity.getWrapper());
		}
		this.setChildren(childWrappers);
	}

}
