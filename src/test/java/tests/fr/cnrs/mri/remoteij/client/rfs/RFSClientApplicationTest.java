/*
 * Starts a remote filesystem server on port 4000, points an RFSClientApplication at it and records
 * the aspects the application notifies to this test through update. The test checks the ping and
 * start notifications, and checks that starting installs the remote view as the filesystem view of
 * IOSettings.
 */
package tests.fr.cnrs.mri.remoteij.client.rfs;

import fr.callalin.mri.macro.io.IOSettings;
import fr.callalin.mri.remoteij.client.rfs.RFSClientApplication;
import fr.callalin.mri.remoteij.client.rfs.RFSClientApplication.Aspect;
import fr.callalin.mri.remoteij.server.rfs.RemoteFilesystemServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Assert;
import org.junit.Test;

public class RFSClientApplicationTest implements Observer {

	/**
	 * Each notified aspect, in order; JUnit makes a new instance for each test, so the list starts
	 * empty.
	 */
	private List<Object> aspects = new ArrayList<Object>();

	public void update(Observable sender, Object aspect) {
		aspects.add(aspect);
	}

	@Test(timeout = 30000)
	public void testConnect() {
		RemoteFilesystemServer server = new RemoteFilesystemServer(4000);
		server.start();
		RFSClientApplication application = new RFSClientApplication();
		application.addObserver(this);
		application.setServer("localhost");
		application.setPort("4000");
		// The assertion comes right after the call, so the PING_OK notification must arrive before
		// ping returns.
		application.ping();
		Assert.assertTrue(aspects.contains(Aspect.PING_OK));
		application.start();
		Assert.assertTrue(aspects.contains(Aspect.CONNECTION));
		// The same instance is required, not just an equal one.
		Assert.assertSame(application.getRemoteFilesystemView(), IOSettings.getFilesystemView());
		application.stop();
		Assert.assertFalse(application.isRunning());
		server.stop();
	}

}
