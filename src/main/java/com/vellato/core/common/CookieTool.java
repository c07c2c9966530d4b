/*
 * Static helpers that add cookies to a servlet response and read them from a request by name, with
 * fallbacks for absent or unparsable values.
 */
package com.vellato.core.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("nls")
public class CookieTool 
{
   public static void setCookie(HttpServletResponse resp, String id, 
                                String value, String path, int validTime) 
   { 
      Cookie cookie = new Cookie(id, value);
      // A non-positive validTime keeps the servlet default max age, so the cookie lasts only for
      // the browser session.
      if (validTime > 0) cookie.setMaxAge(validTime);
      cookie.setPath(path);
      resp.addCookie(cookie); 
   }

   public static void deleteCookie(HttpServletResponse resp, String id)
   {
      Cookie cookie = new Cookie(id, "");
      // A max age of 0 asks the client to delete the cookie. The path must match the one it was
      // set with, so only cookies set with path "/" are removed.
      cookie.setMaxAge(0);
      cookie.setPath("/");
      resp.addCookie(cookie);
   } 

   public static String getCookie(HttpServletRequest req, String id) 
   {
      Cookie[] cookies = req.getCookies();
      // getCookies returns null when the request carries no cookies; the first cookie with a
      // matching name wins.
      if (cookies != null) 
         for(int i = 0; i < cookies.length; i++) 
            if (cookies[i].getName().equals(id)) 
               return cookies[i].getValue();
      return null;
   }

   public static String getCookie(HttpServletRequest req, String id, String def) {
      String cookie = getCookie(req, id);
      if (cookie == null) cookie = def; 
      return cookie;
   } 

   public static int getCookie(HttpServletRequest req, 
                               String id, int def) {
      // A missing cookie passes null to parseInt, which throws just as non-numeric text does, so
      // both cases return def.
      try { return Integer.parseInt(getCookie(req, id)); }
      catch(Exception e) { }
      return def;
   } 
}
