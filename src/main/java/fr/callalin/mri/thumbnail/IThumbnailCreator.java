package fr.callalin.mri.thumbnail;

/**
 * Defines a handler creator of thumbnail
 */
public interface IThumbnailCreator {
	/**
	 * Checks whether or not the implementation instance processed the given
	 * valid filename
	 * 
	 * @param normalisedPath
	 *            File path
	 * @return true If specific thumbnail processing is handled. If so,
	 *         {@link #createThumbnail(String, String, int, int)} will be invoked to actually
	 *         performed the thumbnail processing.
	 */
	public boolean canHandle(String normalisedPath);

	/**
	 * Use if necessary <code>sourcePath</code> to generate a thumbnail
	 * from a raw generic file that must be stored at the <code>targetPath</code> by the
	 * processing client.
	 * 
	 * @param sourcePath The full path of the image file to compute thumbnail for.
	 * @param targetPath The full path of the raw file in which thumbnail must be generated
	 * @param sizeX Represents the wanted thumbnail width 
	 * @param sizeY Represents the wanted thumbnail height
	 */
	public void createThumbnail(String sourcePath, String targetPath, int sizeX, int sizeY);

}
