package fr.callalin.mri.wide;

import fr.callalin.mri.service.Deployed;

import java.net.URL;

import org.htmlunit.Page;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;

/**
 * A browser on the pages of the web application started by bin/start.sh, signed in through the
 * sign-in page as a user does. Scripts run; a click that submits a form by script is followed by
 * reading the window's new page.
 */
public class Browser {
	public static final String WIDE = "http://localhost:8080/wide/";

	public final WebClient client = new WebClient();

	public Browser() {
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
	}

	/** Makes the user (password = login) unless it exists and signs in. */
	public HtmlPage signIn(String login) throws Exception {
		Deployed.user(login);
		return signIn(login, login);
	}

	public HtmlPage signIn(String login, String password) throws Exception {
		HtmlPage form = client.getPage(WIDE + "signin");
		form.getHtmlElementById("login").type(login);
		form.getHtmlElementById("password").type(password);
		form.getHtmlElementById("signin").click();
		return page();
	}

	/** The page the window shows now. */
	public HtmlPage page() {
		client.waitForBackgroundJavaScript(200);
		return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
	}

	public HtmlPage click(String id) throws Exception {
		page().getHtmlElementById(id).click();
		return page();
	}

	/** Clicks the element holding exactly this text, e.g. a folder of the tree. */
	public HtmlPage clickText(String xpathElement, String text) throws Exception {
		((HtmlElement) page().getFirstByXPath("//" + xpathElement + "[normalize-space(text())='" + text + "']")).click();
		return page();
	}

	public HtmlPage selectFolder(String name) throws Exception {
		((HtmlElement) page().getFirstByXPath("//span[@class='rich-tree-node-text'][.//span[normalize-space(text())='" + name + "']]")).click();
		return page();
	}

	/** Checks the box of the row of the file table whose name field holds this name. */
	public HtmlPage check(String name) throws Exception {
		((HtmlElement) page().getFirstByXPath("//tr[.//input[@value='" + name + "']]//input[@type='checkbox']")).click();
		return page();
	}

	/** Drops the drag source holding this text on the drop zone holding that text, as a drop does. */
	public HtmlPage drop(String dragged, String target) throws Exception {
		DomElement drag = page().getFirstByXPath("//tr[.//input[@value='" + dragged + "']]//span[@class='rich-drag'] | //span[@class='rich-drag'][.//span[normalize-space(text())='" + dragged + "']]");
		DomElement zone = page().getFirstByXPath("//span[@class='rich-drop'][.//*[normalize-space(text())='" + target + "']]");
		page().executeJavaScript("rich.submit(document.getElementById('" + zone.getId() + "'), '" + zone.getId() + "', 'drop', 'rich.drag', '" + drag.getId() + "')");
		return page();
	}

	/** Opens a page of the application in the window. */
	public Page open(String url) throws Exception {
		return client.getPage(WIDE + url);
	}

	/** Fetches a URL with this browser's cookies, the window keeping its page. */
	public WebResponse fetch(String url) throws Exception {
		return client.loadWebResponse(new WebRequest(new URL(url)));
	}

	/** The names shown in the file table. */
	public java.util.List<String> files() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Object input : page().getByXPath("//table[@class='rich-sdt']//input[@type='text']"))
			names.add(((org.htmlunit.html.HtmlInput) input).getValue());
		return names;
	}
}
