package com.vellato.core.res;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * This is a very basic resource loader. It load resource files known directly with a
 * full path name from a specified class.
 *
 * <p>Parameters:
 * <table>
 * <tr><th>Name</th><th>Remark</th><th>Default</th></tr>
 * <tr><td>extension</td><td>Filename extension of the resource</td><td>cfg</td></tr>
 * <tr><td>path</td><td>The path (prefix) of the location of the resource</td><td>Empty</td></tr>
 * </table>
 *
 * Note: resources in JAR packages cannot be loaded.
 */
public class ResourceLoaderFixPath extends ResourceLoaderBase
{
	/**
	 * The name by which this loader can be identified. Obtained from "name" attribute of
	 * the "loader" node in the configuration manager file.
	 */
	String m_strName;

	/**
	 * Extension of the class configuration file, without the leading "."
	 * eg. <code>cfg</code>, <code>xml</code>, or <code>ini</code> etc...
	 */
	String m_strExtension;

	/**
	 * The preceding string of the name of the resource, e.g. the directory.
	 */
	String m_strPath;


	/**
	 * Initializes an uninitialized configuration loader.
	 */
	public ResourceLoaderFixPath(){
		m_strName = "";
		m_strExtension = "cfg";
		m_strPath = "";
	}


	/**
	 * @see ResourceLoader#getName()
	 */
	public String getName(){
		return this.m_strName;
	}


	/**
	 * @see ResourceLoader#init(Element)
	 */
	public void init(Element elmLoader) throws Exception{
		m_strName = elmLoader.getAttribute("name");

		// Load the loader settings
		XMLElmEnum enm = new XMLElmEnum(elmLoader, "param");
		// Params are applied in order, so a later extension or path overrides an earlier one, and
		// unknown names are ignored.
		while (enm.hasMoreElements()){
			Element elm = (Element)enm.nextElement();
			String strName = elm.getAttribute("name");
			String strValue = elm.getAttribute("value");
			if (strName.equals("extension")){
				m_strExtension = strValue;
			}else if (strName.equals("path")){
				m_strPath = strValue;
			}
		}
	}


	/**
	 * Concatenates the path, the resource name and the extension into a file name
	 * and opens that file.
	 *
	 * @see ResourceLoader#loadConfig(Class, String)
	 */
	public InputStream loadConfig(Class<?> c, String resName) throws ResourceLoadException{
		Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
		// With path "/data/", resName "Foo" and extension "cfg" this opens "/data/Foo.cfg". No
		// separator is added, and a relative result resolves against the working directory.
		String strCfgFile = this.m_strPath + resName + "." + this.m_strExtension;

		try{
			log.debug("Load file \""+ strCfgFile + "\"...");
			// A missing file raises FileNotFoundException, which is reported below as
			// ResourceLoadException rather than ResourceNotFoundException.
			InputStream is = new FileInputStream(strCfgFile);
			log.debug("Done.");
			return is;
		}catch (Throwable e){
			// Errors are caught as well, and the thrown exception names the class, not the file.
			log.error("Error load \"" + strCfgFile + "\" for \"" + c.getName() + "\".", e);
			throw new ResourceLoadException(c.getName());
		}
	}


	/**
	 * This loader always returns null.
	 */
	public Object loadConfigObject(Class<?> c, String resName) throws ResourceLoadException{
		// Not supported by this loader
		return null;
	}
}
