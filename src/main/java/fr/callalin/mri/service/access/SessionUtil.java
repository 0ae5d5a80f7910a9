/*
 * Checks the caller of an HTTP request against the session service: the session key is read from
 * the "mri" cookie, and the session service is asked whether that session is active and which
 * login it belongs to. The naming context and the looked-up services sit in static fields shared
 * by every caller, and each check calls setupIfNeeded before it touches them. A check that passes
 * also reports activity on the session. A failed lookup is logged, and the checks then answer
 * false or an empty string.
 */
package fr.callalin.mri.service.access;

import fr.callalin.mri.service.SessionAndUserInformationService;
import fr.callalin.mri.service.imageDatabase.UserService;
import fr.callalin.mri.util.logging.LoggingUtil;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SessionUtil {
	
	/**
	 * Filled lazily by setupIfNeeded and then reused by every later call on any thread.
	 */
	private static SessionAndUserInformationService session;
	private static UserService userInfo;
	private static InitialContext ctx;
	
	public static boolean hasManagerAccess(HttpServletRequest request) {
		String sessionKey = getSessionKey(request);
		
		// The session service must be looked up before any call on it, so a lookup failure means
		// no manager access.
		if (!setupIfNeeded()){
			return false;
		}
	
		if (!session.isActive(sessionKey)) {
			return false;
		}
		
		// Manager rights belong to the login, so the key is first turned into the login it stands
		// for.
		String loginFor = session.getLoginFor(sessionKey);
		if (!session.isManager(loginFor)) {
			return false;
		}
		
		// Reached only when every check passes, so refused requests report no activity.
		session.notifyActivity(sessionKey);
		
		return true;
	}
	
	public static String getLogin(HttpServletRequest request) {
		if (request == null) {
			return "";
		}
		
		String sessionKey = getSessionKey(request);
		
		if (!setupIfNeeded()) {
			return "";
		}
		
		if (!session.isActive(sessionKey)) {
			return "";
		}
		
		String loginFor = session.getLoginFor(sessionKey);
		// A null or empty login counts as not logged in, giving the same empty answer as an
		// inactive session.
		if (loginFor == null || loginFor.equals("")) {
			return "";
		}
		
		session.notifyActivity(sessionKey);
		
		return loginFor;
	}
	
	private static boolean setupIfNeeded() {
		boolean success = true;
		try {
			// Each field is checked on its own, so a lookup that failed is retried on the next
			// call while lookups that succeeded are kept.
			if (ctx == null) {
				ctx = new InitialContext();
			}

			if (session == null) {
				// The JNDI name is the fully qualified name of the interface.
				session = (SessionAndUserInformationService) ctx
						.lookup(SessionAndUserInformationService.class.getName());
			}

			if (userInfo == null) {
				userInfo = (UserService) ctx.lookup(UserService.class.getName());
			}

		} catch (NamingException e) {
			LoggingUtil
					.getLoggerFor(SessionUtil.class)
					.warning(LoggingUtil.getMessageAndStackTrace(e));
			// The exception is logged, not rethrown, and callers see only the false result.
			success = false;
		}
		return success;
	}

	public static String getSessionKey(HttpServletRequest request) {
		// A request without this cookie gives an empty key, which is still passed to isActive.
		Cookie cookieWithName = getCookieWithName("mri", request);

		if (cookieWithName == null) {
			return "";
		}

		return cookieWithName.getValue();
	}

	public static Cookie getCookieWithName(String name,
			HttpServletRequest request) {
		Cookie cookie = null;
		// The servlet API returns null, not an empty array, when the request carries no cookies.
		Cookie[] cookies = request.getCookies();

		if (cookies == null) {
			return cookie;
		}

		// The first cookie with a matching name wins and later duplicates are ignored.
		for (Cookie candidate : cookies) {
			if (candidate.getName().equals(name)) {
				cookie = candidate;
				break;
			}
		}

		return cookie;
	}
}
