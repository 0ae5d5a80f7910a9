/*
 * Virtual file for images, backed by its own ImageFileEntity and flagged as an image.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ImageFileEntity;

import java.io.Serializable;

public class ImageFile extends VirtualFile implements Serializable {

	private static final long serialVersionUID = -1493478204127472686L;

	public ImageFile() {
		entity = new ImageFileEntity();
		entity.setWrapper(this);
	}
	
	public boolean isImage(){
		return true;
	}
	
	/**
	 * The copy gets a fresh entity, and only the fields handled by copyData carry over.
	 */
	public FilesystemItem copy() {
		ImageFile copy = new ImageFile();
		copyData(copy);
		return copy;
	}

	public String getType() {
		return "Image";
	}
	
	@Override
	public String getThumbnailPath() {
		return this.getEntity().getThumbnailPath();
	}

	@Override
	public String getIconImage() {
		return "image.png";
	}
}
