// Stand-in for loci.formats.MissingLibraryException of Bio-Formats 4.4: a library a reader needs is not there.
package loci.formats;

public class MissingLibraryException extends FormatException {

	private static final long serialVersionUID = 1L;

	public MissingLibraryException(String message, Throwable cause) {
		super(message, cause);
	}
}
