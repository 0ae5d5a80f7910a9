/*
 * Dispatches thumbnail requests to the first registered creator whose canHandle accepts the path,
 * in the order the constructor adds them.
 */
package fr.callalin.mri.thumbnail;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailCreator implements IThumbnailCreator
{
	List<IThumbnailCreator> creators = new ArrayList<IThumbnailCreator>(); 
	
	IThumbnailCreator creator;
	private String path;
	
	public ThumbnailCreator()
	{
		creators.add( new StandardThumbnailCreator() );
		creators.add( new ImageJThumbnailCreator() );
		creators.add( new LociBioformatsThumbnailCreator() );
		creators.add( new NDPIThumbnailCreator() );
	}
	
	@Override
	public void createThumbnail( String inputPath, String outputPath, int thumbnailWidth, int thumbnailHeight )
	{
		// Reuses the creator cached by an earlier canHandle call for the same path; otherwise it
		// asks canHandle again, and it does nothing when no creator accepts the path.
		if ( inputPath.equals( path ) || canHandle( inputPath ) ) creator.createThumbnail( inputPath, outputPath, thumbnailWidth, thumbnailHeight );
		
	}

	@Override
	public boolean canHandle( String path )
	{
		for ( IThumbnailCreator creator : creators )
		{
			if ( creator.canHandle( path ) ) {
				this.creator = creator;
				this.path = path;
				return true;
			}
		}
		return false;
	}
}
