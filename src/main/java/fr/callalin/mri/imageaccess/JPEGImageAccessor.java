package fr.callalin.mri.imageaccess;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * This class allows to handle JPEG files
 *
 */
public class JPEGImageAccessor extends ImageAccessor {

	/** Buffer the pixels from the image */
    private byte[] pixels;

	/** BufferedImage of the opened image */
	private BufferedImage bf;
	
	/** Scale factor instanced by the last accessor call */
	private float scaleFactor;


	/**
	 * Main constructor
	 * @param path: The path of the image
	 */
	public JPEGImageAccessor(String path) {		
		super(path);
	}
	
	@Override
	public int[] getPixelsAsIntArray(int t, int z, int c) {
		// The whole plane: its size is the decoded image's.
		if (bf == null) {
			try {
				bf = ImageIO.read(new File(path));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return getPixelsAsIntArrayInterval(t, z, c, 0, 0, bf.getWidth(), bf.getHeight());
	}

	@Override
	public int[] getPixelsAsIntArrayInterval(int t, int z, int c, int x0, int y0,
			int x1, int y1) {
		
		return getPixelsAsIntArrayInterval(t, z, c, x0, y0, x1, y1, 1f);
	}

	@Override
	public int[] getPixelsAsIntArrayInterval(int zoom, int z, int c, int x0,
			int y0, int x1, int y1, float scaleFactor) {
		
		return getPixelsAsIntArrayInterval(zoom, z, c, x0, y0, x1, y1, scaleFactor, 0);
	}

	@Override
	public int[] getPixelsAsIntArrayInterval(int zoom, int z, int c, int x0,
			int y0, int x1, int y1, float scaleFactor, int overviewIndexMax) {
		
		return asInts(getPixelsAsByteArrayInterval(zoom, z, c, x0, y0, x1, y1, scaleFactor, overviewIndexMax));
	}
	
	/**
	 *  {@inheritDoc}	 
	 */
	public byte[] getPixelsAsByteArrayInterval(Integer t, Integer z, Integer c, int x0, int y0, Integer x1, Integer y1, float scaleFactor, Integer overviewIndexMax) {
				
		// Scale factor has changed, so we clean out scaled pixels
		if(this.scaleFactor != scaleFactor) {
			
			this.scaleFactor = scaleFactor;
			pixelsBytesScaled = null;
			// A new scale factor discards every per-channel scaled plane, so planes built at the
			// old factor are never reused.
			pixelsByteScalesChannel = new byte[3][];
		}
		
		// Min and max arrays are created once, one slot for each of the three colour channels.
		if (maxsByte == null) {
			maxsByte = new short[3];
			minsByte = new short[3];

		}
		
		// The file is decoded only once and kept. If reading fails, bf stays null and the raster
		// access below throws.
		if (bf == null) {
			try {
				bf = ImageIO.read(new FileInputStream(new File(path)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		if(scaleFactor == 1f) {
			
			if(pixels == null) {
				WritableRaster raster = bf.getRaster();
				DataBufferByte dbByte = (DataBufferByte)raster.getDataBuffer();
	
				pixels = dbByte.getData();
			}
				
			int index = 0;
			
			// The raster holds three interleaved bytes per pixel in BGR order. Swapping 0 and 2
			// lets channel 0 address red.
			if(c == 0)
				c = 2;
			else if(c == 2)
				c = 0; 
			
	        int w = bf.getWidth();
	        int h = bf.getHeight();

	        // Clips the region to the image edge, as cropPlane does.
	        if(y0+y1 > h)
	        	y1 -= y0+y1 - h;
	        
	        if(x0+x1 > w)
	        	x1 -= x0+x1 - w;
			pixelsByteArray = new byte[x1 * y1];
	        
			// Pixels are interleaved by three bytes, pick the requested channel
			for(int j = 0; j < y1; j++) {
			
				for(int i = 0; i < x1; i++) {
	
					// This offset equals ((y0+j)*w + x0+i)*3 + c.
					pixelsByteArray[index++] = pixels[i*3+c+(j*w*3)+x0*3+y0*w*3];
				}
			}
			
	        // The range is measured once per channel, from the first region read, and is kept
	        // while the max is non-zero. It is indexed by the channel asked for (2 - swapped c).
	        if (maxsByte[2 - c] == 0)
	            storeMinMaxBytes(2 - c);
	        pixelsByteInterval = pixelsByteArray;
			return pixelsByteInterval;
		}
		
		else {
			
			// Keeps a scaled plane per channel until the scale factor changes. scaleBytes does its
			// own channel swap, so c is passed unswapped.
			if(pixelsByteScalesChannel[c] == null) {
				
				
				pixelsByteScalesChannel[c] = super.scaleBytes(scaleFactor, bf, bf.getWidth(), bf.getHeight(), c);
			}
				
			pixelsBytesScaled = pixelsByteScalesChannel[c];
			pixelsByteArray = pixelsBytesScaled;
	
	        if (maxsByte[c] == 0)
	            storeMinMaxBytes(c);
			
	        // Define the region maximum size
	        int s = 0;
	        int h = 0;
	        int w = (int) (bf.getWidth() / scaleFactor);
	        int maxHeight = (int) (bf.getHeight() / scaleFactor);
            // When the request covers the whole scaled plane, the cached array itself is returned
            // rather than a copy.
            if( x1 >= w && y1 >= maxHeight )
            	pixelsByteInterval = pixelsBytesScaled;
            else
            	cropPlaneBytes(x0, y0, x1, y1, w, maxHeight);
				
			return pixelsByteInterval;
		}
    }
	  

	@Override
	public float[] getPixelsAsFloatArrayInterval(Integer t, Integer z,
			Integer c, int x0, int y0, Integer x1, Integer y1,
			Float scaleFactor, Integer overviewIndexMax) {
		
		return null;
	}

    /** Buffer the pixels from the image per channel */
    private byte[][] pixelsByteScalesChannel = new byte[3][];
}
