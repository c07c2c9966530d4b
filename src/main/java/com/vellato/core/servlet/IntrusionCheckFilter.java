/*
 * Gates each HTTP request on a verdict from an IntrusionChecker that is keyed by client and keeps
 * its state across requests. init reads two reply messages and a flat list of integer rules, then
 * builds the checker from those rules. doFilter forms a key from the remote address plus an "ick"
 * cookie the checker already knows, and asks the checker for a verdict. It then either writes one
 * of the messages or passes the request down the chain, giving a new cookie to clients that pass
 * without one.
 */
package com.vellato.core.servlet;

import com.vellato.core.common.CookieTool;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.icheck.IntrusionChecker;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.safehaus.uuid.UUIDGenerator;

public class IntrusionCheckFilter implements Filter
{
    static Category m_logger = Log4jIniter.getCategory();
    static UUIDGenerator m_uuidgen = UUIDGenerator.getInstance();

    /**
     * Default reply when checkAccess returns 0; the block.once.msg init parameter replaces it when
     * set and non-empty.
     */
    String         m_strBlockOnceMsg = "WARNING: Your access is too frequently. This request is blocked.";
    /**
     * Default reply when checkAccess returns a positive value; blocked.msg overrides it in the
     * same way.
     */
    String         m_strBlockedMsg   = "ERROR: Your IP address has been added to blocked list due to access too frequently.";
    IntrusionChecker m_checker;


    public void init(FilterConfig config) throws ServletException
    {
        String str = config.getInitParameter("block.once.msg");
        if (str != null && !str.equals(""))
            m_strBlockOnceMsg = str;

        str = config.getInitParameter("blocked.msg");
        if (str != null && !str.equals(""))
            m_strBlockedMsg = str;

        // Rules are read as a flat list in groups of three values. These defaults give three
        // groups and stay in force when check.rule is absent or has fewer than three entries.
        int[]    checkrules = new int[] { 1000,4,0,10000,15,0,1000*60,60,1000*60*60*3 };
        str = config.getInitParameter("check.rule");
        if (str != null)
        {
            String[] strs = str.trim().split("\\s*,\\s*");
            if (strs.length >= 3)
            {
                if (strs.length % 3 != 0)
                    m_logger.warn("check.rule length is incorrect, cannot be divided by 3.");
                // A trailing partial group is dropped: with five values, 5 / 3 * 3 = 3 are kept. A
                // value that does not parse as an int, such as "x", becomes 0 instead of failing
                // init.
                checkrules = new int[strs.length / 3 * 3];
                for (int i=0; i<checkrules.length; i++)
                {
                    try { checkrules[i] = Integer.parseInt(strs[i]); }
                    catch(Exception e) { checkrules[i] = 0; }
                }

            }
            else
                m_logger.warn("check.rule length is shortter than 3.");
        }

        // The checker is built once here and shared by every request this filter instance handles.
        m_checker = new IntrusionChecker(m_logger, checkrules);
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        if (req instanceof HttpServletRequest)
        {
            HttpServletRequest request  = (HttpServletRequest)req;
            HttpServletResponse response = (HttpServletResponse)res;
            String ip = request.getRemoteAddr();
            if (ip == null)
                ip = "";

            // The key is the remote address with the cookie value appended; with no usable cookie
            // it is the address alone.
            String ick = CookieTool.getCookie(request, "ick", "");
            // A cookie the checker holds no key for was not issued here, or has been idle past
            // every rule's period, so it counts as none.
            if (!m_checker.isKnown(ip + ick))
                ick = "";
            ip = ip + ick;

            // Zero means blocked this once, a positive value means blocked on a standing entry,
            // and a negative value lets the request through.
            long blockTime = m_checker.checkAccess(ip);
            if (blockTime == 0)
                response.getWriter().println(m_strBlockOnceMsg);
            else if (blockTime > 0)
                response.getWriter().println(m_strBlockedMsg);
            else
            {
                // The new id only comes back on the client's next request, so this request is
                // still keyed without it; the checker records the new key now so it is known then.
                if (ick.equals(""))
                {
                    // A time-based UUID serves as the client id; it is sent as the cookie and
                    // registered under the address plus that id.
                    String newIck = m_uuidgen.generateTimeBasedUUID().toString();
                    CookieTool.setCookie(response, "ick", newIck, "/", 0);
                    m_checker.checkAccess(ip + newIck);
                }
                chain.doFilter(req, res);
            }
        }
    }
}
