/*
 * Checks the TIFF made for download. An uploaded PNG comes back as a TIFF with the same pixels. A
 * file that is not an image gives an empty path for both the TIFF and the metadata zip.
 */
package fr.callalin.mri.service.transfer;

import static org.junit.Assert.assertEquals;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.service.Deployed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DownloadIT {

	@Test
	public void imageIsConvertedToTifForDownload() throws Exception {
		String folder = "download" + System.nanoTime();
		Deployed.uploaded(Deployed.image("photo.png", "png"), "bob", folder);
		FilesystemItem item = Deployed.item("bob", folder + "/photo.png");
		// The returned path is relative to Deployed.FILESERVER, as the next line reads it.
		String tif = Deployed.lookup(DownloadService.class).createTifForDownload(item, Deployed.user("bob"), "it-session");
		BufferedImage image = ImageIO.read(new File(Deployed.FILESERVER, tif));
		assertEquals(24, image.getWidth());
		// getSample takes x 23, y 15 and band 0. 16 * 24 - 1 = 383, and 383 % 256 = 127.
		assertEquals((16 * 24 - 1) % 256, image.getRaster().getSample(23, 15, 0));
	}

	@Test
	public void anImageThatCannotBeConvertedGivesNoTifAndNoZip() throws Exception {
		String folder = "download" + System.nanoTime();
		File broken = new File("it-data", "broken.png");
		// Files.write needs the folder it-data to exist already, and it writes text under a .png
		// name.
		Files.write(broken.toPath(), "not an image".getBytes("UTF-8"));
		Deployed.uploaded(broken, "bob", folder);
		VirtualFile item = (VirtualFile) Deployed.item("bob", folder + "/broken.png");
		// Failure is shown by an empty string rather than an exception.
		assertEquals("", Deployed.lookup(DownloadService.class).createTifForDownload(item, Deployed.user("bob"), "it-session"));
		assertEquals("", Deployed.lookup(DownloadService.class).createMetadataAndTifZip(item, Deployed.user("bob")));
	}
}
