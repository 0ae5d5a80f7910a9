package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.imageaccess.NonExistentChannelException;

public interface ImageAccessService {
	int[][] getSlice(long id_image, int slice_number);
	/**
	 * A plane is addressed by channel, z and t; an absent channel raises
	 * NonExistentChannelException.
	 */
	int[] getPixelsAsIntArray(long id_image, int c, int z, int t) throws NonExistentChannelException;
	/**
	 * x, y, w and h select a rectangle within that plane.
	 */
	int[] getPixelsAsIntArrayInterval(long id_image, int channel, int z, int t, int x, int y, int w, int h) throws NonExistentChannelException;
	int[] getPixelsAsIntArrayInterval(long id_image, int channel, int z, int t, int x, int y, int w, int h, int subsamplingLevel) throws NonExistentChannelException;
	int[] getMinMaxValueAsInt(long id_image, int channel, int z, int t) throws NonExistentChannelException;

	int[] getPixelsAsIntArrayInterval(long id_image, int channel, int z, int t, int x, int y, int w, int h,
			float factor, int serie) throws NonExistentChannelException;
	void disconnect();
	/**
	 * @param w : width of the image..
	 */
	byte[] getPixelsAsByteArrayInterval(Long imageId, Integer channel, Integer z, Integer t,int x, int y, Integer w,Integer h, Float factor, Integer serie);
	/**
	 * A short can hold the 0–255 unsigned range that a Java byte cannot.
	 */
	short[] getMinMaxValueAsByte(Long imageId, Integer channel, Integer z,Integer t);
	float[] getPixelsAsFloatArrayInterval(Long imageId, Integer channel, Integer z, Integer t, int x, int y, Integer w,Integer h, Float factor, Integer serie);
	float[] getMinMaxValueAsFloat(Long imageId, Integer channel, Integer z, Integer t);
	
}
