/*
 * Holds messages in first-in first-out order and reports changes to java.util.Observable observers
 * in two forms: Aspect.CONTENT after each add or removal, and the front Message itself whenever a
 * message becomes the front. An observer that calls consume() on that front message during the
 * notification causes it to be popped at once, which then announces the next front, so consumed
 * messages drain in a chain. The list can be written to a file and read back by Java
 * serialization.
 */
package fr.callalin.mri.sijame.messages;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.logging.Level;

public class MessageQueue extends Observable {

    public static enum Aspect {

        CONTENT
    }
    private List<Message> elements;

    public MessageQueue() {
        this.elements = new ArrayList<Message>();
    }

    public boolean isEmpty() {
        return this.elements.isEmpty();
    }

    public void push(Message aMessage) {
        this.elements.add(aMessage);
        this.changed(Aspect.CONTENT);
		// Only a push onto an empty queue changes the front; for example, pushing onto a queue of
		// 2 leaves size 3 and the old front, so observers get CONTENT but no message.
		if (this.size() == 1) {
			this.notifyCurrentMessageChanged(aMessage);
		}
    }

    public int size() {
        return this.elements.size();
    }

    public Message front() {
        if (this.elements.isEmpty()) {
            return null;
        }
        return this.elements.get(0);
    }

    public void pop() {
        if (this.elements.isEmpty()) {
            return;
        }
        this.elements.remove(0);
        this.changed(Aspect.CONTENT);
        // After removing the front, a non-empty queue announces its new front, which may pop again
        // if an observer consumes it.
        if (this.elements.isEmpty()) {
            return;
        }
        this.notifyCurrentMessageChanged(this.elements.get(0));
    }

    public void reset() {
        // Empties the list; observers receive CONTENT but no message notification.
        this.elements.removeAll(this.elements);
        this.changed(Aspect.CONTENT);
    }

    private void notifyCurrentMessageChanged(Message aMessage) {
        // setChanged is required because notifyObservers does nothing unless the observable is
        // marked changed.
        this.setChanged();
        this.notifyObservers(aMessage);
        this.clearChanged();
        // Checked after observers ran, so a consume() during notification removes the message
        // here; the recursion through pop continues until a front stays unconsumed or the queue is
        // empty.
        if (aMessage.hasBeenConsumed()) {
            this.pop();
        }
    }

    private void changed(Aspect anAspect) {
        this.setChanged();
        this.notifyObservers(anAspect);
        this.clearChanged();
    }

	// ----------- Serialization**************************************************

	public void saveAs(String aPath) {
		try {
			OutputStream file = new FileOutputStream(aPath);
			OutputStream buffer = new BufferedOutputStream(file);
			ObjectOutput output = new ObjectOutputStream(buffer);
			try {
				// Writes the whole list as one object, the form that load casts back to
				// ArrayList<Message>.
				output.writeObject(this.elements);
			} finally {
				output.close();
			}
		} catch (IOException ex) {
			LoggingUtil.getLoggerFor(this).log(Level.SEVERE, "Cannot perform output.", ex);
		}
	}

	@SuppressWarnings("unchecked")
	public void load(String aPath) {
		// A missing file leaves the current contents unchanged.
		if (!new File(aPath).exists()) {
			return;
		}
		try {
			InputStream file = new FileInputStream(aPath);
			InputStream buffer = new BufferedInputStream(file);
			ObjectInput input = new ObjectInputStream(buffer);
			try {
				// Replaces the list without notifying observers; if reading throws, the assignment
				// never happens and the previous list stays.
				this.elements = (ArrayList<Message>) input.readObject();
			} finally {
				input.close();
			}
		} catch (ClassNotFoundException ex) {
			LoggingUtil.getLoggerFor(this).log(Level.SEVERE, "Cannot perform input. Class not found.", ex);
		} catch (IOException ex) {
			LoggingUtil.getLoggerFor(this).log(Level.SEVERE, "Cannot perform input.", ex);
		}
	}

}
