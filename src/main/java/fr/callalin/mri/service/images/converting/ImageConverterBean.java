package fr.callalin.mri.service.images.converting;

import fr.callalin.mri.util.logging.LoggingUtil;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.io.File;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import loci.plugins.BF;
import loci.plugins.in.ImporterOptions;

/**
 * Opens the image with the Bio-Formats importer into ImageJ and lets ImageJ write it as TIFF
 * (a stack as a multi-page TIFF).
 */
@Stateless
@Remote(ImageConverterService.class)
public class ImageConverterBean implements ImageConverterService {

	public boolean convertToTif(String inImagePath, String outImagePath) {
		try {
			ImporterOptions options = new ImporterOptions();
			options.setId(inImagePath);
			ImagePlus image = BF.openImagePlus(options)[0];
			new File(outImagePath).getParentFile().mkdirs();
			return new FileSaver(image).saveAsTiff(outImagePath);
		} catch (Exception e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
			return false;
		}
	}
}
