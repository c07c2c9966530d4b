package com.vellato.core.res;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.ResourceLocator;
import com.vellato.core.common.XMLElmEnum;

import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * A loader which finds resource files in a given path (can be absolute or
 * relative (package)) using the classpath.
 *
 * <p>Parameters:
 * <table>
 * <tr><th>Name</th><th>Remark</th><th>Default</th></tr>
 * <tr><td>extension</td><td>Filename extension of the resource</td><td>cfg</td></tr>
 * <tr><td>path</td><td>The path (prefix) of the location of the resource</td><td>Empty</td></tr>
 * </table>
 */
public class ResourceLoaderClassPath extends ResourceLoaderBase
{
	/**
	 * The name by which this loader can be identified. Obtained from "name" attribute of
	 * the "loader" node in the resource manager file.
	 */
	String m_strName;

	/**
	 * Extension of the class configuration file, without the leading "."
	 * eg. <code>cfg</code>, <code>xml</code>, or <code>ini</code> etc...
	 */
	String m_strExtension;

	/**
	 * The preceding string of the name of the resource, to indicate the relative
	 * or absolute of the resource.
	 */
	String m_strPath;


	/**
	 * Initializes an uninitialized configuration loader.
	 */
	public ResourceLoaderClassPath()
	{
		m_strName = "";
		m_strExtension = "cfg";
		m_strPath = "";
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
		// Param elements are read in order. A repeated name overrides the earlier value, and names
		// other than extension and path are ignored.
		m_strName = elmLoader.getAttribute("name");

		// Load the loader settings
		XMLElmEnum enm = new XMLElmEnum(elmLoader, "param");
		while (enm.hasMoreElements())
		{
			Element elm = (Element)enm.nextElement();
			String strName = elm.getAttribute("name");
			String strValue = elm.getAttribute("value");
			if (strName.equals("extension"))
			{
				m_strExtension = strValue;
			}
			else if (strName.equals("path"))
			{
				m_strPath = strValue;
			}
		}
	}


	/**
	 * Builds the file name from the path, the resource name and the extension, locates it
	 * for the given class with {@link ResourceLocator} and opens it.
	 *
	 * @see ResourceLoader#loadConfig(Class, String)
	 */
	public InputStream loadConfig(Class<?> c, String resName) throws ResourceLoadException
	{
		Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
		// With path "conf/", resName "Foo" and extension "cfg" the name is "conf/Foo.cfg". No
		// separator is inserted, so path must end with one when it names a directory.
		String strCfgFile = this.m_strPath + resName + "." + this.m_strExtension;

		// The not-found case is rethrown on its own because the Throwable handler would otherwise
		// wrap it into a plain ResourceLoadException. Callers rely on that to tell missing
		// resources from broken ones.
		try
		{
			// Lookup goes through ResourceLocator for class c, and a null result means the file
			// was not found.
			URL url = ResourceLocator.getResource(c, strCfgFile);
			if (url == null)
			{
				// Can't locate the resource file
				throw new ResourceNotFoundException(resName);
			}

			// Open the file
			log.debug("Load file \""+ url.toString() + "\"...");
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
			// Every other failure, Errors included, is logged with the file name and rethrown
			// naming only the class.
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
