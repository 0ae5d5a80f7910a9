/*
 * Persists the trash as a specialised folder in virtual_trash, adding an empty_trash_interval
 * column. It exposes the trash through a Trash wrapper that is created on first request and linked
 * back to this entity.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.Trash;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="virtual_trash")
public class TrashEntity extends FolderEntity {
	private static final long serialVersionUID = 5145684226043095483L;
	/**
	 * Stored in the empty_trash_interval column through the getter's annotation. A new entity
	 * starts at 0, and this class sets no unit for the value.
	 */
	private int emptyTrashInterval;

	@Column(name="empty_trash_interval")
	public int getEmptyTrashInterval() {
		return emptyTrashInterval;
	}

	public void setEmptyTrashInterval(int emptyTrashInterval) {
		this.emptyTrashInterval = emptyTrashInterval;
	}
	
	@Override
	@Transient
	public FilesystemItem getWrapper() {
		// Lazily created and cached, so every call returns the same Trash.
		if (this.wrapper == null) {
            this.wrapper = new Trash();
            this.wrapper.getData().setEntity(this);
    	}
    	return this.wrapper;
	}
}
