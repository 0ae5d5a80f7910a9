/*
 * Makes JPEG thumbnails for files whose extension is NDPI in any letter case. canHandle looks only
 * at the extension, and createThumbnail checks it again before it fetches a reduced image through
 * NDPIReader, scales it with ImageJThumbnailCreator.makeThumbnail and saves the result. Apart from
 * the logger, no state is kept between calls.
 */
package fr.callalin.mri.thumbnail;

import fr.callalin.mri.image.tools.NDPIReader;
import fr.callalin.mri.util.logging.LoggingUtil;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

/**
 * Creates thumbnails for NDPI files.
 */
public class NDPIThumbnailCreator implements IThumbnailCreator {

	/** Default Logger. */
	private Logger logger;

	public NDPIThumbnailCreator() {
		logger = LoggingUtil.getLoggerFor(NDPIThumbnailCreator.class);
	}
 
	public boolean canHandle(String path) {
        //First we extract the file extension
        int i_dotPos = path.lastIndexOf(".");
        // A path with no dot gives an empty extension and is rejected, while "slide.Ndpi" gives
        // "Ndpi" and is accepted.
        String fileExt = i_dotPos == -1 ? "": path.substring(path.lastIndexOf(".") + 1, path.length());

        //only NDPI files are handled
		if (fileExt.toUpperCase().equals("NDPI"))
		    return true;

        return false;
	}

	public void createThumbnail(String path, String targetPath, int sizeX, int sizeY) {

		if (this.canHandle(path)==false)
			return;

		logger.info("Creating thumbnail for "+path+" using "+NDPIThumbnailCreator.class.getName());

		BufferedImage bufferedImage = NDPIReader.getImageForThumbnail(1000000L, path);
        // The thumbnail cannot be generated because we cannot handle this properly
        if (bufferedImage == null) {
            return;
        }
        ImagePlus image = new ImagePlus("im", Toolkit.getDefaultToolkit().createImage(bufferedImage.getSource()));
		
		// For a portrait image of 500x1000 with sizeX 200, dx is 0.5*200 = 100, and makeThumbnail
		// then resizes to 100x200, so the longer side gets sizeX.
		int dx = sizeX;
		if (image.getHeight() > image.getWidth())
			dx = (int) ((float) image.getWidth() / (float) image.getHeight() * sizeX);
		ImagePlus thumb = ImageJThumbnailCreator.makeThumbnail(image, dx);

		saveThumbnail(targetPath, thumb);
	}


	/**
	 * No file is written when imp is null.
	 */
	public void saveThumbnail(String pixId, ImagePlus imp) {
		if (imp != null) {
			new FileSaver(imp).saveAsJpeg(pixId);
		}
	}
}
