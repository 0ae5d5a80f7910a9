package fr.callalin.mri.sijame.connection;

import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.sijame.messages.MessageQueue;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives messages on a port. A message that one of the message handlers wants is answered by
 * it; any other is acknowledged and pushed onto the request queue (requests) or the answer queue
 * (all others), whose observers process it.
 */
public class SIJAMEServer extends Observable implements MessageSource {

	public static enum Aspect {
		IS_RUNNING
	}

	/**
	 * The answer to a message that no handler could handle; an enum keeps its identity across
	 * serialization.
	 */
	private static enum Unhandled {
		UNHANDLED
	}

	private static Map<Integer, SIJAMEServer> servers = new HashMap<Integer, SIJAMEServer>();

	private int port;
	private MessageQueue requestQueue = new MessageQueue();
	private MessageQueue answerQueue = new MessageQueue();
	private List<MessageHandler> messageHandlers = new CopyOnWriteArrayList<MessageHandler>();
	private volatile CommunicationProcessor processor;

	public SIJAMEServer(int port) {
		this.port = port;
	}

	/**
	 * The server of this process for the port, made on first use.
	 */
	public static synchronized SIJAMEServer currentForPort(int port) {
		SIJAMEServer server = servers.get(port);
		if (server == null) {
			server = new SIJAMEServer(port);
			servers.put(port, server);
		}
		return server;
	}

	public static Object getUnhandled() {
		return Unhandled.UNHANDLED;
	}

	public int getPort() {
		return port;
	}

	public boolean isRunning() {
		return processor != null;
	}

	/**
	 * Listens on the port; connections are accepted on a thread of their own.
	 */
	public synchronized void start() {
		if (isRunning())
			return;
		try {
			processor = new CommunicationProcessor(port, this);
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).severe("Cannot listen on port " + port + ": " + e);
			return;
		}
		new Thread(processor, "SIJAME server on port " + port).start();
		LoggingUtil.getLoggerFor(this).info("Listening on port " + port);
		changed(Aspect.IS_RUNNING);
	}

	/**
	 * Closes the port and the open connections, and forgets the observers of both queues.
	 */
	public synchronized void shutdown() {
		if (!isRunning())
			return;
		processor.stop();
		processor = null;
		requestQueue.deleteObservers();
		answerQueue.deleteObservers();
		LoggingUtil.getLoggerFor(this).info("Stopped listening on port " + port);
		changed(Aspect.IS_RUNNING);
	}

	public MessageQueue getRequestQueue() {
		return requestQueue;
	}

	public MessageQueue getAnswerQueue() {
		return answerQueue;
	}

	public void addMessageHandler(MessageHandler handler) {
		handler.setMessageSource(this);
		messageHandlers.add(handler);
	}

	MessageHandler getHandlerFor(Message message) {
		for (MessageHandler handler : messageHandlers)
			if (handler.wantsToHandle(message))
				return handler;
		return null;
	}

	/**
	 * Queues the message. The queue's observers run on this thread, one message at a time.
	 */
	void push(Message message) {
		MessageQueue queue = message.isRequest() ? requestQueue : answerQueue;
		synchronized (queue) {
			queue.push(message);
		}
	}

	private void changed(Aspect anAspect) {
		setChanged();
		notifyObservers(anAspect);
		clearChanged();
	}

}
