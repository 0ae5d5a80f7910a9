/*
 * A non-request message that answers true to isCloseMessage, so receivers can tell it apart from
 * ordinary answers.
 */
package fr.callalin.mri.sijame.messages;

public class CloseMessage extends Message{

	private static final long serialVersionUID = -4331715886144473994L;

	public CloseMessage(Object data) {
		super(data);
	}

	@Override
	public boolean isRequest() {
		return false;
	}
	
	@Override
	public boolean isCloseMessage() {
		return true;
	}

}
