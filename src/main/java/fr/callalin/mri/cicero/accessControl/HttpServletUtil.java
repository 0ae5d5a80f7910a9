/*
 * Static helpers that reach the servlet request and response through the current FacesContext, so
 * they work only during a JSF request; sendRedirect resets the response before redirecting, and
 * getLogger creates its logger on first use.
 */
package fr.callalin.mri.cicero.accessControl;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Logger;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP-servlet-related static methods.
 */
public class HttpServletUtil {

  private static Logger logger;

  /**
   * @return the current {@link HttpServletRequest}
   */
  public static HttpServletRequest getRequest() {
    return (HttpServletRequest) FacesContext
        .getCurrentInstance().getExternalContext().getRequest();
  }

  /**
   * @return the current {@link HttpServletResponse}
   */
  public static HttpServletResponse getResponse() {
    return (HttpServletResponse) FacesContext
        .getCurrentInstance().getExternalContext().getResponse();
  }

  /**
   * Sends a redirection to the provided uRL.
   *
   * @param redirectUrl the url to redirect to
   */
  public static void sendRedirect(final String redirectUrl) {
    // Reset clears buffered output and headers so the redirect is all that is sent; the servlet
    // API throws IllegalStateException here if the response is already committed.
    getResponse().reset();
    try {
      getResponse().sendRedirect(redirectUrl);
      Writer w = getResponse().getWriter();
      w.flush();
      getResponse().flushBuffer();
      w.close();
    } catch (IOException cause) {
      // I/O failures are logged as warnings and not rethrown, so callers cannot tell whether the
      // redirect went out.
      getLogger().warning(LoggingUtil.getMessageAndStackTrace(cause));
    }
  }

  public static Logger getLogger() {
    if (logger == null) {
      logger = LoggingUtil.getLoggerFor(HttpServletUtil.class);
    }
    return logger;
  }


}
