/*
 * Console for the remote-macro-runner server. It gives ServerConsole the RMR configuration, a
 * RemoteMacroRunnerServer on the configured port and a view built once on first request, and it
 * keeps a running count of executed macros. Each EXECUTED_MACRO aspect that reaches update raises
 * the count and re-sends NUMBER_OF_MACROS to this console's observers, and the view refreshes its
 * counters from that notice.
 */
package fr.callalin.mri.remoteij.server.rmr;

import fr.callalin.mri.remoteij.server.ServerConfig;
import fr.callalin.mri.remoteij.server.ServerConsole;
import fr.callalin.mri.remoteij.server.ServerView;
import fr.callalin.mri.server.Server;

import java.util.Observable;

public class RMRServerConsole extends ServerConsole {
	public static enum Aspect {
		NUMBER_OF_MACROS;
	};

	private int numberOfMacros = 0;
	private RMRServerConsoleView view;

	public static void main(String[] args) {
		new RMRServerConsole().show();
	}

	protected void changed(RMRServerConsole.Aspect anAspect) {
		setChanged();
		notifyObservers(anAspect);
		clearChanged();
	}

	@Override
	protected ServerView getView() {
		if (view == null)
			view = new RMRServerConsoleView(this);
		return view;
	}

	public void update(Observable sender, Object aspect) {
		super.update(sender, aspect);

		if (aspect.equals(RemoteMacroRunnerServer.Aspect.EXECUTED_MACRO))
			incrementNumberOfMacros();
	}

	private void incrementNumberOfMacros() {
		numberOfMacros++;
		changed(RMRServerConsole.Aspect.NUMBER_OF_MACROS);
	}

	public int getNumberOfMacros() {
		return numberOfMacros;
	}

	public int getNumberOfMacrosInQueue() {
		// Before any server has been made, the queue is reported as empty.
		if (server == null)
			return 0;
		return ((RemoteMacroRunnerServer) server).getNumberOfMacrosInQueue();
	}

	protected Server getNewServer() {
		return new RemoteMacroRunnerServer(getPort());
	}

	public int logFileSizeLimit() {
		return 20000000;
	}

	public String name() {
		return "RMR_Server_Console";
	}

	public int numberOfLogFiles() {
		return 10;
	}

	public String subsystemToLog() {
		return "fr.callalin.mri";
	}

	protected ServerConfig getConfig() {
		return RMRServerConfig.getCurrent();
	}

}
