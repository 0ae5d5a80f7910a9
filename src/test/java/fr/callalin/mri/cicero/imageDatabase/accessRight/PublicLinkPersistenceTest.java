/*
 * Persists three shared file references in one transaction and runs the purge with the current
 * date in a second. The persistence context is then cleared so the finds read rows from the
 * database, not objects still in memory.
 */
package fr.callalin.mri.cicero.imageDatabase.accessRight;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.callalin.mri.cicero.imageDatabase.ImageDatabaseUnit;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import java.io.File;
import java.util.Date;

import javax.persistence.EntityManager;

import org.junit.Test;

/**
 * The nightly purge (named query deleteObsoleteLinks) removes the expired links of shared files
 * and keeps the permanent and running ones.
 */
public class PublicLinkPersistenceTest {

	/**
	 * One day in milliseconds, 86,400,000; the long factor makes every use in date arithmetic a
	 * long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * JUnit builds a new test instance per test method, so each method gets its own EntityManager.
	 */
	private EntityManager manager = ImageDatabaseUnit.newEntityManager();

	/**
	 * Each link started three days ago and ends endsInDays from now: -1 gives a link that ended
	 * yesterday, 1 one ending tomorrow. The link id is made unique so reruns on the same database
	 * do not collide.
	 */
	private FileReference sharedFile(long endsInDays, boolean permanent) {
		FileReference reference = new FileReference(new File("shared.tif"), "alice", 1, null, null);
		long now = System.currentTimeMillis();
		reference.setPublicLink(new PublicLink(ImageDatabaseUnit.unique("link"), new Date(now - 3 * DAY),
				new Date(now + endsInDays * DAY), permanent));
		// Only the reference is persisted; the test relies on its link being saved along with it.
		manager.persist(reference);
		return reference;
	}

	@Test
	public void purgeRemovesExpiredLinksOfSharedFiles() {
		manager.getTransaction().begin();
		FileReference expired = sharedFile(-1, false);
		FileReference permanent = sharedFile(-1, true);
		FileReference running = sharedFile(1, false);
		manager.getTransaction().commit();

		manager.getTransaction().begin();
		// With now as the date, the expired and permanent links both ended before it and the
		// running one after; only the permanent flag saves the second.
		manager.createNamedQuery("deleteObsoleteLinks").setParameter("date", new Date()).executeUpdate();
		manager.getTransaction().commit();
		// Without clear, the finds would return the managed references still holding their links.
		manager.clear();

		assertNull(manager.find(PublicLink.class, expired.getPublicLink().getLinkId()));
		// The expired link's reference survives; only its link is gone.
		assertNull(manager.find(FileReference.class, expired.getId()).getPublicLink());
		assertNotNull(manager.find(FileReference.class, permanent.getId()).getPublicLink());
		assertNotNull(manager.find(FileReference.class, running.getId()).getPublicLink());
	}
}
