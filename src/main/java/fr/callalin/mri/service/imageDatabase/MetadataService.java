/*
 * Declares extraction of image metadata from a file path into OME model objects, and storage and
 * retrieval of that metadata per file reference. It also covers the format's original metadata
 * entries and resetting metadata per file entity. Extraction declares FormatException from the
 * loci formats library.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.wide.metadata.OriginalMetadata;

import java.util.List;

import loci.formats.FormatException;

import ome.xml.model.OME;

public interface MetadataService {

	void extractAndStoreMetadata(FileReference fileReference, String path) throws FormatException;

	OME getMetadata(FileReference fileMetadata);

	void updateMetadata(OME metadata);

	OME extractMetadata(String path, long imageId) throws FormatException;

	OME extractMetadata(long fileReferenceId) throws FormatException;

	List<OriginalMetadata> getOriginalMetadata(FileReference image);

	void resetMetadata(FileEntity fileEntity);

}
