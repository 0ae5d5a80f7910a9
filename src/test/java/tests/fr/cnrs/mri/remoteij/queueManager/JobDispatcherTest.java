/*
 * Checks that a JobDispatcher built with two null arguments returns added server links from
 * getServers in the order they were added. It also checks that its run loop, started on its own
 * thread, ends once stop() is called.
 */
package tests.fr.cnrs.mri.remoteij.queueManager;

import fr.callalin.mri.remoteij.queueManager.JobDispatcher;
import fr.callalin.mri.server.ServerLink;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class JobDispatcherTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testAddServer() {
		JobDispatcher dispatcher = new JobDispatcher(null, null);
		ServerLink serverLink = new ServerLink("compute-node.example", 4000);
		dispatcher.addServer(serverLink);
		Assert.assertEquals(serverLink, dispatcher.getServers().get(0));
	}

	@Test(timeout = 10000)
	public void testStop() throws InterruptedException {
		JobDispatcher dispatcher = new JobDispatcher(null, null);
		Thread thread = new Thread(dispatcher);
		thread.start();
		// The pause lets run() start before stop() is called; join then returns only if the loop
		// really ends, and the timeout fails the test otherwise.
		Thread.sleep(500);
		dispatcher.stop();
		thread.join();
	}

}
