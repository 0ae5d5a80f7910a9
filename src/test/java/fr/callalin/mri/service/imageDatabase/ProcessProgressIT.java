/*
 * Creates a progress record over a value range, reads it back as a percentage, then deletes it.
 */
package fr.callalin.mri.service.imageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.service.Deployed;

import org.junit.Test;

public class ProcessProgressIT {

	@Test
	public void progressIsKeptAsPercentageUntilDeleted() throws Exception {
		ProcessProgressService progress = Deployed.lookup(ProcessProgressService.class);
		// Over the range 0 to 200, a value of 50 is 50 / 200 = 25 %.
		long key = progress.createProgress(0, 200, "zip");
		assertTrue(progress.updateProgress(key, 50));
		assertEquals(25, progress.getPercentageProgress(key));
		progress.deleteProgress(key);
		assertNull(progress.getProgress(key));
		// An update to a deleted key returns false and creates nothing.
		assertFalse(progress.updateProgress(key, 100));
	}
}
