// Stand-in for loci.plugins.BF of Bio-Formats 4.4: opens the chosen series of a file (the first
// when none is chosen) as ImageJ hyperstacks (C, Z, T), read plane by plane when virtual. Planes
// stored as RGB become colour processors.
package loci.plugins;

import ij.ImagePlus;
import ij.ImageStack;
import ij.VirtualStack;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import loci.formats.FormatException;
import loci.formats.ImageReader;
import loci.plugins.in.ImporterOptions;
import loci.plugins.util.ImageProcessorReader;

public final class BF {

	private BF() {
	}

	public static ImagePlus[] openImagePlus(ImporterOptions options) throws FormatException, IOException {
		List<ImagePlus> images = new ArrayList<ImagePlus>();
		ImageReader reader = new ImageReader();
		reader.setId(options.getId());
		for (int s = 0; s < reader.getSeriesCount(); s++)
			if (options.isSeriesOn(s))
				images.add(open(options, s));
		reader.close();
		if (images.isEmpty())
			images.add(open(options, 0));
		return images.toArray(new ImagePlus[images.size()]);
	}

	private static ImagePlus open(ImporterOptions options, int series) throws FormatException, IOException {
		final ImageReader reader = new ImageReader();
		reader.setId(options.getId());
		reader.setSeries(series);
		final ImageProcessorReader planes = new ImageProcessorReader(reader);
		final int count = reader.getImageCount();
		ImageStack stack;
		if (options.isVirtual()) {
			stack = new VirtualStack(reader.getSizeX(), reader.getSizeY(), null, null) {
				@Override
				public ImageProcessor getProcessor(int n) {
					try {
						return plane(planes.openProcessors(n - 1));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}

				@Override
				public int getSize() {
					return count;
				}
			};
		} else {
			stack = new ImageStack(reader.getSizeX(), reader.getSizeY());
			for (int no = 0; no < count; no++)
				stack.addSlice("" + (no + 1), plane(planes.openProcessors(no)));
			planes.close();
		}
		ImagePlus image = new ImagePlus(options.getId(), stack);
		image.setDimensions(reader.getSizeC() / reader.getRGBChannelCount(), reader.getSizeZ(), reader.getSizeT());
		image.setOpenAsHyperStack(true);
		return image;
	}

	/** One processor, or the three of an RGB plane joined into colours. */
	private static ImageProcessor plane(ImageProcessor[] channels) {
		if (channels.length == 1)
			return channels[0];
		ColorProcessor colour = new ColorProcessor(channels[0].getWidth(), channels[0].getHeight());
		colour.setRGB((byte[]) channels[0].getPixels(), (byte[]) channels[1].getPixels(), (byte[]) channels[2].getPixels());
		return colour;
	}
}
