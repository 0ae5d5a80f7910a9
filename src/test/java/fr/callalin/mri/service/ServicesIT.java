/*
 * Checks that every service interface the application deploys can be looked up by its class, then
 * uses two of them: the file extension service on known suffixes, and the image access service on
 * an uploaded TIFF.
 */
package fr.callalin.mri.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.service.imageDatabase.FileExtensionService;
import fr.callalin.mri.service.imageDatabase.ImageAccessService;

import org.junit.Test;

public class ServicesIT {

	/**
	 * Each name is relative to the package fr.callalin.mri.service, so a wrong entry makes
	 * Class.forName throw ClassNotFoundException and fails the first test.
	 */
	private static final String[] SERVICES = {"SessionAndUserInformationService", "imageDatabase.AccessGroupManagerService",
			"imageDatabase.AccessRightManagerService", "imageDatabase.FileExtensionService", "imageDatabase.HistoryService",
			"imageDatabase.ImageAccessService", "imageDatabase.MetadataService", "imageDatabase.ProcessProgressService",
			"imageDatabase.PublicLinkService", "imageDatabase.UserService", "images.converting.ImageConverterService",
			"images.thumbnail.CiceroThumbnailService", "images.thumbnail.ThumbnailService", "option.OptionService",
			"transfer.DownloadService", "transfer.UploadRequestService", "transfer.UploadService",
			"virtualfileSystem.EmptyTrashService", "virtualfileSystem.VirtualFileSystemService", "virtualfileSystem.ZipService",
			"wide.plugins.PluginManagerService"};

	@Test
	public void everyServiceIsFoundByItsInterfaceName() throws Exception {
		// The looked-up service is discarded, so the loop passes only if no lookup throws.
		for (String service : SERVICES)
			Deployed.lookup(Class.forName("fr.callalin.mri.service." + service));
		FileExtensionService extensions = Deployed.lookup(FileExtensionService.class);
		assertTrue(extensions.isImageFileExtension("tif"));
		assertFalse(extensions.isImageFileExtension("pdf"));
	}

	@Test
	public void viewerReadsThePixelsOfAnUploadedImage() throws Exception {
		Deployed.user("bob");
		// Adding System.nanoTime() to the folder name keeps each run's upload apart from folders
		// left by earlier runs.
		long reference = Deployed.uploaded(Deployed.image("viewed.tif", "tif"), "bob", "viewer" + System.nanoTime()).getFileReference().getId();
		ImageAccessService images = Deployed.lookup(ImageAccessService.class);
		int[][] pixels = images.getSlice(reference, 0);
		assertEquals(24, pixels.length);
		// 15 * 24 + 23 = 383, and 383 % 256 = 127, the same value DownloadIT reads at x 23, y 15.
		assertEquals((15 * 24 + 23) % 256, pixels[23][15]);
		images.disconnect();
	}
}
