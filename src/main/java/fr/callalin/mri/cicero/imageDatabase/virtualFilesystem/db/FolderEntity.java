/*
 * Persists a folder entry of the virtual filesystem and lazily builds its VirtualFolder wrapper.
 * Tree-node queries read the inherited children list, the size is stored in its own column, and
 * the shared flag and type are transient, held only in memory. A named query finds top-level items
 * by name.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFolder;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.swing.tree.TreeNode;

@Entity
@Table(name="virtual_folder")
@NamedQuery(name="getHomeFolderEntity",
             query="select v from FilesystemItemEntity v where v.name=:name and v.parent is null")
public class FolderEntity extends FilesystemItemEntity {

	private static final long serialVersionUID = 992382331876478665L;
	/**
	 * Transient, so a loaded folder always starts as not shared.
	 */
	@Transient
	private boolean isShared = false;
	private String type;
	private long size;

	@Transient
	public FilesystemItem getWrapper() {

		if (wrapper == null) {
			wrapper = new VirtualFolder();
			wrapper.getData().setEntity(this);
		}

		return wrapper;
	}

	@Transient
	public FilesystemItemEntity copy() {
		FolderEntity copy = new FolderEntity();
		copyData(copy);
		return copy;
	}

	public Timestamp getLastModificationDate()
	{
	    // Folders report the epoch as their modification date, whatever their contents.
	    return new Timestamp(0);
	}

	@Transient
	public String getThumbnailPath() {

		// The path is computed on first call and cached, so later changes to the thumbnail size do
		// not change it.
		if (thumbnailPath == null)
			thumbnailPath = "/images/" + getThumbnailSizePath() + "/folder.png";

		return thumbnailPath;
	}

	/**
	 * An overload taking FolderEntity, chosen by copy(); it copies name and owner and stamps the
	 * current time, but no children.
	 */
	public void copyData(FolderEntity copy) {
            copy.setName(getName());
            copy.setOwner(getOwner());
            copy.setCreationDate(Calendar.getInstance().getTime());
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	@Transient
	public boolean isShared() {
		return isShared;
	}

	@Transient
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Transient
	public TreeNode getChildAt(int childIndex) 
	{
		// Indexes straight into the children list, so an index out of range throws.
		return getChildren().get(childIndex);
	}

	@Column(name="size")
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Transient
	public int getChildCount()
	{
		return getChildren().size();
	}

	@Override
	public int getIndex(TreeNode node)
	{
		// Always 0, whatever node is given.
		return 0;
	}

	@Transient
	public boolean getAllowsChildren()
	{
		return true;
	}

	@Transient
	public boolean isLeaf() {
		// A folder with no children counts as a leaf, even though getAllowsChildren is true.
		return getChildren().isEmpty();
	}

	@Transient
	public boolean isFolder() {
		return true;
	}

	@Transient
	public Enumeration<FilesystemItemEntity> children() {
		return Collections.enumeration(getChildren());
	}
}
