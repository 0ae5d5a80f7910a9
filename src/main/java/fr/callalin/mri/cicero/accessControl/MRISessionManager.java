/*
 * Links the JSF session to an MRI session identified by the "mri" cookie. setupLoginInformation
 * reads that cookie, stores its value in the HttpSession under "mri_session", asks the session
 * service for the matching login and manager rights, and redirects to the configured login page
 * when no login is found. getLogin runs that setup lazily while login is empty, and doLogout
 * deletes the MRI session, invalidates the HttpSession and redirects. The service is looked up
 * through JNDI on first need or can be injected with setSession.
 */
package fr.callalin.mri.cicero.accessControl;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.service.SessionAndUserInformationService;
import fr.callalin.mri.service.access.SessionUtil;
import fr.callalin.mri.wide.managedbean.FileBrowser;
import fr.callalin.mri.wide.web.managedbean.AbstractSessionManager;

import java.io.Serializable;

import javax.faces.context.FacesContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MRISessionManager extends AbstractSessionManager implements
		Serializable {

	private static final long serialVersionUID = -8456377557173769865L;
	 protected SessionAndUserInformationService session;

	/**
	 * login of the logged in user
	 */
	private String login = "";
	private boolean hasManagerAccess;
	private String javaSessionKey;

	/**
	 * When no request is reachable through the FacesContext, the constructor sends a redirect to
	 * the login URL.
	 */
	public MRISessionManager() {
		if (HttpServletUtil.getRequest() == null) {
			HttpServletUtil.sendRedirect(CiceroConfig.newInstance()
					.getLoginURL());
		}
	}

	/**
	 * Retrieves the login with the MRI session key of the current HttpSession
	 */
	public void setupLoginInformation() {
		
		// Starts as the empty string so a missing cookie still gives a non-null key for the
		// comparison and service calls below.
		String mriSessionKey = "";
		HttpServletRequest request = HttpServletUtil.getRequest();
		
		Cookie cookie = SessionUtil.getCookieWithName("mri", request);
		
		if (cookie != null) {
			mriSessionKey = cookie.getValue();
		}
		
		// A stored key that differs from the cookie means another MRI session is in use, so the
		// old HttpSession is invalidated; getSession on the next line then creates a fresh one to
		// hold the new key.
		if (request.getSession().getAttribute("mri_session") != null && !mriSessionKey.equals(request.getSession().getAttribute("mri_session"))) {
			// user changed: invalidate any existing JSF session
			request.getSession().invalidate();
		}
		request.getSession().setAttribute("mri_session", mriSessionKey);

		if(session == null){
		  connect();
		}
		
		login = session.getLoginFor(mriSessionKey);
		session.notifyActivity(mriSessionKey);
		
		// A null or empty login means no valid MRI session; the user is then redirected and the
		// manager flag is left unchanged.
		if (login != null && !login.equals("")) {
			setHasManagerAccess(session.isManager(getLogin()));
		} else {
			redirectToLogin();
		}
	}

	private void redirectToLogin() {
		
		HttpServletUtil.sendRedirect(CiceroConfig.newInstance().getLoginURL());
		// responseComplete stops the JSF lifecycle so no page is rendered after the redirect.
		FacesContext.getCurrentInstance().responseComplete();
	}

	public void setHasManagerAccess(boolean hasManagerAccess) {
		this.hasManagerAccess = hasManagerAccess;
	}

	public boolean isHasManagerAccess() {
		return hasManagerAccess;
	}

	/**
	 * Sets the login to the given value.
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Returns the login of the current user, setting up the login
	 * information first if it is still empty or unknown.
	 * 
	 * @return the login of the current user
	 */
	public String getLogin() {

		// Since setup can leave login empty, each later call retries the lookup and the redirect.
		if (login == null || "".equals(login)) {
			setupLoginInformation();
		}
		return login;
	}

	/**
	 * @return the mri session key associated with this java(-server) session.
	 */
	public String getMRISessionKey() {
		Cookie cookie = SessionUtil.getCookieWithName("mri",
				HttpServletUtil.getRequest());
		String mriSessionKey = null;
		if (cookie != null) {
			mriSessionKey = cookie.getValue();
		}
		return mriSessionKey;
	}

	/**
	 * @return the Java(-server) session key for this specific user session
	 */
	public String getJavaSessionKey() {
		// Cached once a session is found; getSession(false) never creates one, so without a
		// session null is returned and the next call tries again.
		if (javaSessionKey == null) {
			HttpSession session = (HttpSession) FacesContext
					.getCurrentInstance().getExternalContext()
					.getSession(false);
			if (session == null) {
				javaSessionKey = null;
			} else {
				javaSessionKey = session.getId();
			}
		}

		return javaSessionKey;
	}

	public String doLogout() {
		FacesContext context = FacesContext.getCurrentInstance();
		Cookie cookie = (Cookie) context.getExternalContext()
				.getRequestCookieMap().get("mri");
		HttpSession sessionExt = (HttpSession) context.getExternalContext()
				.getSession(false);
		if (cookie != null)
			getSession().deleteSession(cookie.getValue());
		HttpServletResponse httpServletResponse = (HttpServletResponse) context
				.getExternalContext().getResponse();
		// Invalidation du cache et de la session du navigateur
		httpServletResponse.setHeader("Cache-control", "no-cache");
		httpServletResponse.setHeader("Cache-control", "no-store");
		httpServletResponse.setDateHeader("expires", 0);
		httpServletResponse.setHeader("Pragma", "no-cache");
		sessionExt.invalidate();
		FileBrowser.getCurrent().disconnect();
		redirectToLogin();
		return "";
	}
	
	public void connect(){
	  Context c;
	  
	  try{
		c = new InitialContext();
		session = (SessionAndUserInformationService)c.lookup(SessionAndUserInformationService.class.getName()); 
	  }catch (NamingException e){
		e.printStackTrace();
	  }   
	}
  
	public SessionAndUserInformationService getSession(){
	  if(session == null){
	    connect();
	  }
	  return session;
	}
  
  public void setSession(SessionAndUserInformationService session){
    this.session = session;
  }
}
