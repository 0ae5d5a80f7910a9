/*
 * Persists a PDF file in virtual_pdf_file and exposes it through a PDFFile wrapper.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.PDFFile;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="virtual_pdf_file")
public class PDFFileEntity extends FileEntity {
	private static final long serialVersionUID = 6960222119046486978L;

	@Override
	@Transient
	public FilesystemItem getWrapper() {
		// Built on first request and cached. Its data is pointed back at this entity, and
		// @Transient keeps it out of the table.
		if (this.wrapper == null) {
			this.wrapper = new PDFFile();
			this.wrapper.getData().setEntity(this);
		}
		return this.wrapper;
	}
	
}
