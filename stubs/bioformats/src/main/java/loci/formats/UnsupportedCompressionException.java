// Stand-in for loci.formats.UnsupportedCompressionException of Bio-Formats 4.4: image data compressed in a way no reader decodes.
package loci.formats;

public class UnsupportedCompressionException extends FormatException {

	private static final long serialVersionUID = 1L;

	public UnsupportedCompressionException(String message) {
		super(message);
	}
}
