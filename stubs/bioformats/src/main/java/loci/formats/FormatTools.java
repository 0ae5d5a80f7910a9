// Stand-in for loci.formats.FormatTools of Bio-Formats 4.4: the pixel types and their sizes.
package loci.formats;

public final class FormatTools {

	public static final int INT8 = 0;
	public static final int UINT8 = 1;
	public static final int INT16 = 2;
	public static final int UINT16 = 3;
	public static final int INT32 = 4;
	public static final int UINT32 = 5;
	public static final int FLOAT = 6;
	public static final int DOUBLE = 7;

	private static final String[] NAMES = { "int8", "uint8", "int16", "uint16", "int32", "uint32", "float", "double" };
	private static final int[] BYTES = { 1, 1, 2, 2, 4, 4, 4, 8 };

	private FormatTools() {
	}

	/**
	 * An unknown pixel type throws ArrayIndexOutOfBoundsException in this stub, where Bio-Formats
	 * throws IllegalArgumentException.
	 */
	public static int getBytesPerPixel(int pixelType) {
		return BYTES[pixelType];
	}

	public static String getPixelTypeString(int pixelType) {
		return NAMES[pixelType];
	}
}
