// Stand-in for loci.plugins.util.ImageProcessorReader of Bio-Formats 4.4: hands out the planes of a
// reader as ImageJ processors, one per channel stored in the plane.
package loci.plugins.util;

import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import loci.formats.FormatException;
import loci.formats.FormatTools;
import loci.formats.IFormatReader;

public class ImageProcessorReader {

	private final IFormatReader reader;

	public ImageProcessorReader(IFormatReader reader) {
		this.reader = reader;
	}

	public int getImageCount() {
		return reader.getImageCount();
	}

	public ImageProcessor[] openProcessors(int no) throws FormatException, IOException {
		int w = reader.getSizeX();
		int h = reader.getSizeY();
		int type = reader.getPixelType();
		ByteBuffer bytes = ByteBuffer.wrap(reader.openBytes(no));
		bytes.order(reader.isLittleEndian() ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		byte[][] lut = reader.get8BitLookupTable();
		ImageProcessor[] processors = new ImageProcessor[reader.getRGBChannelCount()];
		for (int c = 0; c < processors.length; c++) {
			// Channel c is read from its own block of w*h samples, so a plane must hold its
			// channels one after another; the library's reader also splits interleaved planes.
			bytes.position(c * w * h * FormatTools.getBytesPerPixel(type));
			if (FormatTools.getBytesPerPixel(type) == 1) {
				byte[] pixels = new byte[w * h];
				bytes.get(pixels);
				processors[c] = new ByteProcessor(w, h, pixels, lut == null ? null : new IndexColorModel(8, lut[0].length, lut[0], lut[1], lut[2]));
			} else if (type == FormatTools.INT16 || type == FormatTools.UINT16) {
				short[] pixels = new short[w * h];
				bytes.asShortBuffer().get(pixels);
				processors[c] = new ShortProcessor(w, h, pixels, null);
			} else {
				float[] pixels = new float[w * h];
				for (int i = 0; i < pixels.length; i++)
					pixels[i] = type == FormatTools.FLOAT ? bytes.getFloat() : type == FormatTools.DOUBLE ? (float) bytes.getDouble() : bytes.getInt();
				processors[c] = new FloatProcessor(w, h, pixels);
			}
		}
		return processors;
	}

	public void close() throws IOException {
		reader.close();
	}
}
