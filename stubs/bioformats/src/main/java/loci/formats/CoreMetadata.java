// Stand-in for loci.formats.CoreMetadata of Bio-Formats 4.4: the dimensions and pixel type of one
// series, and the original metadata read with it.
package loci.formats;

import java.util.Hashtable;

public class CoreMetadata {

	public int sizeX, sizeY, sizeZ, sizeC, sizeT;
	public int pixelType;
	public int imageCount;
	/** Whether the channels are stored together in each plane (RGB); sizeC then counts them. */
	public boolean rgb;
	public Hashtable<String, Object> seriesMetadata = new Hashtable<String, Object>();
}
