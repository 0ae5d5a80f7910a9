package fr.callalin.mri.service.images.converting;

/**
 * Image Converter service
 */
public interface ImageConverterService {

    /**
     * Converts an image to .tif
     *
     * @param inImagePath  The full path of the image to be converted
     * @param outImagePath The full path of the converted image
     * @return true if image conversion was successful, false otherwise
     */
    public boolean convertToTif(String inImagePath, String outImagePath);

}
