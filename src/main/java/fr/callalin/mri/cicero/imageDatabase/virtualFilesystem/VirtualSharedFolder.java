/*
 * Marks the folder entry that leads to shared content, with its own icon and a flag method
 * returning true.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

/**
 * Virtual folder pointing to the shared folder
 *
 */
public class VirtualSharedFolder extends VirtualFolder
{
    private static final long serialVersionUID = 1L;

    @Override
    public String getIconImage() {
        return "system-users.png";
    }

    public boolean isVirtualSharedFolder() {
        return true;
    }

}
