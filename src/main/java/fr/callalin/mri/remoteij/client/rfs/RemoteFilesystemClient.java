/*
 * Sends named requests to a remote filesystem server over a SIJAMEClient for one host and port. A
 * selector and up to two arguments are packed into a RequestMessage addressed to
 * "remote-filesystem-server", and the server's answer is returned. An answer equal to
 * SIJAMEServer's unhandled marker is logged as a warning and turned into null.
 */
package fr.callalin.mri.remoteij.client.rfs;

import fr.callalin.mri.sijame.connection.SIJAMEClient;
import fr.callalin.mri.sijame.connection.SIJAMEServer;
import fr.callalin.mri.sijame.messages.RequestMessage;
import fr.callalin.mri.util.logging.LoggingUtil;

public class RemoteFilesystemClient {

	private SIJAMEClient client;

	public RemoteFilesystemClient(String host, String port) {
		// A non-numeric port makes Integer.parseInt throw NumberFormatException here.
		client = SIJAMEClient.currentForHostAndPort(host, Integer.parseInt(port));
		client.setKeepTheLine(true);
	}
	
	public Object sendMessage(String selector, Object firstArg, Object secondArg) {
		// Trailing null arguments are dropped: ("getFiles", dir, true) gives 3 elements and
		// ("isRoot", f, null) gives 2. A null firstArg leaves only the selector, even when
		// secondArg is set.
		int anArgCount = 3;
		if(secondArg == null) 
			anArgCount = 2;
		if(firstArg == null)
			anArgCount = 1;
		Object[] data = new Object[anArgCount];
		data[0] = selector;
		if(anArgCount > 1) {
			data[1] = firstArg;
		}
		if(anArgCount > 2) {
			data[2] = secondArg;
		}
			
		RequestMessage message = this.getMessageFor(data);
		Object result = this.getClient().sendAndGetAnswer(message);
		if(result != null && result.equals(SIJAMEServer.getUnhandled())) {
			LoggingUtil.getLoggerFor(this).warning(
					selector + " unhandled by server");
			result = null;
		}
		
		return result;
	}

	public void close() {
		if(client == null) 
			return;
		
		client.hangUp();
	}
	
	private RequestMessage getMessageFor(Object[] data) {
		RequestMessage message = new RequestMessage(data);
		message.setReceiver("remote-filesystem-server");
		// The sender name is the local account name taken from the user.name system property.
		message.setSenderName(System.getProperty("user.name"));
		return message;
	}

	private SIJAMEClient getClient() {
		return client;
	}

	public String ping() {
		return (String) this.sendMessage("ping", null, null);
	}

	

}
