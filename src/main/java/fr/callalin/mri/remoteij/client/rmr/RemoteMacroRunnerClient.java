package fr.callalin.mri.remoteij.client.rmr;

import fr.callalin.mri.macro.io.IOSettings;
import fr.callalin.mri.sijame.connection.SIJAMEClient;
import fr.callalin.mri.sijame.connection.SIJAMEServer;
import fr.callalin.mri.sijame.messages.AnswerMessage;
import fr.callalin.mri.sijame.messages.MessageQueue;
import fr.callalin.mri.sijame.messages.RequestMessage;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * The client side of the macro executable API.
 * 
 * To use this, send the {@link #setServer(String)},
 * {@link #setServerPort(int)}, {@link #setPort(int)} properties and then send
 * the {@link #runMacro(String)} message.
 * 
 */
public class RemoteMacroRunnerClient implements Observer {

	private String server;

	private int serverPort;

	private int port;

	private String lastResult;

	private SIJAMEServer sijameServer;

	public RemoteMacroRunnerClient() {
		super();
	}

	public String getServer() {
		return server;
	}

	public void setServer(String ipAddress) {
		server = ipAddress;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void resetLastResult() {
		lastResult = null;
	}

	public String getLastResult() {
		return lastResult;
	}

	private SIJAMEClient sijameClient;

	/**
	 * Stops waiting for the answer of the last request sent: its answer server is stopped, and a
	 * later answer is not taken.
	 */
	public void stopWaitingForAnswer() {
		sijameServer.shutdown();
	}

	/**
	 * Sends the macro to the remote server. Returns false if the local answer
	 * server could not be started or the request could not be sent.
	 */
	public boolean runMacro(String macro) {
		// Each call builds a fresh answer server and client. The result stays null until
		// handleAnswer stores the reply.
		resetLastResult();
		boolean succeded = setupMessaging();
		if (!succeded) return false;
		succeded = sendMacroMessage(macro);
		if (!succeded) {
			// No answer will come after a failed send, so the answer server is stopped, and
			// awaited, here.
			sijameServer.shutdown();
			while (sijameServer.isRunning()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					LoggingUtil.getLoggerFor(this).warning(
							LoggingUtil.getMessageAndStackTrace(e));
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void update(Observable sender, Object aspect) {
		// ignore all other messages
		if (sender != sijameServer.getAnswerQueue()) {
			return;
		}
		// ignore content changes
		if (aspect.equals(MessageQueue.Aspect.CONTENT)) {
			return;
		}
		AnswerMessage answer = (AnswerMessage) aspect;
		handleAnswer(answer);
	}

	private boolean sendMacroMessage(String macro) {
		MacroWithSettings macroWithSettings = new MacroWithSettings(macro, IOSettings.getInstance());
		RequestMessage request = new RequestMessage(macroWithSettings);
		// Receiver, topic and sender address and port tell the remote side which handler runs the
		// macro and where to send the answer.
		request.setReceiver("DistantMacroRunner");
		request.setSenderIPAddress(SIJAMEClient.getIpAddressFor(getServer()));
		request.setSenderName("MacroRunnerClient");
		request.setSenderPort(getPort());
		request.setTopic("executeMacro");
		return sijameClient.send(request);
	}

	private boolean setupMessaging() {
		boolean result = true;
		try {
			sijameServer = new SIJAMEServer(getPort());
			sijameServer.start();
			int count = 0;
			// Waits up to about 1 s (101 tries at 10 ms) for the answer server to run. If it never
			// does, false is returned.
			while (sijameServer.isRunning() == false && count < 101) {
				count++;
				Thread.sleep(10);
			}
			// catch infinite hanging
			if (sijameServer.isRunning() == false) {
				return false;
			}
			sijameClient = new SIJAMEClient(getServer(), getServerPort());
			// Answers reach update() only after this registration.
			sijameServer.getAnswerQueue().addObserver(this);
		} catch (InterruptedException e) {
			result = false;
			LoggingUtil.getLoggerFor(this).severe(
					LoggingUtil.getMessageAndStackTrace(e));
		}
		return result;
	}

	private void handleAnswer(AnswerMessage answer) {
		answer.consume();
		// Each answer server handles one reply and is stopped and awaited before returning.
		sijameServer.shutdown();
		while (sijameServer.isRunning()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LoggingUtil.getLoggerFor(this).severe(
						LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		// Storing lastResult ends the polling loops in PingTask and RunMacro. The answer data must
		// be a String.
		lastResult = (String) answer.getData();

	}

}
