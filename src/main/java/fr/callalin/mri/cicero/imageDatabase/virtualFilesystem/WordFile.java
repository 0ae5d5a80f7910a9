package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.WordFileEntity;

/**
 * A Word document in the virtual filesystem
 */
public class WordFile extends VirtualFile
{

    private static final long serialVersionUID = -4119508061331507527L;

    /**
     * Construct an empty WordFile
     */
    public WordFile()
    {
        // Replaces the FileEntity made by the VirtualFile constructor and points the new entity
        // back at this wrapper.
        entity = new WordFileEntity();
        entity.setWrapper(this);
    }

    public String getIconImage()
    {
        return "/images/fileWord.jpg";
    }
}
