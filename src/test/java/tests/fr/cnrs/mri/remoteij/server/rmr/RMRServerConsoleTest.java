/*
 * Starts an RMR server console on port 4001 through startOrStop, runs a one-line macro from a
 * client, and checks that the console counted it; a second startOrStop must bring the status to
 * DOWN and leave getStopped non-null.
 */
package tests.fr.cnrs.mri.remoteij.server.rmr;

import fr.callalin.mri.remoteij.client.rmr.RemoteMacroRunnerClient;
import fr.callalin.mri.remoteij.server.ServerConsole.Status;
import fr.callalin.mri.remoteij.server.rmr.RMRServerConsole;

import org.junit.Assert;
import org.junit.Test;

public class RMRServerConsoleTest {

	@Test(timeout = 30000)
	public void testCountsExecutedMacros() throws InterruptedException {
		RMRServerConsole console = new RMRServerConsole();
		console.setPort(4001);
		console.startOrStop();
		Assert.assertEquals(Status.RUNNING, console.getStatus());
		RemoteMacroRunnerClient client = new RemoteMacroRunnerClient();
		client.setServer("localhost");
		client.setServerPort(4001);
		client.setPort(4000);
		client.runMacro("return \"one\";");
		// Without this wait, the count could be read before the macro has run.
		while (client.getLastResult() == null)
			Thread.sleep(10);
		Assert.assertEquals(1, console.getNumberOfMacros());
		console.startOrStop();
		Assert.assertEquals(Status.DOWN, console.getStatus());
		Assert.assertNotNull(console.getStopped());
	}

}
