/*
 * Declines every path in canHandle and writes nothing in createThumbnail, so it never produces a
 * thumbnail.
 */
package fr.callalin.mri.thumbnail;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.util.logging.Logger;

public class VideoThumbnailCreator implements IThumbnailCreator
{
	private Logger logger = LoggingUtil.getLoggerFor( VideoThumbnailCreator.class );
	
	@Override
	public boolean canHandle( String path )
	{
		return false;
	}

	@Override
	public void createThumbnail( String inputPath, String outputPath, int thumbnailWidth, int thumbnailHeight )
	{
		
	}
	
	
}
