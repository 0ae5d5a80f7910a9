/*
 * Persists a PowerPoint file in virtual_powerpoint_file and exposes it through a PowerpointFile
 * wrapper.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.PowerpointFile;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="virtual_powerpoint_file")
public class PowerpointFileEntity extends FileEntity {
	private static final long serialVersionUID = 3781364923428540309L;

	@Override
	@Transient
	public FilesystemItem getWrapper() {
		// Built once and cached. The wrapper's data refers back to this entity, and @Transient
		// keeps the wrapper unmapped.
		if (this.wrapper == null) {
			this.wrapper = new PowerpointFile();
			this.wrapper.getData().setEntity(this);
		}
		return this.wrapper;
	}
	
}
