/*
 * Checks the default thumbnail sizes, given as Points for width and height: small 50, medium 100
 * and big 150 pixels square. Two are read through their own getters and one through the size enum.
 */
package fr.callalin.mri.service.option;

import static org.junit.Assert.assertEquals;

import fr.callalin.mri.cicero.thumbnails.ThumbnailFilesystemItem.ThumbnailSize;
import fr.callalin.mri.service.Deployed;

import java.awt.Point;

import org.junit.Test;

public class OptionIT {

	@Test
	public void thumbnailSizesHaveTheirDefaults() throws Exception {
		OptionService options = Deployed.lookup(OptionService.class);
		assertEquals(new Point(50, 50), options.getSmallThumbnailSize());
		assertEquals(new Point(100, 100), options.getThumbnailSize(ThumbnailSize.MEDIUM));
		assertEquals(new Point(150, 150), options.getBigThumbnailSize());
	}
}
