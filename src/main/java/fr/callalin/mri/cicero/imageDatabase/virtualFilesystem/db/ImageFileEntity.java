/*
 * Persists an image file in the virtual_image_file table and supplies its view wrapper and
 * thumbnail path. getWrapper builds an ImageFile once and links its data back to this entity, so
 * repeated calls return the same wrapper. getThumbnailPath builds a path from the size, owner,
 * creation date and reference id. If no such file exists under the fileserver root, it falls back
 * to the generic icon, and either result is cached in thumbnailPath.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.ImageFile;
import fr.callalin.mri.util.TimeAndDateUtil;

import java.io.File;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="virtual_image_file")
public class ImageFileEntity extends FileEntity {
	private static final long serialVersionUID = -1843267479830414637L;
	/**
	 * Nullable flag. Only MultipleFileImageEntity.parseFile sets it, and that subclass reads null
	 * as false.
	 */
	protected Boolean isMosaic;

	@Override
	@Transient
	public FilesystemItem getWrapper() {
		if (this.wrapper == null) {
			this.wrapper = new ImageFile();
			this.wrapper.getData().setEntity(this);
		}
		return this.wrapper;
	}

	@Override
	@Transient
	public String getThumbnailPath() {
		if(this.thumbnailPath == null)
		{
			// Example: with size path medium, owner u1, date string D and reference id 42, the
			// result is /thumbnail/medium/u1/D/42.jpg.
			this.thumbnailPath = "/thumbnail/" + getThumbnailSizePath() + "/";
            String date = TimeAndDateUtil.getDateFor(this.getFileReference().getFileCreationDate());
            // the thumbnails are kept under the owner of the file reference (a copy's owner may differ)
            String owner = getFileReference().getOwner();
            this.thumbnailPath += owner + "/" + date;
            this.thumbnailPath += "/" + getFileReference().getId() + ".jpg";
            // The disk check runs only on the first call, because the path is cached. A thumbnail
            // generated afterwards is not seen by this instance.
            File file = new File(CiceroConfig.newInstance().getFileserverRoot() + this.thumbnailPath);
            // fall back to the generic icon when no thumbnail has been generated
            if(!file.exists())
            	this.thumbnailPath = "/images/" + getThumbnailSizePath() + "/" + getIconImage();
		}
			
		return this.thumbnailPath;
	}
}
