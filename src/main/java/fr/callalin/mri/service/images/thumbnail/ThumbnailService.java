package fr.callalin.mri.service.images.thumbnail;

import java.util.List;

/**
 * Image / Thumbnail services
 */
public interface ThumbnailService {

    /**
     * Creates a thumbnail for an image
     *
     * @param inImagePath - full path of the image
     * @param outImagePath - full path of the thumbnail
     * @param length - required length in pixels
     * @param height - required height in pixels
     */
    public void createThumbnail(String inImagePath, String outImagePath, int length, int height);

    /**
     * Creates one or more thumbnails
     *
     * @param inImagePaths - a list of full image paths
     * @param outImagePaths - a list of full thumbnail paths
     * @param length - required length in pixels
     * @param height - required height in pixels
     */
    public void createThumbnails(List<String> inImagePaths, List<String> outImagePaths, int length, int height);

    /**
     * Deletes the thumbnails of an image
     *
     * @param inImagePath - full path of the image
     */
    public void deleteThumbnails(String inImagePath);

}
