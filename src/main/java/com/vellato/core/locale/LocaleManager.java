/*
 * Maps a locale string to an ordered list of locale set IDs read from an XML configuration. init
 * parses each localeset element into a LocaleSet, then links every set's include IDs to set
 * objects, and lookups depend on those links. getLSIDNotStatic resolves a locale, falling back to
 * the thread's stored locale, and caches each result by locale string. The static helpers obtain
 * the manager for a class, swallow failures and return empty results.
 */
package com.vellato.core.locale;

import com.vellato.core.cfgmgr.ConfigManagerBase;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Const;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.ThreadContext;
import com.vellato.core.common.XMLElmEnum;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class LocaleManager extends ConfigManagerBase implements Const
{
    /**
     * Key under which the per-thread locale is stored in ThreadContext. It is built from the
     * class's string form.
     */
    static final String THREAD_ATTR_LOCALE = LocaleManager.class + "." + "Locale";
    /**
     * Cache key used when neither the argument nor the thread supplies a locale. It is then
     * searched like any other locale string.
     */
    static final String NULL_LOCALE = "null";
    Vector<LocaleSet> m_vecLocaleSets = new Vector<LocaleSet>();
    /**
     * Results of getLSIDWithoutCache keyed by locale string. Callers receive the cached vector
     * itself, so it is shared across lookups.
     */
    Hashtable<String, Vector<String>> m_htCache = new Hashtable<String, Vector<String>>();

    public void init(InputStream is) throws Exception
    {
        Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
        try
        {
            log
                    .debug("Start initializing localeset");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = dbf.newDocumentBuilder().parse(
                    new InputSource(is));
            Element elmConfig = doc.getDocumentElement();

            XMLElmEnum enm = new XMLElmEnum(elmConfig, "localeset");
            while(enm.hasMoreElements())
            {
                Element elm = (Element) enm.nextElement();
                LocaleSet ls = new LocaleSet();
                ls.init(elm);
                m_vecLocaleSets.add(ls);
            }
            // Includes are linked only after every set is read, so a set may include one defined
            // later in the file.
            for (LocaleSet ls : m_vecLocaleSets)
            {
                ls.expandInclude(m_vecLocaleSets);
            }
        }
        catch(Exception e)
        {
            log.error("Error init local set",e);
            // Rethrown after logging so the caller sees the parse failure.
            throw e;
        }
        log
                .debug("Localset initialized successfully.");
    }

    /**
     * Loads or reuses the manager configured from /CFG-INF/localeset.xml for the given class, with
     * this class given as the type to build.
     */
    public static LocaleManager getManager(Class<?> c) throws ConfigManagerException
    {
        return (LocaleManager) ConfigManagerFactory.getManager(c, "/CFG-INF/localeset.xml", LocaleManager.class, true, true);
    }

    /**
     * Grows vecLs in place until nothing changes: any unlisted set that includes a listed set is
     * appended after it. For example, if vecLs holds zh and set tw includes zh, tw is added, and a
     * set including tw joins on the next pass. Each pass either adds an ID or ends the loop, so it
     * terminates.
     */
    private void expandInclude(Vector<String> vecLs)
    {
        boolean bFoundNew = true;
        while(bFoundNew)
        {
            bFoundNew = false;
            ll: for (LocaleSet ls : m_vecLocaleSets)
            {
                if(vecLs.contains(ls.m_strLSID))
                {
                    continue;
                }
                for (LocaleSet included : ls.m_vecIncludes)
                {
                    if(vecLs.contains(included.m_strLSID))
                    {
                        vecLs.add(ls.m_strLSID);
                        bFoundNew = true;
                        // Moves to the next set once this one is added. The outer loop repeats
                        // because newly added IDs can pull in further sets.
                        continue ll;
                    }
                }
            }
        }
    }

    /**
     * Builds the ID list in three tiers: exact case-insensitive locale matches; otherwise sets
     * with a locale starting with the first two characters (case-sensitive); otherwise every
     * default set. Each tier that adds IDs is then expanded through includes. For example, en_AU
     * with no exact entry matches a set listing en_US by the prefix en.
     */
    private Vector<String> getLSIDWithoutCache(String locale)
    {
        Vector<String> vecLs = new Vector<String>();
        boolean bAdded = false;
        if(locale != null)
        {
            l1: for (LocaleSet ls : m_vecLocaleSets)
            {
                for (String l : ls.m_vecLocales)
                {
                    if(l.equalsIgnoreCase(locale))
                    {
                        vecLs.add(ls.m_strLSID);
                        bAdded = true;
                        continue l1;
                    }
                }
            }
        }
        // The prefix tier runs only when nothing matched exactly. A locale shorter than two
        // characters skips it.
        if(vecLs.size() == 0 && locale != null && locale.length() >= 2)
        {
            String lang = locale.substring(0, 2);
            l2: for (LocaleSet ls : m_vecLocaleSets)
            {
                if(vecLs.contains(ls.m_strLSID))
                {
                    continue;
                }
                for (String l : ls.m_vecLocales)
                {
                    if(l.startsWith(lang))
                    {
                        vecLs.add(ls.m_strLSID);
                        bAdded = true;
                        continue l2;
                    }
                }
            }
        }
        if(bAdded)
        {
            expandInclude(vecLs);
        }
        // Defaults are used only when neither tier found a set, so an unmatched locale still
        // resolves to something if any set is marked default.
        if(vecLs.size() == 0)
        {
            bAdded = false;
            for (LocaleSet ls : m_vecLocaleSets)
            {
                if(ls.m_bDefault)
                {
                    if(vecLs.contains(ls.m_strLSID))
                    {
                        continue;
                    }
                    vecLs.add(ls.m_strLSID);
                    bAdded = true;
                }
            }
            if(bAdded)
            {
                expandInclude(vecLs);
            }
        }
        return vecLs;
    }

    /**
     * A null locale takes the thread's stored locale, then the NULL_LOCALE key. The list for each
     * key is computed once and reused after that.
     */
    public Vector<String> getLSIDNotStatic(String locale)
    {
        if(locale == null)
        {
            locale = (String) ThreadContext.getAttribute(THREAD_ATTR_LOCALE);
        }
        if(locale == null)
        {
            locale = NULL_LOCALE;
        }
        Vector<String> ls = m_htCache.get(locale);
        if(ls == null)
        {
            ls = getLSIDWithoutCache(locale);
            m_htCache.put(locale, ls);
        }
        return ls;
    }

    /**
     * Returns an empty vector if the manager cannot be obtained or the lookup throws.
     */
    public static Vector<String> getLSIDs(Class<?> c, String locale)
    {
        try
        {
            return getManager(c).getLSIDNotStatic(locale);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return new Vector<String>();
    }

    /**
     * Returns the highest-priority ID, or an empty string when none resolves or an error occurs.
     */
    public static String getLSID(Class<?> c, String locale)
    {
        try
        {
            Vector<String> lss = getManager(c).getLSIDNotStatic(locale);
            if(lss.size() <= 0)
            {
                return "";
            }
            return lss.elementAt(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Walks the IDs in priority order and returns the first candidate from match that equals one
     * of them, ignoring case, in the caller's spelling. For example, IDs [zh, en] with match en,
     * ZH give ZH. Returns an empty string when nothing matches.
     */
    public static String getLSID(Class<?> c, String locale, String... match)
    {
        try
        {
            for (String ls : getManager(c).getLSIDNotStatic(locale))
            {
                for (String m : match)
                {
                    if(ls.equalsIgnoreCase(m))
                    {
                        return m;
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static void setThreadLocale(String locale)
    {
        ThreadContext.setAttribute(THREAD_ATTR_LOCALE, locale, true);
    }

    public static void removeThreadLocale()
    {
        ThreadContext.removeAttribute(THREAD_ATTR_LOCALE);
    }

    /**
     * Push and pop form a pair for nesting a temporary thread locale around a call, so each push
     * needs a matching pop.
     */
    public static void pushThreadLocale(String locale)
    {
        ThreadContext.pushAttribute(THREAD_ATTR_LOCALE, locale, true);
    }

    public static void popThreadLocale()
    {
        ThreadContext.popAttribute(THREAD_ATTR_LOCALE);
    }

}
