/*
 * Virtual file for PDF documents. The constructor creates a PDFFileEntity and links it back to
 * this wrapper.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.PDFFileEntity;

public class PDFFile extends VirtualFile {

	private static final long serialVersionUID = 6857879371942313797L;
	
	public PDFFile() {
		entity = new PDFFileEntity();
		entity.setWrapper(this);
	}

	@Override
	public String getIconImage() {
		return "/images/filePdf.gif";
	}

	@Override
	public String getType() {
		return "PDF";
	}
}
