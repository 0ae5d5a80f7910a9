// Stand-in for loci.formats.in.NDPIReader of Bio-Formats 4.4: reads Hamamatsu NDPI files, which
// are TIFF files holding one page per magnification (and z-offset) and a macro image; each size
// of page is a series, largest first as stored.
package loci.formats.in;

import loci.formats.ImageReader;

public class NDPIReader extends ImageReader {

	public NDPIReader() {
		super("Hamamatsu NDPI", "ndpi");
	}
}
