package com.vellato.core.res;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;

import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * This is a very basic resource loader. It load resource files specified in the JVM
 * class path directly from a specified class.
 *
 * <p>Parameters:
 *
 * <table>
 * <tr><th>Name</th><th>Remark</th><th>Default</th></tr>
 * <tr><td>extension</td><td>Filename extension of the resource</td><td>cfg</td></tr>
 * </table>
 */
public class ResourceLoaderDefaultImpl extends ResourceLoaderBase
{
	/**
	 * The name by which this loader can be identified. Obtained from "name" attribute of
	 * the "loader" node in the configuration manager file.
	 */
	protected String m_strName;

	/**
	 * Extension of the class configuration file, without the leading "."
	 * eg. <code>cfg</code>, <code>xml</code>, or <code>ini</code> etc...
	 */
	protected String m_strExtension;


	/**
	 * Initializes an uninitialized configuration loader.
	 */
	public ResourceLoaderDefaultImpl()
	{
		m_strName = "";
		m_strExtension = "cfg";
	}


	/**
	 * @see ResourceLoader#getName()
	 */
	public String getName()
	{
		return this.m_strName;
	}


	/**
	 * @see ResourceLoader#init(Element)
	 */
	public void init(Element elmLoader) throws Exception
	{
		m_strName = elmLoader.getAttribute("name");

		// Load the loader settings
		XMLElmEnum enm = new XMLElmEnum(elmLoader, "param");
		// Only the extension param is used here. A repeated one overrides the earlier value.
		while (enm.hasMoreElements())
		{
			Element elm = (Element)enm.nextElement();
			String strName = elm.getAttribute("name");
			String strValue = elm.getAttribute("value");
			if (strName.equals("extension"))
			{
				m_strExtension = strValue;
			}
		}
	}


	/**
	 * Concatenates the resource name with the extension and looks the file up
	 * as a resource of the specified class <code>c</code>. If found, opens it.
	 *
	 * @see ResourceLoader#loadConfig(Class, String)
	 */
	public InputStream loadConfig(Class<?> c, String resName) throws ResourceLoadException
	{
		Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
		// "Foo" with extension "cfg" gives "Foo.cfg". Class.getResource resolves it relative to
		// c's package unless it starts with "/".
		String strCfgFile = resName + "." + this.m_strExtension;

		// The not-found exception is rethrown as is, so the catch-all below does not turn it into
		// a general load failure.
		try
		{
			URL url = c.getResource(strCfgFile);
			if (url == null)
			{
				// Can't locate the resource file
				throw new ResourceNotFoundException(resName);
			}

			// Open the file
			log.debug("Load file \""+ url.toString() + "\"...");
			// A stream is returned open, and the caller owns closing it.
			InputStream is = url.openStream();
			if (is == null)
			{
				throw new ResourceNotFoundException(resName);
			}

			log.debug("Done.");
			return is;
		}
		catch (ResourceNotFoundException e)
		{
			// Rethrow the same exception
			throw e;
		}
		catch (Throwable e)
		{
			// Any other problem, Errors included, is logged with the file name and reported as a
			// ResourceLoadException naming the class.
			log.error("Error load \"" + strCfgFile + "\" for \"" + c.getName() + "\".", e);
			throw new ResourceLoadException(c.getName());
		}
	}


	/**
	 * This loader always returns null.
	 */
	public Object loadConfigObject(Class<?> c, String resName) throws ResourceLoadException
	{
		// Not supported by this loader
		return null;
	}
}
