// Stand-in for loci.formats.ImageWriter of Bio-Formats 4.4: writes an 8-bit plane (grey, RGB, or
// indexed with a colour model) with ImageIO as the whole file, in the format its suffix names;
// the samples per pixel come from the OME model of the metadata retrieve.
package loci.formats;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import loci.formats.meta.MetadataRetrieve;
import ome.xml.model.OME;
import ome.xml.model.Pixels;
import ome.xml.model.enums.PixelType;

public class ImageWriter {

	private MetadataRetrieve retrieve;
	private int series;
	private String id;
	private ColorModel colorModel;

	public void setMetadataRetrieve(MetadataRetrieve retrieve) {
		this.retrieve = retrieve;
	}

	public void setSeries(int series) {
		this.series = series;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setColorModel(ColorModel colorModel) {
		this.colorModel = colorModel;
	}

	/** buf holds the w x h region, channel after channel. */
	public void saveBytes(int no, byte[] buf, int x, int y, int w, int h) throws FormatException, IOException {
		Pixels pixels = ((OME) retrieve.getRoot()).getImage(series).getPixels();
		if (pixels.getType() != PixelType.UINT8 && pixels.getType() != PixelType.INT8)
			throw new FormatException("Only 8-bit planes can be written, not " + pixels.getType());
		int samples = pixels.getChannel(0).getSamplesPerPixel().getValue();
		BufferedImage image = colorModel instanceof IndexColorModel
				? new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, (IndexColorModel) colorModel)
				: new BufferedImage(w, h, samples == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
		WritableRaster raster = image.getRaster();
		for (int band = 0; band < raster.getNumBands(); band++)
			for (int i = 0; i < w * h; i++)
				raster.setSample(i % w, i / w, band, buf[band * w * h + i]);
		String format = id.substring(id.lastIndexOf('.') + 1);
		if (!ImageIO.write(image, format, new File(id)))
			throw new FormatException("No writer for " + format);
	}

	public void close() {
		id = null;
		colorModel = null;
	}
}
