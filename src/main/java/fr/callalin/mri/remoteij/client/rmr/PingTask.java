package fr.callalin.mri.remoteij.client.rmr;

import fr.callalin.mri.remoteij.client.rmr.RMRClientApplication.Aspect;
import fr.callalin.mri.util.logging.LoggingUtil;

/**
 * The test connection task, a worker thread that runs a simple ping request.
 * 
 */
public class PingTask implements Runnable {

	private RMRClientApplication application;

	public PingTask(RMRClientApplication application) {
		super();
		this.application = application;
	}

	@Override
	public void run() {
		application.setStatus("Trying ping...");
		RemoteMacroRunnerClient client = application.getRMRClient();
		client.resetLastResult();
		// The ping is a macro whose expected reply is the string "4"; the check after the wait
		// relies on this exact expression.
		boolean requestSendingOK = client.runMacro("return toString(2 + 2);");
		if (!requestSendingOK) {
			application.changed(Aspect.PING_FAILED);
			return;
		}
		boolean dot = true;
		int count = 0;
		// Polls every 10 ms until the answer handler stores a result, for about 10 s (1000
		// passes), alternating the status between two and three dots on each pass.
		while (client.getLastResult() == null && count < 1000) {
			count++;
			try {
				if (dot) {
					application.setStatus("Trying ping..");
					dot = false;
				} else {
					application.setStatus("Trying ping...");
					dot = true;
				}
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LoggingUtil.getLoggerFor(this).warning(
						LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		// Without an answer, its answer server is stopped so that the next request can take the port.
		if (client.getLastResult() == null)
			client.stopWaitingForAnswer();
		// No reply, or any reply other than exactly "4", counts as a failed ping.
		if ("4".equals(client.getLastResult())) {
			application.changed(Aspect.PING_OK);
		} else {
			application.changed(Aspect.PING_FAILED);
		}
	}

}
