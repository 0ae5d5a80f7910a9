/*
 * Drives the file browser through a signed-in browser, with a new user per test so that tests
 * share no folders. upload creates the user, stores generated PNGs through the deployed services,
 * and polls the file server for each small thumbnail before any page is opened. Each test then
 * selects a folder, acts through buttons, tree clicks or a scripted drop, and checks the names
 * listed in the file table. Some tests also ask the deployed services what was stored. The
 * download and details tests reuse RUN and upload.
 */
package fr.callalin.mri.wide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.service.wide.plugins.JobDescription;
import fr.callalin.mri.service.wide.plugins.PluginManagerService;

import java.io.File;

import javax.imageio.ImageIO;

import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;

/** The file browser page as a user works in it. */
public class FileBrowserIT {

	/** Each run has its own users. */
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	/** Uploads the images into the user's folder and waits for their thumbnails. */
	static void upload(String login, String folder, String... names) throws Exception {
		Deployed.user(login);
		for (String name : names) {
			// The reference id names the thumbnail file to wait for.
			long id = Deployed.uploaded(Deployed.image(name, "png"), login, folder).getFileReference().getId();
			// At most 100 waits of 100 ms, about 10 seconds; after that the loop goes on without
			// failing, and later assertions show any missing thumbnail.
			for (int wait = 0; wait < 100 && !thumbnail(login, id, "small").exists(); wait++)
				Thread.sleep(100);
		}
	}

	private static File thumbnail(String login, long id, String size) {
		// Thumbnails sit in a subfolder of thumbnail/size/login/; the first one listed is used,
		// and listFiles guarantees no order, so this fits a user with a single subfolder.
		File[] dates = new File(Deployed.FILESERVER, "thumbnail/" + size + "/" + login).listFiles();
		// With no subfolder yet, a path under none that does not exist keeps the wait loop
		// polling.
		return new File(dates == null || dates.length == 0 ? new File("none") : dates[0], id + ".jpg");
	}

	private static HtmlImage thumbnailOf(HtmlPage page, String name) {
		// Thumbnails are found by their alt text, which holds the file name.
		return page.getFirstByXPath("//img[@alt='" + name + "']");
	}

	@Test
	public void browsingIntoAFolderShowsItsUploadedImageWithItsThumbnail() throws Exception {
		String login = "w2" + RUN;
		upload(login, "run1", "w2.png");
		Browser browser = new Browser();
		browser.signIn(login);
		HtmlPage page = browser.selectFolder("run1");
		// files reads the table's name fields, not the tree.
		assertEquals("[w2.png]", browser.files().toString());
		assertTrue(page.asNormalizedText().contains("Folder: "));
		String src = thumbnailOf(page, "w2.png").getSrc();
		// Medium is the size shown before any size button is clicked.
		assertTrue(src, src.startsWith(Browser.WIDE + "thumbnail/medium/" + login + "/"));
		assertEquals("image/jpeg", browser.fetch(src).getContentType());
		assertTrue(page.asNormalizedText().contains("Version 1.0"));
	}

	@Test
	public void thumbnailsAreShownAtTheThreeSizes() throws Exception {
		String login = "w13" + RUN;
		upload(login, "run1", "w13.png");
		Browser browser = new Browser();
		browser.signIn(login);
		browser.selectFolder("run1");
		// Each row holds the button suffix, the URL path part and the expected width in pixels;
		// medium comes last.
		String[][] sizes = { { "SMALL", "small", "50" }, { "BIG", "big", "150" }, { "MEDIUM", "medium", "100" } };
		for (String[] size : sizes) {
			String src = thumbnailOf(browser.click("main:" + size[0]), "w13.png").getSrc();
			assertTrue(src, src.startsWith(Browser.WIDE + "thumbnail/" + size[1] + "/" + login + "/"));
			// The width of the fetched JPEG must match the chosen size: 50, 150 or 100.
			assertEquals(Integer.parseInt(size[2]), ImageIO.read(browser.fetch(src).getContentAsStream()).getWidth());
		}
	}

	@Test
	public void foldersAndFilesAreCreatedRenamedCopiedMovedAndTrashed() throws Exception {
		String login = "w3" + RUN;
		upload(login, "work", "a.png", "b.png");
		Browser browser = new Browser();
		browser.signIn(login);
		browser.selectFolder("work");
		browser.click("main:newFolder");
		// The new folder shows in the tree under its default name.
		assertNotNull(browser.page().getFirstByXPath("//span[normalize-space(text())='New Folder']"));

		browser.selectFolder("work");
		// Renamed in place; firing the change event sends the new value.
		HtmlInput name = browser.page().getFirstByXPath("//input[@value='New Folder']");
		name.setValue("results");
		name.fireEvent("change");
		// The folder is listed before the files.
		assertEquals("[results, a.png, b.png]", browser.files().toString());
		assertNotNull(browser.page().getFirstByXPath("//span[normalize-space(text())='results']"));

		browser.check("a.png");
		// Copy and paste put a copy of a.png in results and leave a.png in work.
		browser.click("main:copy");
		browser.selectFolder("results");
		browser.click("main:paste");
		assertEquals("[a.png]", browser.files().toString());

		browser.selectFolder("work");
		// Dropping b.png on the results node moves it, so it leaves work and joins results.
		browser.drop("b.png", "results");
		assertEquals("[results, a.png]", browser.files().toString());
		browser.selectFolder("results");
		assertEquals("[a.png, b.png]", browser.files().toString());

		browser.check("a.png");
		browser.click("main:remove");
		// remove takes a.png out of results, and the trash then lists it.
		assertEquals("[b.png]", browser.files().toString());
		browser.click("main:trash");
		assertEquals("[a.png]", browser.files().toString());
	}

	@Test
	public void theTrashKeepsItsDaysAndIsEmptiedOnDemand() throws Exception {
		String login = "w4" + RUN;
		upload(login, "old", "c.png");
		Browser browser = new Browser();
		browser.signIn(login);
		browser.selectFolder("old");
		browser.check("c.png");
		browser.click("main:remove");
		HtmlInput days = browser.page().getHtmlElementById("trash:days");
		days.setValue("12");
		// The days value is read back both from the service and from the refreshed page.
		browser.click("trash:setDays");
		VirtualFileSystemService files = Deployed.lookup(VirtualFileSystemService.class);
		assertEquals(12, files.getTrash(login).getEmptyTrashInterval());
		assertEquals("12", ((HtmlInput) browser.page().getHtmlElementById("trash:days")).getValue());

		browser.click("main:trash");
		assertEquals("[c.png]", browser.files().toString());
		browser.click("trash:empty");
		// Emptying clears both the table and the service's view of the trash.
		assertEquals("[]", browser.files().toString());
		assertTrue(files.getChildrenOf(files.getTrash(login)).isEmpty());
	}

	@Test
	public void aZipArchiveOfTheSelectionAppearsInTheFolderAfterItsProgress() throws Exception {
		String login = "w5" + RUN;
		upload(login, "pack", "p1.png", "p2.png");
		Browser browser = new Browser();
		browser.signIn(login);
		browser.selectFolder("pack");
		browser.check("p1.png");
		browser.check("p2.png");
		browser.click("main:zipArchive");
		// The archive name defaults to the folder name plus .zip.
		assertEquals("pack.zip", ((HtmlInput) browser.page().getHtmlElementById("zip:name")).getValue());
		HtmlPage page = browser.click("zip:create");
		assertNotNull(page.getElementById("progress:poll"));
		// Polls at most 30 times while the progress control is still shown; the control disappears
		// once the archive is done.
		for (int poll = 0; poll < 30 && browser.page().getElementById("progress:poll") != null; poll++)
			browser.click("progress:poll");
		assertEquals("[p1.png, p2.png, pack.zip]", browser.files().toString());
		FilesystemItem zip = Deployed.item(login, "pack/pack.zip");
		// A stored size above zero shows that the archive was written, not just listed.
		assertTrue(zip.getFileReference().getSize() > 0);
	}

	@Test
	public void aRegisteredPluginShowsInItsMenu() throws Exception {
		String login = "w12" + RUN;
		PluginManagerService plugins = Deployed.lookup(PluginManagerService.class);
		// Registers a plugin for JobDescription; its menu command is split at the slash into a
		// menu and an entry.
		long id = plugins.createFor(JobDescription.class.getName());
		try {
			plugins.setMenuCommand(id, "Analysis/Count cells");
			Browser browser = new Browser();
			HtmlPage page = browser.signIn(login);
			// Analysis becomes a details element named by its summary and holding a Count cells
			// button.
			assertNotNull(page.getFirstByXPath("//details[summary[normalize-space(text())='Analysis']]//input[@value='Count cells']"));
			assertNotNull(browser.click("main:refreshPlugins").getFirstByXPath("//input[@value='Count cells']"));
			assertFalse(browser.page().asNormalizedText().contains("Exception"));
		} finally {
			// Removed even when an assertion fails, so later sign-ins see no leftover plugin.
			plugins.remove(id);
		}
	}
}
