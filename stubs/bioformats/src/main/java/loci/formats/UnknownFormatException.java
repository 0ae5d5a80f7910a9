// Stand-in for loci.formats.UnknownFormatException of Bio-Formats 4.4: a file that no reader knows.
package loci.formats;

public class UnknownFormatException extends FormatException {

	private static final long serialVersionUID = 1L;

	public UnknownFormatException(String message) {
		super(message);
	}
}
