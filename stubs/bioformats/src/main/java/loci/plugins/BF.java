// Stand-in for loci.plugins.BF of Bio-Formats 4.4: opens the chosen series of a file (the first
// when none is chosen) as ImageJ hyperstacks (C, Z, T), read plane by plane when virtual. 8-bit
// RGB planes become colour processors; the channels of other RGB planes become channels.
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
import loci.formats.FormatTools;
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
		final int samples = reader.getPixelType() == FormatTools.UINT8 ? 1 : reader.getRGBChannelCount();
		final int count = reader.getImageCount() * samples;
		ImageStack stack;
		if (options.isVirtual()) {
			stack = new VirtualStack(reader.getSizeX(), reader.getSizeY(), null, null) {
				@Override
				public ImageProcessor getProcessor(int n) {
					try {
						return slice(planes, n - 1, samples);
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
			for (int n = 0; n < count; n++)
				stack.addSlice("" + (n + 1), slice(planes, n, samples));
			planes.close();
		}
		ImagePlus image = new ImagePlus(options.getId(), stack);
		image.setDimensions(reader.getSizeC() / reader.getRGBChannelCount() * samples, reader.getSizeZ(), reader.getSizeT());
		image.setOpenAsHyperStack(true);
		return image;
	}

	/** Slice n: a channel of plane n / samples, or a whole plane, its RGB channels joined into colours. */
	private static ImageProcessor slice(ImageProcessorReader planes, int n, int samples) throws FormatException, IOException {
		ImageProcessor[] channels = planes.openProcessors(n / samples);
		if (samples > 1 || channels.length == 1)
			return channels[n % samples];
		ColorProcessor colour = new ColorProcessor(channels[0].getWidth(), channels[0].getHeight());
		colour.setRGB((byte[]) channels[0].getPixels(), (byte[]) channels[1].getPixels(), (byte[]) channels[2].getPixels());
		return colour;
	}
}
