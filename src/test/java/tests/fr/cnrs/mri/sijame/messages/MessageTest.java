/*
 * Checks the message accessors through request messages. Data must come back as given, whatever
 * its type. Receiver, sender name, sender IP address, sender port and topic must start empty or
 * zero and then return the value passed to their setter.
 */
package tests.fr.cnrs.mri.sijame.messages;

import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.sijame.messages.RequestMessage;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;

import org.junit.Test;

public class MessageTest {

	@Test
	public void testGetData() {		
		Message message = new RequestMessage("test");
		assertEquals("test", message.getData());
		
		// Data is not limited to strings, so an int value must also come back equal.
		message = new RequestMessage(34);
		assertEquals(34, message.getData());
	}
	
	@Test
	public void testGetReceiver() {
		Message message = new RequestMessage("test");
		// A new message must have an empty receiver rather than null.
		assertEquals("", message.getReceiver());
		
		message.setReceiver("chat-system");
		assertEquals("chat-system", message.getReceiver());
	}
	
	@Test
	public void testGetSenderName() {
		Message message = new RequestMessage("test");
		assertEquals("", message.getSenderName());
		
		message.setSenderName("Ex Ample");
		assertEquals("Ex Ample", message.getSenderName());
	}
	
	@Test
	public void testGetSenderIPAddress() {
		Message message = new RequestMessage("test");
		assertEquals("", message.getSenderIPAddress());
		
		message.setSenderIPAddress("127.0.0.1");
		assertEquals("127.0.0.1", message.getSenderIPAddress());
	}
	
	@Test
	public void testGetSenderPort() {
		Message message = new RequestMessage("test");
		// The port defaults to zero while it is unset.
		assertEquals(0, message.getSenderPort());
		
		message.setSenderPort(3801);
		assertEquals(3801, message.getSenderPort());
	}
	
	@Test
	public void testGetTopic() {
		Message message = new RequestMessage("test");
		assertEquals("", message.getTopic());
		
		message.setTopic("test");
		assertEquals("test", message.getTopic());
	}

	@Test
	public void testGetReceiptText() {
		// Only checks that the static receipt text is not empty, not what it says.
		assertFalse(Message.receiptText().isEmpty());
	}
}
