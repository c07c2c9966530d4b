/*
 * Base for XML-backed methods, adding to AdbMethod the path they work under. The two shorter
 * constructors pass a null timestamp definition.
 */
package com.vellato.core.adb.xml;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.AdbMethod;

import java.util.Hashtable;

import org.w3c.dom.Element;

public abstract class XmlMethod<T extends ADB> extends AdbMethod<T>
{
	public String m_strPath;

	public XmlMethod(Hashtable<String, ActionDef> htActionDefs, String path, PropDef<AdbData<T>> colTimestamp)
	{
	    super(htActionDefs, colTimestamp);
	    m_strPath = path;
	}

	public XmlMethod(Hashtable<String, ActionDef> htActionDefs, String path)
	{
		this(htActionDefs, path, null);
	}

	public XmlMethod(Element elmMethod, Hashtable<String, ActionDef> htActionDefs, String path, 
			PropDef<AdbData<T>> colTimestamp) throws AdbException
	{
	    super(elmMethod, htActionDefs, colTimestamp);
	    m_strPath = elmMethod.getAttribute("path");
	    // "!" selects the current element and an empty attribute falls back to the definition's
	    // path. With definition path "/root/items", "!" gives "", an absent attribute gives
	    // "/root/items", and "list" stays "list".
	    if ( m_strPath.equals("!") )
	        m_strPath = "";
	    else if ( (m_strPath == null) || m_strPath.equals("") )
	        m_strPath = path;
	}

	public XmlMethod(Element elmMethod, Hashtable<String, ActionDef> htActionDefs, String path) throws AdbException
	{
		this(elmMethod, htActionDefs, path, null);
	}
}
