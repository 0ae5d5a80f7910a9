package fr.callalin.mri.sijame.connection;

import fr.callalin.mri.sijame.messages.Message;

/**
 * Answers the messages it wants to handle. The answer goes back to the sender on the connection
 * the message came on, instead of the message being queued.
 */
public interface MessageHandler {

	public boolean wantsToHandle(Message message);

	public Object handleMessage(Message message);

	public void setMessageSource(MessageSource source);

	public MessageSource getMessageSource();

}
