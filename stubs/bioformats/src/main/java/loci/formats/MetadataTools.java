// Stand-in for loci.formats.MetadataTools of Bio-Formats 4.4: fills a metadata store with one OME
// image per series of a reader (name, date of the file, pixels and channels). No planes are
// added, as when Bio-Formats is asked for none (doPlane false).
package loci.formats;

import java.io.File;
import java.util.Date;

import loci.formats.meta.MetadataStore;
import ome.xml.model.Channel;
import ome.xml.model.Image;
import ome.xml.model.OME;
import ome.xml.model.Pixels;
import ome.xml.model.enums.DimensionOrder;
import ome.xml.model.enums.PixelType;
import ome.xml.model.primitives.PositiveInteger;
import ome.xml.model.primitives.Timestamp;

public final class MetadataTools {

	private MetadataTools() {
	}

	public static void populatePixels(MetadataStore store, IFormatReader reader, boolean doPlane, boolean doImageName) {
		OME root = (OME) store.getRoot();
		File file = new File(reader.getCurrentFile());
		for (int s = 0; s < reader.getSeriesCount(); s++) {
			reader.setSeries(s);
			if (s == root.sizeOfImageList())
				root.addImage(new Image());
			Image image = root.getImage(s);
			image.setID("Image:" + s);
			if (doImageName)
				image.setName(reader.getSeriesCount() > 1 ? file.getName() + " #" + (s + 1) : file.getName());
			image.setAcquisitionDate(new Timestamp(new Date(file.lastModified())));
			Pixels pixels = new Pixels();
			pixels.setID("Pixels:" + s);
			// This stub always sets XYCZT, where Bio-Formats takes the order from the reader's
			// getDimensionOrder.
			pixels.setDimensionOrder(DimensionOrder.XYCZT);
			pixels.setType(PixelType.valueOf(FormatTools.getPixelTypeString(reader.getPixelType()).toUpperCase()));
			pixels.setSizeX(new PositiveInteger(reader.getSizeX()));
			pixels.setSizeY(new PositiveInteger(reader.getSizeY()));
			pixels.setSizeZ(new PositiveInteger(reader.getSizeZ()));
			pixels.setSizeC(new PositiveInteger(reader.getSizeC()));
			pixels.setSizeT(new PositiveInteger(reader.getSizeT()));
			int samples = reader.getRGBChannelCount();
			for (int c = 0; c < reader.getSizeC() / samples; c++) {
				Channel channel = new Channel();
				channel.setID("Channel:" + s + ":" + c);
				channel.setSamplesPerPixel(new PositiveInteger(samples));
				pixels.addChannel(channel);
			}
			image.setPixels(pixels);
		}
		reader.setSeries(0);
	}
}
