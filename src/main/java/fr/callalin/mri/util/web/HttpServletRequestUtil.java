package fr.callalin.mri.util.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class HttpServletRequestUtil {

  /**
   * Retourne le id de session d'origine, en cherchant un cookie précis.
   * 
   * @param request
   *          Requete http
   * @param originalSessionCookieName
   *          Nom du cookie register le id de session
   * @return Id de session
   */
  public static String getSessionKey(HttpServletRequest request, String originalSessionCookieName) {
    Cookie cookie = getCookieWithName(originalSessionCookieName, request);
    if (cookie == null) {
      // A missing cookie yields an empty string, not null, so callers cannot tell it from an empty
      // value.
      return "";
    }
    return cookie.getValue();
  }

  /**
   * Retourne le cookie au nom donnée, si existe
   * 
   * @param cookieName
   *          Nom du cookie à chercher
   * @param request
   *          Requête http
   * @return Cookie est retourné, s'il existe. Autrement null
   */
  public static Cookie getCookieWithName(String cookieName, HttpServletRequest request) {
    Cookie cookieResult = null;
    Cookie[] tab = request.getCookies();
    // The servlet API returns null, not an empty array, when the request carries no cookies.
    if (tab == null) {
      return cookieResult;
    }
    for (Cookie cookie : tab) {
      if (cookie.getName().equals(cookieName)) {
        cookieResult = cookie;
        // Only the first cookie with a matching name is returned; later duplicates are ignored.
        break;
      }
    }
    return cookieResult;
  }
}
