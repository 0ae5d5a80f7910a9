/*
 * Reads a region of the widest stored level of a fixed NDPI slide through
 * NDPIReader.getLargestImage and writes it as a PNG, printing the stack trace if writing fails.
 */
package fr.callalin.mri.image.tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import loci.formats.FormatException;

public class NDPIExtracter {
	
	public static void main(String[] args) throws FormatException, IOException{
		BufferedImage out = NDPIReader.getLargestImage("/home/jdoe/file-source/09-03-1126-1 - 2009-10-15 17.36.26.ndpi");
		try {	      
		     //write the image to a file
		     ImageIO.write(out, "png", new File("/home/jdoe/tmp/saved.png"));
		    
		  } catch (IOException e) {
		    e.printStackTrace();
		  }
	}
}
