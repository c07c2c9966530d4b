package com.vellato.core.res;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;

/**
 * A resource loader loads resources from a certain source, e.g. the java VM's classpath
 * or a certain fixed directory. The resource loader deals with loading the resource into
 * an {@link java.io.InputStream} to be used elsewhere.
 *
 * <p>However, the resource loader need not have the ability to find the resource. It is
 * the job of the resource picker ({@link ResourceManager}). The resource loader knows only
 * to load certain resource on its request.
 *
 * <p>To load and instantiate a resource loader, the
 * resource manager does this:
 * <ol>
 *	<li>calls its default constructor.
 *	<li>calls {@link #init(Element)} method with the configuration node of a certain loader from the
 *	resource manager file.
 * </ol>
 */
public interface ResourceLoader
{
	/**
	 * Initialization of the loader. Accepts an element of a configuration file and initialize itself.
	 *
	 * @param elmLoader	The configuration node.
	 * @throws Exception	Internal error.
	 */
	public abstract void init(Element elmLoader) throws Exception;


	/**
	 * Returns the name of this loader.
	 *
	 * @return	The name of this loader.
	 */
	public abstract String getName();


	/**
	 * Loads the resource into an {@link java.io.InputStream}, given the calling
	 * class's class and the name of the resource.
	 *
	 * @param c	Class handle of the client.
	 * @param resName	Package-relative name of the resource to be loaded.
	 * @return	The stream of the resource.
	 * @throws ResourceLoadException
	 */
	public abstract InputStream loadConfig(Class<?> c, String resName) throws ResourceLoadException;


	/**
	 * Loads the resource into an object of unspecified type,
	 * given the calling
	 * class's class and the name of the resource.
	 *
	 * @param c	Class handle of the client.
	 * @param resName	Package-relative name of the resource to be loaded.
	 * @return	The resource object.
	 * @throws ResourceLoadException
	 */
	public abstract Object loadConfigObject(Class<?> c, String resName) throws ResourceLoadException;


	/**
	 * Loads and constructs the resource into a proper DOM document, given the calling
	 * class's class and the name of the resource.
	 *
	 * <p>This is a non-static version of
	 * {@link ResourceManager#loadXMLDocument(Class, String, EntityResolver)},
	 * used for individual loaders to suffice XML needs.
	 *
	 * @param c	Class handle of the client.
	 * @param resName	Package-relative name of the resource to be loaded.
	 * @param resolver	The entity resolver which should be used. null if the default entity resolver.
	 * @return	The instance of the document.
	 * @throws ResourceLoadException
	 * @throws ResourceFormatException
	 */
	public abstract Document loadXMLDocumentNotStatic(Class<?> c, String resName, EntityResolver resolver)
	throws ResourceLoadException, ResourceFormatException;
}
