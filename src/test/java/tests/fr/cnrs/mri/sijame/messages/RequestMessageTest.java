/*
 * Checks that a request message returns the data given to its constructor and, unlike an answer
 * message, reports itself as a request.
 */
package tests.fr.cnrs.mri.sijame.messages;

import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.sijame.messages.RequestMessage;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertTrue;

import org.junit.Test;

public class RequestMessageTest {

	@Test
	public void testRequestMessage() {
		Message message = new RequestMessage("request");
		assertEquals("request", message.getData());
	}
	
	@Test
	public void testIsRequest() {
		Message message = new RequestMessage("request");
		assertTrue(message.isRequest());
	}

}
