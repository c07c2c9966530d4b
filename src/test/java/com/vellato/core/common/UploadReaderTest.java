/*
 * Posts hand-built multipart bodies to an embedded Tomcat whose servlet walks them with
 * UploadReader and answers one summary string per request. Bodies use a fixed boundary and probe
 * the edges of part parsing: a 250000-byte file, data full of near-delimiters, data ending in
 * CR-LF, skipped files, empty fields, requests that are not multipart, and a body cut off inside a
 * file.
 */
package com.vellato.core.common;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.vellato.core.servlet.EmbeddedTomcat;
import com.vellato.core.servlet.ServletBase;

public class UploadReaderTest
{
    static final String BOUNDARY = "----vlt7MA4YWxkTrZu0gW";

    /** Answers each part as name=value, or name:file:type:length:hash (files named skip* skipped); a failure ends with !message. */
    public static class UploadServlet extends ServletBase
    {
        private static final long serialVersionUID = 1L;

        public void perform(HttpServletRequest req, HttpServletResponse res) throws Exception
        {
            StringBuffer sb = new StringBuffer();
            // The static check is printed first, so a request that is not multipart yields just
            // false;. The loop runs only if the reader also reports multipart.
            sb.append(UploadReader.isMultiPart(req)).append(';');
            try
            {
                UploadReader reader = new UploadReader(req, "UTF-8");
                // getHeader moves to the next part and gives null after the last one. Each pass
                // consumes the part's body by value, skip or stream before asking again.
                for (MultipartHeader h = reader.isMultipart() ? reader.getHeader() : null; h != null; h = reader.getHeader())
                {
                    sb.append(h.getParamName());
                    if (!h.isFile())
                        sb.append('=').append(reader.getParamValue());
                    else if (h.getFileName().startsWith("skip"))
                        reader.skipFile();
                    else
                    {
                        byte[] ba = EmbeddedTomcat.readAll(reader.getBodyInputStream());
                        sb.append(':').append(h.getFileName()).append(':').append(h.getContentType())
                          .append(':').append(ba.length).append(':').append(Arrays.hashCode(ba));
                    }
                    sb.append(';');
                }
            }
            catch (Exception e)
            {
                // The message follows whatever parts were already printed, so a cut body shows the
                // part name, then ! and the message.
                sb.append('!').append(e.getMessage());
            }
            res.setContentType("text/plain; charset=UTF-8");
            res.getWriter().print(sb);
        }
    }

    EmbeddedTomcat m_server;

    @Before
    public void setUp() throws Exception
    {
        m_server = new EmbeddedTomcat(UploadServlet.class, null);
    }

    @After
    public void tearDown() throws Exception
    {
        m_server.stop();
    }

    /** parts: name, file name (null for a field), content */
    String post(Object[] parts) throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i=0; i<parts.length; i+=3)
        {
            // Field parts carry only Content-Disposition, while file parts add a filename and a
            // fixed octet-stream Content-Type. The empty line ends the part headers.
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
                + (parts[i+1] == null ? "" : "; filename=\"" + parts[i+1] + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
            bos.write(head.getBytes("UTF-8"));
            bos.write((byte[])parts[i+2]);
            // This CR-LF comes before the next boundary line and is not part of the content.
            bos.write("\r\n".getBytes());
        }
        // A boundary followed by -- closes the body.
        bos.write(("--" + BOUNDARY + "--\r\n").getBytes());
        return m_server.body(m_server.open("POST", "/up", null, "multipart/form-data; boundary=" + BOUNDARY, bos.toByteArray()));
    }

    /** Bytes of every value, with a CR-LF and a boundary lacking its last character every 997 bytes. */
    static byte[] bigFile(int size)
    {
        byte[] ba = new byte[size];
        // Dropping the first character of BOUNDARY leaves this line one dash short of a real
        // delimiter. It matches the delimiter up to the last dash and then diverges.
        byte[] near = ("\r\n--" + BOUNDARY.substring(1)).getBytes();
        for (int i=0; i<size; i++)
            ba[i] = (byte)(i % 997 < near.length ? near[i % 997] : i * 31);
        return ba;
    }

    @Test
    public void readsFieldsAndFileLargerThanBuffer() throws Exception
    {
        byte[] big = bigFile(250000);
        // The field decodes from UTF-8 as Grüße, the file reports its type, length and hash, and
        // the field after it still parses, so reading resumes right after the large part.
        Assert.assertEquals("true;title=Gr\u00fc\u00dfe;doc:big.bin:application/octet-stream:250000:" + Arrays.hashCode(big) + ";after=x;",
            post(new Object[] { "title", null, "Gr\u00fc\u00dfe".getBytes("UTF-8"), "doc", "big.bin", big, "after", null, "x".getBytes() }));
    }

    @Test
    public void partsEndExactlyAtBoundaries() throws Exception
    {
        // A skipped large file, a file ending in CR-LF and holding "--boundary" mid-line, an empty field.
        byte[] small = ("a--" + BOUNDARY + "\r\n").getBytes();
        // The skipped part prints only its name s. The file keeps its own trailing CR-LF and its
        // mid-line --boundary as data, and the empty field gives e=.
        Assert.assertEquals("true;s;f:b.txt:application/octet-stream:" + small.length + ":" + Arrays.hashCode(small) + ";e=;",
            post(new Object[] { "s", "skip.bin", bigFile(150000), "f", "b.txt", small, "e", null, new byte[0] }));
        // A urlencoded form is not multipart, so only false; is printed.
        Assert.assertEquals("false;", m_server.body(m_server.open("POST", "/up", null, "application/x-www-form-urlencoded", "a=1".getBytes())));
    }

    @Test
    public void noContentTypeIsNoMultipartAndCutFileFails() throws Exception
    {
        // A request with no Content-Type also counts as not multipart.
        Assert.assertEquals("false;", m_server.body(m_server.open("POST", "/up", null, null, null)));
        // The body ends inside the file, before its boundary: reading the file fails.
        String cut = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"a.bin\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\nabc";
        // Both checks pass and the doc header reads fine, so the name is printed before reading
        // the cut file fails.
        Assert.assertEquals("true;doc!End of input stream.",
            m_server.body(m_server.open("POST", "/up", null, "multipart/form-data; boundary=" + BOUNDARY, cut.getBytes())));
    }
}
