/*
 * Runs ImageJ macros sent as "executeMacro" requests to a SIJAME server on a given port and sends
 * each result back. start launches a modal dialog killer and the SIJAME server, waits until the
 * server runs, then observes its request queue. Each request the queue announces is executed and
 * answered on the thread that notified. Observers hear of running-state changes and of every
 * executed macro.
 */
package fr.callalin.mri.remoteij.server.rmr;

import fr.callalin.mri.dialog.ModalDialogKiller;
import fr.callalin.mri.macro.io.IOSettings;
import fr.callalin.mri.remoteij.client.rmr.MacroWithSettings;
import fr.callalin.mri.server.Server;
import fr.callalin.mri.sijame.connection.SIJAMEClient;
import fr.callalin.mri.sijame.connection.SIJAMEServer;
import fr.callalin.mri.sijame.messages.AnswerMessage;
import fr.callalin.mri.sijame.messages.MessageQueue;
import fr.callalin.mri.sijame.messages.RequestMessage;
import fr.callalin.mri.util.logging.LoggingUtil;

import ij.IJ;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Observable;

public class RemoteMacroRunnerServer extends Observable implements Server, IJ.ExceptionHandler {
	private SIJAMEServer sijameServer;
	private ModalDialogKiller modalDialogKiller;

	public static enum Aspect {
		EXECUTED_MACRO;
	};

	public RemoteMacroRunnerServer(int port) {
		sijameServer = SIJAMEServer.currentForPort(port);
		sijameServer.addObserver(this);
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Usage: java RemoteMacroRunnerServer.class port_number]");
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);

		RemoteMacroRunnerServer server = new RemoteMacroRunnerServer(port);
		server.start();

	}

	public void start() {
		if (isRunning())
			return;
		getModalDialogKiller().start();
		sijameServer.start();
		while (!sijameServer.isRunning()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		// The request queue is observed alongside the server itself, and update tells the two
		// sources apart.
		sijameServer.getRequestQueue().addObserver(this);
	}

	public void stop() {
		getModalDialogKiller().stop();
		sijameServer.shutdown();
		while (sijameServer.isRunning()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
	}

	public void update(Observable sender, Object aspect) {
		if (sender == sijameServer && aspect.equals(SIJAMEServer.Aspect.IS_RUNNING)) {
			handleIsRunningChanged();
			return;
		}

		if (sender != sijameServer.getRequestQueue())
			return;

		// Plain content-change notices carry no request; any other aspect from the queue is taken
		// to be the RequestMessage itself.
		if (aspect.equals(MessageQueue.Aspect.CONTENT))
			return;

		RequestMessage request = (RequestMessage) aspect;
		handleRequest(request);
	}

	private void handleIsRunningChanged() {
		changed(Server.Aspect.IS_RUNNING);
	}

	private void changed(RemoteMacroRunnerServer.Aspect anAspect) {
		setChanged();
		notifyObservers(anAspect);
		clearChanged();
	}

	private void changed(Server.Aspect anAspect) {
		setChanged();
		notifyObservers(anAspect);
		clearChanged();
	}

	public boolean isRunning() {
		return sijameServer.isRunning();
	}

	public int getNumberOfMacrosInQueue() {
		if (sijameServer == null)
			return 0;
		return sijameServer.getRequestQueue().size();
	}

	/**
	 * Runs the macro of an "executeMacro" request and sends its output back to the sender.
	 */
	private void handleRequest(RequestMessage request) {
		// A request with any other topic returns with no answer and no consume.
		if (!request.getTopic().equals("executeMacro"))
			return;

		MacroWithSettings macroWithSettings = (MacroWithSettings) request.getData();
		// The request's IO settings are installed globally before the macro runs, so they apply to
		// that run.
		IOSettings.setInstance(macroWithSettings.getSettings());

		String result = executeMacro(macroWithSettings.getMacro());

		AnswerMessage answer = new AnswerMessage(result);
		// The answer goes over a new client to the sender's address and port, and only then is the
		// request consumed.
		SIJAMEClient client = new SIJAMEClient(request.getSenderIPAddress(), request.getSenderPort());
		client.send(answer);
		request.consume();
	}

	private String executeMacro(String macro) {
		// The exception handler is set only for this run and cleared after it. A null result is
		// sent as the text "null", and EXECUTED_MACRO fires after every run.
		IJ.setExceptionHandler(this);
		String result = IJ.runMacro(macro);
		if (result == null)
			result = "null";
		IJ.setExceptionHandler(null);
		changed(RemoteMacroRunnerServer.Aspect.EXECUTED_MACRO);
		return result;
	}

	/**
	 * Logs exceptions raised by ImageJ while a macro runs.
	 */
	public void handle(Throwable e) {
		// The stack trace is printed into an in-memory writer so the whole trace is logged as one
		// info entry.
		CharArrayWriter caw = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(caw);
		e.printStackTrace(pw);
		LoggingUtil.getLoggerFor(this).info(caw.toString());
	}

	private ModalDialogKiller getModalDialogKiller() {
		if (modalDialogKiller == null)
			modalDialogKiller = new ModalDialogKiller();
		return modalDialogKiller;
	}

}
