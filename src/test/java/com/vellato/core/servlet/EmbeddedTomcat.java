package com.vellato.core.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * Test host: an embedded Tomcat 9 on 127.0.0.1 (free port) with one root context, set up as a
 * web.xml would: the servlet class mapped to /*, and optionally IntrusionCheckFilter on /* with
 * its init params.
 */
public class EmbeddedTomcat
{
    /**
     * One Tomcat per instance; stop destroys it, and nothing here starts it again.
     */
    Tomcat m_tomcat = new Tomcat();
    /**
     * Set only after start, from the port the connector actually bound, since port 0 gives no
     * number beforehand.
     */
    public String m_strBase;

    public EmbeddedTomcat(Class<?> servletClass, String[] filterParams) throws Exception
    {
        File base = Files.createTempDirectory("tomcat").toFile();
        m_tomcat.setBaseDir(base.getPath());
        // Port 0 lets the system pick a free port, so servers started by different tests don't
        // clash.
        m_tomcat.setPort(0);
        m_tomcat.getConnector().setProperty("address", "127.0.0.1");
        // The empty context path makes this the root context, so request paths follow directly
        // after the port.
        Context ctx = m_tomcat.addContext("", base.getPath());
        // Tomcat creates the servlet from its class name, so the class needs to be instantiable by
        // reflection, as public static nested classes are.
        Tomcat.addServlet(ctx, "app", servletClass.getName());
        ctx.addServletMappingDecoded("/*", "app");
        if (filterParams != null)
        {
            FilterDef def = new FilterDef();
            def.setFilterName("icheck");
            def.setFilterClass(IntrusionCheckFilter.class.getName());
            // filterParams holds name and value pairs in turn; an odd length throws
            // ArrayIndexOutOfBoundsException on the last name.
            for (int i=0; i<filterParams.length; i+=2)
                def.addInitParameter(filterParams[i], filterParams[i+1]);
            ctx.addFilterDef(def);
            FilterMap map = new FilterMap();
            map.setFilterName("icheck");
            map.addURLPattern("/*");
            ctx.addFilterMap(map);
        }
        m_tomcat.start();
        // Read after start, when the connector has bound its port.
        m_strBase = "http://127.0.0.1:" + m_tomcat.getConnector().getLocalPort();
    }

    public void stop() throws Exception
    {
        m_tomcat.stop();
        m_tomcat.destroy();
    }

    /** Opens a request; body (may be null) is sent with the given content type. */
    public HttpURLConnection open(String method, String path, String cookie, String contentType, byte[] body) throws Exception
    {
        // openConnection does not connect yet, so the method and headers can still be set below.
        HttpURLConnection conn = (HttpURLConnection)new URL(m_strBase + path).openConnection();
        conn.setRequestMethod(method);
        if (cookie != null)
            conn.setRequestProperty("Cookie", cookie);
        if (body != null)
        {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Writing the body connects and sends the headers set so far, which is why the
            // Content-Type is set before this call.
            conn.getOutputStream().write(body);
        }
        return conn;
    }

    public static byte[] readAll(InputStream is) throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] ba = new byte[4096];
        // Stops when read returns -1 at end of stream, then closes the stream.
        for (int len = is.read(ba); len > 0; len = is.read(ba))
            bos.write(ba, 0, len);
        is.close();
        return bos.toByteArray();
    }

    /** The response body as UTF-8 text. */
    public String body(HttpURLConnection conn) throws Exception
    {
        // For an error status HttpURLConnection.getInputStream throws an IOException, so a failed
        // request reaches the test as an exception.
        return new String(readAll(conn.getInputStream()), "UTF-8");
    }

    public String get(String path) throws Exception
    {
        return body(open("GET", path, null, null, null));
    }
}
