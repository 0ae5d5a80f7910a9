/*
 * Makes JPEG thumbnails for jpg, jpeg and psd paths. canHandle matches the path's extension
 * against the format list. createThumbnail reads the file with ImageIO, shrinks it through the
 * static halving method and writes the result as jpg to the output path. Read or write failures
 * are logged as warnings rather than thrown.
 */
package fr.callalin.mri.thumbnail;

import fr.callalin.mri.util.FileUtil;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class StandardThumbnailCreator implements IThumbnailCreator
{
	private String[] formats = { "jpg", "jpeg", "psd" };
    
	private Logger logger = LoggingUtil.getLoggerFor( StandardThumbnailCreator.class );
	
	@Override
	public boolean canHandle( final String path )
	{
		if ( Arrays.asList( formats ).contains( FileUtil.getExtension( path ) ) )
		{
			return true;
		}
		return false;
	}

	@Override
	public void createThumbnail( String inputPath, String outputPath, int thumbnailWidth, int thumbnailHeight )
	{
        logger.info( "Creating thumbnail for " + inputPath + " using " + StandardThumbnailCreator.class.getName() );
		try
		{
			ImageIO.write( createThumbnail( ImageIO.read( new File( inputPath ) ), thumbnailWidth ), "jpg", new File( outputPath ) );
		} catch ( IOException e )
		{
			logger.warning( LoggingUtil.getMessageAndStackTrace( e ) );
		}
	}
	    
    /**
     * Creates a reduced-size thumbnail image from an buffered image, keeping original width/height ratio,
     * by halving the width step by step until the target width is reached
     * @param original the original buffered image
     * @param thumbWidth ideal width of the thumbnail
     * @return the scaled image
     */
    public static BufferedImage createThumbnail( BufferedImage original, int thumbWidth )
    {
    	float rw = (float)original.getWidth() / (float)original.getHeight();

    	// For portrait images the target width is scaled by the width/height ratio, so the longer
    	// side ends at the requested size; e.g. 300x600 with 200 gives width 100 and height 200.
    	if ( original.getWidth() < original.getHeight() )
    	{
    		thumbWidth = (int)( thumbWidth * ( rw ) );
    	}
        
        int w = original.getWidth();

        BufferedImage scaledImage = original;
        // Each pass halves the width and draws bilinearly into a new RGB image whose height keeps
        // the ratio. The last step clamps to the target; e.g. 1600 wide down to 150 goes 800, 400,
        // 200, then 150. An original narrower than the target is enlarged in one pass.
        do
        {
            w /= 2;
            if( w < thumbWidth )
            {
                w = thumbWidth;
            }

            BufferedImage bufferedScaledImage = new BufferedImage( w, (int) (w / rw), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bufferedScaledImage.createGraphics();
            g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
            g.drawImage( scaledImage, 0, 0, bufferedScaledImage.getWidth(), bufferedScaledImage.getHeight(), null );
            g.dispose();
            scaledImage = bufferedScaledImage;
        } while ( w != thumbWidth );

        return scaledImage;
    }
}
