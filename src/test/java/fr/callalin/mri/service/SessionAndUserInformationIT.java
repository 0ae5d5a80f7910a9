/*
 * Exercises user accounts and login sessions, both through the looked-up services and over SOAP
 * over plain HTTP. A session is identified by the id the caller chooses. It is created only with
 * the right password and ends when deleted.
 */
package fr.callalin.mri.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.service.imageDatabase.UserService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class SessionAndUserInformationIT {

	@Test
	public void userCreatedThroughUserServiceSignsInWithItsPasswordOnly() throws Exception {
		// A fresh login per run keeps this user apart from accounts left by earlier runs.
		String login = "user" + System.nanoTime();
		UserService users = Deployed.lookup(UserService.class);
		users.createUser(login, "secret", true);
		assertTrue(users.getAllUserNames().contains(login));
		assertTrue(users.isManager(login));

		SessionAndUserInformationService sessions = Deployed.lookup(SessionAndUserInformationService.class);
		// With a wrong password, creation returns false and no session exists under that id.
		assertFalse(sessions.createSession(login, "wrong", "s-" + login));
		assertFalse(sessions.isActive("s-" + login));
		assertTrue(sessions.createSession(login, "secret", "s-" + login));
		assertEquals(login, sessions.getLoginFor("s-" + login));
		assertTrue(sessions.isActive("s-" + login));
		assertTrue(sessions.notifyActivity("s-" + login));
		// Once deleted, the id has no login, and a later activity notice returns false.
		assertTrue(sessions.deleteSession("s-" + login));
		assertNull(sessions.getLoginFor("s-" + login));
		assertFalse(sessions.notifyActivity("s-" + login));

		// Removes the account so repeated runs do not pile up users.
		users.removeUser(login);
		assertFalse(users.getAllUserNames().contains(login));
	}

	@Test
	public void sessionServiceAnswersOverSoapAsTheUploadClientCallsIt() throws Exception {
		Deployed.user("bob");
		// Posts a hand-built SOAP envelope, and the reply is checked only by searching for the
		// text <return>true</return>.
		String soap = call("http://localhost:8080/SessionAndUserInformationBeanService/SessionAndUserInformationBean",
				"<s:createSession><login>bob</login><password>bob</password><sessionId>soap-bob</sessionId></s:createSession>");
		assertTrue(soap, soap.contains("<return>true</return>"));
		// The session made over SOAP is seen by the looked-up service, so both paths share one
		// session store.
		assertEquals("bob", Deployed.lookup(SessionAndUserInformationService.class).getLoginFor("soap-bob"));
		// The delimiter \A matches only at the start of input, so Scanner returns the whole WSDL
		// as one token.
		String wsdl = new Scanner(new URL("http://localhost:8080/PluginManager/PluginManagerBean?wsdl").openStream()).useDelimiter("\\A").next();
		assertTrue(wsdl.contains("PluginManagerPort"));
	}

	/**
	 * Wraps the body in a SOAP envelope, in which the prefix s names the service namespace, and
	 * returns the raw reply.
	 */
	private static String call(String address, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:s=\"http://service.mri.callalin.fr/\">"
					+ "<e:Body>" + body + "</e:Body></e:Envelope>").getBytes("UTF-8"));
		}
		// getInputStream throws an IOException on an HTTP error status such as a SOAP fault, so a
		// fault fails the test instead of being returned.
		try (InputStream in = connection.getInputStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
