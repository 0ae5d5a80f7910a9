/*
 * Session bean backed by the servlet API: the login is the remote user of the current request, the
 * session key is the HTTP session id cached in a field, and logout sends no-cache headers, ends
 * the HTTP session and returns the outcome login for navigation.
 */
package fr.callalin.mri.wide.web.managedbean;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Default implementation of SessionManager
 *
 */
public class SessionManager extends AbstractSessionManager
{
    private String javaSessionKey;
    
    /** {@inheritDoc} */
    @Override
    public String getLogin() 
    { 
        return ((HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest()).getRemoteUser(); 
    }
    
  
    /** {@inheritDoc} */
    @Override
    public String getJavaSessionKey() 
    {
        // The id is cached once found; while no session exists the field stays null, so each later
        // call looks again.
        if (javaSessionKey == null) 
        {
            // getSession(false) never creates a session, so asking for the key does not start one.
            HttpSession session = ((HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false));
            if (session == null) 
                javaSessionKey = null; 
            else 
                javaSessionKey = session.getId();
            
        }
        return javaSessionKey;
    }
    
    /**
     * Disables caching, invalidates the session and returns the login outcome.
     */
	public String doLogout() 
	{
		FacesContext context = FacesContext.getCurrentInstance();
		HttpSession session =(HttpSession)context.getExternalContext().getSession(false);
		HttpServletResponse response =(HttpServletResponse)context.getExternalContext().getResponse();
		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
		// An expires date of 0 is the epoch, so any cache treats the page as already stale.
		response.setDateHeader("expires", 0);
		response.setHeader("Pragma", "no-cache");
		// The headers are set on the response before the session is invalidated; after this call
		// the session cannot be used again.
		session.invalidate();
		return "login";
	}
}
