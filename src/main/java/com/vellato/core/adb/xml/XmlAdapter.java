/*
 * Serves bean definitions from one XML document that it parses from a class path resource, a URL,
 * a file or a stream, or that it accepts ready-made. getData attaches per-bean adapter data whose
 * XmlDef is built once per bean class and then shared through a static table. Paths are resolved
 * against the root when absolute. Otherwise they start from a given element or, in
 * findElementsByPath, from the top of a per-thread element stack kept in ThreadContext. Filter
 * variables go both into a BeanShell interpreter that evaluates filter expressions and into a
 * table that PropDef reads for placeholder expansion.
 */
package com.vellato.core.adb.xml;

import bsh.EvalError;
import bsh.Interpreter;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbDef;
import com.vellato.core.adb.AdbException;
import com.vellato.core.common.ThreadContext;
import com.vellato.core.common.TypeCast;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XmlAdapter extends	AdbAdapter
{
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	/**
	 * Created on demand by addFilterVar or runFilter and dropped by clearFilter. Expressions see
	 * every variable set since the last clear.
	 */
	Interpreter m_itFilter;
	/**
	 * Mirrors the variables given to the interpreter for getFilterVar. It is created and cleared
	 * together with m_itFilter.
	 */
	Hashtable<String, Object> m_htFilterVars;

	/**
	 * Keyed by concrete bean class and static, so every XmlAdapter instance reuses the same
	 * definition per class.
	 */
	private static Hashtable<Class<? extends ADB>, AdbDef<? extends ADB>> m_htDefs = new Hashtable<Class<? extends ADB>, AdbDef<? extends ADB>>();

	/**
	 * These capability flags all return true.
	 */
	public static boolean supportCreate()
	{
		return true;
	}

	public static boolean supportRetrieve()
	{
		return true;
	}

	public static boolean supportRetrieveMulti()
	{
		return true;
	}

	public static boolean supportRetrieveMultiDbl()
	{
		return true;
	}

	public static boolean supportUpdate()
	{
		return true;
	}

	public static boolean supportDelete()
	{
		return true;
	}

	public static boolean supportClear()
	{
		return true;
	}

	public static boolean supportSync()
	{
		return true;
	}

	public static int getReuseMode()
	{
		return 1;
	}

	/**
	 * Returns the data already attached to the bean for this adapter class. Otherwise it attaches
	 * new data whose definition comes from the shared table. The key is getClass(), so a subclass
	 * of this adapter keeps its own entry on the bean.
	 */
	@SuppressWarnings( { "unchecked", "cast" })
	public <T extends ADB> AdbData<T> getData(T adb) throws AdbException
	{
		AdbData<T> data = (AdbData<T>) adb.getAdapterData(getClass());
		if ( data != null )
			return data;

		data = new AdbData<T>();

		Class<T> adbClass = (Class<T>) adb.getClass();
		data.m_def = (AdbDef<T>) m_htDefs.get(adbClass);
		if ( data.m_def == null )
		{
			// Building an XmlDef loads and parses the class's mapping, so this cost is paid only
			// on the first use of each bean class.
			data.m_def = new XmlDef<T>(adbClass);
			m_htDefs.put(adbClass, data.m_def);
		}

		adb.setAdapterData(getClass(), data);

		return data;
	}

	/**
	 * Each thread's element stack is stored in ThreadContext under this class-qualified key.
	 */
	private static final String TC_KEY_ELEMENT_STACK = XmlAdapter.class.getName() + ".elementstack";

	/**
	 * Closed by close(). It is null when the adapter wraps a given Document.
	 */
	protected InputStream m_is;
	/**
	 * Absolute paths start at this document's root element.
	 */
	protected Document m_document;

	// Parser factory with external entity resolution turned off
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * params[0] is an Integer mode and params[1] a String source. Mode 1 requires exactly three
	 * entries, with a ClassLoader third, so {1, "data.xml", loader} reads a class path resource.
	 * Other modes accept two or more entries and ignore the rest.
	 */
	public XmlAdapter(Object[] params) throws Exception
	{
		if ( params.length < 2 )
			throw new AdbException(AdbAdapter.m_msg.constructMessage("wrongParameterNumber", getClass().getName(),
					String.valueOf(params.length), String.valueOf(2)));

		// Error messages report 1-based parameter positions.
		if ( !(params[0] instanceof Integer) )
			throw new AdbException(AdbAdapter.m_msg.constructMessage("wrongParameterType", getClass().getName(),
					String.valueOf(1), params[0].getClass().getName(), Integer.class.getName()));

		if ( !(params[1] instanceof String) )
			throw new AdbException(AdbAdapter.m_msg.constructMessage("wrongParameterType", getClass().getName(),
					String.valueOf(2), params[1].getClass().getName(), String.class.getName()));

		m_is = null;
		// 1: class loader resource, 2: URL, otherwise: file name
		switch ((Integer) params[0])
		{
		case 1:
			if ( params.length != 3 )
				throw new AdbException(AdbAdapter.m_msg.constructMessage("wrongParameterNumber", getClass().getName(),
						String.valueOf(params.length), String.valueOf(3)));
			if ( !(params[2] instanceof ClassLoader) )
				throw new AdbException(AdbAdapter.m_msg.constructMessage("wrongParameterType", getClass().getName(),
						String.valueOf(3), params[2].getClass().getName(), ClassLoader.class.getName()));
			// getResourceAsStream yields null for a missing resource, which then makes the parse
			// below fail.
			m_is = ((ClassLoader) params[2]).getResourceAsStream((String) params[1]);
			break;
		case 2:
			m_is = (new URL((String) params[1])).openStream();
			break;
		default:
			m_is = new FileInputStream((String) params[1]);
			break;
		}

		try
		{
			// A failed parse closes the stream before rethrowing. On success the stream stays open
			// until close().
			m_document = newDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(m_is));
		}
		catch (Exception e)
		{
			if ( m_is != null )
				m_is.close();
			throw e;
		}
	}

	/**
	 * There is no stream to manage, so close() does nothing for this instance.
	 */
	public XmlAdapter(Document document)
	{
		m_is = null;
		m_document = document;
	}
	

	/**
	 * The stream is assigned only after a successful parse, so a parse failure leaves closing it
	 * to the caller.
	 */
	public XmlAdapter(InputStream is) throws Exception
	{
		m_document = newDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(is));
		m_is = is;
	}
	
	public void close() throws Exception
	{
		if ( m_is != null )
			m_is.close();
	}

	/**
	 * Created on first access per thread and stored in ThreadContext, so threads never share
	 * current-element state.
	 */
	@SuppressWarnings( { "unchecked", "cast" })
	protected Stack<Element> getElementStack()
	{
		Stack<Element> stack = (Stack<Element>) ThreadContext.getAttribute(TC_KEY_ELEMENT_STACK);
		if ( stack == null )
		{
			stack = new Stack<Element>();
			ThreadContext.setAttribute(TC_KEY_ELEMENT_STACK, stack);
		}
		return stack;
	}

	/**
	 * "/" enumerates only the root and "" only the stack top. Otherwise every token but the last
	 * selects one sub-element, and the last token's matching children are enumerated. For "/a/b/c"
	 * the walk goes root, a, b and then enumerates c under b. A leading "+" passes true instead of
	 * false.
	 */
	protected XMLElmEnum findElementsByPath(String path)
	{
		Element elmCurrent = null;
		if ( path.equals("/") )
			return new XMLElmEnum(m_document.getDocumentElement());
		else if ( path.equals("") )
			return new XMLElmEnum(getElementStack().peek());

		if ( path.startsWith("/") )
		{
			elmCurrent = m_document.getDocumentElement();
		}
		else
		{
			try
			{
				elmCurrent = getElementStack().peek();
			}
			catch (Exception e)
			{
				elmCurrent = null;
			}
		}

		if ( elmCurrent == null )
			return null;

		// Splitting on both "/" and space makes empty segments vanish, so "a//b" acts like "a/b".
		StringTokenizer stk = new StringTokenizer(path, "/ ");
		do
		{
			// A path made only of separators, such as "//", produces no tokens and returns null.
			if ( !stk.hasMoreTokens() )
				return null;
			String tagName = stk.nextToken();
			if ( !stk.hasMoreElements() )
			{
				if ( tagName.startsWith("+") )
					return new XMLElmEnum(elmCurrent, tagName.substring(1), true);
				else
					return new XMLElmEnum(elmCurrent, tagName, false);
			}
			if ( tagName.startsWith("+") )
				elmCurrent = XMLUtil.getSubElement(elmCurrent, tagName.substring(1), true);
			else
				elmCurrent = XMLUtil.getSubElement(elmCurrent, tagName, false);
		} while ( elmCurrent != null );

		// Reached when a middle step finds no sub-element.
		return null;
	}

	/**
	 * The last token may end in ".name" to read that attribute instead of the element text.
	 * "item/price.currency" reads the currency attribute of price under item. A "!" token returns
	 * the tag name of the element reached so far. A missing step gives null, and an empty path
	 * gives the current element's text.
	 */
	protected String getValueByPath(Element current, String path)
	{
		String lastToken = "";
		String tagName = null;
		Element elmCurrent = null;

		if ( path.startsWith("/") )
			elmCurrent = m_document.getDocumentElement();
		else
			elmCurrent = current;

		if ( elmCurrent == null )
			return null;

		StringTokenizer stk = new StringTokenizer(path, "/ ");
		while ( stk.hasMoreTokens() )
		{
			tagName = stk.nextToken();
			if ( !stk.hasMoreTokens() )
			{
				// Splits at the last dot, so "a.b.c" means element "a.b" and attribute "c". A bare
				// ".id" leaves an empty tag, which breaks out and reads id from the element
				// reached so far.
				int i = tagName.lastIndexOf('.');
				if ( i != -1 )
				{
					lastToken = tagName.substring(i + 1);
					tagName = tagName.substring(0, i);
				}

				if ( tagName.equals("") )
					break;
			}

			if ( tagName.startsWith("+") )
			{
				elmCurrent = XMLUtil.getSubElement(elmCurrent, tagName.substring(1), true);
			}
			else if ( tagName.equals("!") )
			{
				return elmCurrent.getTagName();
			}
			else
			{
				elmCurrent = XMLUtil.getSubElement(elmCurrent, tagName, false);
			}
			if ( elmCurrent == null )
				return null;
		}

		if ( lastToken.equals("") )
			return XMLUtil.getElementText(elmCurrent, "");
		else
			return elmCurrent.getAttribute(lastToken);
	}

	/**
	 * Every token is an element name, with no "." or "!" handling. An empty path returns current
	 * unchanged.
	 */
	protected Element getElementByPath(Element current, String path)
	{
		String tagName = null;
		Element elmCurrent = null;

		if ( path.startsWith("/") )
			elmCurrent = m_document.getDocumentElement();
		else
			elmCurrent = current;

		if ( elmCurrent == null )
			return null;

		StringTokenizer stk = new StringTokenizer(path, "/ ");
		while ( stk.hasMoreTokens() )
		{
			tagName = stk.nextToken();

			if ( tagName.startsWith("+") )
			{
				elmCurrent = XMLUtil.getSubElement(elmCurrent, tagName.substring(1), true);
			}
			else
			{
				elmCurrent = XMLUtil.getSubElement(elmCurrent, tagName, false);
			}
			if ( elmCurrent == null )
				return null;
		}

		return elmCurrent;
	}

	/**
	 * The interpreter is set first. If it throws EvalError, the table is not updated, so both
	 * stores keep the same variables.
	 */
	public void addFilterVar(String name, Object value) throws EvalError
	{
		if ( m_itFilter == null )
		{
			m_itFilter = new Interpreter();
			m_htFilterVars = new Hashtable<String, Object>();
		}

		m_itFilter.set(name, value);
		m_htFilterVars.put(name, value);
	}

	/**
	 * The next addFilterVar or runFilter starts with no variables.
	 */
	public void clearFilter()
	{
		m_itFilter = null;
		m_htFilterVars = null;
	}

	/**
	 * A null or empty filter accepts. Otherwise the BeanShell result must be a Boolean, or the
	 * cast throws. After addFilterVar("n", 5), the filter "n > 3" returns true.
	 */
	protected boolean runFilter(String filter) throws Exception
	{
		if ( (filter == null) || filter.equals("") )
			return true;

		if ( m_itFilter == null )
		{
			m_itFilter = new Interpreter();
			m_htFilterVars = new Hashtable<String, Object>();
		}

		return ((Boolean) m_itFilter.eval(filter)).booleanValue();
	}

	/**
	 * Null before any variable is added or after clearFilter.
	 */
	protected Object getFilterVar(String name)
	{
		if ( m_htFilterVars == null )
			return null;

		return m_htFilterVars.get(name);
	}
}
