/*
 * Persists a Word document in virtual_word_file and exposes it through a WordFile wrapper.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.WordFile;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="virtual_word_file")
public class WordFileEntity extends FileEntity {
	private static final long serialVersionUID = 4614004656846206912L;

	@Override
	@Transient
	public FilesystemItem getWrapper() {
		// Built once and cached. The wrapper's data is linked back to this entity, and @Transient
		// keeps it out of the mapping.
		if (this.wrapper == null) {
			this.wrapper = new WordFile();
			this.wrapper.getData().setEntity(this);
		}
		return this.wrapper;
	}
	
}
