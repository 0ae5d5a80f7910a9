/*
 * Checks that an answer message keeps the data passed to its constructor and reports itself as not
 * a request, with each test building its own fresh message.
 */
package tests.fr.cnrs.mri.sijame.messages;

import fr.callalin.mri.sijame.messages.AnswerMessage;
import fr.callalin.mri.sijame.messages.Message;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;

import org.junit.Test;

public class AnswerMessageTest {

	@Test
	public void testAnswerMessage() {
		Message message = new AnswerMessage("answer");
		assertFalse(message.isRequest());
		assertEquals("answer", message.getData());
	}
	
	@Test
	public void testIsRequest() {
		Message message = new AnswerMessage("answer");
		assertFalse(message.isRequest());
	}

}
