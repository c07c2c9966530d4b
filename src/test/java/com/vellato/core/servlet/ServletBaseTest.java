/*
 * Tests ServletBase's parameter helpers over real HTTP requests. ParamServlet runs under
 * EmbeddedTomcat and prints, in one pipe-separated line, the method, typed parameters with
 * defaults, the count and first value of a repeated parameter, and two URL helpers. The tests
 * compare that line for GET, POST, PUT, a forward and blank or invalid values. A fresh server is
 * started before each test and stopped after it.
 */
package com.vellato.core.servlet;

import java.net.HttpURLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ServletBaseTest
{
    public static class ParamServlet extends ServletBase
    {
        private static final long serialVersionUID = 1L;

        public void perform(HttpServletRequest req, HttpServletResponse res) throws Exception
        {
            if (req.getPathInfo().equals("/fwd"))
            {
                forwardURL(req, res, "/show?i=5");
                return;
            }
            String[] a = getParameterValues(req, "a");
            res.setContentType("text/plain; charset=UTF-8");
            // Field order: method, then s (default "dflt"), i (7), l (8), f (0.5), then a's count
            // and first value. The last two fields are getUrlParams without s and i, and
            // getUrlThis without l.
            res.getWriter().print(req.getMethod() + " " + getParameter(req, "s", "dflt") + "|" + getParameter(req, "i", 7)
                + "|" + getParameter(req, "l", 8L) + "|" + getParameter(req, "f", 0.5f) + "|" + (a == null ? "null" : a.length + a[0])
                + "|" + getUrlParams(req, new String[] { "s", "i" }) + "|" + getUrlThis(req, "l"));
        }
    }

    /**
     * Replaced before every test, so each test gets its own server and port.
     */
    EmbeddedTomcat m_server;

    @Before
    public void setUp() throws Exception
    {
        // A null filter list adds no IntrusionCheckFilter, so repeated requests in these tests are
        // never throttled.
        m_server = new EmbeddedTomcat(ParamServlet.class, null);
    }

    @After
    public void tearDown() throws Exception
    {
        m_server.stop();
    }

    @Test
    public void everyMethodReachesPerform() throws Exception
    {
        // Trace: getUrlParams drops s and i and re-encodes both a values, turning the space into
        // "+". getUrlThis puts the path first and drops l.
        Assert.assertEquals("GET x|3|4|1.5|2p|?l=4&f=1.5&a=p&a=q+r|/show?s=x&i=3&f=1.5&a=p&a=q+r",
            m_server.get("/show?s=x&i=3&l=4&f=1.5&a=p&a=q%20r"));
        // defaultProc sets UTF-8 before perform reads the form body.
        Assert.assertEquals("POST caf\u00e9|7|8|0.5|null||/show?s=caf%C3%A9",
            m_server.body(m_server.open("POST", "/show", null, "application/x-www-form-urlencoded", "s=caf%C3%A9".getBytes("UTF-8"))));
        // PUT with no query or body gives every default and an empty parameter string.
        Assert.assertEquals("PUT dflt|7|8|0.5|null||/show", m_server.body(m_server.open("PUT", "/show", null, null, null)));
        // s comes from the original query and i=5 from the forward's query; getUrlThis lists s and
        // then i.
        Assert.assertEquals("GET y|5|8|0.5|null||/show?s=y&i=5", m_server.get("/fwd?s=y"));
    }

    @Test
    public void repeatedAndEnglishClientsValuesStayAsDecoded() throws Exception
    {
        String expected = "GET dflt|7|8|0.5|2caf\u00e9|?a=caf%C3%A9&a=x|/show?a=caf%C3%A9&a=x";
        Assert.assertEquals(expected, m_server.get("/show?a=caf%C3%A9&a=x"));
        HttpURLConnection conn = m_server.open("GET", "/show?a=caf%C3%A9&a=x", null, null, null);
        // The same request with Accept-Language en-US must decode é the same way, so the decoding
        // does not depend on the client's language.
        conn.setRequestProperty("Accept-Language", "en-US");
        Assert.assertEquals(expected, m_server.body(conn));
    }

    @Test
    public void typedParametersFallBackToDefaults() throws Exception
    {
        // Blank string gives "", " 12 " is trimmed, a non-number or blank number gives the default.
        Assert.assertTrue(m_server.get("/show?s=%20&i=%2012%20&l=x&f=").startsWith("GET |12|8|0.5|"));
    }
}
