/*
 * Reads one plane of an image file through Bio-Formats into an ImageJ ImagePlus, turns its pixels
 * into an int, byte or float array, records the plane's min and max, then optionally scales it and
 * crops it to the requested rectangle through the inherited helpers. The inherited image field is
 * shared by every method: whichever method runs first while it is null opens the file, and later
 * calls reuse it. Opening errors are only printed, so a failed open leaves image null for the
 * following calls. Each method overwrites the shared pixel, scaled and interval buffers, so a
 * result is only valid until the next call.
 */
package fr.callalin.mri.imageaccess;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.io.IOException;

import loci.formats.FormatException;
import loci.formats.UnknownFormatException;
import loci.plugins.BF;
import loci.plugins.in.ImporterOptions;

public class StandardImageAccessor extends ImageAccessor {
	
	/**
	 * Import settings from the most recent open; they are not read again once the image is open.
	 */
	private ImporterOptions options;
	/**
	 * Every ImagePlus the import returned; only the first is ever used.
	 */
	private ImagePlus[] images;

	public StandardImageAccessor(String path) {
		super(path);
	}
	
	@Override
	public int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel,
			int x, int y, int width, int height, float scaleFactor, int serie) {
		try {
			// The file is opened on the first call, and again on the next ones while it could not
			// be opened. Later calls reuse that image and ignore a different serie argument.
			if (image == null) {
				options = new ImporterOptions();
				options.setId(path);
				options.setGroupFiles(false);
				options.setVirtual(true);
				// Only the requested series is imported, so images[0] is that series. Later calls
				// reuse this image even if they pass a different serie.
				options.setSeriesOn(serie, true);
				images = BF.openImagePlus(options);
				image = images[0];
				// One min and one max slot per channel. They are sized here because the channel
				// count is only known once the file is open.
				this.maxs = new int[image.getNChannels()];
				this.mins = new int[image.getNChannels()];
			}
		} catch (UnknownFormatException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// ImageJ positions are 1-based. Only channel is shifted, so callers pass a 0-based channel
		// but slice and frame as ImageJ numbers them.
		image.setPosition(channel + 1, slice, frame);
		ImageProcessor ip = image.getProcessor();
		Object bb = ip.getPixels();
	
		// Masking reads the signed Java values as unsigned, so short -1 becomes 65535 and byte -56
		// becomes 200.
		if (bb instanceof short[]) {
			short[] bp = (short[]) ip.getPixels();
			pixelsIntArrays = new int[bp.length];
			for (int i = 0; i < bp.length; i++)
				pixelsIntArrays[i] = (int) bp[i] & 0xFFFF;
		} else if (bb instanceof byte[]) {
			byte[] bp = (byte[]) ip.getPixels();
			pixelsIntArrays = new int[bp.length];
			for (int i = 0; i < bp.length; i++)
				pixelsIntArrays[i] = (int) bp[i] & 0xFF;
		} else {
			// Any pixel type other than short or byte is cast to int[], as ImageJ stores RGB
			// planes; a float plane fails this cast. Only the array from the next line is kept.
			pixelsIntArrays = new int[((int[]) ip.getPixels()).length];
			pixelsIntArrays = (int[]) ip.getPixels();
		}
		

		// Min and max are taken from the full-resolution plane, before scaling.
		storeMinMax(channel);
	
		if (scaleFactor != 1) {
			this.pixelsScaled = super.scale(scaleFactor, ip.getWidth(), ip.getHeight());
		} else
			this.pixelsScaled = pixelsIntArrays;

	
		// The crop bounds are the scaled plane size, truncated: a 512-pixel width with scaleFactor
		// 1.5 gives 341.
		cropPlane(x, y, width, height, (int) (ip.getWidth() / scaleFactor), (int) (ip.getHeight() / scaleFactor));

		return pixelsInterval;
	}

	
	/**
	 * Integer-scale variant that assumes a 16-bit plane. Here scaling happens before storeMinMax,
	 * and the crop bounds use integer division, so a width of 513 with scaleFactor 2 gives 256.
	 */
	public int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel,
			int x1, int y1, int x2, int y2, int scaleFactor) {
		try {
			if (image == null) {
				options = new ImporterOptions();
				options.setId(path);
				options.setGroupFiles(false);
				options.setVirtual(true);
				images = BF.openImagePlus(options);
				image = images[0];
				this.maxs = new int[image.getNChannels()];
				this.mins = new int[image.getNChannels()];
			}
		} catch (FormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		image.setPosition(channel + 1, slice, frame);
		ImageProcessor ip = image.getProcessor();

		short[] bp = (short[]) ip.getPixels();
		pixelsIntArrays = new int[bp.length];
		for (int i = 0; i < bp.length; i++)
			pixelsIntArrays[i] = (int) bp[i] & 0xFFFF;
		this.pixelsScaled = pixelsIntArrays;
		if (scaleFactor != 1)
			this.pixelsScaled = this.scale(scaleFactor, ip.getWidth(), ip.getHeight());
		storeMinMax(channel);
		
		cropPlane(x1, y1, x2, y2, ip.getWidth() / scaleFactor, ip.getHeight() / scaleFactor);

		return pixelsInterval;
	}

	
	/**
	 * Unscaled variant for 16-bit planes: the crop bounds are the plane's own width and height.
	 */
	public int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel,
			int x, int y, int width, int height) {
		try {
			if (image == null) {
				options = new ImporterOptions();
				options.setId(path);
				options.setGroupFiles(false);
				options.setVirtual(true);
				images = BF.openImagePlus(options);
				image = images[0];
				this.maxs = new int[image.getNChannels()];
				this.mins = new int[image.getNChannels()];
			}
		} catch (FormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		image.setPosition(channel + 1, slice, frame);
		ImageProcessor ip = image.getProcessor();

		short[] bp = (short[]) ip.getPixels();
		pixelsIntArrays = new int[bp.length];
		
		for (int i = 0; i < bp.length; i++)
			pixelsIntArrays[i] = (int) bp[i] & 0xFFFF;
		
		storeMinMax(channel);
		this.pixelsScaled = pixelsIntArrays;
		
		cropPlane(x, y, width, height, ip.getWidth(), ip.getHeight());
		return pixelsInterval;
	}

	
	/**
	 * Returns the whole converted plane, with no scaling and no crop, and leaves pixelsScaled and
	 * pixelsInterval unchanged.
	 */
	public int[] getPixelsAsIntArray(int frame, int slice, int channel) {
		try {
			if (image == null) {
				options = new ImporterOptions();
				options.setId(path);
				options.setGroupFiles(false);
				options.setVirtual(true);
				images = BF.openImagePlus(options);
				image = images[0];
				this.maxs = new int[image.getNChannels()];
				this.mins = new int[image.getNChannels()];
			}
		} catch (FormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		image.setPosition(channel + 1, slice, frame);
		ImageProcessor ip = image.getProcessor();
		Object bb = ip.getPixels();

		if (bb instanceof short[]) {
			short[] bp = (short[]) ip.getPixels();
			pixelsIntArrays = new int[bp.length];
			for (int i = 0; i < bp.length; i++)
				pixelsIntArrays[i] = (int) bp[i] & 0xFFFF;
		} else if (bb instanceof byte[]) {
			byte[] bp = (byte[]) ip.getPixels();
			pixelsIntArrays = new int[bp.length];
			for (int i = 0; i < bp.length; i++)
				pixelsIntArrays[i] = (int) bp[i] & 0xFF;
		} else {
			pixelsIntArrays = new int[((int[]) ip.getPixels()).length];
			pixelsIntArrays = (int[]) ip.getPixels();
		}

		storeMinMax(channel);
		
		return pixelsIntArrays;

	}

	/**
	 * Byte variant: the cast accepts only 8-bit planes. Its min and max go into the short arrays
	 * allocated below rather than into maxs and mins.
	 */
	@Override
	public byte[] getPixelsAsByteArrayInterval(Integer frame, Integer slice,
			Integer channel, int x1, int y1, Integer x2, Integer y2,
			float scaleFactor, Integer serie) {
		try {
			if (image == null) {
				options = new ImporterOptions();
				options.setId(path);
				options.setGroupFiles(false);
				options.setVirtual(true);
				options.setSeriesOn(serie, true);
				images = BF.openImagePlus(options);
				image = images[0];
				this.maxsByte = new short[image.getNChannels()];
				this.minsByte = new short[image.getNChannels()];
			}
		} catch (UnknownFormatException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		image.setPosition(channel + 1, slice, frame);
		ImageProcessor ip = image.getProcessor();
		
		byte[] bp = (byte[]) ip.getPixels();
		pixelsByteArray = new byte[bp.length];
		// The bytes are copied as they are, still signed, so a stored 200 stays -56 here.
		for (int i = 0; i < bp.length; i++)
			pixelsByteArray[i] = bp[i];

		storeMinMaxBytes(channel);
		if (scaleFactor != 1) {
			this.pixelsBytesScaled = super.scaleBytes(scaleFactor, ip.getWidth(), ip.getHeight());
		} else
			this.pixelsBytesScaled = pixelsByteArray;
		
		// Truncated like the int variant: a width of 100 with scaleFactor 3 gives 33.
		int w = (int) (ip.getWidth() / scaleFactor);
		int h =  (int) (ip.getHeight() / scaleFactor);
		cropPlaneBytes(x1, y1, x2, y2, w, h);

		return pixelsByteInterval;
	}

	/**
	 * This overload yields no pixels; callers must use the variant that also takes a serie.
	 */
	@Override
	public int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel,
			int x, int y, int width, int height, float scaleFactor) {
		return null;
	}

	

	

	/**
	 * Float variant: the cast accepts only 32-bit float planes, and the min and max go into the
	 * float arrays allocated below.
	 */
	@Override
	public float[] getPixelsAsFloatArrayInterval(Integer frame, Integer slice,
			Integer channel, int x1, int y1, Integer x2, Integer y2,
			Float scaleFactor, Integer serie) {
		{
			try {
				if (image == null) {
					options = new ImporterOptions();
					options.setId(path);
					options.setGroupFiles(false);
					options.setVirtual(true);
					options.setSeriesOn(serie, true);
					images = BF.openImagePlus(options);
					image = images[0];
					this.maxsFloat = new float[image.getNChannels()];
					this.minsFloat = new float[image.getNChannels()];
				}
			} catch (UnknownFormatException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			image.setPosition(channel + 1, slice, frame);
			
			ImageProcessor ip = image.getProcessor();

			float[] bp = (float[]) ip.getPixels();
		
			pixelsFloatArray = new float[bp.length];
			for (int i = 0; i < bp.length; i++)
				pixelsFloatArray[i] = bp[i];

			storeMinMaxFloats(channel);
			if (scaleFactor != 1) {
				
				this.pixelsFloatsScaled = super.scaleFloats(scaleFactor, ip.getWidth(), ip.getHeight());
			} else
				this.pixelsFloatsScaled = pixelsFloatArray;

			// Scaled bounds are truncated here as well before the crop.
			int w = (int) (ip.getWidth() / scaleFactor);
			int h =  (int) (ip.getHeight() / scaleFactor);
			
			cropPlaneFloats(x1, y1, x2, y2, w, h);

			return pixelsFloatInterval;
		}
	}
	
}
