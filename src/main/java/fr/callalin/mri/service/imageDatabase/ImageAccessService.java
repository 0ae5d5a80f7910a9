/*
 * Declares pixel access to stored images by image id: a whole slice as a 2D array, a full plane
 * addressed by time, depth and channel, or a rectangular window given by x, y, width and height.
 * Variants return int, byte or float samples, each with a matching min/max query. The int methods
 * declare NonExistentChannelException, while the byte and float ones take boxed parameters and
 * declare no checked exception. A disconnect method is also declared.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.imageaccess.NonExistentChannelException;

public interface ImageAccessService {
	int[][] getSlice(long id_image, int slice_number);
	/**
	 * A plane is addressed by t, z and channel; an absent channel raises
	 * NonExistentChannelException.
	 */
	int[] getPixelsAsIntArray(long id_image, int t, int z, int c) throws NonExistentChannelException;
	int[] getPixelsAsIntArrayInterval(long id_image, int t, int z, int channel, int x, int y, int w, int h) throws NonExistentChannelException;
	int[] getPixelsAsIntArrayInterval(long id_image, int t, int z, int channel, int x, int y, int w, int h, int subsamplingLevel) throws NonExistentChannelException;
	int[] getMinMaxValueAsInt(long id_image, int t, int z, int channel) throws NonExistentChannelException;

	int[] getPixelsAsIntArrayInterval(long id_image, int t, int z, int channel, int x, int y, int w, int h,
			float factor, int serie) throws NonExistentChannelException;
	void disconnect();
	/**
	 * @param w : width of the image..
	 */
	byte[] getPixelsAsByteArrayInterval(Long imageId, Integer t, Integer z, Integer channel,int x, int y, Integer w,Integer h, Float factor, Integer serie);
	short[] getMinMaxValueAsByte(Long imageId, Integer t, Integer z,Integer channel);
	float[] getPixelsAsFloatArrayInterval(Long imageId, Integer t, Integer z, Integer channel, int x, int y, Integer w,Integer h, Float factor, Integer serie);
	float[] getMinMaxValueAsFloat(Long imageId, Integer t, Integer z, Integer channel);
	
}
