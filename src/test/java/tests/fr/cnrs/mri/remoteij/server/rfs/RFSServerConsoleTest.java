/*
 * Checks that startOrStop toggles the RFSServerConsole. The first call starts a server on port
 * 4000 that answers a client ping with "pong", and the second call stops it, after which the same
 * ping returns null.
 */
package tests.fr.cnrs.mri.remoteij.server.rfs;

import fr.callalin.mri.remoteij.client.rfs.RemoteFilesystemClient;
import fr.callalin.mri.remoteij.server.ServerConsole.Status;
import fr.callalin.mri.remoteij.server.rfs.RFSServerConsole;

import org.junit.Assert;
import org.junit.Test;

public class RFSServerConsoleTest {

	@Test(timeout = 30000)
	public void testStartAndStop() {
		RFSServerConsole console = new RFSServerConsole();
		console.setPort(4000);
		console.startOrStop();
		Assert.assertEquals(Status.RUNNING, console.getStatus());
		Assert.assertEquals("pong", new RemoteFilesystemClient("localhost", "4000").ping());
		console.startOrStop();
		Assert.assertEquals(Status.DOWN, console.getStatus());
		Assert.assertNull(new RemoteFilesystemClient("localhost", "4000").ping());
	}

}
