/*
 * Holds one locale set parsed from XML: its ID, default flag, the locales it covers and the IDs it
 * includes. expandInclude must run after all sets exist to turn include IDs into set objects.
 */
package com.vellato.core.locale;

import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class LocaleSet
{
    public String m_strLSID;
    public boolean m_bDefault;
    public Vector<String> m_vecLocales = new Vector<String>();
    /**
     * Raw include IDs from the XML, while m_vecIncludes holds the resolved sets.
     */
    public Vector<String> m_vecInc = new Vector<String>();
    public Vector<LocaleSet> m_vecIncludes = new Vector<LocaleSet>();

    public void addLocale(String locale)
    {
        m_vecLocales.add(locale);
    }

    public void init(Element elmDef)
    {
        m_strLSID = elmDef.getAttribute("id");
        String def = elmDef.getAttribute("default");
        // Any value other than yes (ignoring case), including a missing attribute, leaves the set
        // non-default.
        if(def != null && def.equalsIgnoreCase("yes"))
        {
            m_bDefault = true;
        }
        else
        {
            m_bDefault = false;
        }
        XMLElmEnum enm = new XMLElmEnum(elmDef, "locale");
        while(enm.hasMoreElements())
        {
            Element elm = (Element) enm.nextElement();
            m_vecLocales.add(XMLUtil.getElementText(elm, ""));
        }
        enm = new XMLElmEnum(elmDef, "include");
        while(enm.hasMoreElements())
        {
            Element elm = (Element) enm.nextElement();
            m_vecInc.add(XMLUtil.getElementText(elm, ""));
        }
    }

    /**
     * Clears the list first so repeated calls do not duplicate entries. IDs with no matching set
     * are dropped.
     */
    public void expandInclude(Vector<LocaleSet> all)
    {
        m_vecIncludes.clear();
        for (LocaleSet ls : all)
        {
            if(m_vecInc.contains(ls.m_strLSID))
            {
                m_vecIncludes.add(ls);
            }
        }
    }

}
