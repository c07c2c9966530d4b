package com.vellato.core.res;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;

/**
 * Base support for resource loaders.
 */
public abstract class ResourceLoaderBase implements ResourceLoader
{
	/**
	 * Loads an XML resource, given that the XML resource can load into an
	 * {@link java.io.InputStream}, and that the name of a class (can be gained from
	 * the calling class instance) can be resolved with the resource name to into
	 * a {@link java.io.InputStream} by invoking of the particular loader's
	 * {@link #loadConfig(Class, String)} method.
	 *
	 * @param c	Class handle of the client.
	 * @param resName	Package-relative name of the resource to be loaded.
	 * @param resolver	The entity resolver which should be used. null if the default entity resolver.
	 * @throws ResourceLoadException
	 * @throws ResourceFormatException
	 */
	public Document loadXMLDocumentNotStatic(Class<?> c, String resName, EntityResolver resolver)
	throws ResourceLoadException, ResourceFormatException
	{
		Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
		// Runs before the try, so a load failure propagates as thrown by loadConfig and the
		// finally never sees an unopened stream.
		InputStream is = loadConfig(c, resName);

		try
		{
			// Loads and initializes the document
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			if (resolver != null)
			{
				docBuilder.setEntityResolver(resolver);
			}
			// Any failure while building or parsing becomes a ResourceFormatException that names
			// only the class, not the resource.
			return docBuilder.parse(is);
		}
		catch (Exception e)
		{
			log.error("Error construction configuration XML document for \"" + c.getName() + "\".", e);
			throw new ResourceFormatException(c.getName());
		}
		finally
		{
			// Closes the stream on success and on failure. Close errors are ignored so they cannot
			// hide the parse result or exception.
			try
			{
				is.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
