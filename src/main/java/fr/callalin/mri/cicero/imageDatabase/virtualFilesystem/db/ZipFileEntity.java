/*
 * Persists a zip archive with no explicit table name and exposes it through a ZipFile wrapper.
 * Rather than looking for a generated thumbnail on disk, it uses the fixed zip icon for both the
 * icon and the thumbnail path.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.ZipFile;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class ZipFileEntity extends FileEntity {
	private static final long serialVersionUID = -1843234569830414637L;

	@Override
	@Transient
	public FilesystemItem getWrapper() {
		if (this.wrapper == null) {
            this.wrapper = new ZipFile();
            this.wrapper.getData().setEntity(this);
    	}
    	return this.wrapper;
	}

	@Override
	@Transient
	public String getIconImage() {
		return "zip.png";
	}

	@Override
	@Transient
	public String getThumbnailPath() {
		// Example: if getThumbnailSizePath returns small, the path is /images/small/zip.png. It is
		// cached after the first call, so a later size change is not reflected.
		if(this.thumbnailPath == null)
			this.thumbnailPath = "/images/" + getThumbnailSizePath() + "/zip.png";
		return this.thumbnailPath;
	}
	
}
