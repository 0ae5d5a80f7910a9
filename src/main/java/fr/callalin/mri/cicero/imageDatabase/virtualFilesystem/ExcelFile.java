/*
 * Virtual file for Excel documents. The constructor creates its own ExcelFileEntity and links that
 * entity back to this wrapper.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ExcelFileEntity;

public class ExcelFile extends VirtualFile {

	private static final long serialVersionUID = -4296377208234187542L;

	public ExcelFile() {
		entity = new ExcelFileEntity();
		entity.setWrapper(this);
	}
	
	@Override
	public String getIconImage() {
		return "/images/fileXls.jpg";
	}

	@Override
	public String getType() {
		return "Excel";
	}
}
