package com.vellato.core.res;

import com.vellato.core.cfgmgr.ConfigManagerBase;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Const;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * An instance of this class would, when loaded, load itself with one or more <code>loader</code>s, which
 * in turn takes charge of individual types of resources. This class is responsible
 * for finding the origin resources and loading the loaders.
 *
 * <p>Its configuration file looks like this:
 *
 * <pre>
 *  &lt;?xml version="1.0"&gt;
 *  &lt;CATEGORY-LOADER&gt;
 *    &lt;loader name="cpfile" class="com.vellato.core.res.ResourceLoaderClassPath" default="yes"&gt;
 *      &lt;param name="extension" value="dat"/&gt;
 *    &lt;/loader&gt;
 *
 *    &lt;loader name="fixfile" class="com.vellato.core.res.ResourceLoaderFixPath"&gt;
 *      &lt;param name="path" value="/data/"/&gt;
 *    &lt;/loader&gt;
 *
 *    &lt;!-- match the most specific category --&gt;
 *    &lt;category name="com.vellato." loader="cpfile"/&gt;
 *    &lt;category name="com.vellato.core.res." loader="fixfile"/&gt;
 *  &lt;/CATEGORY-LOADER&gt;
 * </pre>
 *
 * <p>A category is a class name prefix. A resource requested for a class is loaded by the loader
 * of the longest category which the class name starts with, or by the default loader if none matches.
 */
public class ResourceManager extends ConfigManagerBase implements Const
{
	/**
	 * A set of loaders, keyed by the loader name.
	 */
	protected Hashtable<String, ResourceLoader> m_htLoaders;

	/**
	 * Default resource loader. It is used if no specific rule is given for a given resource.
	 */
	protected ResourceLoader m_defaultLoader;

	/**
	 * Categories (class or package prefixes), ordered by ascending length.
	 */
	protected Vector<String> m_vecCategories;

	/**
	 * Loaders mapped to the above loaded categories.
	 */
	protected Vector<ResourceLoader> m_vecLoaders;


	/**
	 * @see com.vellato.core.cfgmgr.ConfigManager#init(InputStream)
	 */
	public void init(InputStream is) throws Exception{
		Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
		String strClassName = this.getClass().getName();
		// Keeps only the simple name for log messages, so "com.vellato.core.res.ResourceManager"
		// becomes "ResourceManager".
		strClassName = strClassName.substring(strClassName.lastIndexOf(".") + 1);
		log.debug("Initializing " + strClassName + "...");
		// All state is rebuilt on each init, so nothing from an earlier configuration remains.
		m_htLoaders = new Hashtable<String, ResourceLoader>();
		m_defaultLoader = null;
		m_vecCategories = new Vector<String>();
		m_vecLoaders = new Vector<ResourceLoader>();

		try{
			// Read in the configuration file
			log.debug("Read in the configuration file.");
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(is));
			Element elmConfig = doc.getDocumentElement();

			// Reads in the loaders
			XMLElmEnum enm = new XMLElmEnum(elmConfig, "loader");
			while (enm.hasMoreElements()){
				Element elm = (Element)enm.nextElement();
				String strName = elm.getAttribute("name");
				log.debug("Load loader: " + strName);

				// A loader that fails to load or initialize is logged and skipped, and the
				// remaining loaders are still read.
				try{
					// Dynamically load the loader
					ResourceLoader configLoader;
					Class<?> cls;
					// The class needs a public no-argument constructor and must implement
					// ResourceLoader. Otherwise the cast or instantiation throws and is caught
					// below.
					cls = Class.forName(elm.getAttribute("class"));
					configLoader = (ResourceLoader)cls.newInstance();
					// The loader is registered only after init succeeds, so a failing loader never
					// enters the map and cannot become the default.
					configLoader.init(elm);

					// Add loader into loader map
					m_htLoaders.put(strName, configLoader);

					// The first loader, or one marked as default, becomes the default loader
					if (elm.getAttribute("default").equalsIgnoreCase("yes") || m_defaultLoader == null){
						// Assigned for every loader marked default, so the last marked one wins.
						// The first loaded loader is default only until a marked one appears.
						m_defaultLoader = configLoader;
					}
				}catch (Throwable e){
					log.error("Error loading config loader " + strName, e);
				}
			}

			// Thrown inside the try, so it is logged by the handler below and propagates from
			// init.
			if (m_defaultLoader == null){
				// We cannot do anything without a default loader
				log.error("No loader defined.");
				throw new Exception();
			}

			// Reads in the categories and bind it to one of the defined loaders
			enm = new XMLElmEnum(elmConfig, "category");
			while (enm.hasMoreElements()){
				Element elm = (Element)enm.nextElement();
				String strName = elm.getAttribute("name");
				log.debug("Load definition for category: " + strName);
				String strLoader = elm.getAttribute("loader");
				ResourceLoader configLoader = m_htLoaders.get(strLoader);
				// An unknown or misspelled loader name falls back to the default loader.
				if (configLoader == null){
					// Not defined, fall back to the default loader
					log.warn("Loader \"" + strLoader + "\" not defined. Use default loader instead.");
					configLoader = m_defaultLoader;
				}

				/*
				 * Keep the categories ordered by ascending length: scan backwards for the
				 * last category which is shorter than this one, and insert right after it.
				 */
				int len = strName.length();
				int i;

				// Inserting "com.vellato.core.res." (21) into ["com.", "com.vellato."] (4, 12)
				// stops at i = 1 and inserts at 2. Equal lengths are passed over, so a later
				// category goes before earlier ones of the same length. For a name declared twice,
				// the first declaration is therefore found first by the backward lookup.
				for (i = m_vecCategories.size() - 1; i >= 0; i--){
					if (len > m_vecCategories.elementAt(i).length()){
						break;
					}
				}

				// Both vectors are inserted at the same index so each category stays paired with
				// its loader.
				m_vecCategories.insertElementAt(strName, i + 1);
				m_vecLoaders.insertElementAt(configLoader, i + 1);
			}
		}catch (Exception e){
			// Parse errors and the missing-default case are logged and rethrown unchanged.
			log.error(strClassName + " initialization failed.", e);
			throw e;
		}
		log.debug(strClassName + " initialized successfully.");
	}


	/**
	 * Loads and initializes an instance of the class. Configures itself and prepares for usage.
	 * This method is provided as a convenience method.
	 *
	 * @param c	Class handle of the client.
	 * @param cfgFile Configuration resource name.
	 *
	 * @see ConfigManagerFactory#getManager(Class, String, Class, boolean, boolean)
	 */
	public static ResourceManager getResourceManager(Class<?> c, String cfgFile)
	throws ConfigManagerException{
		return (ResourceManager)ConfigManagerFactory.getManager(c, cfgFile, ResourceManager.class, true, true);
	}


	/**
	 * Gets the resource loader which can provide resource for the specified class.
	 * This method does not check whether the actual resource is present.
	 *
	 * @param c	Class handle of the client.
	 * @return	The best (most detailed) suitable loader for locating the resource, the default
	 * loader if no category matches.
	 */
	protected ResourceLoader getResourceLoaderForCategory(Class<?> c){
		String strClassName = c.getName();

		// Scans backwards for a rule whose name is in the first part of the class name
		int i;
		// Categories are plain string prefixes, so "com.ice" would also match "com.vellato.X". A
		// trailing "." limits a category to a package.
		for (i = m_vecCategories.size() - 1; i >= 0; i--){
			// Obtain the name of the category
			String strName = m_vecCategories.elementAt(i);

			// See whether the name is in the head of the class name
			if (strClassName.startsWith(strName)){
				// Since matching from longest to shortest, the first match is the most specific.
				break;
			}
		}
		// Reached only when no category prefixes the class name.
		if (i < 0){
			// No result
			return m_defaultLoader;
		}else{
			return m_vecLoaders.elementAt(i);
		}
	}


	/**
	 * Loads the resource into an {@link java.io.InputStream}, given the calling
	 * class's class and the name of the resource. Uses the loader which is attached to
	 * the category to which the specified class belongs.
	 *
	 * @param c	Class handle of the client.
	 * @param resName	Package-relative name of the resource to be loaded.
	 * @return	The stream of the resource.
	 * @throws ResourceLoadException
	 */
	public InputStream loadResource(Class<?> c, String resName) throws ResourceLoadException{
		// The loader's exceptions, including ResourceNotFoundException, reach the caller
		// unchanged.
		return (getResourceLoaderForCategory(c).loadConfig(c, resName));
	}


	/**
	 * Loads the resource into an object of unspecified type,
	 * given the calling
	 * class's class and the name of the resource. Uses the loader which is attached to the
	 * category to which the specified class belongs.
	 *
	 * <p>See {@link ResourceLoader#loadConfigObject(Class, String)} for details about resource object.
	 *
	 * @param c	Class handle of the client.
	 * @param resName	Package-relative name of the resource to be loaded.
	 * @return	The resource object.
	 * @throws ResourceLoadException
	 */
	public Object loadResourceObject(Class<?> c, String resName) throws ResourceLoadException{
		return (getResourceLoaderForCategory(c).loadConfigObject(c, resName));
	}


	/**
	 * Loads and constructs the resource into a proper DOM document, given the calling
	 * class's class and the name of the resource. Uses the loader which is attached to the
	 * category to which the specified class belongs.
	 *
	 * @param c	Class handle of the client.
	 * @param resName	Package-relative name of the resource to be loaded.
	 * @param resolver	The entity resolver which should be used. null if default entity resolver.
	 * @return	The instance of the document.
	 * @throws ResourceLoadException
	 * @throws ResourceFormatException
	 */
	public Document loadXMLDocument(Class<?> c, String resName, EntityResolver resolver)
	throws ResourceLoadException, ResourceFormatException{
		return getResourceLoaderForCategory(c).loadXMLDocumentNotStatic(c, resName, resolver);
	}


	/**
	 * Loads the resource into an {@link java.io.InputStream}, given the calling
	 * class's class. The resource name is the simple name of the class.
	 *
	 * @param c	Class handle of the client.
	 * @return	The stream of the resource.
	 * @throws ResourceLoadException
	 *
	 * @see #loadResource(Class,String)
	 */
	public InputStream loadResource(Class<?> c) throws ResourceLoadException{
		// "com.vellato.core.res.Foo" gives "Foo". A nested class keeps its binary name, e.g.
		// "Outer$Inner".
		return loadResource(c, c.getName().substring(c.getName().lastIndexOf(".") + 1));
	}


	/**
	 * Loads the resource into an object of unspecified type,
	 * given the calling
	 * class's class. The resource name is the simple name of the class.
	 *
	 * @param c	Class handle of the client.
	 * @return	The resource object.
	 * @throws ResourceLoadException
	 *
	 * @see #loadResourceObject(Class,String)
	 */
	public Object loadResourceObject(Class<?> c) throws ResourceLoadException{
		return loadResourceObject(c, c.getName().substring(c.getName().lastIndexOf(".") + 1));
	}


	/**
	 * Loads and constructs the resource into a proper DOM document, given the calling
	 * class's class. The resource name is the simple name of the class.
	 *
	 * @param c	Class handle of the client.
	 * @param resolver	The entity resolver which should be used. null if the default entity resolver.
	 * @return	The instance of the document.
	 * @throws ResourceLoadException
	 * @throws ResourceFormatException
	 *
	 * @see #loadXMLDocument(Class,String,EntityResolver)
	 */
	public Document loadXMLDocument(Class<?> c, EntityResolver resolver)
	throws ResourceLoadException, ResourceFormatException{
		return loadXMLDocument(c, c.getName().substring(c.getName().lastIndexOf(".") + 1), resolver);
	}
}
