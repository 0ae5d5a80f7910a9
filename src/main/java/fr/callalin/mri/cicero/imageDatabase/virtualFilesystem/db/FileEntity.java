/*
 * Persists a file entry of the virtual filesystem, mapped with property access on its getters.
 * Stored rows point to a shared FileReference holding the content metadata; size and date getters
 * fall back to 0 and the epoch when no reference is set. The entity also answers tree-node queries
 * as a leaf and lazily builds its VirtualFile wrapper.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.swing.tree.TreeNode;

/**
 * An item in the virtual file system
 * which is a file
 */
@Entity
@Table(name="virtual_file")
public class FileEntity extends FilesystemItemEntity {

    private static final long serialVersionUID = 1903520931822355442L;

    private FileReference fileReference;

    /**
     * Many files may point to one reference; it is loaded lazily and merge and refresh cascade to
     * it, but persist and remove do not.
     */
    @ManyToOne(cascade={CascadeType.MERGE, CascadeType.REFRESH},fetch=FetchType.LAZY)
    @JoinColumn(name="file_reference_id", referencedColumnName="ID")
    public FileReference getFileReference() {
        return fileReference;
    }

    public void setFileReference(FileReference fileReference) {
        this.fileReference = fileReference;
    }

    @Transient
    public boolean isFile()
    {
        return true;
    }

    @Transient
    public long getSize()
    {
        // No reference counts as an empty file of size 0.
        if (getFileReference() == null)
            return 0;
        return getFileReference().getSize();
    }

    public Timestamp getLastModificationDate()
    {
        if (getFileReference() == null)
            return new Timestamp(0);
        return getFileReference().getLastModificationDate();
    }

    @Transient
    public String getBaseName() {

        // Same rule as VirtualFile.getBaseName: "scan.nii.gz" gives "scan.nii", and ".hidden"
        // gives an empty string.
        if (getName().lastIndexOf('.') == -1)
            return getName();
        else
            return getName().substring(0, getName().lastIndexOf('.'));
    }

    @Transient
    public String getLink()
    {
        // Precondition: a file reference must be set, since it is read without a null check.
        return getFileReference().getLink();
    }

    @Transient
    public FilesystemItem getWrapper() {

        // The wrapper is created once and its data linked to this entity, so repeated calls return
        // the same object.
        if (wrapper == null) {
            wrapper = new VirtualFile();
            wrapper.getData().setEntity(this);
        }

        return wrapper;

    }

    @Transient
    public TreeNode getChildAt(int childIndex)
    {
        return null;
    }

    public int getChildCount()
    {
        return 0;
    }

    public int getIndex(TreeNode node)
    {
        return 0;
    }

    public boolean getAllowsChildren()
    {
        return false;
    }

    public boolean isLeaf() {
       return true;
    }

    @Transient
    public String getIconImage() {
        return "file.png";
    }

    @Transient
    public Enumeration<?> children() {
        // A file has no children, so the enumeration is null rather than empty; callers must check
        // isLeaf first.
        return null;
    }

    @Transient
    public FilesystemItemEntity copy() {
        FileEntity copy = new FileEntity();
        copyData(copy);

        return copy;
    }

    public void copyData(FilesystemItemEntity copy)
    {
        // Copies name and owner only; the id and parent stay unset, so the copy is a new,
        // unattached row.
        copy.setName(getName());
        copy.setOwner(getOwner());
        // The copy gets the current time as its creation date, not the original's.
        copy.setCreationDate(Calendar.getInstance().getTime());
        // The reference is shared, not duplicated, so both rows point to the same stored content.
        copy.setFileReference(getFileReference());
    }
}
