/*
 * Servlet filter that lets an image request through only when the name of the directory holding
 * the requested file is an active session key according to the session service. Each request first
 * looks the service up through JNDI, then either passes the request down the chain or answers 403
 * Forbidden.
 */
package fr.callalin.mri.cicero.accessControl;

import fr.callalin.mri.service.SessionAndUserInformationService;

import java.io.File;
import java.io.IOException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageAccessFilter implements Filter{
  
  private SessionAndUserInformationService session;

  @Override
  public void destroy() {
    // nothing
  }

  @Override
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
    
    // The lookup is redone on every request; if it fails the stack trace is printed and the field
    // keeps whatever value it had before.
    connect();
    if(req instanceof HttpServletRequest){
      HttpServletRequest hreq = (HttpServletRequest) req;
      HttpServletResponse hres = (HttpServletResponse) res;
        
      String requestUri = hreq.getRequestURI();
      File f = new File(requestUri);
      String path = f.getParent();
      // the parent directory name of the requested image is the session key
      String name = path.substring(path.lastIndexOf("/")+1);
          
      if(session.isActive(name)){
        chain.doFilter(req, res);
      }else{
        hres.sendError(HttpServletResponse.SC_FORBIDDEN);
      }
      }
  }

  @Override
  public void init(FilterConfig config) throws ServletException {
  // nothing    
  }

  private void connect() {
    Context c;  
    try{
      c = new InitialContext();
      session = (SessionAndUserInformationService)c.lookup(SessionAndUserInformationService.class.getName()); 
    }catch (NamingException e){
      e.printStackTrace();
    }   
  }  
}
