/*
 * Checks RMRClientApplication against servers on port 4001: running the example macro, a ping with
 * no server, and a ping to a server that never answers followed by a ping to a real server. The
 * tests poll the recorded aspects every 10 ms until the awaited one appears, and the 30000 ms
 * timeout bounds each wait.
 */
package tests.fr.cnrs.mri.remoteij.client.rmr;

import fr.callalin.mri.remoteij.client.rmr.RMRClientApplication;
import fr.callalin.mri.remoteij.client.rmr.RMRClientApplication.Aspect;
import fr.callalin.mri.remoteij.server.rmr.RemoteMacroRunnerServer;
import fr.callalin.mri.sijame.connection.SIJAMEServer;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Assert;
import org.junit.Test;

public class RMRClientApplicationTest implements Observer {

	/**
	 * Copy-on-write because update may append from another thread while the test thread reads the
	 * list with contains.
	 */
	private List<Object> aspects = new CopyOnWriteArrayList<Object>();

	public void update(Observable sender, Object aspect) {
		aspects.add(aspect);
	}

	/**
	 * Every application here is observed by this test and targets localhost:4001, the port of the
	 * servers started below.
	 */
	private RMRClientApplication application() {
		RMRClientApplication application = new RMRClientApplication();
		application.addObserver(this);
		application.setServer("localhost");
		application.setPort("4001");
		return application;
	}

	@Test(timeout = 30000)
	public void testRunExample() throws InterruptedException {
		RemoteMacroRunnerServer server = new RemoteMacroRunnerServer(4001);
		server.start();
		RMRClientApplication application = application();
		// The example macro must give the result 4; the loop first waits for RESULT_CHANGED.
		application.runMacro(application.getExampleMacro());
		while (!aspects.contains(Aspect.RESULT_CHANGED))
			Thread.sleep(10);
		Assert.assertEquals("4", application.getResult());
		server.stop();
	}

	@Test(timeout = 30000)
	public void testPingWithoutServer() throws InterruptedException {
		// Nothing listens on 4001 here, so the ping must end in PING_FAILED and never in PING_OK.
		application().ping();
		while (!aspects.contains(Aspect.PING_FAILED))
			Thread.sleep(10);
		Assert.assertFalse(aspects.contains(Aspect.PING_OK));
	}

	@Test(timeout = 30000)
	public void testPingWithoutAnswerFailsAndTheNextPingSucceeds() throws InterruptedException {
		// A server that takes the request and never answers it, as the queue manager does.
		SIJAMEServer silent = new SIJAMEServer(4001);
		// A plain SIJAMEServer takes the ping but sends no answer, so PING_FAILED can only come
		// from the client ceasing to wait.
		silent.start();
		RMRClientApplication application = application();
		application.ping();
		while (!aspects.contains(Aspect.PING_FAILED))
			Thread.sleep(10);
		// The silent server is shut down first, so the real server can take port 4001.
		silent.shutdown();
		RemoteMacroRunnerServer server = new RemoteMacroRunnerServer(4001);
		server.start();
		// PING_FAILED is still in the list, so only PING_OK shows that this second ping succeeded.
		application.ping();
		while (!aspects.contains(Aspect.PING_OK))
			Thread.sleep(10);
		server.stop();
	}

}
