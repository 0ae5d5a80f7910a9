/*
 * Drives the file browser through Browser sessions to check public links and group sharing end to
 * end, with some setup and checks done directly through services from Deployed.lookup. Each test
 * signs in its own users, whose logins end with FileBrowserIT.RUN, and uploads files with
 * FileBrowserIT.upload. It then clicks page ids such as main:publicLinkOpen or newGroup:create.
 * Anonymous downloads go through a new Browser that never signs in, so a link only counts as
 * public when it answers there.
 */
package fr.callalin.mri.wide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.accessRight.Group;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights.AccessRight;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.imageDatabase.AccessGroupManagerService;
import fr.callalin.mri.service.imageDatabase.PublicLinkService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlRadioButtonInput;
import org.junit.Test;

/** Public links and the sharing of folders with groups, from the file browser page. */
public class SharingIT {

	/**
	 * A new Browser per call that never signs in, so the response shows what a visitor without a
	 * session gets.
	 */
	private static WebResponse anonymous(String url) throws Exception {
		return new Browser().fetch(url);
	}

	/**
	 * Covers the life of a link: refused dates, creation, anonymous download and deletion, then a
	 * second link that is cut off when its file goes to the trash.
	 */
	@Test
	public void aPublicLinkDownloadsTheFileWithoutSignInUntilItIsDeleted() throws Exception {
		String login = "w7" + FileBrowserIT.RUN;
		FileBrowserIT.upload(login, "pub", "link.png", "other.png");
		Browser browser = new Browser();
		browser.signIn(login);
		browser.selectFolder("pub");
		browser.check("link.png");
		HtmlPage dialog = browser.click("main:publicLinkOpen");
		// The dialog shows no link until one is created.
		assertNull(dialog.getElementById("publicLink:url"));

		((HtmlRadioButtonInput) dialog.getFirstByXPath("//input[@value='timeperiod']")).setChecked(true);
		((HtmlInput) dialog.getHtmlElementById("publicLink:calendar1")).setValue("2030-01-20");
		((HtmlInput) dialog.getHtmlElementById("publicLink:calendar2")).setValue("2030-01-10");
		// The end date 2030-01-10 lies before the start date 2030-01-20, so creation is refused
		// with a message and still no link.
		HtmlPage refused = browser.click("publicLink:create");
		assertTrue(refused.asNormalizedText().contains("The end date must not be before the start date."));
		assertNull(refused.getElementById("publicLink:url"));

		((HtmlRadioButtonInput) refused.getFirstByXPath("//input[@value='oneweek']")).setChecked(true);
		((HtmlInput) refused.getHtmlElementById("publicLink:calendar1")).setValue("");
		((HtmlInput) refused.getHtmlElementById("publicLink:calendar2")).setValue("");
		// With the one-week option and both date fields emptied, creation succeeds and the link is
		// read from the href of the publicLink:url anchor.
		String url = ((HtmlAnchor) browser.click("publicLink:create").getHtmlElementById("publicLink:url")).getHrefAttribute();
		assertTrue(url, url.startsWith(Browser.WIDE + "image/") && url.endsWith("/link.png"));
		WebResponse file = anonymous(url);
		assertEquals(200, file.getStatusCode());
		// The anonymous download must match the bytes of it-data/link.png exactly.
		assertArrayEquals(Files.readAllBytes(new File("it-data/link.png").toPath()), IOUtils.toByteArray(file.getContentAsStream()));

		// After deletion the dialog offers creation again, and the old link now answers 403.
		assertNotNull(browser.click("publicLink:delete").getElementById("publicLink:create"));
		assertEquals(403, anonymous(url).getStatusCode());

		// a file moved to the trash loses its link
		browser.click("publicLink:create");
		// The page returned by the click above is not kept, so the new link is read from the
		// current page.
		String again = ((HtmlAnchor) browser.page().getHtmlElementById("publicLink:url")).getHrefAttribute();
		assertEquals(200, anonymous(again).getStatusCode());
		// link.png is still the checked file, so main:remove acts on it.
		browser.click("main:remove");
		assertEquals(403, anonymous(again).getStatusCode());
	}

	/**
	 * Covers the group form of the folder page, the member's view, a third user's view, then the
	 * removal of the right and of the group.
	 */
	@Test
	public void aGroupGivenReadOnAFolderLetsItsMemberSeeItAndNoOneElse() throws Exception {
		String owner = "w8o" + FileBrowserIT.RUN, member = "w8m" + FileBrowserIT.RUN, other = "w8x" + FileBrowserIT.RUN;
		FileBrowserIT.upload(owner, "team", "shared.png");
		Deployed.user(member);
		Deployed.user(other);
		Browser browser = new Browser();
		browser.signIn(owner);
		HtmlPage page = browser.selectFolder("team");
		((HtmlInput) page.getHtmlElementById("newGroup:name")).setValue("team" + FileBrowserIT.RUN);
		((HtmlCheckBoxInput) page.getFirstByXPath("//input[@name='newGroup:users' and @value='" + member + "']")).setChecked(true);
		((HtmlRadioButtonInput) page.getFirstByXPath("//input[@name='newGroup:right' and @value='READ']")).setChecked(true);
		// The group is made from the folder page with the member checked and READ chosen; the
		// first row of its rights must then show READ selected.
		page = browser.click("newGroup:create");
		assertEquals("READ", page.getFirstByXPath("string(//select[@id='groups:rights:0:right']/option[@selected]/@value)"));

		Browser memberBrowser = new Browser();
		memberBrowser.signIn(member);
		// The member's tree shows a node labelled with the owner's login.
		assertNotNull(memberBrowser.page().getFirstByXPath("//span[normalize-space(text())='" + owner + "']"));
		memberBrowser.selectFolder("team");
		assertEquals("[shared.png]", memberBrowser.files().toString());
		// the member's move to the trash is refused and leaves the owner's public link
		PublicLinkService links = Deployed.lookup(PublicLinkService.class);
		FileReference reference = Deployed.item(owner, "team/shared.png").getFileReference();
		// The link is made through the service and is valid from now until one day later (86400000
		// ms), so the member's refused removal can be checked against it.
		links.createPublicLink(reference, new Date(), new Date(System.currentTimeMillis() + 86400000L), false);
		memberBrowser.check("shared.png");
		memberBrowser.click("main:remove");
		// A hash still found for the reference shows that the member's removal left the link in
		// place.
		assertNotNull(links.getPublicLinkHash(reference));

		Browser otherBrowser = new Browser();
		otherBrowser.signIn(other);
		// A signed-in user outside the group sees no team node.
		assertNull(otherBrowser.page().getFirstByXPath("//span[normalize-space(text())='team']"));

		browser.click("groups:rights:0:remove");
		// A new sign-in of the member after the right is removed no longer shows the folder.
		assertNull(new Browser().signIn(member).getFirstByXPath("//span[normalize-space(text())='team']"));
		browser.click("otherGroups:deleteGroup");
		// Once the group is deleted, the group selector has no option left.
		assertNull(browser.page().getFirstByXPath("//select[@id='otherGroups:groupId']/option"));
	}

	/**
	 * Checks that a member cannot move a folder into a read-only shared folder, and that each
	 * removal of a shared folder asks for confirmation.
	 */
	@Test
	public void aSharedFolderStaysWhereItsMoveIsRefusedAndLeavesOnlyAfterItsOwnConfirmation() throws Exception {
		String owner = "w8s" + FileBrowserIT.RUN, member = "w8t" + FileBrowserIT.RUN;
		FileBrowserIT.upload(owner, "kept", "kept.png");
		FileBrowserIT.upload(owner, "loose", "loose.png");
		FileBrowserIT.upload(member, "mine/sub", "mine.png");
		// The group and its rights are set up through the service rather than the page: a group
		// owned by the owner, with the member in it and READ on both kept and loose.
		AccessGroupManagerService groups = Deployed.lookup(AccessGroupManagerService.class);
		Group group = groups.createGroup("kept" + FileBrowserIT.RUN, owner);
		groups.addUsersToGroup(group.getId(), Collections.singletonList(member));
		for (String folder : new String[] { "kept", "loose" })
			groups.accordRightsOnFolderToGroup(AccessRight.READ, Deployed.item(owner, folder).getEntity(), group.getId());

		// a folder dropped on a folder the member may only read stays in its place in the tree
		Browser memberBrowser = new Browser();
		memberBrowser.signIn(member);
		memberBrowser.selectFolder("mine");
		// The member drags sub, which lies under mine, onto kept, which the member may only read.
		memberBrowser.drop("sub", "kept");
		// The tree node just before sub's node must still read mine, so sub has not moved.
		assertEquals("mine", memberBrowser.page().getFirstByXPath("normalize-space(//div[contains(@class,'rich-tree-node')]"
				+ "[.//span[normalize-space(text())='sub']]/preceding-sibling::div[1]/span[@class='rich-tree-node-text'])"));

		// after a drop on the trash that asked nothing, confirming the removal of a shared folder removes it
		Browser browser = new Browser();
		browser.signIn(owner);
		browser.selectFolder("loose");
		// A drop on Trash that asks nothing comes first, before the confirmed removal of kept.
		browser.drop("loose.png", "Trash");
		browser.selectFolder("kept");
		browser.click("main:removeFolder");
		browser.click("confirm:yes");
		// and the next shared folder asks again
		browser.selectFolder("loose");
		// Removing loose shows confirm:yes again, and that button is left unclicked.
		assertNotNull(browser.click("main:removeFolder").getElementById("confirm:yes"));
		browser.click("main:trash");
		// The trash holds kept and loose.png but not loose, whose removal was never confirmed.
		assertEquals("[kept, loose.png]", browser.files().toString());
	}
}
