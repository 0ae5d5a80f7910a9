package fr.callalin.mri.thumbnail;

import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.compositeFile.NDFormatParser;
import fr.callalin.mri.util.logging.LoggingUtil;

import ij.CompositeImage;
import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.io.Opener;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Logger;

import loci.common.services.DependencyException;
import loci.common.services.ServiceException;
import loci.common.services.ServiceFactory;
import loci.formats.FormatException;
import loci.formats.ImageReader;
import loci.formats.ImageWriter;
import loci.formats.MetadataTools;
import loci.formats.MissingLibraryException;
import loci.formats.UnsupportedCompressionException;
import loci.formats.meta.MetadataRetrieve;
import loci.formats.meta.MetadataStore;
import loci.formats.services.OMEXMLService;
import loci.plugins.util.ImageProcessorReader;

/**
 * Creates thumbnails with the Bio-Formats readers.
 * NDPI files are not handled by this creator.
 */
public class LociBioformatsThumbnailCreator implements IThumbnailCreator {

	/** Default Logger. */
	private Logger logger;

	public LociBioformatsThumbnailCreator() {
		logger = LoggingUtil.getLoggerFor(LociBioformatsThumbnailCreator.class);
		imageReader = new ImageReader();
	}

	private ImageReader imageReader;

	/** The absolute path to the file. **/
	private String path;

	public boolean canHandle(String path) {

        // NDPI files are left to another creator
        int i_dotPos = path.lastIndexOf(".");
        // The extension is compared case-insensitively, so "slide.ndpi" and "slide.NDPI" are both
        // refused.
        String fileExt = i_dotPos == -1 ? "" : path.substring(path.lastIndexOf(".") + 1, path.length());

        if (fileExt.toUpperCase().equals("NDPI"))
            return false;

		// the reader is allowed to open the file for the check
		boolean canHandleImage = this.imageReader.isThisType(path, true);

		if (canHandleImage)
			this.path = path;
		return canHandleImage;
	}

	public void createThumbnail(String sourcePath, String targetPath, int sizeX, int sizeY) {

		// path holds the last file accepted by canHandle, so this.path below equals sourcePath
		// from here on.
		if (sourcePath.equals(path) == false)
			if (this.canHandle(sourcePath)==false)
				return;

		logger.info("Creating thumbnail for "+sourcePath+" using "+LociBioformatsThumbnailCreator.class.getName());

        ImagePlus imp = null;
        // In the case the file processed is a "multi-stage" acquisition we guess this is a metamorph composite TIFF file
        if(MultipleImageFile.isMultipleImageFile(new File(this.path))){
            imp = metamorphThumbnail(new ImagePlus(this.path), sizeX);
        }
        else {
		    ImagePlus image = this.extractImageForThumbnail(sourcePath);
            // The thumbnail cannot be generated because we cannot handle this properly
            if (image == null) {
                return;
            }

            // Narrows the width for portrait images, as in ImageJThumbnailCreator. For example,
            // 400x800 with sizeX 100 gives dx 50.
            int dx = sizeX;
            if (image.getHeight() > image.getWidth())
                dx = (int) ((float) image.getWidth() / (float) image.getHeight() * sizeX);

            imp = ImageJThumbnailCreator.makeThumbnail(image, dx);
        }

		this.saveThumbnail(targetPath, imp);
	}

    /**
     * Extracts one generic image in order to build
     * thumbnail instance of this
     *
     * @param id String representing the path of the image which we want
     *           to create the thumbnail for
     * @return ImagePlus representing the middle image of the
     * stack on which the thumbnail will be
     * generated
     */
    public ImagePlus extractImageForThumbnail(final String id) {
        ImagePlus imp = null;
        try {
            // The reader is shared by every call to this instance, so it is closed again in the
            // finally block even when reading fails.
            imageReader.setId(id);
            ImageProcessorReader ipr = new ImageProcessorReader(imageReader);
            // Opens the middle plane, for example index 3 of 7, and uses only the first processor
            // returned for it.
            imp = new ImagePlus("thumb", ipr.openProcessors(ipr.getImageCount()/2)[0]);
            imageReader.close();
        } catch(UnsupportedCompressionException e) {
            // On any caught failure imp stays null, so createThumbnail writes nothing.
            logger.warning(LociBioformatsThumbnailCreator.class.getName()+": Unsupported compression on "+id);
        } catch (FormatException e) {
            logger.warning(LoggingUtil.getMessageAndStackTrace(e));
        } catch (IOException e) {
            logger.warning(LoggingUtil.getMessageAndStackTrace(e));
        } finally {
            try {
                if (imageReader != null) {
                    imageReader.close();
                }
            } catch (IOException e) {
                logger.warning(LoggingUtil.getMessageAndStackTrace(e));
            }
        }
        return imp;
    }
	
	/**
	 * Writes through Bio-Formats to outputPrefix + "test.jpg", for example "/tmp/a_test.jpg" for
	 * the prefix "/tmp/a_".
	 */
	public void createThumbnail(String imagePath, String outputPrefix) {

		// try reading it in
		imageReader.setMetadataFiltered(true);
		imageReader.setOriginalMetadataPopulated(false);
		try {
			ImageWriter imageWriter = new ImageWriter();
			// Initialize our own OME-XML metadata store.
			loci.formats.ome.OMEXMLMetadata meta = null;
			try {
				final ServiceFactory factory = new ServiceFactory();
				final OMEXMLService xmlService = factory.getInstance(OMEXMLService.class);
				meta = xmlService.createOMEXMLMetadata();
				// The store must be attached before setId so that reading the file fills it.
				imageReader.setMetadataStore(meta);
			}
			catch (final DependencyException exc) {
				throw new MissingLibraryException("No OME library", exc);
			}
			catch (final ServiceException exc) {
				throw new FormatException(exc);
			}
			imageReader.setId(imagePath);

			// only a region of at most 120x120 of the first plane is written
			int width = Math.min(120, imageReader.getSizeX());
			int height = Math.min(120, imageReader.getSizeY());
			MetadataStore imageMetadata = imageReader.getMetadataStore();
			MetadataTools.populatePixels(imageMetadata, imageReader, false, false);
			if (imageMetadata instanceof MetadataRetrieve) {
				imageWriter.setMetadataRetrieve((MetadataRetrieve) imageMetadata);
			}
			imageWriter.setSeries(0);
			String outputPath = outputPrefix + "test.jpg";
			imageWriter.setId(outputPath);
			byte[] byteArray = imageReader.openBytes(0, 0, 0, width, height);
			// Only indexed images return a lookup table; its three rows become the red, green and
			// blue entries.
			byte[][] lut = imageReader.get8BitLookupTable();
			if (null != lut) {
				imageWriter.setColorModel(new IndexColorModel(8, lut[0].length, lut[0], lut[1], lut[2]));
			}
			// Writes the region at x 0, y 0 of plane 0, at most 120 by 120 pixels.
			imageWriter.saveBytes(0, byteArray, 0, 0, width, height);
			imageWriter.close();
		} catch (FormatException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
		} catch (IOException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
		}
	}

	/**
	 * Saves a thumbnail as a JPEG file, if there is one.
	 * 
	 * @param pixId
	 *            The path of the JPEG file.
	 * @param imp
	 *            ImagePlus of image to be saved.
	 */
	public void saveThumbnail(String pixId, ImagePlus imp) {
		if (imp != null) {
			// generate and save the displayed thumb
			FileSaver ijSaver = new FileSaver(imp);
			ijSaver.saveAsJpeg(pixId);
		}
	}
	
    /**
     * Generate the thumbnail for the metamorph composite file.
     * @param imp
     * @param dx the thumbnail width
     * @return ImagePlus corresponding to the generated thumbnail.
     */
    private ImagePlus metamorphThumbnail(ImagePlus imp, int dx) {
        // first we gather the files that we use for generating the Thumbnail
        MultipleImageFile compositeImageFile = new MultipleImageFile(new File(this.path));
        ArrayList<ImagePlus> imagePlusArrayList = new ArrayList<ImagePlus>();

        // Which associated files are opened depends on the stage and time-lapse flags. The names
        // are matched case-sensitively against "TIF", and the unescaped dot there matches any
        // character.
        for (File file: compositeImageFile.getAssociatedFilesWithoutThumbnails()){
            // only the files relevant for the acquisition dimensions are added to the image pile
            if (((NDFormatParser)compositeImageFile.getParser()).isDoStage() && ((NDFormatParser)compositeImageFile.getParser()).isDoTimeLapse()) {

                // this case is stage and time
                // fetch only the first time of the first stage

                if (file.getName().matches(".*_s1_t1.TIF")){
                    imagePlusArrayList.add(new Opener().openImage(file.getAbsolutePath()));
                }
            }
            else if(!((NDFormatParser)compositeImageFile.getParser()).isDoStage() && !((NDFormatParser)compositeImageFile.getParser()).isDoTimeLapse())
            {
                // neither stage nor time
                // take into account every single file
                imagePlusArrayList.add(new Opener().openImage(file.getAbsolutePath()));

            }
            else {
                // only one of stage or time
                // fetch the first stage or the first time point

                if (file.getName().matches(".*_s1.TIF")){
                    imagePlusArrayList.add(new Opener().openImage(file.getAbsolutePath()));
                }
                if (file.getName().matches(".*_t1.TIF")){
                    imagePlusArrayList.add(new Opener().openImage(file.getAbsolutePath()));
                }

            }
        }
        System.out.println(imagePlusArrayList.toString());
        // slice labels: the opened images followed by the associated file names
        Vector<String> singleFiles = new Vector<String>();

        for(ImagePlus innerImp: imagePlusArrayList){
            singleFiles.add(innerImp.toString());
        }

        for (File file: compositeImageFile.getAssociatedFilesWithoutThumbnails()) {
            singleFiles.add(file.getName());
        }



        // The first opened image fixes the stack size, so at least one file must have been
        // selected, otherwise get(0) throws.
        int width = imagePlusArrayList.get(0).getWidth();
        int height = imagePlusArrayList.get(0).getHeight();
        int slizeIndex = 0;
        // Now we can build our stack; only images with the size of the first one are kept
        ImageStack imageStack = new ImageStack(width, height);

        for (ImagePlus innerImp: imagePlusArrayList){
            // Images of a different size than the first one are left out of the stack.
            if(innerImp.getWidth() == width && innerImp.getHeight() == height){
                imageStack.addSlice(singleFiles.get(slizeIndex), innerImp.getProcessor());
            }
        }
        ImagePlus compositeImp = new ImagePlus("res", imageStack);

        ImageProcessor thumb;
        // With several wavelengths the slices are combined as channels and rendered to RGB;
        // otherwise the current slice of the stack is used as it is.
        if ( (   (( NDFormatParser )compositeImageFile.getParser()).isDoWave()) && ( ((NDFormatParser)compositeImageFile.getParser()).getWaveLength()!=1)){
            CompositeImage transferredImage = new CompositeImage(compositeImp, 1);
            ImagePlus rgbImage = transferredImage.createImagePlus();

            ImageProcessor colorProcessor = new ColorProcessor(transferredImage.getImage());
            rgbImage.setProcessor("RGBImage",colorProcessor);
            int intWidth = colorProcessor.getWidth();
            // Height keeps the aspect ratio with integer division. Unlike makeThumbnail, no
            // smoothing or normalising is done here.
            thumb = colorProcessor.resize(dx, dx * colorProcessor.getHeight() / intWidth);
        } else {
            ImageProcessor processor = compositeImp.getProcessor();
            compositeImp.setProcessor("NOwave",processor);
            int intWidth = processor.getWidth();
            thumb = processor.resize(dx, dx * processor.getHeight() / intWidth);
        }
        return new ImagePlus("Thumbnail", thumb);

    }
}
