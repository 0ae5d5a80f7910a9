/*
 * Orders entities by name with case-sensitive String.compareTo; a null name on either entity
 * throws NullPointerException.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;

import java.util.Comparator;

public class FilesystemItemByNameComperator implements Comparator<FilesystemItemEntity> {
	public int compare(FilesystemItemEntity first, FilesystemItemEntity second) {
		return first.getName().compareTo(second.getName());
	}
}
