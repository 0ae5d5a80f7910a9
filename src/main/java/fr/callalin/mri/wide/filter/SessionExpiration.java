/*
 * Servlet filter that passes a request on only when it belongs to an HTTP session the client
 * already had. getSession() creates a session when none exists, so a client's first request sees
 * isNew() as true and is redirected to the login URL from CiceroConfig. Later requests from the
 * same client reuse that session and continue down the chain.
 */
package fr.callalin.mri.wide.filter;

import fr.callalin.mri.cicero.config.CiceroConfig;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionExpiration implements Filter {

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException{
		if(req instanceof HttpServletRequest) {
			HttpServletRequest request = (HttpServletRequest) req;
			HttpServletResponse response = (HttpServletResponse) resp;
			// Without an argument getSession creates a session when the request has none, so the
			// session created here is what lets the next request through.
			HttpSession session = request.getSession();
			//If no session found, redirect to login page
			if(null == session || session.isNew()){
			    // The chain is not called after the redirect, so the requested resource is never
			    // reached.
			    response.sendRedirect(CiceroConfig.newInstance().getLoginURL());//Redirect to login page
			} else {
				if(null != chain) {
					chain.doFilter(req, resp);//Continue filter chain
				}
			}
		}
	}
	
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void destroy() {
	}
	
}
