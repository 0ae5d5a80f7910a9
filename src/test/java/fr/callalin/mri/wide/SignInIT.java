/*
 * Checks sign-in through a Browser for a wrong password, a lost HTTP session and log out, reading
 * the page title, the message element, the mri cookie and the session service.
 */
package fr.callalin.mri.wide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.SessionAndUserInformationService;

import org.htmlunit.html.HtmlPage;
import org.junit.Test;

/** The sign-in page, session cookie, expiry and log out. */
public class SignInIT {

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneOpensTheFileBrowser() throws Exception {
		Browser browser = new Browser();
		Deployed.user("w1user");
		// A refused sign-in stays on the Sign in page and sets no mri cookie.
		HtmlPage refused = browser.signIn("w1user", "wrong");
		assertEquals("Sign in", refused.getTitleText());
		assertEquals("Wrong login or password.", refused.getHtmlElementById("message").asNormalizedText());
		assertNull(browser.client.getCookieManager().getCookie("mri"));

		// The password of this test user is its login.
		HtmlPage main = browser.signIn("w1user", "w1user");
		assertEquals("w1user", main.getHtmlElementById("session:login").asNormalizedText());
		assertEquals("login:< Welcome: w1user >", main.getHtmlElementById("message").asNormalizedText());
	}

	@Test
	public void anExpiredSessionAndTheLogOutGoBackToTheSignInPage() throws Exception {
		Browser browser = new Browser();
		browser.signIn("w1user");
		// Dropping the JSESSIONID cookie loses the server session, so main.jsf falls back to the
		// sign-in page.
		browser.client.getCookieManager().removeCookie(browser.client.getCookieManager().getCookie("JSESSIONID"));
		assertEquals("Sign in", ((HtmlPage) browser.open("main.jsf")).getTitleText());

		HtmlPage main = browser.signIn("w1user", "w1user");
		assertEquals("w1user", main.getHtmlElementById("session:login").asNormalizedText());
		// The mri cookie holds the session key, which after log out no longer maps to any login.
		String key = browser.client.getCookieManager().getCookie("mri").getValue();
		assertEquals("Sign in", browser.click("session:logout").getTitleText());
		assertNull(Deployed.lookup(SessionAndUserInformationService.class).getLoginFor(key));
		// each request of the same HTTP session without a valid session key
		for (int request = 0; request < 3; request++)
			assertEquals("Sign in", ((HtmlPage) browser.open("main.jsf")).getTitleText());
	}
}
