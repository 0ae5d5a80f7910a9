// Stand-in for loci.formats.FormatReader of Bio-Formats 4.4: the base of the readers. A reader
// fills core (one entry per series) in initFile and hands out planes through openBytes; setId
// then fills the attached metadata store from core.
package loci.formats;

import java.io.File;
import java.io.IOException;

import loci.common.RandomAccessInputStream;
import loci.formats.meta.MetadataStore;

public abstract class FormatReader implements IFormatReader {

	protected String format;
	protected String[] suffixes;
	/** Whether the suffix alone tells that a file is of this format. */
	protected boolean suffixSufficient;
	protected RandomAccessInputStream in;
	protected CoreMetadata[] core;
	protected String currentId;
	protected int series;
	protected MetadataStore metadataStore;

	public FormatReader(String format, String suffix) {
		this(format, new String[] { suffix });
	}

	public FormatReader(String format, String[] suffixes) {
		this.format = format;
		this.suffixes = suffixes;
	}

	/** Forgets the file read before; subclasses read the file after calling this. */
	protected void initFile(String id) throws FormatException, IOException {
		close();
		currentId = id;
		series = 0;
	}

	public abstract byte[] openBytes(int no, byte[] buf, int x, int y, int w, int h) throws FormatException, IOException;

	public void setId(String id) throws FormatException, IOException {
		if (id.equals(currentId))
			return;
		if (!new File(id).exists())
			throw new IOException("No such file: " + id);
		initFile(id);
		if (metadataStore != null)
			MetadataTools.populatePixels(metadataStore, this, true, true);
	}

	public boolean isThisType(String name, boolean open) {
		String lower = name.toLowerCase();
		for (String suffix : suffixes) {
			if (!lower.endsWith("." + suffix))
				continue;
			if (suffixSufficient || !open)
				return true;
			try {
				RandomAccessInputStream stream = new RandomAccessInputStream(name);
				try {
					return isThisType(stream);
				} finally {
					stream.close();
				}
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}

	public boolean isThisType(RandomAccessInputStream stream) throws IOException {
		return false;
	}

	public String getCurrentFile() {
		return currentId;
	}

	public void close() throws IOException {
		if (in != null)
			in.close();
		in = null;
		currentId = null;
	}

	public int getSeriesCount() {
		return core.length;
	}

	public void setSeries(int series) {
		this.series = series;
	}

	public int getImageCount() {
		return core[series].imageCount;
	}

	public int getSizeX() {
		return core[series].sizeX;
	}

	public int getSizeY() {
		return core[series].sizeY;
	}

	public int getSizeZ() {
		return core[series].sizeZ;
	}

	public int getSizeC() {
		return core[series].sizeC;
	}

	public int getSizeT() {
		return core[series].sizeT;
	}

	public int getPixelType() {
		return core[series].pixelType;
	}

	public int getRGBChannelCount() {
		return core[series].rgb ? core[series].sizeC : 1;
	}

	public boolean isLittleEndian() {
		return false;
	}

	/** The whole plane, channel after channel. */
	public byte[] openBytes(int no) throws FormatException, IOException {
		int size = getSizeX() * getSizeY() * getRGBChannelCount() * FormatTools.getBytesPerPixel(getPixelType());
		return openBytes(no, new byte[size], 0, 0, getSizeX(), getSizeY());
	}

	/** The region of plane no, channel after channel. */
	public byte[] openBytes(int no, int x, int y, int w, int h) throws FormatException, IOException {
		int size = w * h * getRGBChannelCount() * FormatTools.getBytesPerPixel(getPixelType());
		return openBytes(no, new byte[size], x, y, w, h);
	}

	public byte[][] get8BitLookupTable() throws FormatException, IOException {
		return null;
	}

	public CoreMetadata[] getCoreMetadata() {
		return core;
	}

	public void setMetadataStore(MetadataStore store) {
		this.metadataStore = store;
	}

	public MetadataStore getMetadataStore() {
		return metadataStore;
	}
}
