package fr.callalin.mri.sijame.connection;

/**
 * Delivers the messages it receives to its message handlers.
 */
public interface MessageSource {

	public void addMessageHandler(MessageHandler handler);

}
