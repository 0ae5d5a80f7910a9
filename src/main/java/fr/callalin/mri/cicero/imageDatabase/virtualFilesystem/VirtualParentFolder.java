/*
 * Represents the ".." entry shown to move up one level, using a fixed name, its own id field set
 * to -2 and a settable multiple-file-image flag.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

public class VirtualParentFolder extends VirtualFolder
{
    private static final long serialVersionUID = -6156542831005015849L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public VirtualParentFolder()
    {
        setName("..");
        // The fixed id -2 lets this entry be told apart from stored folders by id.
        setId(-2);
    }

    public boolean isParentFolder() {
        return true;
    }

    @Override
    public String getType() {
        return "Parent folder";
    }

    private boolean isMultipleFileImage = false;

    @Override
    public boolean isMultipleFileImage() {
        return isMultipleFileImage;
    }

    public void setMultipleFileImage(boolean isMultipleFileImage) {
        this.isMultipleFileImage = isMultipleFileImage;
    }
}
