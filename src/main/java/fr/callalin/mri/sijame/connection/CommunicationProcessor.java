package fr.callalin.mri.sijame.connection;

import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on the port of a SIJAMEServer and reads the messages of each connection on a thread of
 * its own. A message that a handler wants gets the handler's answer; any other gets the receipt
 * and is then queued by the server. The line stays open while the messages ask to keep it, until
 * a CloseMessage comes.
 */
public class CommunicationProcessor implements Runnable {

	private SIJAMEServer server;
	private ServerSocket serverSocket;
	private volatile boolean running = true;
	private List<Socket> lines = new CopyOnWriteArrayList<Socket>();

	public CommunicationProcessor(int port, SIJAMEServer server) throws IOException {
		this.server = server;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		serverSocket.setSoTimeout(100);
	}

	/**
	 * Accepts until stopped, then closes the server socket itself: closed by another thread while
	 * this one waits in accept, it goes on accepting on some systems.
	 */
	public void run() {
		while (running) {
			try {
				final Socket socket = serverSocket.accept();
				lines.add(socket);
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (SocketTimeoutException e) {
				// time to look at running again
			} catch (IOException e) {
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		close(serverSocket);
	}

	/**
	 * Returns when the server socket is closed; closes the open connections.
	 */
	public void stop() {
		running = false;
		while (!serverSocket.isClosed()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			}
		}
		for (Socket socket : lines)
			close(socket);
	}

	private void serve(Socket socket) {
		try {
			ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
			output.flush();
			ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
			Message message;
			do {
				message = (Message) input.readObject();
				if (!message.isCloseMessage())
					process(message, output);
			} while (message.isKeepTheLine() && !message.isCloseMessage());
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).fine(e.toString());
		} catch (ClassNotFoundException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		} finally {
			close(socket);
			lines.remove(socket);
		}
	}

	/**
	 * The receipt is written before the message is queued, so the sender does not wait for the
	 * queue's observers.
	 */
	private void process(Message message, ObjectOutputStream output) throws IOException {
		MessageHandler handler = server.getHandlerFor(message);
		if (handler == null) {
			write(Message.receiptText(), output);
			server.push(message);
			return;
		}
		Object answer = SIJAMEServer.getUnhandled();
		try {
			answer = handler.handleMessage(message);
		} catch (RuntimeException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		write(answer, output);
	}

	private void write(Object answer, ObjectOutputStream output) throws IOException {
		output.writeObject(answer);
		output.flush();
		output.reset();
	}

	private void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).fine(e.toString());
		}
	}

}
