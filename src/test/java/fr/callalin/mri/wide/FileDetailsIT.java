/*
 * Opens the metadata, tags and history panels for one checked file and edits them, with each test
 * using its own user and folder. select signs in a new browser on each call, so a reread after a
 * save goes through a fresh session rather than the edited page. Stored results are checked on the
 * pages and also through the deployed metadata and file system services.
 */
package fr.callalin.mri.wide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.tags.Tags;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;

/** The metadata, the tags and the history of the file selected in the file browser. */
public class FileDetailsIT {

	/**
	 * Signs in, opens the folder in the tree and ticks the file's row; the panel buttons act on
	 * that selection.
	 */
	private static Browser select(String login, String folder, String file) throws Exception {
		Browser browser = new Browser();
		browser.signIn(login);
		browser.selectFolder(folder);
		browser.check(file);
		return browser;
	}

	@Test
	public void metadataAreShownAndAnEditedValueIsReadBack() throws Exception {
		String login = "w9" + FileBrowserIT.RUN;
		FileBrowserIT.upload(login, "meta", "meta.png");
		Browser browser = select(login, "meta", "meta.png");
		HtmlPage page = browser.click("main:metadata");
		// sizeX of the first image shows the uploaded PNG's width.
		assertEquals("24", ((HtmlInput) page.getHtmlElementById("metadata:images:0:sizeX")).getValue());
		// a reset reads the original metadata again in place of the ones it had
		int rows = page.getHtmlElementById("metadata:original").getElementsByTagName("tr").size();
		// The table lists the tags read from the file, BitsPerSample among them.
		assertTrue(page.getHtmlElementById("metadata:original").asNormalizedText().contains("BitsPerSample"));
		assertEquals(rows, browser.click("metadata:reset").getHtmlElementById("metadata:original").getElementsByTagName("tr").size());
		((HtmlInput) browser.page().getHtmlElementById("metadata:images:0:description")).setValue("checked " + login);
		((HtmlInput) browser.page().getHtmlElementById("metadata:images:0:physicalSizeX")).setValue("0.1625");
		// Saves the description and the physical size, with the decimal value as typed.
		browser.click("metadata:save");

		// A new session must show both saved values.
		page = select(login, "meta", "meta.png").click("main:metadata");
		assertEquals("checked " + login, ((HtmlInput) page.getHtmlElementById("metadata:images:0:description")).getValue());
		assertEquals("0.1625", ((HtmlInput) page.getHtmlElementById("metadata:images:0:physicalSizeX")).getValue());
		// neither a negative nor a zero size converts
		for (String[] wrong : new String[][] { { "sizeX", "-3" }, { "sizeX", "0" }, { "physicalSizeX", "0" } }) {
			((HtmlInput) page.getHtmlElementById("metadata:images:0:" + wrong[0])).setValue(wrong[1]);
			// Each wrong value is set alone on a freshly loaded page, and the response must carry
			// the conversion error message.
			assertTrue(wrong[0] + " " + wrong[1], page.getHtmlElementById("metadata:save").click().getWebResponse().getContentAsString().contains("Conversion error occurs"));
			// Reloaded so that the next wrong value is not sent together with this one.
			page = select(login, "meta", "meta.png").click("main:metadata");
		}
	}

	@Test
	public void aResetOfAFileThatCannotBeReadLeavesItWithoutMetadata() throws Exception {
		Deployed.user("bob");
		// Text bytes under a .png name, so reading its metadata fails.
		File broken = new File("it-data", "broken.png");
		Files.write(broken.toPath(), "no image".getBytes());
		// A folder named after nanoTime keeps the shared user bob clear of earlier runs.
		FileEntity file = Deployed.uploaded(broken, "bob", "broken" + System.nanoTime());
		MetadataService metadata = Deployed.lookup(MetadataService.class);
		metadata.resetMetadata(file);
		// After the failed read, no metadata remains for the file reference.
		assertNull(metadata.getMetadata(file.getFileReference()));
	}

	@Test
	public void aTagIsCreatedOnceAndPutOnTheFile() throws Exception {
		String login = "w10" + FileBrowserIT.RUN;
		FileBrowserIT.upload(login, "tagged", "tag.png");
		Browser browser = select(login, "tagged", "tag.png");
		HtmlPage tags = browser.click("main:tags");
		assertEquals("tag.png", tags.getHtmlElementById("tags:file").asNormalizedText());
		// Creating the same keyword twice must still yield a single tag.
		for (int time = 0; time < 2; time++) {
			((HtmlInput) browser.page().getHtmlElementById("tags:keyword")).setValue("cells");
			browser.click("tags:create");
		}
		List<HtmlCheckBoxInput> boxes = browser.page().getByXPath("//input[@name='tags:selected']");
		assertEquals(1, boxes.size());
		boxes.get(0).setChecked(true);
		// Saving returns to the main page, titled Image database.
		assertEquals("Image database", browser.click("tags:save").getTitleText());

		VirtualFileSystemService files = Deployed.lookup(VirtualFileSystemService.class);
		List<String> keywords = new ArrayList<String>();
		// The keywords are read back from the service, not from the page.
		for (Tags tag : files.tagsForFileReference(Deployed.item(login, "tagged/tag.png").getId()))
			keywords.add(tag.getKeyword());
		assertEquals("[cells]", keywords.toString());
	}

	@Test
	public void theHistoryShowsTheActionsAndTheirCommentsAreAddedRenamedEditedAndDeleted() throws Exception {
		String login = "w11" + FileBrowserIT.RUN;
		FileBrowserIT.upload(login, "lab", "parent.png", "child.png");
		long child = Deployed.item(login, "lab/child.png").getFileReference().getId();
		// Records an action named filtered on the child, linked to parent.png's item, so the
		// history has an entry to list.
		Deployed.action(child, "filter", "filtered", Deployed.item(login, "lab/parent.png").getId());
		Browser browser = select(login, "lab", "child.png");
		HtmlPage history = browser.click("main:history");
		assertEquals("child.png", history.getHtmlElementById("history:file").asNormalizedText());
		assertEquals("filtered", history.getHtmlElementById("history:actions:0:name").asNormalizedText());

		((HtmlInput) history.getHtmlElementById("history:commentName")).setValue("note");
		history = browser.click("history:add");
		// Each comment action redraws the list, and index 0 is the only comment.
		assertEquals("note", history.getHtmlElementById("history:comments:0:name").asNormalizedText());
		((HtmlInput) history.getHtmlElementById("history:commentName")).setValue("checked");
		// rename takes the new name from the same commentName field.
		history = browser.click("history:comments:0:rename");
		assertEquals("checked", history.getHtmlElementById("history:comments:0:name").asNormalizedText());
		((HtmlInput) history.getHtmlElementById("history:commentText")).setValue("no artefact");
		// edit takes the text from the commentText field.
		history = browser.click("history:comments:0:edit");
		assertEquals("no artefact", history.getHtmlElementById("history:comments:0:text").asNormalizedText());
		history = browser.click("history:comments:0:delete");
		// After delete, no comment row is left.
		assertEquals(null, history.getElementById("history:comments:0:name"));

		// The parent link moves the history to parent.png.
		history = browser.click("history:actions:0:parent");
		assertEquals("parent.png", history.getHtmlElementById("history:file").asNormalizedText());
		// Cancel leaves the history for the main page.
		assertEquals("Image database", browser.click("history:cancel").getTitleText());
	}
}
