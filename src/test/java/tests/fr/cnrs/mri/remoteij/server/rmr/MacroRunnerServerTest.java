/*
 * Starts a macro runner server on port 4001 with this test as its observer, has a client send it a
 * macro that opens a modal dialog, waits for the answer, and checks that exactly one executed
 * macro was reported before stopping the server.
 */
package tests.fr.cnrs.mri.remoteij.server.rmr;

import fr.callalin.mri.remoteij.client.rmr.RemoteMacroRunnerClient;
import fr.callalin.mri.remoteij.server.rmr.RemoteMacroRunnerServer;

import java.util.Observable;
import java.util.Observer;

import org.junit.Assert;
import org.junit.Test;

public class MacroRunnerServerTest implements Observer {

	private int executedMacros = 0;

	public void update(Observable sender, Object aspect) {
		// Only the EXECUTED_MACRO aspect is counted; every other notification is ignored.
		if (aspect.equals(RemoteMacroRunnerServer.Aspect.EXECUTED_MACRO))
			executedMacros++;
	}

	/**
	 * A macro that waits for a user in a modal dialog is answered all the same: the dialog is
	 * closed by the server.
	 */
	@Test(timeout = 60000)
	public void testModalDialogIsClosed() throws InterruptedException {
		RemoteMacroRunnerServer server = new RemoteMacroRunnerServer(4001);
		server.addObserver(this);
		server.start();
		Assert.assertTrue(server.isRunning());
		RemoteMacroRunnerClient client = new RemoteMacroRunnerClient();
		client.setServer("localhost");
		client.setServerPort(4001);
		client.setPort(4000);
		Assert.assertTrue(client.runMacro("Dialog.create(\"Waiting\");\nDialog.show();\nreturn \"closed\";"));
		// Polls every 10 ms until the answer arrives; if it never comes, the 60 s test timeout
		// ends the wait.
		while (client.getLastResult() == null)
			Thread.sleep(10);
		Assert.assertEquals(1, executedMacros);
		server.stop();
		Assert.assertFalse(server.isRunning());
	}

}
