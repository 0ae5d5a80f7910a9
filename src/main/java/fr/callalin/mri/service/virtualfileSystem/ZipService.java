/*
 * Builds ZIP archives from virtual file system entities, either through a ZIPUtil made for an
 * output file or as an asynchronous task.
 */
package fr.callalin.mri.service.virtualfileSystem;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.util.ZIPUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

public interface ZipService {

	long getUncompressedSize();

	ZIPUtil zipUtilFactory(Collection<FilesystemItemEntity> entries, File outputFile);

	/**
	 * Returns a Future, so the caller collects the Long result later.
	 */
	Future<Long> createZipArchive(List<FilesystemItemEntity> filesystemItemEntries, String username,String itemName, long keyProgress);

}
