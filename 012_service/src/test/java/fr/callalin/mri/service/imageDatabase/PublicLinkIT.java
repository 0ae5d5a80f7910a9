package fr.callalin.mri.service.imageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.service.Deployed;

import java.util.Date;

import org.junit.Test;

public class PublicLinkIT {

	@Test
	public void linkGivesTheFileUrlUntilDeleted() throws Exception {
		Deployed.user("bob");
		FileEntity file = Deployed.uploaded(Deployed.image("linked.png", "png"), "bob", "links" + System.nanoTime());
		PublicLinkService links = Deployed.lookup(PublicLinkService.class);
		String hash = links.createPublicLink(file.getFileReference(), new Date(), new Date(System.currentTimeMillis() + 86400000L), false);
		assertEquals(hash, links.getPublicLinkHash(file.getFileReference()));
		assertEquals(file.getFileReference().getId(), links.getAssociatedFileReference(hash).getId());
		assertEquals("http://localhost:8080/wide/image/" + hash + "/linked.png", links.getPublicURL(hash, "/wide").toString());
		assertTrue(links.deletePublicLink(hash));
		assertNull(links.getPublicURL(hash, "/wide"));
		assertFalse(links.deletePublicLink(hash));
	}
}
