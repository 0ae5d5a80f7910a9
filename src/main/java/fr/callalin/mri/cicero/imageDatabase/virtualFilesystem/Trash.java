/*
 * Folder that reports itself as trash and stores an empty-trash interval on its TrashEntity. The
 * entity field is typed as the base entity, so each accessor casts it.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.TrashEntity;

import java.io.Serializable;

public class Trash extends VirtualFolder implements Serializable {

	private static final long serialVersionUID = 8464760511210255513L;

	public Trash() {
		entity = new TrashEntity();
		entity.setWrapper(this);
	}

	public int getEmptyTrashInterval() {
		return ((TrashEntity)entity).getEmptyTrashInterval();
	}
	
	public void setEmptyTrashInterval(int emptyTrashInterval) {
		((TrashEntity)entity).setEmptyTrashInterval(emptyTrashInterval);
	}
	
	/**
	 * The covariant return lets callers get a Trash without casting.
	 */
	public Trash getData() {
		return this;
	}

	@Override
	public boolean isTrash() {
		return true;
	}

}
