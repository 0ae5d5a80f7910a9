package fr.callalin.mri.imageaccess;

import fr.callalin.mri.compositeFile.NDFormatParser;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ome.xml.model.Image;

/**
 * Serves a serie stored as a grid of tiles named "Row<r>_Col<c>", stitched into one pixel array.
 * The tile files are the first file of each stage (NDFormatParser.getStageFileName).
 */
public class ScanImageAccessor extends ImageAccessor {
	
	
	protected Image[][] imageMatrix;
	protected String[][] imageNameMatrix;
	
	protected int scaleFactor = 1;
	protected int mosaicWidth = 0;
	private int mosaicHeight = 0;
	protected NDFormatParser parser;

	public ScanImageAccessor(String path) {
		super(path);
	}
	
	
	
	/**
	 * Check if the serie encoded the same way that a collection folder encode its image
	 */
	public static boolean isSerieMosaic(String path, int serie){
		// Stays true for any serie other than 1, and for an empty image list.
		boolean result = true;
		NDFormatParser parser = new NDFormatParser(new File(path));
		List<Image> images = parser.getIndividualImages();
		if(serie == 1)
			for (Image image : images) {
				Pattern p = Pattern.compile("Row([0-9]+)_Col([0-9]+)");
				Matcher m = p.matcher(image.getName());
				if(!m.matches()){
					result = false;
					break;
				}
			}
		return result;
	}
	
	
	public int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel,
			int x, int y, int width, int height, int scaleFactor, int serie) {

		// A new scale factor clears the matrix, so the parser and tile layout below are rebuilt.
		if(scaleFactor != this.scaleFactor)
			this.imageMatrix = null;
		this.scaleFactor = scaleFactor;
		if(this.imageMatrix == null)
			this.parser = new NDFormatParser(new File(path));
		List<Image> images = parser.getIndividualImages();
		int n = 0;
		if(serie == 1)
			for (Image image : images) {
				Pattern p = Pattern.compile("Row([0-9]+)_Col([0-9]+)");
				Matcher m = p.matcher(image.getName());
				
				// The first image whose name is not a tile name is read on its own. n counts the
				// images before it, so the third image in the list reads file "_s3_".
				if(!m.matches()){
					int imageWidth = image.getPixels().getSizeX().getValue();
					int imageHeight = image.getPixels().getSizeY().getValue();
					pixelsIntArrays = getPixels(parser.getStageFileName(n), 0, 0, imageWidth, imageHeight);	
					maxs = new int[1];
					mins = new int[1];
					storeMinMax(channel);
					this.pixelsScaled = pixelsIntArrays;
					if(this.scaleFactor != 1){
						this.pixelsScaled = this.scale(this.scaleFactor, imageWidth, imageHeight);
					}
					// Crop bounds are the scaled plane size, e.g. 1024 wide at factor 2 gives 512.
					cropPlane(x, y, width, height, imageWidth/this.scaleFactor, imageHeight/this.scaleFactor);
					return pixelsInterval;
				}
				n++;
			}
		
		// The matrix must be allocated first, because calculeMosaicSize writes tiles into its
		// cells.
		if(this.imageMatrix == null){
			buildImageMatrix(images);
			calculeMosaicSize(images);
			if(this.pixelsIntArrays == null)
				fillPixelArray();
		}	
		// The mosaic keeps a single min/max entry.
		maxs = new int[1];
		mins = new int[1];
		
		super.storeMinMax(channel);
		if(this.scaleFactor != 1){
			this.pixelsScaled = super.scale(this.scaleFactor, mosaicWidth, mosaicHeight);
		}
		else
			this.pixelsScaled = pixelsIntArrays;
		super.cropPlane(x, y, width, height, mosaicWidth/this.scaleFactor, mosaicHeight/this.scaleFactor);
				
		return pixelsInterval;
	}
	
	
	/**
	 * Fill the pixel array by copying each image in the correct order
	 */
	private void fillPixelArray(){
		// Tiles are copied row by row, each tile's own size setting the offset. With 100x80 tiles
		// in a 300-wide mosaic, row 0 of tile (1,2) starts at 1*300*80 + 2*100 = 24200.
		// The tiles are copied into a new array, which becomes the mosaic only once all are read.
		int[] mosaic = new int[mosaicHeight*mosaicWidth];
		for(int i = 0; i < imageNameMatrix.length; i++){
			for(int j = 0; j < imageNameMatrix[i].length; j++){
				int imageWidth = this.imageMatrix[i][j].getPixels().getSizeX().getValue();
				int imageHeight = this.imageMatrix[i][j].getPixels().getSizeY().getValue();	
				int[] imageAsIntArray = getPixels(imageNameMatrix[i][j], 0, 0, imageWidth, imageHeight);
				for(int y = 0; y < imageHeight; y++){
					System.arraycopy(imageAsIntArray, y*imageWidth, mosaic, 
							y*mosaicWidth+j*imageWidth+i*mosaicWidth*imageHeight, imageWidth);
				}
			}
		}
		this.pixelsIntArrays = mosaic;
	}
	
	/**
	 * Calculate the image width and height by looking the individual image sizes.
	 * @param images List of image individual objects
	 */
	private void calculeMosaicSize(List<Image> images){
		// Only tiles in row 0 add to the width and only tiles in column 0 add to the height. Three
		// 100-pixel tiles in row 0 give width 300.
		mosaicHeight = 0;
		mosaicWidth = 0;
		// n counts only tile-named images, so a tile's file index is its rank among tiles,
		// starting at 1.
		int n = 0;
		for (Image image : images) {
			Pattern p = Pattern.compile("Row([0-9]+)_Col([0-9]+)");
			Matcher m = p.matcher(image.getName());
			if(m.matches()){
				int row = Integer.parseInt(m.group(1));
				int col = Integer.parseInt(m.group(2));
				imageMatrix[row][col] = image;
				imageNameMatrix[row][col] = parser.getStageFileName(n);
				if(row == 0)
					mosaicWidth += image.getPixels().getSizeX().getValue();
				if(col == 0)
					mosaicHeight += image.getPixels().getSizeY().getValue();
				n++;
			}
		}			
	}
	
	/**
	 * Use the file name to determine the number of columns and rows in the serie
	 */
	private void buildImageMatrix(List<Image> images){
		// Starting at 1 gives at least a 1x1 matrix, even with no tiles. The first index is sized
		// by the Row number and the second by the Col number, matching [row][col] use elsewhere.
		// Names up to Row2_Col3 give 3x4.
		int i = 1, j = 1;
		for (Image image : images) {
			Pattern p = Pattern.compile("Row([0-9]+)_Col([0-9]+)");
			Matcher m = p.matcher(image.getName());
			if(m.matches()){
				int row = Integer.parseInt(m.group(1));
				int col = Integer.parseInt(m.group(2));
				if(row >= i) i = row+1;
				if(col >= j) j = col+1;
			}
		}
		imageNameMatrix = new String[i][j];
		imageMatrix = new Image[i][j];			
	}
	
	/**
	 * Return an array of pixels that are in the specified image file.
	 * 
	 */
	private int[] getPixels(String path, int x, int y, int width, int height){
		// Throws UncheckedIOException if the file cannot be read.
		int[] result = null;
		System.out.println(path);
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(new File(path));
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);

			ImageReader reader = null;
			if(readers.hasNext()){
				reader = readers.next();
			}
			else{
				iis.close();
				throw new IIOException("No image reader for " + path);
			}
			// Reads forward only and skips metadata. Only the first image in the file is read.
			reader.setInput(iis, true, true);
			Raster pixels = reader.read(0).getData();	
			// Sized for one sample per pixel.
			result = new int[width * height];
			pixels.getPixels(x, y, width, height, result);
				
			reader.dispose();
			iis.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
		
		return result;
	}
	
	

	/* (non-Javadoc)
	 * @see fr.callalin.mri.imageaccess.ImageAccessor#close()
	 */
	@Override
	public void close(){
		// Dropping the matrix and parser makes the next read rebuild them from the file.
		this.imageMatrix = null;
		this.pixelsIntArrays = null;
		this.pixelsInterval = null;
		this.pixelsScaled = null;
		this.imageNameMatrix = null;
		this.parser = null;
	}
	
	
	@Override
	public int[] getPixelsAsIntArray(int frame, int slice, int channel) {
		return null;
	}

	@Override
	public int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel,
			int x, int y, int width, int height) {
		return null;
	}

	@Override
	public int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel,
			int x, int y, int width, int height, float scaleFactor) {
		return null;
	}

	@Override
	public int[] getPixelsAsIntArrayInterval(int frame, int slice, int channel,
			int x, int y, int width, int height, float scaleFactor, int serie) {
		return getPixelsAsIntArrayInterval(frame, slice, channel, x, y, width, height, (int) scaleFactor, serie);
	}

	

	@Override
	public float[] getPixelsAsFloatArrayInterval(Integer frame, Integer slice,
			Integer channel, int x, int y, Integer width, Integer height,
			Float scaleFactor, Integer serie) {
		return null;
	}



	@Override
	public byte[] getPixelsAsByteArrayInterval(Integer frame, Integer slice,
			Integer channel, int x, int y, Integer width, Integer height,
			float scaleFactor, Integer serie) {
		return null;
	}

}
