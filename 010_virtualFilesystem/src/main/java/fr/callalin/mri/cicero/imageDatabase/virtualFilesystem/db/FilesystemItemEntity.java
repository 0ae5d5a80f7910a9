package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.swing.tree.TreeNode;

/** Abstract base of the items of the virtual filesystem (folders and files), mapped on a line of the table virtual_filesystem_item */
@Entity
@NamedQueries({@NamedQuery(name="findWithName", query="select v from FilesystemItemEntity v where v.name=:name and v.parent is null"),
			@NamedQuery(name="findWithNameAndParent", query="select v from FilesystemItemEntity v where v.name=:name and v.parent=:parent")})
@Table(name="virtual_filesystem_item")
public abstract class FilesystemItemEntity implements Serializable , TreeNode{
	private static final long serialVersionUID = -1821639221015309253L;
	private long id;
	private String name;
	private String owner;
	private Date creationDate;
	private Date enteringTrashDate;
	private FilesystemItemEntity parent;
	protected String thumbnailPath;

	// Static, so one size applies to every item in the JVM. Changing it affects every item whose
	// thumbnail path is not yet cached.
	private static ThumbnailSize thumbnailSize = ThumbnailSize.MEDIUM;
	private List<FilesystemItemEntity> children=new ArrayList<FilesystemItemEntity>();
	protected FilesystemItem wrapper;
	private Collection<GroupRights> accessRightForGroupOnFolder;

	/** Used to describe a selected item XHTML interface*/
	private boolean isSelected;


	public static enum ThumbnailSize { SMALL, MEDIUM, BIG}

	/** Query for the item with the given name under the given parent (root when parent is null); null if the parent is a file */
	public static Query getFolderWithNameAndParentQuery(String itemName, FilesystemItemEntity parent, EntityManager entityManager) {	 	 
		Query query = null;
		// A null parent means the root level. It is matched with "is null" because "=" against
		// null matches no row.
		if ( parent == null ) {
			query = entityManager.createQuery( "select v from FilesystemItemEntity v where v.name=:name and v.parent is null" );
		}
		else {
			// A file cannot contain items, so callers must handle a null query.
			if (parent instanceof FileEntity)
				return null;
			query = entityManager.createQuery( "select v from FilesystemItemEntity v where v.name=:name and v.parent=:parent" );
			query.setParameter("parent", parent);
		}	 	 
		query.setParameter( "name", itemName );
		// Returns at most one row, even if duplicate names exist under the same parent.
		query.setMaxResults( 1 );
		return query;
	}

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	@Column(name="name")
	public String getName() {
		return name;
	}
	@Transient
	public String getBaseName() {
		return getName();
	}
	public void setName(String name) {
		this.name = name;
	}

	@Override
        @ManyToOne
        @JoinColumn(name="parent_id", referencedColumnName="ID")
        public FilesystemItemEntity getParent() {
                return parent;
        }
	public void setParent(FilesystemItemEntity parent) {
		this.parent = parent;
	}

	@Column(name="owner")
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}

	// Only the date part is stored, so the time of day is lost after a reload.
	@Temporal(TemporalType.DATE)
	@Column(name="creation_date")
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Temporal(TemporalType.DATE)
	@Column(name="entering_trash_date")
	public Date getEnteringTrashDate() {
		return enteringTrashDate;
	}
	public void setEnteringTrashDate(Date enteringTrashDate) {
		this.enteringTrashDate = enteringTrashDate;
	}

	@Transient
	public FilesystemItem getWrapper(){
		return wrapper;
	}

	@Transient
	public static ThumbnailSize getThumbnailSize() {
		return thumbnailSize;
	}

	public static void setThumbnailSize(ThumbnailSize thumbnailSize) {
		FilesystemItemEntity.thumbnailSize = thumbnailSize;
	}

	public void setWrapper(FilesystemItem wrapper){
		this.wrapper = wrapper;
	}

	/** Set the referenceFile of the fileEntity, has no effect here*/
	public void setFileReference(FileReference fileReference) {		
		return;
	}	

	// These are the base defaults (no size, no file reference, no link). Subclasses override them.
	@Transient
	public long getSize() {
		return 0;
	}	

	@Transient
	public FileReference getFileReference() {
		return null;
	}


	@Transient
	public String getLink() {
		return null;
	}


	@Transient
	public String getIconImage() {
		return "";
	}



	@Transient
	public String getThumbnailPath() {
		// The default path is computed once and cached. A later setThumbnailSize does not change
		// it for this item.
		if (this.thumbnailPath==null){
			this.thumbnailPath="/images/"+this.getThumbnailSizePath()+"/file.png";
		}

		return this.thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	@Transient
	public String getThumbnailSizePath() {

		String size="";
		// thumbnailSize must not be null, because switching on a null enum throws
		// NullPointerException.
		switch(thumbnailSize) {
		case SMALL:
			size="small";
			break;
		case MEDIUM:
			size="medium";
			break;
		case BIG:
			size="big";
			break;
		default:
			size="medium";
		}
		return size;
	}

	// Not mapped, so children are never loaded from the table. The list starts empty and is filled
	// by the caller.
	@Transient
        public List<FilesystemItemEntity> getChildren() {
                return children;
        }

	public void setChildren(List<FilesystemItemEntity> children) {
        	this.children = children;
        }

	// Owned by the virtuelFilesystemItem side of GroupRights. Changes made only to this collection
	// are not written.
	@OneToMany (fetch=FetchType.LAZY, mappedBy="virtuelFilesystemItem")
	public Collection<GroupRights> getAccessRightForGroupOnFolder() {
		return accessRightForGroupOnFolder;
	}

	public void setAccessRightForGroupOnFolder(
			Collection<GroupRights> accessRightForGroupOnFolder) {
		this.accessRightForGroupOnFolder = accessRightForGroupOnFolder;
	}

	// Equality and the hash rely on the id alone. Before insertion every item has id 0, so all
	// unsaved items are equal and collide in hash sets.
	public boolean equals(Object obj) {
		if(!(obj instanceof FilesystemItemEntity))
			return false;
		return ((FilesystemItemEntity)obj).getId() == getId();
	}

	@Override
	public int hashCode() {
		return Long.valueOf(getId()).hashCode();
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public FilesystemItemEntity copy(){
		return null;
	}
	
	@Transient
	public boolean isFile() {
		return false;
	}
	
	@Transient
	public boolean isFolder() {
		return false;
	}
	
	@Transient	
	public boolean isParentFolder() {
		return false;
	}

	@Transient
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected=isSelected;
	}

	@Transient
	public boolean isMultipleFileImage() {
		return false;
	}
	
	@Transient
	public boolean isMosaic(){
		return false;
	}
	
	@Transient
	public Timestamp getLastModificationDate(){
		return null;
	}
	
	
}
