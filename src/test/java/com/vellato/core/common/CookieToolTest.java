/*
 * Starts a one-servlet embedded Tomcat whose handler sets or deletes cookie k depending on the
 * path and then echoes three cookie reads from the request. The test checks both the echoed body
 * and the Set-Cookie header. Each test gets a fresh server in setUp, which tearDown stops.
 */
package com.vellato.core.common;

import java.net.HttpURLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.vellato.core.servlet.EmbeddedTomcat;
import com.vellato.core.servlet.ServletBase;

public class CookieToolTest
{
    public static class CookieServlet extends ServletBase
    {
        private static final long serialVersionUID = 1L;

        public void perform(HttpServletRequest req, HttpServletResponse res) throws Exception
        {
            if (req.getPathInfo().equals("/set"))
                CookieTool.setCookie(res, "k", "v1", "/", 3600);
            else if (req.getPathInfo().equals("/del"))
                CookieTool.deleteCookie(res, "k");
            // Reads use the request's cookies, so a cookie set on this same response is not seen
            // here. The three reads cover a missing value (null), a string default and an int
            // default.
            res.getWriter().print(CookieTool.getCookie(req, "k") + "|" + CookieTool.getCookie(req, "k", "d")
                + "|" + CookieTool.getCookie(req, "n", -1));
        }
    }

    EmbeddedTomcat m_server;

    @Before
    public void setUp() throws Exception
    {
        m_server = new EmbeddedTomcat(CookieServlet.class, null);
    }

    @After
    public void tearDown() throws Exception
    {
        m_server.stop();
    }

    @Test
    public void setsReadsAndDeletesCookies() throws Exception
    {
        HttpURLConnection conn = m_server.open("GET", "/set", null, null, null);
        // The /set request sends no cookies, so all three reads give their fallbacks even though
        // the response sets k.
        Assert.assertEquals("null|d|-1", m_server.body(conn));
        Assert.assertTrue(conn.getHeaderField("Set-Cookie").matches("k=v1; Max-Age=3600; Expires=.*; Path=/"));

        // The request carries k and n, so the reads give v1 and 42, while the response clears k
        // with an empty value and Max-Age=0.
        conn = m_server.open("GET", "/del", "k=v1; n=42", null, null);
        Assert.assertEquals("v1|v1|42", m_server.body(conn));
        Assert.assertTrue(conn.getHeaderField("Set-Cookie").matches("k=; Max-Age=0; Expires=.*; Path=/"));

        // /get matches neither branch, so no cookie is written, and n=x is not an int, so the int
        // read falls back to -1.
        Assert.assertEquals("v1|v1|-1", m_server.body(m_server.open("GET", "/get", "k=v1; n=x", null, null)));
    }
}
