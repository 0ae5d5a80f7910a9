/*
 * Virtual file for Powerpoint documents. The constructor creates a PowerpointFileEntity and links
 * it back to this wrapper.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.PowerpointFileEntity;

public class PowerpointFile extends VirtualFile {

	private static final long serialVersionUID = -2577040739370203550L;
	
	public PowerpointFile() {
		entity = new PowerpointFileEntity();
		entity.setWrapper(this);
	}
	
	@Override
	public String getIconImage() {
		return "/images/filePpt.jpg";
	}

	@Override
	public String getType() {
		return "Powerpoint";
	}
}
