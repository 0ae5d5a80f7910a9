/*
 * Starts a server on port 2400, observes both its request and answer queues, sends messages
 * through the current client and polls until the observer has captured them. The observer ignores
 * CONTENT notifications and counts only front-message notifications, keeping the first and second
 * messages it sees.
 */
package tests.fr.cnrs.mri.sijame.connection;

import fr.callalin.mri.sijame.connection.SIJAMEClient;
import fr.callalin.mri.sijame.connection.SIJAMEServer;
import fr.callalin.mri.sijame.messages.AnswerMessage;
import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.sijame.messages.MessageQueue;
import fr.callalin.mri.sijame.messages.RequestMessage;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.junit.Assert;
import org.junit.Test;

public class CommunicationProcessorTest implements Observer {

	private static int port = 2400;
	private int counter;
	private Message received01;
	private Message received02;

	/**
	 * Test method for
	 * <code>CommunicationProcessor.CommunicationProcessor(int thePort)</code>.
	 */
	@Test
	public void testCommunicationProcessor() throws IOException, InterruptedException {
		SIJAMEServer server = new SIJAMEServer(port);
		// The same observer watches both queues, so messages from either queue share one counter.
		server.getRequestQueue().addObserver(this);
		server.getAnswerQueue().addObserver(this);
		this.startServer(server);

		this.counter = 0;
		SIJAMEClient client = SIJAMEClient.currentForHostAndPort("localhost", port);
		Message messageRequest = new RequestMessage("test01");
		client.send(messageRequest);
		// wait for server processing to conclude
		while (this.received01 == null) {
			Thread.sleep(10);
		}
		Assert.assertEquals(this.received01.getData(), messageRequest.getData());
		Assert.assertEquals(this.counter, 1L);

		messageRequest = new RequestMessage("test02");
		// After request test02 and answer test03, the second captured message is expected to be
		// the answer test03 and the count to be 2.
		client.send(messageRequest);
		Message messageAnswer = new AnswerMessage("test03");
		client.send(messageAnswer);
		// wait for server processing to conclude
		while (this.received02 == null) {
			Thread.sleep(10);
		}
		Assert.assertEquals(this.received02.getData(), messageAnswer.getData());
		Assert.assertEquals(this.counter, 2L);

		server.shutdown();
	}

	private void startServer(SIJAMEServer server) {
		server.start();
		try {
			// Gives the server thread 1 ms to start; this helper does not poll isRunning.
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable sender, Object aspect) {
		if (aspect.equals(MessageQueue.Aspect.CONTENT)) {
			return;
		}
		// counter picks the slot: the first message goes to received01, the second to received02,
		// and later ones only raise the count.
		if (this.counter == 0) {
			this.received01 = (Message) aspect;
		}
		if (this.counter == 1) {
			this.received02 = (Message) aspect;
		}
		this.counter++;
	}

}
