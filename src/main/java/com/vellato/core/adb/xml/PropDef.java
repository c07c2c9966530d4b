/*
 * Loads one bean property from a slash-separated path inside an XML element. get chooses what to
 * extract by the property's declared type. A Document property receives a new document built from
 * the element at the path, and a Hashtable property receives that element's attributes. Any other
 * property receives the resolved string, with ${name} placeholders optionally filled from the
 * adapter's filter variables. The value then passes through the load method's property trigger
 * before it is set on the bean.
 */
package com.vellato.core.adb.xml;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.AdbMethod;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.beanutil.PropertyTypeCode;
import com.vellato.core.common.XMLUtil;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class PropDef<T> extends PropertyDef<T> implements PropertyTypeCode
{
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	/**
	 * Relative to the element given to get, or absolute from the document root when it starts with
	 * "/". An empty path reads the given element itself.
	 */
	protected String m_strPath;
	/**
	 * True only when the mapping's primary attribute equals "yes", ignoring case.
	 */
	protected boolean m_bPrimary;
	/**
	 * When true, get replaces ${name} placeholders in loaded string values.
	 */
	protected boolean m_bExpand;
	
	/**
	 * Group 1 captures the variable name, which may be empty and cannot contain a closing brace.
	 * For "${a}-${b}" it yields a and then b.
	 */
	static Pattern m_pExpand = Pattern.compile("\\$\\{([^\\}]*)\\}");

	
	/**
	 * Built in code rather than from a mapping element, so the path is empty and expansion stays
	 * off by default.
	 */
	public PropDef(Class<T> target, String propertyName, String strColumn)
			throws BeanPropertyException, AdbException
	{
		super(target, propertyName);
		m_strPath = "";
		m_bPrimary = false;
	}

	public PropDef(Element elmColMap, Class<T> target)
			throws BeanPropertyException, AdbException
	{
		super(elmColMap, target);

		// DOM getAttribute returns "" for an absent attribute, so a mapping without a path reads
		// the current element.
		m_strPath = elmColMap.getAttribute("path");
		if ( m_strPath == null )
			m_strPath = "";
			
		// Any value other than a case-insensitive "yes", including an absent attribute, gives
		// false. The same holds for expand below.
		m_bPrimary = elmColMap.getAttribute("primary").equalsIgnoreCase("yes");
		m_bExpand = elmColMap.getAttribute("expand").equalsIgnoreCase("yes");
	}

	/**
	 * The trigger receives methodType, the property name and the loaded value, and whatever it
	 * returns is what gets set. Any failure, whether from the lookup, the trigger or the setter,
	 * is printed and rethrown as an AdbException naming the bean and the property.
	 */
	public <K extends ADB> void get(XmlAdapter adapter, K adb, Element current, AdbMethod<K> loadMethod,
			int methodType) throws AdbException
	{
		try
		{
			Object value = null;

			// Document and its subtypes are checked first, then Hashtable and its subtypes. Every
			// other type is handed a String.
			if (Document.class.isAssignableFrom(m_property.getType()))
			{
				value = XMLUtil.newDocument(adapter.getElementByPath(current, m_strPath));
			}
			else if (Hashtable.class.isAssignableFrom(m_property.getType()))
			{
				value = XMLUtil.getAttributes(adapter.getElementByPath(current, m_strPath));
			}
			else
			{
				// Null when a step of the path is missing. A null string skips expansion and goes
				// to the trigger as null.
				String str = adapter.getValueByPath(current, m_strPath);

				if ( (str != null) && m_bExpand )
				{
					// i marks the end of the last consumed placeholder, so the literal text
					// between matches is copied exactly once.
					int i = 0;
					StringBuffer sb = new StringBuffer();
					String varValue;
					
					Matcher matcher = m_pExpand.matcher(str);
					if ( matcher.find() )
					{
						do
						{
							sb.append(str.substring(i, matcher.start()));
							// An unknown name yields null and the placeholder is dropped. With
							// a="x" and b unset, "${a}-${b}!" becomes "x-!": "" and "x" are
							// appended with i=4, then "-" with i=9, and the tail "!" is appended
							// last. A non-String variable fails the cast and surfaces as an
							// AdbException.
							varValue = (String) adapter.getFilterVar(matcher.group(1));
							if ( varValue != null )
								sb.append(varValue);
							
							i = matcher.end();
						} while ( matcher.find() );
						// Appends the text after the last placeholder. When nothing matched, str
						// is left untouched.
						sb.append(str.substring(i));
						str = sb.toString();
					}
				}
				
				value = str;
			}
			m_property.set(adb, loadMethod.executePropertyTrigger(adapter, adb, methodType, m_strPropertyName,
					value));
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new AdbException(m_msg.constructMessage("exception", adb.toString(), m_strPropertyName, e
					.toString()));
		}
	}

	/**
	 * Compares the property's toString with the string found at m_strPath. A null property value
	 * throws inside the try and ends as an AdbException, not as false.
	 */
	public boolean equals(XmlAdapter adapter, ADB adb, Element current) throws AdbException
	{
		try
		{
			return (m_property.get(adb).toString().equals(adapter.getValueByPath(current, m_strPath)));
		}
		catch (Exception e)
		{
			throw new AdbException(m_msg.constructMessage("exception", adb.toString(), m_strPropertyName, e
					.toString()));
		}
	}

	/**
	 * A null property value ends as an AdbException rather than a null return.
	 */
	public String getStringValue(ADB adb) throws AdbException
	{
		try
		{
			return m_property.get(adb).toString();
		}
		catch (Exception e)
		{
			throw new AdbException(m_msg.constructMessage("exception", adb.toString(), m_strPropertyName, e
					.toString()));
		}
	}

}
