/*
 * Reads Hamamatsu NDPI slides through javax.imageio: each method opens an ImageIO reader over a
 * RandomAccessInputStream and treats the reader's image indexes as resolution levels, walking them
 * from index 0 while widths do not grow. initFile records each level's size in the Bio-Formats
 * core metadata, which openImage and openBytes then use to read pixel regions with an
 * ImageReadParam source rectangle. The two static helpers open their own streams and choose one
 * level without needing initFile.
 */
package fr.callalin.mri.image.tools;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import loci.common.DebugTools;
import loci.common.RandomAccessInputStream;
import loci.formats.CoreMetadata;
import loci.formats.FormatException;
import loci.formats.FormatReader;
import loci.formats.FormatTools;

/**
 * Bio-Formats reader for NDPI Hamamatsu image
 * 
 * resolution of images goes from larger to smaller.
 *
 */
public class NDPIReader  extends FormatReader {

  /**
   * Created by initFile; readImage and getNumberOfImages need it, so they only work after
   * initFile.
   */
  private ImageReader reader;
  /**
   * Filled by getNumberOfImages with one entry per level; initFile copies the sizes into core.
   */
  private ArrayList<CoreMetadata> coreMetadataList;
  
  /** Format string. */
  public static final String FORMAT_NAME = "Hamamatsu Nanozoomer (NDPI)";

  /** File extension. */
  public static final String EXTENSION = "ndpi";
  

  // -- Constructor --

  public NDPIReader() 
    {
	  super(FORMAT_NAME, EXTENSION);
      // Lets Bio-Formats accept a file as this format from the ndpi extension alone.
      suffixSufficient = true;
    }

  @Override
  public void initFile(String id) throws FormatException, IOException {
	  super.initFile(id);
	  in = new RandomAccessInputStream(id); 
	  ImageInputStream iis = ImageIO.createImageInputStream(in);
	  reader = ImageIO.getImageReaders(iis).next();
	  reader.setInput(iis);
	  

	  // Must exist before getNumberOfImages runs, because that method appends to it.
	  coreMetadataList = new ArrayList<CoreMetadata>();
	  int imageCount = getNumberOfImages();
	       
	  if (imageCount > 0) {
		  core = new CoreMetadata[imageCount];
		  for (int i = 0; i < imageCount; i++) {
			  core[i] = new CoreMetadata();
			  core[i].imageCount = imageCount;
			  core[i].sizeC = 3;
			  core[i].sizeT = 1;
			  core[i].sizeZ = 1;
			 
			  // getNumberOfImages adds one list entry each time it increments its count, so index
			  // i is always present here.
			  core[i].sizeX = coreMetadataList.get(i).sizeX;
			  core[i].sizeY = coreMetadataList.get(i).sizeY;
		  }
	 }
  }
  
  /**
   * Returns the first level whose pixel area is below maxSize. For levels 4000x3000 and 2000x1500
   * with maxSize 5000000, level 0 (12000000 pixels) continues the search and level 1 (3000000)
   * stops it. Returns null if no size could be read or an IOException occurs.
   */
  public static BufferedImage getImageForThumbnail(long maxSize, String filePath){
	  
	  DebugTools.enableLogging("INFO");

	  RandomAccessInputStream in = null;
	  ImageInputStream iis = null;
	  ImageReader reader = null;
	  BufferedImage ret = null;
	    
	  try{
		  in = new RandomAccessInputStream(filePath);
		  iis = ImageIO.createImageInputStream(in);
	      reader = ImageIO.getImageReaders(iis).next();
	      reader.setInput(iis);

		  int index = 0;
		  int width_prev = Integer.MAX_VALUE;
		  int width = Integer.MAX_VALUE;
		  int layer_size_x = 0;
		  int layer_size_y = 0;
		  // Also stops once a level is wider than the one before, or when getWidth throws past the
		  // last level.
		  while ((width_prev>=width) && (layer_size_x<=0 || layer_size_y<=0 || (((long)layer_size_x)*((long)layer_size_y) >= maxSize) ) ){ //search level.
			  width_prev = width;
			  try{
				  layer_size_x = reader.getWidth(index);
				  layer_size_y = reader.getHeight(index);
				  width = layer_size_x;
				  index++;
			  }catch(IOException e){
				  break;
		    }
	      }
		  if (layer_size_x<=0 || layer_size_y<=0){
				iis.close();
		        in.close();
				return null;
		  }
		  
		  ImageReadParam par = reader.getDefaultReadParam();
		  par.setSourceRegion(new Rectangle(0,0,layer_size_x,layer_size_y));
		  // index has already moved one past the chosen level.
		  ret = reader.read(index-1, par);
		  iis.close();
		  in.close();
	  }catch(IOException ex){
	    LoggingUtil.getLoggerFor(NDPIReader.class).warning(LoggingUtil.getMessageAndStackTrace(ex));
	  }
	   return ret;
  }
  
  /**
   * Returns a 1000x1000 top-left region of the first level whose area fits below
   * Integer.MAX_VALUE, or null on failure.
   */
  public static BufferedImage getLargestImage(String filePath){

	  RandomAccessInputStream in = null;
	  ImageInputStream iis = null;
	  ImageReader reader = null;
	  BufferedImage ret = null;
	    
	  try{
		  in = new RandomAccessInputStream(filePath);
		  iis = ImageIO.createImageInputStream(in);
	      reader = ImageIO.getImageReaders(iis).next();
	      reader.setInput(iis);

		  int index = 0;
		  int max_index = 0;
		  int width_prev = Integer.MAX_VALUE;
		  int width = 0;
		  int height = 0;
		  int layer_size_x = 0;
		  int layer_size_y = 0;
		  while ((width_prev>=width)){
			try{
				layer_size_x = reader.getWidth(index);
				layer_size_y = reader.getHeight(index);					
				// Levels too large for an int-sized buffer are skipped. With levels 100000x80000
				// (8e9 pixels), 50000x40000 (2e9) and 25000x20000, the first is skipped, the
				// second becomes max_index, and the third sets width_prev below width, ending the
				// loop.
				if((((long)layer_size_x)*((long)layer_size_y)<Integer.MAX_VALUE)){
					width_prev = layer_size_x;
				    if (layer_size_x > width) {
						width = layer_size_x;
						height = layer_size_y;
						max_index = index;
				    }
				}
				index++;
			}catch(IOException e){
				break;
			}
		  }
		  // Tests only the last level read, not the chosen one.
		  if (layer_size_x<=0 || layer_size_y<=0){
				iis.close();
		        in.close();
				return null;
		  }
		  
		  ImageReadParam par = reader.getDefaultReadParam();
		  par.setSourceRegion(new Rectangle(0,0,1000,1000));
		  ret = reader.read(max_index, par);
		  iis.close();
		  in.close();
	  }catch(IOException ex){
	    LoggingUtil.getLoggerFor(NDPIReader.class).warning(LoggingUtil.getMessageAndStackTrace(ex));
	  }
	   return ret;
  }
  
  
  /**
   * Counts levels by reading sizes from index 0 until a read throws or a level is wider than its
   * predecessor; that wider level is still counted and listed.
   */
  private int getNumberOfImages(){
	int index = 0;
    int width_prev = Integer.MAX_VALUE;
    int width = Integer.MAX_VALUE;
      
    while ((width_prev>=width)){
      width_prev = width;
      CoreMetadata data = new CoreMetadata();
      try{
        int layer_size_x = reader.getWidth(index);
        data.sizeX = layer_size_x;
        data.sizeY = reader.getHeight(index);
        coreMetadataList.add(data);
        width = layer_size_x;
        index++;
      }catch(IOException e){
        break;
      }
    }
    return index;
  }

 
  public byte[] openBytes(int imageIndex, byte[] buffer,  int x,  int y,  int w,  int h) throws FormatException, IOException
  {
	  checkDataSize(w,h);
	  BufferedImage img = readImage(imageIndex, x, y, w, h);
	  // Assumes the reader returned a byte-backed raster; the whole raster array is copied into
	  // buffer, so buffer must be at least that long.
	  byte[] bytes = ((DataBufferByte)img.getRaster().getDataBuffer()).getData();
	  System.arraycopy(bytes, 0, buffer, 0, bytes.length);
	  return buffer;
  }
  
  public byte[] openBytes(int imageIndex, int x, int y, int w, int h) throws FormatException, IOException {
	 int bytesPixel = FormatTools.getBytesPerPixel(getPixelType());
	 int channelCount = getRGBChannelCount();
	
	 // The buffer and the region read are sized from the level's full width and height times 3
	 // channels and the pixel type's byte count.
	 return openBytes(imageIndex, new byte[core[imageIndex].sizeX*core[imageIndex].sizeY*channelCount*bytesPixel], x, y, core[imageIndex].sizeX, core[imageIndex].sizeY);
  }
  
  public BufferedImage openImage(int imageIndex) throws FormatException, IOException
  {
	  return openImage(imageIndex,0,0,core[imageIndex].sizeX,core[imageIndex].sizeY);
  }
  
  
  public BufferedImage openImage(int imageIndex, int x, int y, int w, int h) throws FormatException, IOException{
	 
	    checkDataSize(w,h);
	    return readImage(imageIndex, x, y, w, h); 
	  
  }
  
  private BufferedImage readImage(int imageIndex, int x, int y, int w, int h) throws IOException{
	 
	  ImageReadParam par = reader.getDefaultReadParam();
	  par.setSourceRegion(new Rectangle(x,y,w,h));
   
   	  return reader.read(imageIndex, par);
  }
  	
  private void checkDataSize(int w, int h) throws FormatException {
	  int channeCount = getRGBChannelCount();
	  // For 30000x30000 with 3 channels the size is 2700000000, above Integer.MAX_VALUE
	  // (2147483647), so a FormatException is thrown.
	  long dataSize = (long) w*h*channeCount ;
	  if (dataSize > Integer.MAX_VALUE) 
		  throw new FormatException("the data asked for is bigger than max_int");
	  if (dataSize >= Runtime.getRuntime().totalMemory())
		  throw new FormatException("the data asked for is bigger than the total memory");
  }  


  public boolean isThisType(RandomAccessInputStream stream) throws IOException{
	  // Detects the format from the first 96 characters, which must name both Hamamatsu and
	  // NanoZoomer.
	  String infosISO = stream.readString(96);
	  return (infosISO.contains("Hamamatsu") && infosISO.contains("NanoZoomer"));
	  
  }

@Override
public int getRGBChannelCount() {
	// Fixed at 3, matching the sizeC set in initFile and used by checkDataSize.
	return 3;
}
  
}
