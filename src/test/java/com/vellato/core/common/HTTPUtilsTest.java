/*
 * Serves a fixed 5000-byte pattern through an embedded Tomcat servlet that routes by path to four
 * HTTPUtils write helpers, then reads it back to check body, content type and Content-Disposition.
 * Other tests fetch from the same server with the fetch helpers, map file names to MIME types and
 * build encoded query strings. setUp starts the server and writes the pattern to a temp .pdf file,
 * and tearDown stops the server and deletes the file, so each test starts fresh.
 */
package com.vellato.core.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.vellato.core.servlet.EmbeddedTomcat;
import com.vellato.core.servlet.ServletBase;

public class HTTPUtilsTest
{
    /**
     * Each byte is i*7 cut to a byte, so the bytes repeat only every 256 and neighbours differ,
     * which makes a shifted or truncated copy fail the comparison.
     */
    static final byte[] DATA = new byte[5000];
    static { for (int i=0; i<DATA.length; i++) DATA[i] = (byte)(i * 7); }

    public static class SendServlet extends ServletBase
    {
        private static final long serialVersionUID = 1L;

        public void perform(HttpServletRequest req, HttpServletResponse res) throws Exception
        {
            // path and name come from query parameters. name sets both the download name and,
            // through getContentType, the MIME type.
            String path = req.getPathInfo(), file = getParameter(req, "path"), name = getParameter(req, "name");
            // The /file and /bytes routes send an attachment header, while the direct routes send
            // none, as assertSent expects.
            if (path.equals("/file"))
                HTTPUtils.writeFile(res, file, name, HTTPUtils.getContentType(name), 1000);
            else if (path.equals("/bytes"))
                HTTPUtils.writeFile(res, name, HTTPUtils.getContentType(name), DATA);
            else if (path.equals("/direct"))
                HTTPUtils.writeFileDirect(res, file, HTTPUtils.getContentType(file), 1000);
            else if (path.equals("/directbytes"))
                HTTPUtils.writeFileDirect(res, "image/png", DATA);
            else
            {
                // Any other path, such as /echo, answers cookie c (or none) and a non-ASCII line
                // in UTF-8, which the fetch tests decode.
                res.setContentType("text/plain; charset=UTF-8");
                res.getWriter().print("cookie=" + CookieTool.getCookie(req, "c", "none") + "\n\u00e9t\u00e9");
            }
        }
    }

    EmbeddedTomcat m_server;
    File m_file;

    @Before
    public void setUp() throws Exception
    {
        m_server = new EmbeddedTomcat(SendServlet.class, null);
        m_file = File.createTempFile("send", ".pdf");
        Files.write(m_file.toPath(), DATA);
    }

    @After
    public void tearDown() throws Exception
    {
        m_server.stop();
        m_file.delete();
    }

    void assertSent(String path, String type, String disposition) throws Exception
    {
        HttpURLConnection conn = m_server.open("GET", path, null, null, null);
        // Compares the body byte for byte with DATA. A header that is absent reads as null, which
        // the direct routes expect.
        Assert.assertTrue(Arrays.equals(DATA, EmbeddedTomcat.readAll(conn.getInputStream())));
        Assert.assertEquals(type, conn.getContentType());
        Assert.assertEquals(disposition, conn.getHeaderField("Content-Disposition"));
    }

    @Test
    public void sendsFileAsAttachment() throws Exception
    {
        // appendGetParameters URL-encodes the temp path, and the upper-case .PDF still maps to
        // application/pdf.
        assertSent(HTTPUtils.appendGetParameters("/file", new String[] { "path", m_file.getPath(), "name", "Report.PDF" }),
            "application/pdf", "attachment; filename=\"Report.PDF\"");
    }

    @Test
    public void sendsBytesAsAttachmentAndDirect() throws Exception
    {
        assertSent("/bytes?name=data.csv", "text/csv", "attachment; filename=\"data.csv\"");
        // /direct takes its type from the temp file's .pdf extension, not from a name parameter.
        assertSent(HTTPUtils.appendGetParameter("/direct", "path", m_file.getPath()), "application/pdf", null);
        assertSent("/directbytes", "image/png", null);
    }

    @Test
    public void contentTypeByLastExtension() throws Exception
    {
        // Only the last extension counts, and case is ignored: a.tar.GZ gives gzip. An unknown
        // extension, or no extension at all, falls back to octet-stream.
        Assert.assertEquals("application/gzip", HTTPUtils.getContentType("a.tar.GZ"));
        Assert.assertEquals("text/html", HTTPUtils.getContentType("index.htm"));
        Assert.assertEquals("application/octet-stream", HTTPUtils.getContentType("a.unknownext"));
        Assert.assertEquals("application/octet-stream", HTTPUtils.getContentType("README"));
    }

    @Test
    public void fetchesUrlIntoStreamWriterFileAndString() throws Exception
    {
        // The text fetch helpers end each line, the last one included, with the platform
        // separator, so the expected strings are built with sep.
        String sep = System.getProperty("line.separator");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        HTTPUtils.httpToOutputStream(bos, m_server.m_strBase + "/directbytes");
        Assert.assertTrue(Arrays.equals(DATA, bos.toByteArray()));

        StringWriter sw = new StringWriter();
        // The last argument reaches the servlet as cookie c, so it echoes abc. The next call
        // passes none and gets the default.
        HTTPUtils.httpToPrintWriter(new PrintWriter(sw), m_server.m_strBase + "/echo", "UTF-8", "c=abc");
        Assert.assertEquals("cookie=abc" + sep + "\u00e9t\u00e9" + sep, sw.toString());
        Assert.assertEquals("cookie=none" + sep + "\u00e9t\u00e9" + sep, HTTPUtils.httpToString(m_server.m_strBase + "/echo", "UTF-8"));

        File out = File.createTempFile("fetch", ".txt");
        HTTPUtils.httpToFile(out.getPath(), m_server.m_strBase + "/echo", "UTF-8");
        Assert.assertEquals("cookie=none" + sep + "\u00e9t\u00e9" + sep, new String(Files.readAllBytes(out.toPath())));
        out.delete();
    }

    @Test
    public void appendsEncodedGetParameters() throws Exception
    {
        String url = HTTPUtils.appendGetParameter("http://h/p", "q", "a b&\u00e9");
        // A space becomes +, & becomes %26, and é becomes its two UTF-8 bytes %C3%A9. A ? is added
        // because the URL has no query yet.
        Assert.assertEquals("http://h/p?q=a+b%26%C3%A9", url);
        // A URL that already has a query gets & instead of ?. A null value yields an empty y=, and
        // the unpaired trailing "odd" adds nothing.
        Assert.assertEquals(url + "&x=1&y=", HTTPUtils.appendGetParameters(url, new String[] { "x", "1", "y", null, "odd" }));
        Assert.assertEquals("http://h/p?x=1", HTTPUtils.appendGetParameters("http://h/p", new String[] { "x", "1" }));
    }
}
