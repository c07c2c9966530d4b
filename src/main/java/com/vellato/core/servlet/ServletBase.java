/*
 * Base class for servlets that funnels every HTTP request into one subclass hook. HttpServlet's
 * dispatch from the public service method calls the protected service overload, which is final
 * here and calls defaultProc directly, so requests of any method never reach doGet or doPost by
 * that path. defaultProc sets UTF-8 request decoding and then calls the abstract perform. The
 * other methods help subclasses: they read parameters with defaults or number parsing, re-decode
 * parameter values, rebuild the current URL with its query string, and forward to another path.
 */
package com.vellato.core.servlet;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletBase extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

    @Override
    public final void service(ServletRequest req, ServletResponse res) throws ServletException, IOException
    {
        super.service(req, res);
    }

    /**
     * HttpServlet.service(ServletRequest, ServletResponse) casts to the HTTP types and calls this
     * overload, so GET, POST, HEAD and every other method land in defaultProc.
     */
    protected final void service(HttpServletRequest req, HttpServletResponse res)
    {
        defaultProc(req, res);
    }

    /**
     * Reached only when called directly; the container's path goes through the service overload
     * above.
     */
    public final void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        defaultProc(req, res);
    }

    public final void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        defaultProc(req, res);
    }

    /**
     * toPage is resolved against the servlet context root and must begin with "/". Any failure,
     * including a null dispatcher for an unmatched path, is only printed and the response is left
     * as it was.
     */
    public final void forwardURL(HttpServletRequest req, HttpServletResponse res, String toPage)
    {
        try
        {
            RequestDispatcher disp = getServletConfig().getServletContext().getRequestDispatcher(toPage);
            disp.forward (req, res);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void defaultProc(HttpServletRequest req, HttpServletResponse res)
    {
    	try
    	{
	        // The encoding has to be set before anything reads a parameter; otherwise the
	        // container has already decoded them with its own default.
	        req.setCharacterEncoding("UTF-8");
	        perform(req, res);
    	}
    	catch(Exception e)
    	{
    		// Exceptions from perform are printed; a response not yet committed gets an error status.
    		e.printStackTrace();
    		if (!res.isCommitted())
    			try { res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); } catch(IOException e1) {}
    	}
    }


    /**
     * Subclass hook for the request; defaultProc handles any exception it throws.
     */
    public abstract void perform(HttpServletRequest req, HttpServletResponse res) throws Exception;



    /**
     * A present parameter is trimmed, so "  abc " gives "abc" and an empty value gives "", not the
     * default; only an absent parameter yields defaultValue.
     */
    public String getParameter(HttpServletRequest req, String paraName, String defaultValue)
    {
        String str = req.getParameter(paraName);
        if (str == null)
            return defaultValue;
        return str.trim();
    }

    public String getParameter(HttpServletRequest req, String paraName)
    {
        return getParameter(req, paraName, "");
    }

    /**
     * Each value is turned back into bytes using the request encoding, or ISO8859_1 when the
     * request has none and accept-language starts with "en". Those bytes are then read as UTF-8,
     * so a value decoded with defaultProc's UTF-8 stays as it is. Returns null when the parameter
     * is absent.
     */
    public String[] getParameterValues(HttpServletRequest req, String paraName)
    {
        String[] arrStr = null;
        try
        {
            String strEncoding = req.getCharacterEncoding();
            String strLang = req.getHeader("accept-language");
            if ( strEncoding == null && strLang != null && strLang.startsWith("en") )
                strEncoding = "ISO8859_1";
            arrStr = req.getParameterValues(paraName);
            if (strEncoding != null)
            {
                // If the parameter is absent while an encoding applies, arrStr is null and this
                // loop throws; the empty catch turns that into the null return. A failure midway
                // returns the array with earlier values converted and later ones unchanged.
                for (int i=0; i<arrStr.length; i++)
                    arrStr[i] = new String(arrStr[i].getBytes(strEncoding), "UTF-8");
            }
        }
        catch(Exception e)
        {
        }
        return arrStr;
    }

    /**
     * Absent, empty and non-numeric values all fall back to defaultValue, since the "" from
     * getParameter fails to parse; "  42 " parses as 42 after trimming.
     */
    protected int getParameter(HttpServletRequest req, String paramName, int defaultValue)
    {
        try { return Integer.parseInt(getParameter(req, paramName)); }
        catch (Exception e) {}
        return defaultValue;
    }

    protected long getParameter(HttpServletRequest req, String paramName, long defaultValue)
    {
        try { return Long.parseLong(getParameter(req, paramName)); }
        catch (Exception e) {}
        return defaultValue;
    }

    /**
     * Float.parseFloat also accepts forms such as "1e3", giving 1000.0.
     */
    protected float getParameter(HttpServletRequest req, String paramName, float defaultValue)
    {
        try { return Float.parseFloat(getParameter(req, paramName)); }
        catch (Exception e) {}
        return defaultValue;
    }

    /**
     * Builds a query string from all parameters except those whose names equal an entry of except.
     * Each value is re-decoded as in getParameterValues and then URL-encoded as UTF-8, while names
     * are appended unencoded. With x=1, y="a b" and except {"x"} the result is "?y=a+b"; with
     * nothing left it is "".
     */
    public String getUrlParams(HttpServletRequest req, String[] except) throws ServletException, IOException
    {
        boolean bFirst = true;
        String strUrlParams = "";

        String strEncoding = req.getCharacterEncoding();
        String strLang = req.getHeader("accept-language");
        if ( strEncoding == null && strLang != null && strLang.startsWith("en") )
            strEncoding = "ISO8859_1";

        for (Enumeration<?> e = req.getParameterNames(); e.hasMoreElements(); )
        {
            String strParamName   = e.nextElement().toString();
            if (except != null)
            {
                // The scan stops at the first equal name, so i below except.length means the
                // parameter is excluded.
                int i=0;
                for (i=0; i<except.length && !strParamName.equals(except[i]); i++)
                    ;
                if (i < except.length)
                    continue;
            }

            String[] arrParamValues = req.getParameterValues(strParamName);
            if (arrParamValues != null)
            {
                for (int j=0; j<arrParamValues.length; j++)
                {
                    // A parameter with several values appears once per value under the same name.
                    if (bFirst)
                    {
                        strUrlParams += "?";
                        bFirst = false;
                    }
                    else
                        strUrlParams += "&";

                    String str = arrParamValues[j];
                    if (str != null)
                    {
                        if (strEncoding != null)
                            str = new String(str.getBytes(strEncoding), "UTF-8");
                    }
                    else
                        str = "";
                    strUrlParams += strParamName + "=" + URLEncoder.encode(str, "UTF-8");
                }
            }
        }
        return strUrlParams;
    }

    public String getUrlThis(HttpServletRequest req) throws ServletException, IOException
    {
        return req.getRequestURI() + getUrlParams(req, null);
    }

    /**
     * A null except becomes a one-element array holding null, which equals no name, so every
     * parameter is kept.
     */
    public String getUrlThis(HttpServletRequest req, String except) throws ServletException, IOException
    {
        return req.getRequestURI() + getUrlParams(req, new String[]{except});
    }
}
