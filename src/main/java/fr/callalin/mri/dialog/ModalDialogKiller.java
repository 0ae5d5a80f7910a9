package fr.callalin.mri.dialog;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Timer;
import java.util.TimerTask;

/**
 * While started, closes every visible modal dialog twice a second, so that nothing waits for a
 * user who is not there.
 */
public class ModalDialogKiller {

	private Timer timer;

	public void start() {
		if (timer != null)
			return;
		timer = new Timer("ModalDialogKiller", true);
		timer.schedule(new TimerTask() {
			public void run() {
				killModalDialogs();
			}
		}, 0, 500);
	}

	public void stop() {
		if (timer == null)
			return;
		timer.cancel();
		timer = null;
	}

	private void killModalDialogs() {
		for (Window window : Window.getWindows())
			if (window instanceof Dialog && ((Dialog) window).isModal() && window.isVisible()) {
				LoggingUtil.getLoggerFor(this).info("Closing the dialog " + ((Dialog) window).getTitle());
				window.dispose();
			}
	}

}
