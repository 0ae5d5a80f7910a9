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
		// Polls every 10 ms until the answer handler stores a result, alternating the status
		// between two and three dots on each pass.
		while (client.getLastResult() == null) {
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
		// Any reply other than exactly "4" counts as a failed ping.
		if (client.getLastResult().equals("4")) {
			application.changed(Aspect.PING_OK);
		} else {
			application.changed(Aspect.PING_FAILED);
		}
	}

}
