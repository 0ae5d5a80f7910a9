package fr.callalin.mri.sijame.connection;

import fr.callalin.mri.sijame.messages.CloseMessage;
import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Sends messages to the SIJAMEServer on a host and port, one connection per message unless the
 * line is kept, and reads the answer.
 */
public class SIJAMEClient {

	private static SIJAMEClient current;

	private String host;
	private int port;
	private boolean keepTheLine = false;
	private Socket socket;
	private ObjectOutputStream output;
	private ObjectInputStream input;

	public SIJAMEClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * A new client, which becomes the current one.
	 */
	public static SIJAMEClient currentForHostAndPort(String host, int port) {
		current = new SIJAMEClient(host, port);
		return current;
	}

	public static SIJAMEClient getCurrent() {
		return current;
	}

	/**
	 * The address at which others on the network reach this machine: the first IPv4 address of
	 * an interface that is up and is not the loopback, else the loopback address.
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface anInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if (anInterface.isUp() && !anInterface.isLoopback())
					for (InetAddress address : Collections.list(anInterface.getInetAddresses()))
						if (address instanceof Inet4Address)
							return address.getHostAddress();
		} catch (SocketException e) {
			LoggingUtil.getLoggerFor(SIJAMEClient.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/**
	 * The address at which the host reaches this machine: the host's own address when it is a
	 * loopback address, else {@link #getIpAddress()}.
	 */
	public static String getIpAddressFor(String host) {
		try {
			InetAddress address = InetAddress.getByName(host);
			if (address.isLoopbackAddress())
				return address.getHostAddress();
		} catch (UnknownHostException e) {
			LoggingUtil.getLoggerFor(SIJAMEClient.class).warning(e.toString());
		}
		return getIpAddress();
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void setKeepTheLine(boolean keepTheLine) {
		this.keepTheLine = keepTheLine;
	}

	/**
	 * Returns true when the server acknowledged the message.
	 */
	public boolean send(Message message) {
		return Message.receiptText().equals(sendAndGetAnswer(message));
	}

	/**
	 * Returns the server's answer to the message, or null when it could not be had.
	 */
	public synchronized Object sendAndGetAnswer(Message message) {
		try {
			if (socket == null)
				connect();
			message.setKeepTheLine(keepTheLine);
			output.writeObject(message);
			output.flush();
			output.reset();
			Object answer = input.readObject();
			if (!keepTheLine)
				close();
			return answer;
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).warning("Cannot send to " + host + ":" + port + ": " + e);
		} catch (ClassNotFoundException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		close();
		return null;
	}

	/**
	 * Ends a kept line.
	 */
	public synchronized void hangUp() {
		if (socket == null)
			return;
		try {
			output.writeObject(new CloseMessage(null));
			output.flush();
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).fine(e.toString());
		}
		close();
	}

	private void connect() throws IOException {
		socket = new Socket(host, port);
		output = new ObjectOutputStream(socket.getOutputStream());
		output.flush();
		input = new ObjectInputStream(socket.getInputStream());
	}

	private void close() {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			LoggingUtil.getLoggerFor(this).fine(e.toString());
		}
		socket = null;
	}

}
