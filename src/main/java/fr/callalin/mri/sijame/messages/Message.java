package fr.callalin.mri.sijame.messages;

import java.io.Serializable;

/**
 * A SIJAMEMessage is the carrier of a message traduced into an object
 * 
 */
public abstract class Message implements Serializable {

	private static final long serialVersionUID = -528774378369174203L;

	/**
	 * The data to be encapsulated in the message
	 */
	private Object data;

	/**
	 * the name of the sender
	 */
	private String senderName;

	/**
	 * The ip address of the sender
	 */
	private String senderIPAddress;

	/**
	 * The port of the sender
	 */
	private int senderPort;

	/**
	 * The receiver of the message
	 */
	private String receiver;

	/**
	 * Has it been consumed
	 */
	private boolean hasBeenConsumed = false;

	private String topic;

	private String reference;

	private boolean keepTheLine = false;

	public abstract boolean isRequest();

	public Message(Object data) {
		super();
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	/**
	 * Return the receiver address (Supposed to be a client UID)
	 */
	public String getReceiver() {
		if (this.receiver == null) {
			this.receiver = "";
		}
		return receiver;
	}

	/**
	 * Set the receiver address (Supposed to be a client UID)
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSenderName() {
		if (senderName == null) {
			senderName = "";
		}
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderIPAddress() {
		if (senderIPAddress == null) {
			senderIPAddress = "";
		}
		return senderIPAddress;
	}

	public void setSenderIPAddress(String senderIPAddress) {
		this.senderIPAddress = senderIPAddress;
	}

	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int port) {
		this.senderPort = port;
	}

	/**
	 * Return the receipt text indicating that the message has been received
	 */
	public static String receiptText() {
		return "ok";
	}

	public String getTopic() {
		if (topic == null) {
			topic = "";
		}
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public boolean hasBeenConsumed() {
		return this.hasBeenConsumed;
	}

	public void consume() {
		this.hasBeenConsumed = true;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getReference() {
		return reference;
	}

	public boolean isKeepTheLine() {
		return keepTheLine;
	}
	
	public void setKeepTheLine(boolean keepTheLine) {
		this.keepTheLine = keepTheLine;
	}
	
	public boolean isCloseMessage(){
		return false;
	}
}
