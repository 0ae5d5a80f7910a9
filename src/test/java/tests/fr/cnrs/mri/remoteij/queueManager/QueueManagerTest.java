/*
 * Exercises a QueueManager on port 4000, reaching the same port's SIJAMEServer through
 * currentForPort. Calling start or stop twice must leave isRunning unchanged. While the manager
 * runs, it must register exactly one observer on each of the server's request and answer queues,
 * and none once stopped. The last test sends a request and waits until it appears in the manager's
 * queue file. It then empties the live queue and restarts the manager, expecting the request to be
 * at the front again.
 */
package tests.fr.cnrs.mri.remoteij.queueManager;

import fr.callalin.mri.remoteij.queueManager.QueueManager;
import fr.callalin.mri.sijame.connection.SIJAMEClient;
import fr.callalin.mri.sijame.connection.SIJAMEServer;
import fr.callalin.mri.sijame.messages.MessageQueue;
import fr.callalin.mri.sijame.messages.RequestMessage;

import java.io.File;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class QueueManagerTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testIsRunning() {
		QueueManager queueManager = new QueueManager(4000);
		Assert.assertFalse(queueManager.isRunning());
		queueManager.start();
		Assert.assertTrue(queueManager.isRunning());
		queueManager.stop();
		Assert.assertFalse(queueManager.isRunning());
	}

	@Test
	public void testStart() {
		QueueManager queueManager = new QueueManager(4000);
		Assert.assertFalse(queueManager.isRunning());
		queueManager.start();
		Assert.assertTrue(queueManager.isRunning());
		// A repeated start must not register a second observer; the counts checked below stay at
		// one even after a stop and start cycle.
		queueManager.start();
		Assert.assertTrue(queueManager.isRunning());
		queueManager.stop();
		queueManager.start();
		Assert.assertTrue(queueManager.isRunning());
		Assert.assertTrue(SIJAMEServer.currentForPort(4000).getRequestQueue()
				.countObservers() == 1);
		Assert.assertTrue(SIJAMEServer.currentForPort(4000).getAnswerQueue()
				.countObservers() == 1);
		queueManager.stop();
	}

	@Test
	public void testStop() {
		QueueManager queueManager = new QueueManager(4000);
		Assert.assertFalse(queueManager.isRunning());
		queueManager.stop();
		Assert.assertFalse(queueManager.isRunning());
		queueManager.stop();
		Assert.assertFalse(queueManager.isRunning());
		queueManager.start();
		queueManager.stop();
		Assert.assertFalse(queueManager.isRunning());
		// After stop, neither queue may keep an observer, so a later start begins from zero.
		Assert.assertTrue(SIJAMEServer.currentForPort(4000).getRequestQueue()
				.countObservers() == 0);
		Assert.assertTrue(SIJAMEServer.currentForPort(4000).getAnswerQueue()
				.countObservers() == 0);

	}

	@Test(timeout = 30000)
	public void testKeepsRequestsAcrossRestart() throws InterruptedException {
		QueueManager queueManager = new QueueManager(4000);
		// Removing an old queue file means the polling loop below can only end once this run has
		// saved the request.
		new File(queueManager.getQueueFilename()).delete();
		queueManager.start();
		RequestMessage request = new RequestMessage("kept");
		request.setTopic("executeMacro");
		Assert.assertTrue(new SIJAMEClient("localhost", 4000).send(request));
		MessageQueue saved = new MessageQueue();
		// The file is reloaded every 10 ms until it holds a message; the 30 second timeout bounds
		// the wait.
		while (saved.isEmpty()) {
			Thread.sleep(10);
			saved.load(queueManager.getQueueFilename());
		}
		queueManager.stop();
		MessageQueue queue = SIJAMEServer.currentForPort(4000).getRequestQueue();
		// After reset, "kept" can only be at the front if the second start reloads it from the
		// saved file.
		queue.reset();
		queueManager.start();
		Assert.assertEquals("kept", queue.front().getData());
		queueManager.stop();
	}

}
