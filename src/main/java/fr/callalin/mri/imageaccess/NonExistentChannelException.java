package fr.callalin.mri.imageaccess;

/**
 * Exception thrown by channel-specific {@link ImageAccessor} methods when called with a channel
 * index that does not exist.
 */
public class NonExistentChannelException extends Exception {

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// The message is fixed, whatever the cause.
		return "Channel does not exist";
	}
}
