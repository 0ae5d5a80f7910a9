/*
 * Checks the viewer page opened from the file browser and the NDPI tiles it requests. It compares
 * what the page shows with values computed from the test images and with the REST answers of
 * ImageResourceIT.get. Uploads go through ImageResourceIT.upload, which waits for the extracted
 * metadata. Background JavaScript gets up to 5000 ms before the drawn status is read.
 */
package fr.callalin.mri.wide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.testData.ImagingFiles;
import fr.callalin.mri.wide.services.ImageResourceIT;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlOption;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;

/** The viewer page opened from the file browser, and the NDPI tiles it shows. */
public class ViewerIT {

	@Test
	public void viewerOfTheSelectedImageShowsItsSizesChannelsAndPlane() throws Exception {
		String login = "w14" + FileBrowserIT.RUN;
		String jpg = ImagingFiles.write(ImagingFiles.rgb(40, 30), "viewed.jpg");
		ImageResourceIT.upload(jpg, login, "run1");
		BufferedImage source = ImageIO.read(new File(jpg));
		// Min and max of red (bits 16 to 23 of getRGB) over all 40 x 30 pixels of the decoded
		// JPEG, where pixel i sits at x = i % 40 and y = i / 40; the viewer's status must report
		// the same range.
		int min = 255, max = 0;
		for (int i = 0; i < 40 * 30; i++) {
			min = Math.min(min, source.getRGB(i % 40, i / 40) >> 16 & 0xFF);
			max = Math.max(max, source.getRGB(i % 40, i / 40) >> 16 & 0xFF);
		}
		Browser browser = new Browser();
		browser.signIn(login);
		browser.selectFolder("run1");
		browser.check("viewed.jpg");
		HtmlPage viewer = browser.click("main:viewer");
		assertTrue(viewer.getUrl().toString(), viewer.getUrl().getPath().endsWith("/wide/viewer.jsf"));
		assertEquals("viewed.jpg", viewer.getHtmlElementById("name").asNormalizedText());
		// One series of 40 x 30 pixels with three channels, one Z and one T.
		assertEquals("Series 0: 40 x 30 pixels, 1 Z, 3 C, 1 T", viewer.getHtmlElementById("sizes").asNormalizedText());
		// The channel list of the RGB image has one option per channel.
		assertEquals("[-0, -1, -2]", channels(viewer));
		// the series shown again in the same view
		viewer = browser.click("viewer:series:0:show");
		assertEquals("[-0, -1, -2]", channels(viewer));
		// the red plane, drawn from the REST service
		browser.client.waitForBackgroundJavaScript(5000);
		assertEquals("scale 1/1, min " + min + ", max " + max, viewer.getHtmlElementById("status").asNormalizedText());
	}

	/**
	 * Collects the value attribute of each option of the channel select into a list string such as
	 * [-0, -1, -2].
	 */
	private static String channels(HtmlPage viewer) {
		List<String> channels = new ArrayList<String>();
		for (HtmlOption option : viewer.getHtmlElementById("channel").<HtmlOption>getByXPath("option"))
			channels.add(option.getValueAttribute());
		return channels.toString();
	}

	@Test
	public void ndpiTileIsMadeOnDemandAndServed() throws Exception {
		// The slide goes into a fresh folder of bob; the reference id names the REST paths and
		// tiles, and the entity id opens the viewer.
		FileEntity slide = ImageResourceIT.upload(ImagingFiles.ndpi(), "bob", "slide" + System.nanoTime());
		long id = slide.getFileReference().getId();
		assertEquals("[20,5]", ImageResourceIT.get("objectivesmagnifications/" + id));
		// Three levels: 80 x 60, 20 x 15 and 40 x 20.
		assertEquals("{\"width\":[80,20,40],\"height\":[60,15,20]}", ImageResourceIT.get("dimensions/" + id));
		// The tile name is the reference id, magnification x5, z-offset 0, tile i1j1 and 512 x
		// 512.
		String name = id + "_x5_z0_i1j1_512_512.jpg";
		File tile = new File(Deployed.FILESERVER, "tiles/" + name);
		// The tile file does not exist before the viewer asks for it.
		assertFalse(tile.exists());
		Browser browser = new Browser();
		browser.signIn("bob");
		HtmlPage viewer = (HtmlPage) browser.open("viewer.jsf?id=" + slide.getId() + "&serie=1");
		browser.client.waitForBackgroundJavaScript(5000);
		assertEquals("x5 at z-offset 0", viewer.getHtmlElementById("status").asNormalizedText());
		String src = viewer.getHtmlElementById("tiles").getFirstElementChild().getAttribute("src");
		assertEquals("/wide/tiles/" + name, src);
		WebResponse response = browser.fetch(Browser.WIDE + "tiles/" + name);
		assertEquals("image/jpeg", response.getContentType());
		BufferedImage image = ImageIO.read(response.getContentAsStream());
		// The served tile is 20 x 15, the size of one of the levels listed above.
		assertEquals(20, image.getWidth());
		assertEquals(15, image.getHeight());
		// green 8 y, within the JPEG error
		assertEquals(8 * 10, image.getRGB(5, 10) >> 8 & 0xFF, 6);
		assertTrue(tile.exists());
	}
}
