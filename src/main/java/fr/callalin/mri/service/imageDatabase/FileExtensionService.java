package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;

/**
 * Every method here decides from the file extension alone.
 */
public interface FileExtensionService {
	VirtualFile newVirtualFileFor(String extension);
	boolean isImageFileExtension(String extension);
	FileEntity newFileEntityFor(String extension);
}
