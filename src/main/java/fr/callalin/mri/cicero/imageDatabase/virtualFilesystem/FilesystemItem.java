/*
 * Base item of the virtual file tree. Identity, name, owner, dates and file reference are read
 * from and written to the wrapped entity. Selection, shared and type flags live only on this
 * wrapper. Most type-specific answers, such as size, dates, link and copy, default to 0, null,
 * empty or no-op here and are overridden by subclasses. Equality, hashing and the first step of
 * ordering rely on the entity id and on folder status.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.richfaces.model.TreeNode;

/**
 * Defines behaviour for all nodes in the system/virtual trees. 
 */

public abstract class FilesystemItem extends FilesystemNode implements Iterable<TreeNode<FilesystemItem>>, Comparable<FilesystemItem> {

	private static final long serialVersionUID = -2307165710595863803L;
	/**
	 * These four flags are not stored in the entity, so they are lost whenever a fresh wrapper is
	 * built for the same entity.
	 */
	private boolean isSelected = false;
	private boolean virtualSharedFolder = false;
	private boolean isShared = false;
	private String type = "item";

	/**
	 * Every delegating accessor needs entity to be assigned first, which the subclass constructors
	 * do.
	 */
	public long getId() {
		return entity.getId();
	}
		
	public String getName() {
		return entity.getName();
	}
	
	public void setName(String name) {
		entity.setName(name);
	}
	
	public int getNumberOfChildren() {
		return getChildrenMap().size();
	}
	
	public boolean addChild(TreeNode<FilesystemItem> node) {
		return false;
	}
	
	public boolean contains(TreeNode<FilesystemItem> node) {
		return false;
	}
	
	public boolean isFolder() {
		return false;
	}
	
	public boolean getIsFile() {
		return isFile();
	}
	
	public boolean isFile() {
		return false;
	}
	
	public boolean isVirtualSharedFolder() {
		return virtualSharedFolder;
	}

	public void setVirtualSharedFolder(boolean isVirtualSharedFolder) {
		this.virtualSharedFolder = isVirtualSharedFolder;
	}

	/**
	 * Iteration follows the HashMap behind getChildrenMap, so the order is unspecified and does
	 * not follow compareTo.
	 */
	public Iterator<TreeNode<FilesystemItem>> iterator() {
		return getChildrenMap().values().iterator();
	}

	public boolean hasDescendant(TreeNode<FilesystemItem> node) {
		return false;
	}

	public void setOwner(String owner) {
		entity.setOwner(owner);
	}
	public String getOwner() {
		return entity.getOwner();
	}
	
	/**
	 * Defaults for items without content: size is 0, and the size and date setters discard their
	 * argument.
	 */
	public long getSize() {
		return 0;
	}

	public void setSize(long size) {
	}
	
	public String getSizeInKBString() {
		return "";
	}

	public Timestamp getFileCreationDate() {
		return null;
	}
	
	public void setFileCreationDate(Timestamp fileCreationDate) {
	}

	public void setEnteringTrashDate(Date date) {
		entity.setEnteringTrashDate(date);
	}
	
	public Date getEnteringTrashDate() {
		return entity.getEnteringTrashDate();
	}
	
	public Timestamp getLastModificationDate() {
		return null;
	}

	public void setLastModificationDate(Timestamp lastModificationDate) {
	}
	
	public FileReference getFileReference() {
		return entity.getFileReference();
	}

	public void setFileReference(FileReference fileReference) {
		entity.setFileReference(fileReference);
	}
	
	public String getLink()
	{
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o ==  null) {
			return false;
		} else if (o.getClass() != this.getClass()) {
			return false;
		} else {
			// Two different wrappers around entities with equal ids count as equal, but only when
			// they are the same concrete class, so an ImageFile never equals a MultipleFileImage.
			return ((FilesystemItem)o).entity.getId() == this.entity.getId();
		}
	}
	
	@Override
	public int hashCode() {
	       // Hashes the same entity id that equals compares, keeping both consistent.
	       return Long.hashCode(entity.getId());
	}
	
	public void setCreationDate(Date creationDate)
	{
		entity.setCreationDate(creationDate);
	}
	
	public Date getCreationDate()
	{
		return entity.getCreationDate();
	}

	public boolean isImage() {
		return false;
	}

	public boolean isMultipleFileImage() {
		return false;
	}
	
	public boolean isParentFolder() {
		return false;
	}
	
	/**
	 * Creational pattern for copying object data. 
	 * 
	 * Returns null here; subclasses return a new object holding the copied data.
	 */
	public FilesystemItem copy() {
		return null;
	}
	
	/**
	 * Orders ".." first, then folders before other items, then by name ascending.
	 */
	public int compareTo(FilesystemItem other) {
		if (this.getName() == "..") {
			return -1;
		} else if (other.getName() == "..") {
			return 1;
		}

		// Example: folder "b" against file "a" returns -1, so folders come first whatever their
		// names.
		if (this.isFolder() && ! other.isFolder()) {
			return -1;
		}
		if (other.isFolder() && ! this.isFolder()) {
			return 1;
		}
		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
		return this.getName().compareTo(other.getName());
	}
	
	public FilesystemItem getSelf() {
		return this;
	}

	/**
	 * Copies name, owner and shared flag to the given object and sets its creation date to now.
	 */
	public void copyData(FilesystemItem copy) {
		// Id, entity, file reference and selection are not copied, and the copy's creation date is
		// the current time rather than the source's.
		copy.setName(getName());
		copy.setOwner(getOwner());
		copy.setCreationDate(Calendar.getInstance().getTime());
		copy.setShared(isShared);
	}
	
	public String getBaseName() {
		return getName();
	}

	public  String getIconImage() {
		return "";
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public FilesystemItem getData() {
		return this;
	}
	
	public boolean isTrash() {
		return false;
	}

	public String getThumbnailPath() {
		return this.getEntity().getThumbnailPath();
	}
	
	public void toggleIsSelected() {
		isSelected = !isSelected;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean getIsSelected() {
		return isSelected();
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	@Override
	public String toString() {
		// The eid shown is hashCode(), which is derived from the entity id but is not the id
		// itself.
		return this.getClass().getSimpleName() + "@" + System.identityHashCode(this) + " (eid=" + Integer.toString(this.hashCode()) + ", " + this.getName() + ")";
	}
	
	public FilesystemItem getChildAt(int index) {
		// The index is positional in HashMap order, not in insertion or sorted order; an index out
		// of range throws ArrayIndexOutOfBoundsException.
		return ((FilesystemItem)getChildrenMap().values().toArray()[index]);
	}
	
	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}
	
	public boolean isShared() {
		return isShared;
	}
}
