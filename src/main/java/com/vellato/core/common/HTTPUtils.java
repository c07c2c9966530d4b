/*
 * Static helpers for three jobs: building GET query strings, fetching a URL's response over
 * HttpURLConnection into a stream, writer, file or string, and sending a file or byte array as a
 * servlet response. httpToFile and httpToString each wrap their target in a PrintWriter and hand
 * it to httpToPrintWriter, which opens the connection and copies the body line by line.
 * Content-type lookup fills the shared MIME_TYPES table once, from the mime.types resource beside
 * the class, inside a synchronized method.
 */
package com.vellato.core.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

public class HTTPUtils {
    /**
     * Maps an extension to its content type; stays null until the first getContentType call loads
     * it.
     */
    static Hashtable<String, String> MIME_TYPES;

    /**
     * 组装GET URL的参数，返回的URL将类似
     * http://localhost/somepage.xml?foo=bar
     * @param url 基本URL
     * @param paramName 参数名
     * @param paramValue 参数值
     * @return 返回组装后的URL
     * @throws UnsupportedEncodingException
     */
    public static String appendGetParameter(String url, String paramName, String paramValue) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        if (url.indexOf("?") == -1) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        sb.append(paramName).append("=").append(URLEncoder.encode(paramValue, "UTF-8"));
        return sb.toString();
    }
    /**
     * 组装GET URL的参数，返回的URL将类似
     * http://localhost/somepage.xml?foo=bar&bar=foo
     * @param url 基本URL
     * @param nameValues 参数名和参数值的数组，客户端应自行保证其成对出现
     * @return 返回组装后的URL
     * @throws UnsupportedEncodingException
     */
    public static String appendGetParameters(String url, String[] nameValues) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        // Steps two entries at a time and stops when fewer than two remain, so a trailing odd name
        // is ignored and an empty array returns the URL unchanged; a null value becomes empty,
        // e.g. {"a", null} gives url?a=.
        for (int i=0; i + 1<nameValues.length; ) {
            if (i == 0) {
                if (url.indexOf("?") == -1) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
            } else {
                sb.append("&");
            }
            String name = nameValues[i++];
            String value = nameValues[i++];
            sb.append(name).append("=").append(value==null ? "" : URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * 将指定URL的数据写入OutputStream
     * @param os 要写入的输出流
     * @param url URL
     * @throws Exception
     */
    public static void httpToOutputStream(OutputStream os, String url) throws Exception {
      URL source = new URL(url);
      HttpURLConnection conn = null;
      InputStream is = null;
      try {
          conn = (HttpURLConnection) source.openConnection();
          // Redirects are not followed, and Connection: close asks the server not to keep the
          // socket open.
          conn.setInstanceFollowRedirects(false);
          conn.setRequestProperty("Connection", "close");
          is = conn.getInputStream();

          // Copies in 10 KB chunks until read returns -1; the caller's stream is flushed but left
          // open.
          byte[] buffer = new byte[10240];
          int c = is.read(buffer);
          while (c > 0) {
              os.write(buffer, 0, c);
              c = is.read(buffer);
          }
          os.flush();
      } finally {
          // Each close has its own try, so a failed stream close still lets the connection
          // disconnect, and neither failure replaces an exception thrown by the copy.
          try {
              if (is != null) is.close();
          } catch (Exception e) {
              e.printStackTrace();
          }
          try {
              if (conn != null) conn.disconnect();
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
    }
    /**
     * 将指定URL的响应内容输出到PrintWriter中
     * @param out 输出的目标PrintWriter
     * @param url URL
     * @param encoding 文件字符编码
     * @throws Exception
     */
    public static void httpToPrintWriter(PrintWriter out, String url, String encoding) throws Exception {
      httpToPrintWriter(out, url, encoding, null);
    }
    /**
     * 将指定URL的响应内容输出到PrintWriter中
     * @param out 输出的目标PrintWriter
     * @param url URL
     * @param encoding 文件字符编码
     * @param cookie Cookie
     * @throws Exception
     */
    public static void httpToPrintWriter(PrintWriter out, String url, String encoding, String cookie) throws Exception {
        URL source = new URL(url);
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) source.openConnection();
            if (cookie != null) {
                // The string is sent unchanged as the cookie request header, e.g. "a=1; b=2".
                conn.setRequestProperty("cookie", cookie);
            }
            conn.setRequestProperty("Connection", "close");
            is = conn.getInputStream();
            // The body is decoded with the given charset and re-emitted through println, so line
            // breaks become the platform line separator and the last line always ends with one.
            BufferedReader in =  new BufferedReader(new InputStreamReader(is, encoding));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                out.println(inputLine);
            }
            out.flush();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将指定URL的响应内容输出到文件中
     * @param fileName 输出文件的目标
     * @param url URL
     * @param encoding 文件字符编码
     * @throws Exception
     */
    public static void httpToFile(String fileName, String url, String encoding) throws Exception {
        // PrintWriter wraps the file stream without a charset, so text is written in the platform
        // default charset; encoding only governs how the response is read.
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            PrintWriter out = new PrintWriter(fos);
            httpToPrintWriter(out, url, encoding);
        } finally {
            fos.close();
        }
    }
    /**
     * 将指定URL的响应内容以字符串形式输出
     * @param url URL
     * @param encoding 字符串字符编码
     * @return 响应内容
     * @throws Exception
     */
    public static String httpToString(String url, String encoding) throws Exception {
        // The result holds the body with each line ended by the platform line separator.
        StringWriter writer = new StringWriter();
        PrintWriter out = new PrintWriter(writer);
        httpToPrintWriter(out, url, encoding);

        return writer.toString();
    }

    /**
     * 将指定文件内容写入HTTP响应中
     * @param resp 响应对象
     * @param file 文件的完整路径
     * @param name 用于响应的文件名称
     * @param contentType 内容类型（参见《HTTP协议规范》相关内容）
     * @param bufferSize 缓冲区大小
     * @throws IOException
     */
    public static void writeFile(HttpServletResponse resp, String file, String name, String contentType, int bufferSize) throws IOException {
        resp.setContentType(contentType);
        // getBytes uses the platform default charset, and decoding as ISO8859_1 maps each byte to
        // one char, so the header carries those raw bytes as the download's file name.
        resp.setHeader("Content-Disposition", "attachment; filename=\"" + new String(name.getBytes(), "ISO8859_1") + "\"");
        OutputStream os = resp.getOutputStream();
        // bufferSize must be positive: a zero-length array makes read return 0, which ends the
        // loop at once with nothing written.
        FileInputStream fis = new FileInputStream(file);
        byte[] ba = new byte[bufferSize];
        try {
            for (int len = fis.read(ba); len > 0; len = fis.read(ba)) {
                os.write(ba, 0, len);
            }
        } finally {
            // Closing the response stream ends the response, so the caller can write nothing more
            // to it.
            os.close();
            fis.close();
        }
    }
    /**
     * 将字节数组内容写入HTTP响应中
     * @param resp 响应对象
     * @param name 用于响应的文件名称
     * @param contentType 内容类型（参见《HTTP协议规范》相关内容）
     * @param ba 字节数组
     * @throws IOException
     */
    public static void writeFile(HttpServletResponse resp, String name, String contentType, byte[] ba) throws IOException {
        resp.setContentType(contentType);
        resp.setHeader("Content-Disposition", "attachment; filename=\"" + new String(name.getBytes(), "ISO8859_1") + "\"");
        OutputStream os = resp.getOutputStream();
        os.write(ba);
        os.close();
    }
    /**
     * 将指定文件内容直接写入HTTP响应中
     * @param resp 响应对象
     * @param file 文件的完整路径
     * @param contentType 内容类型（参见《HTTP协议规范》相关内容）
     * @param bufferSize 缓冲区大小
     * @throws IOException
     */
    public static void writeFileDirect(HttpServletResponse resp, String file, String contentType, int bufferSize) throws IOException {
        // Unlike writeFile, sends no Content-Disposition header and declares the length up front
        // from the file size.
        resp.setContentType(contentType);
        File f = new File(file);
        resp.setContentLength((int) f.length());
        OutputStream os = resp.getOutputStream();
        FileInputStream fis = new FileInputStream(f);
        byte[] ba = new byte[bufferSize];
        try {
            for (int len = fis.read(ba); len > 0; len = fis.read(ba)) {
                os.write(ba, 0, len);
            }
        } finally {
            os.close();
            fis.close();
        }
    }
    /**
     * 将字节数组内容直接写入HTTP响应中
     * @param resp 响应对象
     * @param contentType 内容类型（参见《HTTP协议规范》相关内容）
     * @param ba 字节数组
     * @throws IOException
     */
    public static void writeFileDirect(HttpServletResponse resp, String contentType, byte[] ba) throws IOException {
        resp.setContentType(contentType);
        // The declared length comes from the array itself, so it matches what os.write sends.
        resp.setContentLength(ba.length);
        OutputStream os = resp.getOutputStream();
        os.write(ba);
        os.close();
    }

    /**
     * 取得文件的HTTP内容类型，该方法依赖于与本类同目录下的mime.types资源文件
     * @param name 文件名
     * @return HTTP内容类型
     * @throws IOException
     */
    public static synchronized String getContentType(String name) throws IOException {
        // The extension is everything after the last dot, lowercased; e.g. Report.PDF looks up
        // pdf, while a name with no dot gets application/octet-stream without loading the table.
        int i = name.lastIndexOf(".");
        if (i < 0) return "application/octet-stream";

        String ext = name.substring(i+1).toLowerCase();
        if (MIME_TYPES == null) {
            // The table is assigned before it is filled, so if the resource is missing or reading
            // fails, later calls see a non-null empty or partial table and fall back to
            // application/octet-stream instead of loading again.
            MIME_TYPES = new Hashtable<String, String>();
            LineNumberReader lrn = new LineNumberReader(new InputStreamReader(HTTPUtils.class.getResourceAsStream("mime.types")));

            // Each usable line is a type followed by its extensions, e.g. "text/html html htm"
            // maps both html and htm to text/html; a line with a type and no extension does not
            // match and is skipped, and a later line wins for a repeated extension.
            Pattern p = Pattern.compile("(\\S+)\\s+(.+)");
            for (String str = lrn.readLine(); str != null; str = lrn.readLine()) {
                if (str.startsWith("#")) continue;
                Matcher m = p.matcher(str);
                if (!m.find()) continue;
                String v = m.group(1);
                String[] ss = m.group(2).split("\\s");
                for (String k : ss) {
                    MIME_TYPES.put(k, v);
                }
            }
        }
        if (!MIME_TYPES.containsKey(ext)) {
            return "application/octet-stream";
        } else {
            return MIME_TYPES.get(ext);
        }
    }
}
