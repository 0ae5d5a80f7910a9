/*
 * Sends ImageJ macro source through a RemoteMacroRunnerClient to a RemoteMacroRunnerServer on port
 * 4001, started and stopped around each test. Each test then polls the client until its last
 * result is non-null and checks that value: "4" for plain arithmetic, and "done" for an
 * edge-finding macro that must also leave bridge.jpg in the working directory.
 */
package tests.fr.cnrs.mri.remoteij.client.rmr;

import fr.callalin.mri.remoteij.client.rmr.RemoteMacroRunnerClient;
import fr.callalin.mri.remoteij.server.rmr.RemoteMacroRunnerServer;
import fr.callalin.mri.testData.TestImages;

import java.io.File;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RemoteMacroRunnerClientTest {

	private RemoteMacroRunnerClient client;
	private RemoteMacroRunnerServer server;
	private int serverPort = 4001;

	/**
	 * Opens an image made by the test and saves the result in the working directory.
	 */
	public static String findEdgesTestMacro() {
		return "open(\"" + TestImages.image01Head() + "\");\n" + "run(\"Find Edges\");\n"
				+ "saveAs(\"Jpeg\", \"" + new File("bridge.jpg").getAbsolutePath() + "\");\n"
				+ "return \"done\";";
	}

	public static String simpleTestMacro() {
		// toString turns 4 into the string "4", which is what testRunSimpleMacro compares the
		// result with.
		return "return toString(2 + 2);";
	}

	@Before
	public void setUp() {
		server = new RemoteMacroRunnerServer(serverPort);
		server.start();
		client = new RemoteMacroRunnerClient();
		client.setServer("localhost");
		client.setServerPort(serverPort);
		// The client's own port is set one below the server's, 4000 here.
		client.setPort(serverPort - 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void testRunSimpleMacro() throws InterruptedException {
		client.runMacro(simpleTestMacro());
		// runMacro returns before the result is set, so the test sleeps in 10 ms steps until
		// getLastResult becomes non-null.
		while (client.getLastResult() == null)
			Thread.sleep(10);
		Assert.assertEquals("4", client.getLastResult());
	}

	@Test
	public void testFindEdgesTestMacro() throws InterruptedException {
		File file = new File("bridge.jpg");
		// Deleting any earlier output first means the file can only exist afterwards if this run's
		// macro saved it.
		file.delete();
		Assert.assertFalse(file.exists());
		client.runMacro(findEdgesTestMacro());
		while (client.getLastResult() == null)
			Thread.sleep(10);
		Assert.assertEquals("done", client.getLastResult());
		Assert.assertTrue(file.exists());
		file.delete();
	}
}
