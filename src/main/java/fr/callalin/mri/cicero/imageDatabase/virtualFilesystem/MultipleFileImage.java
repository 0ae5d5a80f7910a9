/*
 * Image spread over several files. The ImageFile constructor runs first and creates an
 * ImageFileEntity. This constructor then replaces it with a MultipleFileImageEntity and links that
 * entity back to this wrapper.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.MultipleFileImageEntity;

public class MultipleFileImage extends ImageFile {

	private static final long serialVersionUID = -3459819381068838074L;
	
	public MultipleFileImage() {
		entity = new MultipleFileImageEntity();
		entity.setWrapper(this);
	}
	
	public boolean isImage(){
		return true;
	}
	
	/**
	 * This override is needed so a copy keeps the subclass type; the inherited copy would return a
	 * plain ImageFile.
	 */
	public FilesystemItem copy() {
		MultipleFileImage copy = new MultipleFileImage();
		copyData(copy);
		return copy;
	}

	public String getType() {
		return "Image";
	}
	
	@Override
	public String getThumbnailPath() {
		return super.getThumbnailPath();
	}
	
	@Override
	public String getIconImage() {
		return "image.png";
	}
	
	public boolean isMultipleFileImage() {
		return true;
	}
}
