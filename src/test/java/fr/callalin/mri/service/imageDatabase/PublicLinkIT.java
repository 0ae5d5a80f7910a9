/*
 * Checks public links to an uploaded file. A link is known by its hash, maps back to the file
 * reference and yields a public URL until it is deleted. The purge of links past their end date
 * removes the link but keeps the file.
 */
package fr.callalin.mri.service.imageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;

import java.util.Date;

import org.junit.Test;

public class PublicLinkIT {

	@Test
	public void linkGivesTheFileUrlUntilDeleted() throws Exception {
		Deployed.user("bob");
		FileEntity file = Deployed.uploaded(Deployed.image("linked.png", "png"), "bob", "links" + System.nanoTime());
		PublicLinkService links = Deployed.lookup(PublicLinkService.class);
		// The link is valid from now for one day, that is 86400000 ms.
		String hash = links.createPublicLink(file.getFileReference(), new Date(), new Date(System.currentTimeMillis() + 86400000L), false);
		assertEquals(hash, links.getPublicLinkHash(file.getFileReference()));
		assertEquals(file.getFileReference().getId(), links.getAssociatedFileReference(hash).getId());
		// The URL is the server root, then the given context path, then image, the hash and the
		// file name.
		assertEquals("http://localhost:8080/wide/image/" + hash + "/linked.png", links.getPublicURL(hash, "/wide").toString());
		// Deletion returns true only when a link was there, so a second delete returns false.
		assertTrue(links.deletePublicLink(hash));
		// A deleted hash gives no URL at all, not an error.
		assertNull(links.getPublicURL(hash, "/wide"));
		assertFalse(links.deletePublicLink(hash));
	}

	@Test
	public void theNightlyPurgeDeletesTheLinksThatHaveEndedAndKeepsTheirFiles() throws Exception {
		Deployed.user("bob");
		FileEntity file = Deployed.uploaded(Deployed.image("ended.png", "png"), "bob", "links" + System.nanoTime());
		PublicLinkService links = Deployed.lookup(PublicLinkService.class);
		long day = 86400000L;
		// The link started two days ago and ended one day ago, so it has already expired.
		String ended = links.createPublicLink(file.getFileReference(), new Date(System.currentTimeMillis() - 2 * day), new Date(System.currentTimeMillis() - day), false);
		// The purge is called directly, so the test does not depend on when it is scheduled.
		links.deleteObsoleteLinks();
		assertNull(links.getPublicLinkHash(file.getFileReference()));
		assertNull(links.getAssociatedFileReference(ended));
		// The purge leaves the file in the virtual file system under its name.
		assertEquals("ended.png", Deployed.lookup(VirtualFileSystemService.class).getFileEntity(file.getId()).getName());
	}
}
