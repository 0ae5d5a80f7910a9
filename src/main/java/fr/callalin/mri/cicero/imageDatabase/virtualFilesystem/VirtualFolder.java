/*
 * Models a folder node of the virtual filesystem as a wrapper over a FolderEntity that the
 * constructor creates and links back to this wrapper. Lookups by name and parent are built as JPA
 * queries, a path string can be expanded into a list of unsaved folders, and descendant checks
 * walk the child tree recursively. Size is a stored value set from outside, not computed from the
 * children.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.richfaces.model.TreeNode;

/**
 * 
 * Handle a folder in the virtual filesystem
 * 
 */
public class VirtualFolder extends FilesystemItem implements Serializable
{
     private static final long serialVersionUID = -4029845568374756437L;
     private boolean addedChild;
     private long size;
     
    /**
     * Construct an empty virtual folder with no name
     */
    public VirtualFolder() {
        // The entity must exist before any name or owner is set, and knows its wrapper so the
        // entity side can return to this folder.
        entity = new FolderEntity();
        entity.setWrapper(this);
    }

    /**
     * Construct a VirtualFolder with the given name
     */
    public VirtualFolder(String name) {
        this();
        setName(name);
    }

    public static Query getFolderWithNameAndParentQuery(String name, FilesystemItem parent, EntityManager entityManager) {
        
        Query query;
        // A null parent means a top-level item, matched with "parent is null", because binding a
        // null parameter would not match that way.
        if (parent == null) {
            query = entityManager.createQuery("select v from FilesystemItemEntity v where v.name=:name and v.parent is null");
        } else if (parent.isFile()) {
            // Files cannot contain items, so a file parent yields no query at all and callers must
            // handle a null result.
            return null;
        } else {
            query = entityManager.createQuery("select v from FilesystemItemEntity v where v.name=:name and v.parent=:parent");
            query.setParameter("parent", parent.getEntity());
        }

        query.setParameter("name", name);
        // Only the first match is fetched, so duplicate names under one parent return a single
        // arbitrary row.
        query.setMaxResults(1);

        return query;
    }

    @Override
    public boolean addChild(TreeNode<FilesystemItem> child) {
        // Delegates to the overload keyed by the child's entity id, then reports the addedChild
        // flag.
        addChild(child.getData().entity.getId(), child);
        return addedChild;
    }

    public boolean hasDescendant(TreeNode<FilesystemItem> descendant)
    {
        // Depth-first: a folder counts as its own descendant, then each child subtree is searched
        // until one matches.
        if(this.equals(descendant.getData())) {
            return true;
        }
        
        for(Iterator<TreeNode<FilesystemItem>> iterator = iterator(); iterator.hasNext();)
        {
            TreeNode<FilesystemItem> child = iterator.next();
            if(child.getData().hasDescendant(descendant)) {
                return true;
            }
        }

        return false;
    }

    public boolean isFolder() {
        return true;
    }

    public boolean contains(TreeNode<FilesystemItem> otherFolder) {
        // Checks direct children only, by id; deeper descendants are not found here.
        return getChildrenMap().containsKey(otherFolder.getData().getId());
    }

    /**
     * Takes a string that is a path and creates a list of parent folders from this path
     */
    public static List<FilesystemItem> createVirtualFolderList(String path, String owner)
    {
        List<FilesystemItem> parents = new ArrayList<FilesystemItem>();

        // Empty segments from leading, trailing or doubled slashes are skipped, so
        // "/home/u//data/" gives the three folders home, u and data.
        for (String folder : path.split("/")) {
            if (!folder.isEmpty()) {
                FilesystemItem parentFolder = new VirtualFolder(folder);
                // Every folder except one named exactly "home" receives the given owner.
                if (!parentFolder.getName().equals("home"))
                    parentFolder.setOwner(owner);
                parents.add(parentFolder);
            }
        }
        return parents;
    }

    public FilesystemItem copy() {
        FilesystemItem copy = new VirtualFolder();
        copyData(copy);
        return copy;
    }    

    @Override
    public String getIconImage() {
        if (isShared())
            return "gnome-fs-share.png";
        return getChildrenMap().isEmpty() ? "folder.png" : "folder.png";
    }

    @Override
    public String getType() {
        return "Folder";
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }
}
