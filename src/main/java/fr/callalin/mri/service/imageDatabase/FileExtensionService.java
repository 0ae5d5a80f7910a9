package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;

/**
 * Every method here decides from the file name alone.
 */
public interface FileExtensionService {
	VirtualFile newVirtualFileFor(String fileName);
	boolean isImageFileExtension(String name);
	FileEntity newFileEntityFor(String fileName);
}
