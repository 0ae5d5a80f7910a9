// Stand-in for loci.formats.FormatException of Bio-Formats 4.4: a file that cannot be read as an image.
package loci.formats;

public class FormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormatException(String message) {
		super(message);
	}

	public FormatException(Throwable cause) {
		super(cause);
	}

	public FormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
