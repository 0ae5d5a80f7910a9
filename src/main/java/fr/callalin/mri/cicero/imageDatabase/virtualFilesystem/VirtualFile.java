/*
 * Models a folder node of the virtual filesystem as a wrapper over a FolderEntity that the
 * constructor creates and links back to this wrapper. Lookups by name and parent are built as JPA
 * queries, a path string can be expanded into a list of unsaved folders, and descendant checks
 * walk the child tree recursively. Size is a stored value, not computed from the children.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An item in the virtual filesystem
 * which is a file
 */
public class VirtualFile extends ChildlessFilesystemItem implements Serializable
{
    private static final long serialVersionUID = 4483673249213769812L;

    public VirtualFile()
    {
        // The entity is created first and told its wrapper, so the file and its entity can each
        // reach the other.
        entity = new FileEntity();
        entity.setWrapper(this);
    }

    public VirtualFile(String name)
    {
        // Chains to the no-argument constructor so the entity exists before the name is set.
        this();
        setName(name);
    }

    public String getExtension() {
        return getFileReference().getExtension();
    }

    public void setExtension(String extension) {
        getFileReference().setExtension(extension);
    }

    public String getMd5() {
        return getFileReference().getMd5();
    }

    public void setMd5(String md5) {
        getFileReference().setMd5(md5);
    }

    public Timestamp getFileCreationDate()
    {
        return getFileReference().getFileCreationDate();
    }

    public void setFileCreationDate(Timestamp fileCreationDate)
    {
        getFileReference().setFileCreationDate(fileCreationDate);
    }

    @Override
    public Timestamp getLastModificationDate() {

        // A file with no reference reports the epoch (time 0) instead of failing.
        if (getFileReference() == null)
            return new Timestamp(0);
        
        return getFileReference().getLastModificationDate();
    }

    public void setLastModificationDate(Timestamp lastModificationDate)
    {
        getFileReference().setLastModificationDate(lastModificationDate);
    }

    public long getSize()
    {
        // -1 marks a missing reference here, while FileEntity.getSize reports 0 in the same case.
        if (getFileReference() == null)
            return -1;

        return getFileReference().getSize();
    }

    public void setSize(long size)
    {
        getFileReference().setSize(size);
    }

    public String getSizeInKBString()
    {
        // Integer division by 1000, not 1024: 2500 bytes gives "2 kB", and the -1 of a missing
        // reference also gives "0 kB".
        return Long.toString(getSize() / 1000) + " kB";
    }

    public String getFileOwner()
    {
        return getFileReference().getOwner();
    }

    public void setFileOwner(String fileOwner)
    {
        getFileReference().setOwner(fileOwner);
    }

    public boolean isFile()
    {
        return true;
    }

    /**
     * Get the link of the referenced file
     */
    public String getLink()
    {
        return getFileReference().getLink();
    }

    /**
     * Get the temporary link of the referenced file
     */
    public String getTempLink()
    {
        return getFileReference().getTempLink();
    }

    /**
     * A file has no child so the method always returns 0
     */
    public int getNumberOfChildren()
    {
        return 0;
    }

    /**
     * A file has no child so the method always returns null
     */
    public FilesystemItem getChild(int index)
    {
        return null;
    }

    public FilesystemItem copy() {
        FilesystemItem copy = new VirtualFile();
        copyData(copy);
        return copy;
    }

    public void copyData(FilesystemItem copy)
    {
        super.copyData(copy);
        // The copy shares this file's FileReference object, so metadata later set through either
        // file is seen by both.
        copy.setFileReference(getFileReference());
    }

    @Override
    public String getBaseName() {

        // Cuts at the last dot only: "scan.nii.gz" gives "scan.nii", a name without a dot is
        // returned whole, and ".hidden" gives an empty string.
        if (getName().lastIndexOf('.') == -1)
            return getName();
        else
            return getName().substring(0, getName().lastIndexOf('.'));
    }

    @Override
    public String getIconImage()
    {
        return "file.png";
    }

    @Override
    public String getType() {
        return "File";
    }

}
