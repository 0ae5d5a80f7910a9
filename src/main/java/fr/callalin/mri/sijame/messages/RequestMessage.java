/*
 * A concrete message whose isRequest always answers true, marking it as a request.
 */
package fr.callalin.mri.sijame.messages;

public class RequestMessage extends Message {

	private static final long serialVersionUID = 2444011188700836989L;

	public RequestMessage(Object data) {
		super(data);
	}

	@Override
	public boolean isRequest() {
		return true;
	}

}
