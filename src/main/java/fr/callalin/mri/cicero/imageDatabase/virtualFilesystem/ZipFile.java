/*
 * Represents an archive file; copies stay archives and share the original file reference.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ZipFileEntity;

import java.io.Serializable;

public class ZipFile extends VirtualFile implements Serializable {

    private static final long serialVersionUID = -1493478204143222686L;

    /**
    * Construct an empty zip file
    */
    public ZipFile() 
    {
        entity = new ZipFileEntity();
        entity.setWrapper(this);
    }

    @Override
    public FilesystemItem copy() {
        // Creating a ZipFile rather than a plain VirtualFile keeps the archive entity type and
        // icon on the copy.
        FilesystemItem copy = new ZipFile();
        copyData(copy);
        return copy;
    }

    @Override
    public String getIconImage() {
        return "zip.png";
    }

    @Override
    public String getType() {
        return "Archive";
    }

}
