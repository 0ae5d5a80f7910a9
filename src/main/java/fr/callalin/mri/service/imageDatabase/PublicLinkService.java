/*
 * Declares public links for a file reference, keyed by a hash string. A link either has start and
 * end dates or is permanent. The hash resolves back to the file reference or to a URL for a given
 * path.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.accessRight.PublicLink;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import java.net.URL;
import java.util.Date;

public interface PublicLinkService {

	String createPublicLink(FileReference image, Date start, Date end, boolean isPermanent);

	boolean modifyPublicLink(String hash, Date start, Date end, boolean isPermanent);

	boolean deletePublicLink(String hash);

	void deleteObsoleteLinks();

	URL getPublicURL(String hash, String path);

	FileReference getAssociatedFileReference(String hash);

	String getPublicLinkHash(FileReference image);

	PublicLink getPublicLink(FileReference fileReference);

	boolean deletePublicLink(FileReference fileMetadata);
	
}
