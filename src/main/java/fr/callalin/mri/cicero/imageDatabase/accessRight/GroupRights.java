/*
 * JPA entity for the group_rights table, where each row ties a group to a virtual filesystem item
 * and stores an access right. The two @Id relations form a composite key that GroupRightsPk
 * mirrors through @IdClass. The read and write flags are kept only in memory. equals and hashCode
 * compare just the key pair.
 */
package fr.callalin.mri.cicero.imageDatabase.accessRight;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "group_rights")
@IdClass(GroupRightsPk.class)
public class GroupRights implements Serializable {

	private static final long serialVersionUID = -5649805928786728576L;

	/**
	 * Required key part, joined through the id_group column.
	 */
	@Id
	@ManyToOne(optional = false)
	@JoinColumn(name = "id_group")
	private Group group;

	/**
	 * Second key part, joined through id_virtual_Filesystem.
	 */
	@ManyToOne
	@JoinColumn(name = "id_virtual_Filesystem")
	@Id
	private FilesystemItemEntity virtuelFilesystemItem;

	/**
	 * Stored as the constant name, "READ" or "WRITE", so reordering the enum leaves rows readable,
	 * but renaming a constant does not.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "access_right")
	private AccessRight accessRight;
	
	/**
	 * Not persisted: a loaded entity starts with false here regardless of accessRight.
	 */
	@Transient
    private boolean readRight;

	@Transient
    private boolean writeRight;

	public GroupRights() {
	}

	public GroupRights(Integer id) {
	}

	/**
	 * Sets only the item; the group must still be set before persisting, since its relation is not
	 * optional.
	 */
	public GroupRights(Integer id,
			FilesystemItemEntity virtuelFilesystemItem) {
		this.virtuelFilesystemItem = virtuelFilesystemItem;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public boolean getReadRight() {
		return readRight;
	}

	public void setReadRight(boolean readRight) {
		this.readRight = readRight;
	}

	public boolean getWriteRight() {
		return writeRight;
	}

	public void setWriteRight(boolean writeRight) {
		this.writeRight = writeRight;
	}

	/**
	 * The key, group and filesystem item, feeds the hash, consistent with equals, which ignores
	 * the access right.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		hash += (this.group != null ? this.group.hashCode() : 0);
		hash += (this.virtuelFilesystemItem != null ? this.virtuelFilesystemItem.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof GroupRights)) {
			return false;
		}
		GroupRights other = (GroupRights) object;
		if ((this.group == null && other.group != null)
				|| (this.group != null && !this.group.equals(other.group))) {
			return false;
		}
		if ((this.virtuelFilesystemItem == null && other.virtuelFilesystemItem != null)
				|| (this.virtuelFilesystemItem != null && !this.virtuelFilesystemItem.equals(other.virtuelFilesystemItem))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Only the group appears in the text, not the item.
		return getClass().getName() + "[id=" + this.group + "]";
	}

	public void setVirtuelFilesystemItem(
			FilesystemItemEntity virtualFilesystemItem) {
		this.virtuelFilesystemItem = virtualFilesystemItem;

	}

	public FilesystemItemEntity getVirtuelFilesystemItem() {
		return this.virtuelFilesystemItem;
	}

	/**
	 * Constant names are the exact text written to the access_right column.
	 */
	public static enum AccessRight {
		READ, WRITE
	};

	public AccessRight getAccessRight() {
		return accessRight;
	}

	public void setAccessRight(AccessRight accessRight) {
		this.accessRight = accessRight;
	}

}
