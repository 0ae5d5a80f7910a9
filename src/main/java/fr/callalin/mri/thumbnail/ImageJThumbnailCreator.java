package fr.callalin.mri.thumbnail;

import fr.callalin.mri.util.logging.LoggingUtil;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.io.Opener;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.process.MedianCut;
import ij.process.ShortProcessor;

import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Logger;

/**
 * Creates thumbnails for the images that ImageJ can open.
 */
public class ImageJThumbnailCreator implements IThumbnailCreator {

	/** The current image to work on. */
	private ImagePlus 	image;
	/** The absolute path to the file. */
	private String 		path;
	/** File extensions that are not handled. */
	private String[]  formatsToExclude = {"ndpi", "avi", "jpg", "jpeg"};

	/** Default Logger. */
	private Logger logger;

	public ImageJThumbnailCreator()
	{
		logger = LoggingUtil.getLoggerFor(ImageJThumbnailCreator.class);
	}

	public boolean canHandle(String path) {
        //We return false in the case we find a format specified as
        //excluded
        if (isExcludedFormat(path))
            return false;
		// Opening the image is the check itself. The opened image is kept and reused by
		// createThumbnail for the same path.
		image = new Opener().openImage(path);
		boolean canHandleImage = image != null;
		// A file it cannot open clears the path, as the image kept for it is gone.
		this.path = canHandleImage ? path : null;
		return canHandleImage;
	}

    /**
     * Checks if the format is excluded.
     * The method uses the file name as entry and will decide
     * if this file is in the excluded format.
     *
     * @param path representing the file from which the format
     *             will be taken
     *
     * @return Return true if excluded, or false otherwise.
     */
    private boolean isExcludedFormat(String path) {
        // The extension is the text after the last dot, compared in lowercase. So "a.JPG" is
        // excluded, and a path with no dot gives "" and is not excluded.
        String extension = path.lastIndexOf(".") ==  -1 ? "": path.substring(path.lastIndexOf(".") + 1, path.length());

        // Starts with the fastest method for a small size array
        if(Arrays.asList(formatsToExclude).contains(extension.toLowerCase()))
            return true;

        // Checks for behavior in a case of a big size array
        HashSet<String> tagSet = new HashSet<String>(Arrays.asList(formatsToExclude));
        if (tagSet.contains(extension.toLowerCase()))
            return true;

        return false;
    }

	public void createThumbnail(String sourcePath, String targetPath, int sizeX, int sizeY) {

		// Reopens the file only when it differs from the path last accepted by canHandle.
		if (!sourcePath.equals(path))
			if (!canHandle(sourcePath))
				return;

		logger.info("Creating thumbnail for "+sourcePath+" using "+ImageJThumbnailCreator.class.getName());

		// Narrows the width for portrait images so the height fits sizeX. For example, 400x800
		// with sizeX 100 gives dx 50.
		int dx = sizeX;
		if (image.getHeight() > image.getWidth())
			dx = (int) ((float) image.getWidth() / (float) image.getHeight() * sizeX);

		ImagePlus thumb = makeThumbnail(image, dx);
		if (thumb != null)
			new FileSaver(thumb).saveAsJpeg(targetPath);
	}


	public static ImagePlus makeThumbnail (ImagePlus imp, int size) {
		if (imp == null) return null;

		// Uses the middle slice, for example position 5 for a stack of 10.
		if ( imp.getStackSize() > 1 ) 
			imp.setPosition( imp.getImageStackSize() / 2 );

		ImageProcessor ip = imp.getProcessor();
		// An inverted LUT is replaced by a plain 0..255 gray ramp, so the thumbnail is not shown
		// inverted.
		if (imp.getType()==ImagePlus.GRAY8 && imp.isInvertedLut())
			ip.setColorModel(new IndexColorModel(8, 256, grayTable(), grayTable(), grayTable()));
		if (imp.getType()==ImagePlus.COLOR_256)
			ip = ip.convertToRGB();
		ip.smooth();  
		ip.setInterpolate(true);
		int width = ip.getWidth();
		// Height keeps the aspect ratio using integer division. For example, 800x600 resized to
		// width 100 gives 100x75.
		ImageProcessor ip2 = ip.resize(size, size * ip.getHeight() / width);
		ip.reset();  //restore the source processor from its snapshot
		// 16-bit and float results are scaled to 8 bit before the min/max statistics are taken.
		if (ip2 instanceof ShortProcessor || ip2 instanceof FloatProcessor)
			ip2 = ip2.convertToByte(true);
		ImagePlus imp2 = new ImagePlus("Thumbnail", ip2);

		ImageStatistics stats = imp2.getStatistics(ImageStatistics.MIN_MAX);
		double min = stats.min;
		double max = stats.max;
		normalize(ip2, min, max); 
		reduceColors(ip2, 256);
		return imp2;

	}


	/**
	 * Built once on first use and shared by every call.
	 */
	private static byte[] table;

	/** Creates a 256 element grayscale color table. */
	private static byte[] grayTable() {
		if (table==null) {
			table= new byte[256];
			for (int i=0; i<table.length; i++)
				table[i] = (byte)i;
		}
		return table;
	}

	/** Reduces the number of image colors. */
	private static ImageProcessor reduceColors(ImageProcessor ip, int nColors) {
		// An 8-bit image with 256 colours is returned unchanged.
		if (ip instanceof ByteProcessor && nColors==256)
			return ip;
		ImageProcessor ip2 = ip.convertToRGB();
		Image img = new MedianCut((int[])ip2.getPixels(), ip2.getWidth(), ip2.getHeight()).convert(nColors);
		return new ByteProcessor(img);
	}

	/** Stretches the values between min and max over the full range of a LUT.
	 *  The LUT has 256 entries for 8-bit and RGB images and 65536 for
	 *  16-bit images; float images are first rescaled with normalizeFloat.
	 */
	static void normalize (ImageProcessor ip, double min, double max) {
		int size = 256;
		int maxValue = 255;

		if (ip instanceof ShortProcessor) {
			size = 65536;
			maxValue = 65535;
		} else if (ip instanceof FloatProcessor) {
			normalizeFloat(ip, min, max);
		}

		int[] lut = new int[size];
		for (int i=0; i<size; i++) {
			// Example for 8 bit with min 50 and max 150: i = 100 maps to (50/100)*255 = 127;
			// values at or below 50 map to 0, and values at or above 150 map to 255.
			if (i<=min)
				lut[i] = 0;
			else if (i>=max)
				lut[i] = maxValue;
			else
				lut[i] = (int)(((i-min)/(max-min))*maxValue);
		} 
		ip.applyTable(lut);
	}

	/** Rescales a floating-point image linearly to the range 0 to 1. */
	static void normalizeFloat(ImageProcessor ip, double min, double max) {
		double scale;
		double v;
		// When max is not above min, the scale of 1 avoids dividing by zero, and every value is
		// then clipped to 0..1.
		if (max>min)
			scale = 1.0/(max-min);
		else
			scale = 1.0;
		int size = ip.getWidth()*ip.getHeight();
		float[] pixels = (float[])ip.getPixels();
		for (int i=0; i<size; i++) {
			// Example: with min 10 and max 30, a pixel of 20 becomes (20-10)/20 = 0.5.
			v = pixels[i]-min;
			if (v<0.0)   
				v = 0.0;	
			v *= scale; 
			if (v>1.0)
				v = 1.0;
			pixels[i] = (float)v;
		}
	}
}
