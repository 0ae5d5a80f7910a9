/*
 * Exercises the message queue as first-in first-out. Push adds at the back. Front returns the
 * oldest message, or null when the queue is empty. Pop removes that message and does nothing on an
 * empty queue. The test class also observes the queue and records the last notification whose
 * aspect is not CONTENT, so the push and pop tests can check which message was announced. The save
 * test writes the queue to a file and loads it into a new queue to compare count and order.
 */
package tests.fr.cnrs.mri.sijame.messages;

import fr.callalin.mri.sijame.messages.Message;
import fr.callalin.mri.sijame.messages.MessageQueue;
import fr.callalin.mri.sijame.messages.RequestMessage;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageQueueTest implements Observer {

	/**
	 * Last message announced by the observed queue. JUnit 4 runs each test on a new instance, so
	 * this field starts null in every test.
	 */
	private Message message;
	
	@Override
	public void update(Observable sender, Object aspect) {
		// CONTENT notifications are skipped. Any other aspect is cast to Message, so an aspect of
		// another type would throw ClassCastException here.
		if(aspect.equals(MessageQueue.Aspect.CONTENT))
			return;
		
		this.message = (Message) aspect;
	}

	@Test	
	public void testPush(){
		Message pushed1 = new RequestMessage("first message");
		Message pushed2 = new RequestMessage("second message");
		MessageQueue queue = new MessageQueue();
		queue.addObserver(this);
		assertTrue(queue.isEmpty());
		queue.push(pushed1);
		assertEquals(pushed1, message);
		
		assertFalse(queue.isEmpty());
		
		assertTrue(queue.size() == 1);
		assertTrue(queue.front() == pushed1);
		
		queue.push(pushed2);
		// Pushing onto a non-empty queue must leave the recorded message at pushed1, which is
		// still the front.
		assertEquals(pushed1, message);
		
		assertTrue(queue.size() == 2);
		assertTrue(queue.front() == pushed1);
		
		queue.deleteObserver(this);
		
	}
	
	@Test	
	public void testIsEmpty(){
		Message pushed1 = new RequestMessage("first message");

		MessageQueue queue = new MessageQueue();
		assertTrue(queue.isEmpty());
		queue.push(pushed1);
		assertFalse(queue.isEmpty());
		queue.pop();
		assertTrue(queue.isEmpty());
		
	}
	
	@Test	
	public void testSize(){
		Message pushed1 = new RequestMessage("first message");
		Message pushed2 = new RequestMessage("second message");
		MessageQueue queue = new MessageQueue();
		
		assertEquals(0, queue.size());
		queue.push(pushed1);
		assertEquals(1, queue.size());
		queue.push(pushed2);
		assertEquals(2, queue.size());
		queue.pop();
		assertEquals(1, queue.size());
		queue.pop();
		assertEquals(0, queue.size());
	}
	
	@Test	
	public void testFront(){
		Message pushed1 = new RequestMessage("first message");
		Message pushed2 = new RequestMessage("second message");
		MessageQueue queue = new MessageQueue();

		assertNull(queue.front());
		queue.push(pushed1);
		assertTrue(queue.front() == pushed1);
		queue.push(pushed2);
		assertTrue(queue.front() == pushed1);
		queue.pop();
		assertTrue(queue.front() == pushed2);
		queue.pop();
		assertNull(queue.front());
		
	}
	
	@Test	
	public void testPop(){
		Message pushed1 = new RequestMessage("first message");
		Message pushed2 = new RequestMessage("second message");
		MessageQueue queue = new MessageQueue();
		queue.addObserver(this);
		// Pop on an empty queue must not throw, and the size must stay at zero.
		queue.pop();
		
		assertEquals(0, queue.size());
		
		queue.push(pushed1);
		queue.push(pushed2);
		queue.pop();
		assertEquals(1, queue.size());
		// After the first pop, the recorded message must be the new front, pushed2.
		assertTrue(message == pushed2);
		assertTrue(queue.front() == pushed2);
		queue.pop();
		assertEquals(0, queue.size());
		// Once the queue is empty, the recorded message must still be pushed2.
		assertTrue(message == pushed2);
		assertNull(queue.front());
		
		queue.deleteObserver(this);
	}
	
	@Test	
	public void testReset(){
		MessageQueue queue = new MessageQueue();
		Message pushed1 = new RequestMessage("first message");
		Message pushed2 = new RequestMessage("second message");

		queue.push(pushed1);
		queue.push(pushed2);
		assertEquals(2, queue.size());
		queue.reset();
		assertEquals(0, queue.size());
		
	}
	
	@Test	
	public void testSave(){
		// The path is relative, so the file is created in the working directory. It is deleted at
		// the end only if every earlier assertion passes.
		String filename = "testQueue.seq";
		MessageQueue queue = new MessageQueue();
		Message pushed1 = new RequestMessage("first message");
		Message pushed2 = new RequestMessage("second message");
		queue.push(pushed1);
		queue.push(pushed2);
		
		queue.saveAs(filename);
		
		assertTrue(new File(filename).exists());

		MessageQueue newQueue = new MessageQueue();
		newQueue.load(filename);
		assertTrue(newQueue.size() == 2);
		// The loaded queue must keep the saved order. Data is compared with equals rather than by
		// reference.
		assertTrue(newQueue.front().getData().equals("first message"));
		newQueue.pop();
		assertTrue(newQueue.front().getData().equals("second message"));

		assertTrue(new File(filename).delete());
	}

}
