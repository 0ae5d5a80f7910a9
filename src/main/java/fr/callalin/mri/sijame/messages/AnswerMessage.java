/*
 * A concrete message whose isRequest always answers false, marking it as an answer.
 */
package fr.callalin.mri.sijame.messages;

public class AnswerMessage extends Message{

	private static final long serialVersionUID = 6676278591298140974L;

	
	public AnswerMessage(Object data) {
		super(data);
	}

	@Override
	public boolean isRequest() {
		return false;
	}

}
