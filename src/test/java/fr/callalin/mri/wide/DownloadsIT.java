/*
 * Signs in through a browser and downloads from the file browser. The browser's handler collects
 * attachments into a list; each download clears it and expects exactly one response. Plain and
 * zipped downloads are compared byte for byte with the uploaded files, and TIFF downloads are
 * compared by pixel samples with the PNG they come from. The exposed TIFF link must be served,
 * while the access filter must refuse the original file's link with 403.
 */
package fr.callalin.mri.wide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fr.callalin.mri.service.Deployed;

import java.awt.image.Raster;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.htmlunit.attachment.Attachment;
import org.htmlunit.attachment.CollectingAttachmentHandler;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlElement;
import org.junit.Test;

/** The downloads of the file browser and the access filter of the files it exposes. */
public class DownloadsIT {

	private final Browser browser = new Browser();
	/**
	 * Filled by the CollectingAttachmentHandler that each test installs on the browser's client
	 * before signing in.
	 */
	private final List<Attachment> attachments = new ArrayList<Attachment>();

	private WebResponse download(String id) throws Exception {
		attachments.clear();
		browser.click(id);
		assertEquals(1, attachments.size());
		return attachments.get(0).getPage().getWebResponse();
	}

	/**
	 * Returns entry names in archive order; an entry named like one of the given files also has
	 * its bytes read to the entry's end and compared.
	 */
	private static List<String> entries(InputStream zip, File... files) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(zip);
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			names.add(entry.getName());
			for (File file : files)
				if (file.getName().equals(entry.getName()))
					assertArrayEquals(Files.readAllBytes(file.toPath()), IOUtils.toByteArray(in));
		}
		return names;
	}

	private static void assertSamePixels(File png, InputStream tif) throws Exception {
		Raster expected = ImageIO.read(png).getRaster();
		Raster read = ImageIO.read(tif).getRaster();
		// Sample values of the 24 x 16 area at the origin are compared, not bytes, since the TIFF
		// is a different encoding of the PNG.
		assertArrayEquals(expected.getPixels(0, 0, 24, 16, (int[]) null), read.getPixels(0, 0, 24, 16, (int[]) null));
	}

	@Test
	public void aFileAndZipsOfTheSelectionAreDownloadedWithTheirBytes() throws Exception {
		// RUN makes the login new on each run, so the folder holds only these uploads.
		String login = "w6" + FileBrowserIT.RUN;
		FileBrowserIT.upload(login, "dl", "d1.png", "d2.png");
		File d1 = new File("it-data/d1.png"), d2 = new File("it-data/d2.png");
		browser.client.setAttachmentHandler(new CollectingAttachmentHandler(attachments));
		browser.signIn(login);
		browser.selectFolder("dl");

		attachments.clear();
		((HtmlElement) browser.page().getFirstByXPath("//tr[.//input[@value='d1.png']]//a[text()='Download']")).click();
		// The link is found by XPath rather than by id, so the attachment is read here instead of
		// through download.
		WebResponse file = attachments.get(0).getPage().getWebResponse();
		assertEquals("image/png", file.getContentType());
		assertArrayEquals(Files.readAllBytes(d1.toPath()), IOUtils.toByteArray(file.getContentAsStream()));

		browser.check("d1.png");
		browser.check("d2.png");
		browser.click("downloadZip:download"); // no level chosen: nothing is downloaded
		// The page still answers 200 after the refused request.
		assertEquals(200, browser.page().getWebResponse().getStatusCode());
		for (String level : new String[] { "nocompression", "normalcompression", "maxcompression" }) {
			// Picks the radio button by index: no compression 0, normal 1, maximum 2.
			browser.page().getHtmlElementById("downloadZip:level:" + ("nocompression".equals(level) ? 0 : "normalcompression".equals(level) ? 1 : 2)).click();
			WebResponse zip = download("downloadZip:download");
			assertEquals("application/octet-stream", zip.getContentType());
			// Each level must yield the same two entries carrying the original bytes.
			assertEquals("[d1.png, d2.png]", entries(zip.getContentAsStream(), d1, d2).toString());
		}
	}

	@Test
	public void theTifDownloadsOfAnImageAndTheFilterOfTheExposedFiles() throws Exception {
		String login = "w6t" + FileBrowserIT.RUN;
		FileBrowserIT.upload(login, "dl", "t1.png");
		File t1 = new File("it-data/t1.png");
		browser.client.setAttachmentHandler(new CollectingAttachmentHandler(attachments));
		browser.signIn(login);
		browser.selectFolder("dl");
		browser.check("t1.png");

		assertSamePixels(t1, download("main:downloadTif").getContentAsStream());

		// The href is fetched with the session's cookies, outside the window.
		String link = ((HtmlAnchor) browser.page().getHtmlElementById("main:tifLink")).getHrefAttribute();
		WebResponse tif = browser.fetch(link);
		assertEquals(200, tif.getStatusCode());
		assertSamePixels(t1, tif.getContentAsStream());
		String original = Deployed.item(login, "dl/t1.png").getFileReference().getLink();
		// The stored original, under the same base URL, is refused.
		assertEquals(403, browser.fetch(Browser.WIDE + original).getStatusCode());

		WebResponse zip = browser.page().getHtmlElementById("main:downloadTifMetadata").click().getWebResponse();
		assertEquals(200, zip.getStatusCode());
		// Names only, with the metadata text ahead of the TIFF; no bytes are compared here.
		assertEquals("[t1.txt, t1.tif]", entries(zip.getContentAsStream()).toString());
	}
}
