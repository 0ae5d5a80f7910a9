// Stand-in for loci.formats.IFormatReader of Bio-Formats 4.4: what callers ask of a reader.
package loci.formats;

import java.io.IOException;

import loci.formats.meta.MetadataStore;

/**
 * Holds only part of Bio-Formats' IFormatReader; getDimensionOrder and isRGB, for instance, are
 * absent.
 */
public interface IFormatReader {

	boolean isThisType(String name, boolean open);

	void setId(String id) throws FormatException, IOException;

	String getCurrentFile();

	void close() throws IOException;

	int getSeriesCount();

	void setSeries(int series);

	int getImageCount();

	int getSizeX();

	int getSizeY();

	int getSizeZ();

	int getSizeC();

	int getSizeT();

	int getPixelType();

	int getRGBChannelCount();

	boolean isLittleEndian();

	byte[] openBytes(int no) throws FormatException, IOException;

	byte[] openBytes(int no, int x, int y, int w, int h) throws FormatException, IOException;

	byte[][] get8BitLookupTable() throws FormatException, IOException;

	CoreMetadata[] getCoreMetadata();

	void setMetadataStore(MetadataStore store);

	MetadataStore getMetadataStore();
}
