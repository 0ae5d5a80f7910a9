package fr.callalin.mri.imageaccess;

import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.util.os.WindowsProxy;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * This class allows to handle NDPI files by extracting tiles with ndpisplit
 *
 */
public class NDPIImageAccessor extends ImageAccessor {

	/** Buffer the pixels from the image */
    private byte[] pixels;

	/** BufferedImage of the opened image */
	private BufferedImage bf;

	private Integer zIndex;
	private String zoomLevel;
	private Integer height;
	private Integer width;
	private int x;
	private int y;

	private String tilePath;


	/**
	 * Main constructor
	 * @param path: The path of the image
	 * @param tmpFolderPath: The folder where the extracted tiles are stored
	 */
	public NDPIImageAccessor(String path, String tmpFolderPath) {	
		super(path);
		super.setTmpFolderPath(tmpFolderPath);
	}

	@Override
	public int[] getPixelsAsIntArray(int t, int z, int c) {
	
		return null;
	}

	@Override
	public int[] getPixelsAsIntArrayInterval(int t, int z, int c, int x0, int y0,
			int x1, int y1) {

		return null;
	}

	@Override
	public int[] getPixelsAsIntArrayInterval(int zoom, int z, int c, int x0,
			int y0, int x1, int y1, float scaleFactor) {

		return getPixelsAsIntArrayInterval(zoom, z, c, x0, y0, x1, y1, scaleFactor, 0);
	}

	/**
	 * The tile of the level of magnification scaleFactor, as ints.
	 */
	@Override
	public int[] getPixelsAsIntArrayInterval(int zoom, int z, int c, int x0,
			int y0, int x1, int y1, float scaleFactor, int overviewIndexMax) {

		return asInts(getPixelsAsByteArrayInterval(zoom, z, c, x0, y0, x1, y1, scaleFactor, overviewIndexMax));
	}
	
	/**
	 *  {@inheritDoc}	 
	 */
	public byte[] getPixelsAsByteArrayInterval(Integer t, Integer z, Integer c, int x0, int y0, Integer x1, Integer y1, float scaleFactor, Integer overviewIndexMax) {
		

		// These values are stored in fields because createTiffTile and renameFile build their
		// names from them.
		this.setzIndex(z);
		this.setZoomLevel(scaleFactor);
		this.setWidth(x1);
		this.setHeight(y1);
		this.setX(x0);
		this.setY(y0);
		

		// Keeps the text after the last '/' and cuts at the first '.', so "/d/s.v1.ndpi" gives
		// "s".
		String sourceFileName = getPath().substring(getPath().lastIndexOf("/") + 1);
		// Substract extension from file name
		sourceFileName = sourceFileName.substring(0, sourceFileName.indexOf("."));
		
		// For example, scale 2, z 0, x 100, y 50, width 20, height 10 gives
		// "s_x2_z0_100_50_20_10.tif", so a tile already extracted is reused only for the same region.
		String tileFileName = sourceFileName + "_x" + getZoomLevel() + "_z" + getzIndex() + "_"+ getX()+"_"+ getY() + "_"+ getWidth()+"_"+ getHeight() + ".tif";
		String tmpFolderPath = getTmpFolderPath();
		// An existing tile in the temporary folder is reused. Otherwise ndpisplit runs and its
		// output is moved there.
		if (!new File(tmpFolderPath + "/" + tileFileName).exists()) {
			extractTiffTile(z, x0, y0, x1, y1, scaleFactor);
			renameFile();
		} else {
			setTilePath(tmpFolderPath + "/" + tileFileName);
		}
				
		// The range is fixed at the full 8-bit span rather than measured from the tile.
		maxsByte = new short[]{255, 255, 255};
		minsByte = new short[]{0, 0, 0};

		try {
			bf = ImageIO.read(new FileInputStream(new File(getTilePath())));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}


		
		WritableRaster raster = bf.getRaster();
		DataBufferByte dbByte = (DataBufferByte)raster.getDataBuffer();

		pixels = dbByte.getData();


		// The tile holds three bytes per pixel, and channel c is taken at byte offset c with no
		// channel swap.
		pixelsByteArray = new byte[pixels.length/3];

	
		for(int i = 0; i < pixelsByteArray.length; i++) {

			pixelsByteArray[i] = pixels[i*3+c];
		}

		pixelsByteInterval = pixelsByteArray;
		return pixelsByteInterval;
    }
	  
	private void extractTiffTile(Integer z, int x0, int y0, Integer x1, Integer y1, Float scaleFactor) {
	
		init();
		
		createTiffTile();
	
	}


	private void setHeight(Integer y1) {
		this.height = y1;
	}

	private void setWidth(Integer x1) {
		this.width = x1;
	}

	private void createTiffTile() {

        ProcessBuilder pb;
		try {
			// renameFile expects the output next to the source as
			// <name>_x<zoom>_z<z>_<x>_<y>_<width>_<height>.tif. This argument list and that name must
			// stay in step.
			pb = new ProcessBuilder("ndpisplit", "-v", "-mJ",
					"-Ex" + getZoomLevel() + ",z" + getzIndex() + "," + getX() + "," + getY() + "," + getWidth() + "," + getHeight() + ","+getX()+"_"+getY()+"_"+getWidth()+"_"+getHeight(),
					getPath());

	        // Merges stderr into stdout so a single stream carries all the tool output.
	        pb.redirectErrorStream(true);

	        Process p = pb.start();
	        
         
	        BufferedReader reader = new BufferedReader( new InputStreamReader(p.getInputStream()));

	        String line = "";
	        Pattern pattern = Pattern.compile("Making mosaic from file.*_([0-9]+)\\.tif.");
	        while ((line = reader.readLine())!= null) {
	            
	            if (pattern.matcher(line).matches()) {

	            }

	        }
	        // The output is read to its end first, so a tool writing more than the pipe holds
	        // does not block.
	        p.waitFor();
		} catch (IOException | InterruptedException e) {
			// Failures are only logged. The tile may then not exist, and moving it, which follows,
			// fails.
			LoggingUtil.getLoggerFor(WindowsProxy.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
       
     	        
	       
	}

	private void renameFile() {

		


		String sourceFileName = getPath().substring(getPath().lastIndexOf("/") + 1);
		// Substract extension from file name
		sourceFileName = sourceFileName.substring(0, sourceFileName.indexOf("."));

		String tileFileName = sourceFileName + "_x" + getZoomLevel() + "_z" + getzIndex() + "_"+ getX()+"_"+ getY() + "_"+ getWidth()+"_"+ getHeight() + ".tif";
		String tmpFolderPath = getTmpFolderPath();
		
		
		String oldFilePath = new File(getPath()).getParent();
		
		// Move the tile written next to the source file into the temporary folder
		File oldfile =new File(oldFilePath+ "/" + tileFileName);
		File newfile = new File(tmpFolderPath+ "/" + tileFileName);

		// Files.move also moves to a folder on another file system, and fails when it cannot.
		try {
			Files.move(oldfile.toPath(), newfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		setTilePath(tmpFolderPath + "/" + tileFileName);
		System.out.println(oldFilePath+ "/" + tileFileName + " renameTo " + tmpFolderPath + "/" + tileFileName);
	}

	private int getHeight() {
		return this.height;
	}

	private int getWidth() {
		return this.width;
	}

	private int getzIndex() {
		return zIndex;
	}

	private String getZoomLevel() {
		return zoomLevel;
	}

	private void init() {
				
		// mkdir creates only the last folder, so the parent folders must already exist.
		if (!new File(super.getTmpFolderPath()).exists()) {
			new File(super.getTmpFolderPath()).mkdir();
		}
	}

	/**
	 * Float.toString(2.0f) gives "2.0", which is trimmed to "2" to match the names used for tiles,
	 * while 1.5 stays "1.5".
	 */
	private void setZoomLevel(Float scaleFactor) {
		String zoomLevel = scaleFactor.toString();
		if (zoomLevel.endsWith(".0")) {
			zoomLevel = zoomLevel.substring(0, zoomLevel.length()-2);
		}
		this.zoomLevel = zoomLevel;
	}

	private void setzIndex(Integer z) {
		this.zIndex = z;
	}

	
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getTilePath() {
		return tilePath;
	}

	public void setTilePath(String tilePath) {
		this.tilePath = tilePath;
	}

	@Override
	public float[] getPixelsAsFloatArrayInterval(Integer t, Integer z,
			Integer c, int x0, int y0, Integer x1, Integer y1,
			Float scaleFactor, Integer overviewIndexMax) {
		
		return null;
	}
}
