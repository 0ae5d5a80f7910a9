// Stand-in for the external sign-in application at the loginURL of Cicero-config (the program's users
// sign in there before they use the image database): a plain form, login and password. A right
// password creates the session through SessionAndUserInformationService.createSession, sets the cookie
// "mri" to its key, starts a new HTTP session and redirects to the main page; a wrong one shows the
// form again with a message.
package signin;

import fr.callalin.mri.service.SessionAndUserInformationService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet("/signin")
public class SignIn extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		showForm(response, "");
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String key = UUID.randomUUID().toString();
		SessionAndUserInformationService sessions;
		try {
			sessions = (SessionAndUserInformationService) new InitialContext().lookup(SessionAndUserInformationService.class.getName());
		} catch (NamingException e) {
			throw new ServletException(e);
		}
		if (!sessions.createSession(request.getParameter("login"), request.getParameter("password"), key)) {
			showForm(response, "Wrong login or password.");
			return;
		}
		HttpSession old = request.getSession(false);
		if (old != null)
			old.invalidate();
		request.getSession(true);
		Cookie cookie = new Cookie("mri", key);
		cookie.setPath("/");
		response.addCookie(cookie);
		response.sendRedirect(request.getContextPath() + "/main.jsf");
	}

	private void showForm(HttpServletResponse response, String message) throws IOException {
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter page = response.getWriter();
		page.println("<!DOCTYPE html><html><head><title>Sign in</title></head><body>");
		page.println("<h1>Sign in</h1><p id=\"message\">" + message + "</p>");
		page.println("<form method=\"post\"><p><label>Login <input name=\"login\" id=\"login\"></label></p>");
		page.println("<p><label>Password <input type=\"password\" name=\"password\" id=\"password\"></label></p>");
		page.println("<p><input type=\"submit\" id=\"signin\" value=\"Sign in\"></p></form></body></html>");
	}
}
