package com.vellato.core.servlet;

import java.net.HttpURLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class IntrusionCheckFilterTest
{
    public static class OkServlet extends ServletBase
    {
        private static final long serialVersionUID = 1L;

        public void perform(HttpServletRequest req, HttpServletResponse res) throws Exception
        {
            res.getWriter().println("ok");
        }
    }

    EmbeddedTomcat m_server;

    @Before
    public void setUp() throws Exception
    {
        // More than 2 requests in 10 s: block once; more than 4: blocked for a minute.
        m_server = new EmbeddedTomcat(OkServlet.class, new String[] {
            "check.rule", " 10000, 2 ,0,10000,4,60000", "block.once.msg", "slow down", "blocked.msg", "blocked" });
    }

    @After
    public void tearDown() throws Exception
    {
        m_server.stop();
    }

    String get(String cookie) throws Exception
    {
        return m_server.body(m_server.open("GET", "/", cookie, null, null)).trim();
    }

    @Test
    public void newClientGetsIckCookieAndPasses() throws Exception
    {
        HttpURLConnection conn = m_server.open("GET", "/", null, null, null);
        Assert.assertEquals("ok\n", m_server.body(conn).replace("\r", ""));
        String setCookie = conn.getHeaderField("Set-Cookie");
        Assert.assertTrue(setCookie, setCookie.matches("ick=[0-9a-f]{8}-[0-9a-f-]{27}; Path=/"));
        // A client sending its cookie back is not given a new one.
        conn = m_server.open("GET", "/", setCookie.substring(0, setCookie.indexOf(';')), null, null);
        Assert.assertEquals("ok", m_server.body(conn).trim());
        Assert.assertNull(conn.getHeaderField("Set-Cookie"));
    }

    @Test
    public void busyClientIsBlockedOnceThenBlockedOthersPass() throws Exception
    {
        // Client b fetches its cookie first; the busy client makes up a new cookie each time, which
        // was never issued, so it is counted by its address, as b's first request was.
        HttpURLConnection conn = m_server.open("GET", "/", null, null, null);
        Assert.assertEquals("ok", m_server.body(conn).trim());
        String b = conn.getHeaderField("Set-Cookie").split(";")[0];
        String[] expected = { "ok", "slow down", "slow down", "blocked", "blocked" };
        for (int i=0; i<expected.length; i++)
            Assert.assertEquals(expected[i], get("ick=a" + i));
        Assert.assertEquals("ok", get(b));
    }
}
