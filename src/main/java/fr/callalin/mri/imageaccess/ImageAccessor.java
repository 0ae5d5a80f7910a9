package fr.callalin.mri.imageaccess;

import ij.ImagePlus;

import java.awt.image.BufferedImage;

import loci.plugins.in.ImporterOptions;

/**
 * This class manage the storing of the pixels to access efficiently some images
 */
public abstract class ImageAccessor {

	/** Image path */
	protected String path;
	
	public ImageAccessor(String path) {
		
		this.path = path;
	}
	
	/**
	 * Chooses the accessor from the path suffix. The "scan" test is case-sensitive, while "jpg"
	 * and "jpeg" are matched in any case. Any other path gets a StandardImageAccessor, and a null
	 * path throws NullPointerException.
	 */
	public static ImageAccessor factory(String path) {
		
		if (path.endsWith("scan"))
			return new ScanImageAccessor(path);
	
		else if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg"))
			return new JPEGImageAccessor(path);
		
		
		return new StandardImageAccessor(path);		
	}

	
	/**
	 * Same routing as the one-argument factory, except that ".ndpi" paths go to NDPIImageAccessor.
	 * That accessor stores its extracted tiles in tmpFolderPath, so this overload is the one to
	 * use for NDPI.
	 */
	public static ImageAccessor factory(String path, String tmpFolderPath) {
		
		if (path.endsWith("scan"))
			return new ScanImageAccessor(path);
	
		else if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg"))
			return new JPEGImageAccessor(path);

		else if (path.toLowerCase().endsWith("ndpi"))
			return new NDPIImageAccessor(path, tmpFolderPath);

		return new StandardImageAccessor(path);		
	}
	
	
    
    // Image pixels buffered

    /** Pixels of the image */
    protected int[] pixelsIntArrays;
    protected int[] pixelsInterval;
    /** Pixels of the image scaled */
    protected int[] pixelsScaled;

    /** Pixels of the image */
    protected byte[] pixelsByteArray;

    /** Pixels of the image */
    protected float[] pixelsFloatArray;
    
    /** Pixels of the image scaled */
    protected byte[] pixelsBytesScaled;
    /** Pixels of the image scaled */
    protected float[] pixelsFloatsScaled;

    /** Minimum values */
    protected int[] mins;
    /** Maximum values */
    protected int[] maxs;
    /** Minimum values */
    protected short[] minsByte;
    /** Maximum values */
    protected short[] maxsByte;
    /** Minimum values */
    protected float[] minsFloat;
    /** Maximum values */
    protected float[] maxsFloat;

    // Image plane pixels buffered

    /** Image plane buffered */
    protected ImagePlus image;
    
    protected byte[] pixelsByteInterval;
    
    protected float[] pixelsFloatInterval;
    

    /** Store the minimum and maximum from the channel passed as method argument */
    protected void storeMinMax(int channel) {

            // Needs a non-empty pixelsIntArrays, and mins and maxs must already be sized past
            // channel. An empty array throws ArrayIndexOutOfBoundsException here.
            int max = pixelsIntArrays[0];
            for (int i : pixelsIntArrays)
                    if (max < i)
                            max = i;

            int min = pixelsIntArrays[0];
            for (int i : pixelsIntArrays)
                    if (min > i)
                            min = i;

            mins[channel] = min;
            maxs[channel] = max;

    }

    /**
     * The int calls of an 8-bit accessor: its bytes read as unsigned values, with the range of the
     * bytes as the minimum and maximum of getMinMaxValueAsInt.
     */
    protected int[] asInts(byte[] bytes) {
            int[] values = new int[bytes.length];
            for (int i = 0; i < bytes.length; i++)
                    values[i] = bytes[i] & 0xFF;
            mins = new int[minsByte.length];
            maxs = new int[maxsByte.length];
            for (int channel = 0; channel < minsByte.length; channel++) {
                    mins[channel] = minsByte[channel];
                    maxs[channel] = maxsByte[channel];
            }
            return values;
    }

    /** Store the minimum and maximum from the channel passed as method argument */
    protected void storeMinMaxBytes(int channel) {

            // Masking with 0xFF reads each byte as unsigned, so byte -1 counts as 255. The result
            // is kept in a short because a byte cannot hold 128..255 as positive values.
            short max = (short)(pixelsByteArray[0] & 0xFF);
            for (byte i : pixelsByteArray)
                    if (max < (short)(i & 0xFF))
                            max = (short)(i & 0xFF);

            short min = (short)(pixelsByteArray[0] & 0xFF);
            for (byte i : pixelsByteArray)
                    if (min > (short)(i & 0xFF))
                            min = (short)(i & 0xFF);
            minsByte[channel] = min;
            maxsByte[channel] = max;

    }
    
    /** Store the minimum and maximum from the channel passed as method argument */
    protected void storeMinMaxFloats(int channel) {

            // Comparisons with NaN are always false, so a NaN after the first element is never
            // picked. If the first element is NaN, it stays as both min and max.
            float max = pixelsFloatArray[0];
            for (float i : pixelsFloatArray)
                    if (max < i)
                            max = i;

            float min = pixelsFloatArray[0];
            for (float i : pixelsFloatArray)
                    if (min > i)
                            min = i;

            minsFloat[channel] = min;
            maxsFloat[channel] = max;

    }

    /**
     * Clips the region so it ends at the reference edge. For example, y=90, h=20 with
     * referenceHeight 100 gives h=10. Rows are then copied one at a time from pixelsScaled, whose
     * row stride is referenceWidth, into a packed w*h array. A start outside pixelsScaled makes
     * arraycopy throw.
     */
    protected void cropPlane(int x, int y, int w, int h, int referenceWidth, int referenceHeight) {

    	if(y+h > referenceHeight)
    		h -= y+h - referenceHeight;
    	if(x+w > referenceWidth)
    		w -= x+w - referenceWidth;
    	
    	pixelsInterval = new int[w*h];
		int filledHeight = 0;
		

        // Retrieves the pixels from the buffered scaled plane extracted before
		for(int i = y; i < y + h; i++ ) {
			
			// Get the complete row from the source plane using ArrayCopy
			System.arraycopy(	pixelsScaled, 
								(i * referenceWidth) + x, 
								pixelsInterval,
								filledHeight * w,
								w);
			
			filledHeight += 1;
		}
		
    }

    /**
     * Byte version of cropPlane: it reads pixelsBytesScaled and fills pixelsByteInterval, with the
     * same clipping.
     */
    protected void cropPlaneBytes(int x, int y, int w, int h, int referenceWidth, int referenceHeight) {

    	if(y+h > referenceHeight)
    		h -= y+h - referenceHeight;
    	if(x+w > referenceWidth)
    		w -= x+w - referenceWidth;
    	
    	pixelsByteInterval = new byte[w*h];
		int filledHeight = 0;

        // Retrieves the pixels from the buffered scaled plane extracted before
		for(int i = y; i < y + h; i++ ) {
			
			// Get the complete row from the source plane using ArrayCopy
			System.arraycopy(	pixelsBytesScaled, 
								(i * referenceWidth) + x, 
								pixelsByteInterval,
								filledHeight * w,
								w);
			
			filledHeight += 1;
		}
		
    }
    
    /**
     * Float version of cropPlane: it reads pixelsFloatsScaled and fills pixelsFloatInterval, with
     * the same clipping.
     */
    protected void cropPlaneFloats(int x, int y, int w, int h, int referenceWidth, int referenceHeight) {

    	if(y+h > referenceHeight)
    		h -= y+h - referenceHeight;
    	if(x+w > referenceWidth)
    		w -= x+w - referenceWidth;
    	
    	pixelsFloatInterval = new float[w*h];
		int filledHeight = 0;
		

        // Retrieves the pixels from the buffered scaled plane extracted before
		for(int i = y; i < y + h; i++ ) {
			
			// Get the complete row from the source plane using ArrayCopy
			System.arraycopy(	pixelsFloatsScaled, 
								(i * referenceWidth) + x, 
								pixelsFloatInterval,
								filledHeight * w,
								w);
			
			filledHeight += 1;
		}
		
    }
    
    
    public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public abstract int[] getPixelsAsIntArray(int frame, int slice, int channel);

	public abstract int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel, int x, int y, int width, int height);
	
	public abstract int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel, int x, int y, int width, int height, float scaleFactor);
	
	public abstract int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel, int x, int y, int width, int height, float scaleFactor, int overviewIndexMax);
	
	public abstract byte[] getPixelsAsByteArrayInterval(Integer t, Integer z, Integer c, int x0, int y0, Integer x1, Integer y1, float scaleFactor, Integer overviewIndexMax);

	public abstract float[] getPixelsAsFloatArrayInterval(Integer t, Integer z, Integer c, int x0, int y0, Integer x1, Integer y1, Float scaleFactor, Integer overviewIndexMax);
	
	/**
	 * Returns the values cached by storeMinMax for this channel. The other arguments are not used
	 * here.
	 */
	public int[] getMinMaxValueAsInt(long idFileReference, int frame, int slice, int channel) throws NonExistentChannelException {

		return new int[]{mins[channel], maxs[channel]};

	}

	public short[] getMinMaxValueAsByte(Long idFileReference, Integer frame, Integer slice, Integer channel) {

		return new short[]{minsByte[channel], maxsByte[channel]};

	}

	public float[] getMinMaxValueAsFloat(Long idFileReference, Integer frame, Integer slice, Integer channel) {

		return new float[]{minsFloat[channel], maxsFloat[channel]};

	}

    /** Close the resources of the accessor */
    public void close() {
    	// Series are cleared only when importer options were set.
    	if (options != null)
    		options.clearSeries();
    }
    
    private ImporterOptions options;
	protected String tmpFolderPath;

    /**
     * Scales the buffered pixels depending on the scaleFactor passed
     * @param scaleFactor: The factor of scale
     * @param maxX: The width of the plane
     * @param maxY: The height of the plane
     * @return The array scaled
     */
    protected int[] scale(float scaleFactor, int maxX, int maxY) {
  
        // Subsamples by keeping every scaleFactor-th pixel along both axes. For example, maxX=10,
        // maxY=7, scaleFactor 2 gives an array of 5*3=15, with w=10 and h=6, so rows 0,2,4 and
        // columns 0..8 fill it exactly.
        int[] array = new int[(int)(maxX/scaleFactor) * (int)(maxY/scaleFactor)];
        
        int width = maxX;
        int w = (int)(maxX-maxX%scaleFactor);
        int h = (int)(maxY-maxY%scaleFactor);
        int index = 0;
        
        for(int i = 0; i < h; i+=scaleFactor){
  
            for(int j = 0; j < w; j+=scaleFactor){
  
                array[index++] = pixelsIntArrays[i*width+j];                
            }
        }
        return array;
    }
    
    protected byte[] scaleBytes(float scaleFactor, int planeBytesWidth, int planeBytesHeight) {
        
      byte[] array = new byte[(int)(planeBytesWidth/scaleFactor) * (int)(planeBytesHeight/scaleFactor)];
      
      int width = planeBytesWidth;
      int w = (int)(planeBytesWidth-planeBytesWidth%scaleFactor);
      int h = (int)(planeBytesHeight-planeBytesHeight%scaleFactor);
  	  int index = 0;
        
      for(int i = 0; i < h; i+=scaleFactor){

          for(int j = 0; j < w; j+=scaleFactor){

              array[index++] = pixelsByteArray[i*width+j];                
          }
      }
      return array;
  }
    
    protected float[] scaleFloats(float scaleFactor, int planeFloatsWidth, int planeFloatsHeight) {
        
        float[] array = new float[(int)(planeFloatsWidth/scaleFactor) * (int)(planeFloatsHeight/scaleFactor)];
        
        int width = planeFloatsWidth;
        int w = (int)(planeFloatsWidth-planeFloatsWidth%scaleFactor);
        int h = (int)(planeFloatsHeight-planeFloatsHeight%scaleFactor);
    	  int index = 0;
          
        for(int i = 0; i < h; i+=scaleFactor){

            for(int j = 0; j < w; j+=scaleFactor){

                array[index++] = pixelsFloatArray[i*width+j];                
            }
        }
        return array;
    }

    /**
     * getRGB returns packed ARGB with blue in the low byte. Swapping channels 0 and 2 makes 0
     * select red: 0 becomes 2, then a shift of 16 lands on the red bits. The byte cast keeps only
     * the low 8 bits.
     */
    protected byte[] scaleBytes(float scaleFactor, BufferedImage bf, int planeBytesWidth, int planeBytesHeight, int channel) {
        
        byte[] array = new byte[(int)(planeBytesWidth/scaleFactor) * (int)(planeBytesHeight/scaleFactor)];
        
        int w = (int)(planeBytesWidth-planeBytesWidth%scaleFactor);
        int h = (int)(planeBytesHeight-planeBytesHeight%scaleFactor);
    	  int index = 0;
          
    	
        if(channel == 0)
        	channel = 2;
        else if(channel == 2)
        	channel = 0; 
           
        for(int i = 0; i < h; i+=scaleFactor){

            for(int j = 0; j < w; j+=scaleFactor){

                array[index++] = (byte) (bf.getRGB(j,i) >> channel * 8);                
            }
        }
        return array;
    }

	public String getTmpFolderPath() {
		return tmpFolderPath;
	}

	public void setTmpFolderPath(String tmpFolderPath) {
		this.tmpFolderPath = tmpFolderPath;
	}


}
