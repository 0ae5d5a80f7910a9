/*
 * Background job for one macro run: it sets a running status, sends the model's stored macro
 * through the shared client, then waits for the answer and fires RESULT_CHANGED, or fires
 * CONNECTION_FAILURE if sending fails.
 */
package fr.callalin.mri.remoteij.client.rmr;

import fr.callalin.mri.remoteij.client.rmr.RMRClientApplication.Aspect;
import fr.callalin.mri.util.logging.LoggingUtil;

/**
 * Runs a macro, feedbacks and stores the result.
 * 
 * @see RMRClientApplication
 * @see RemoteMacroRunnerClient
 * 
 */
public class RunMacro implements Runnable {

	private RMRClientApplication application;

	public RunMacro(RMRClientApplication application) {
		super();
		this.application = application;
	}

	@Override
	public void run() {
		application.setStatus("Running macro...");
		RemoteMacroRunnerClient client = application.getRMRClient();
		client.resetLastResult();
		boolean requestSendingOK = client.runMacro(application.getMacro());
		if (!requestSendingOK) {
			application.changed(Aspect.CONNECTION_FAILURE);
			return;
		}
		boolean dot = true;
		// There is no time limit here, so this thread keeps polling every 10 ms and toggling the
		// dots until an answer arrives.
		while (client.getLastResult() == null) {
			try {
				if (dot) {
					application.setStatus("Running macro..");
					dot = false;
				} else {
					application.setStatus("Running macro...");
					dot = true;
				}
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LoggingUtil.getLoggerFor(this).warning(
						LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		application.changed(Aspect.RESULT_CHANGED);
	}

}
