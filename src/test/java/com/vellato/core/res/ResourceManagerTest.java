/*
 * Tests which loader ResourceManager uses for a class, as set in the test's load file. The loader
 * is chosen by the longest category that prefixes the class name. A which.xml file marked with a
 * "from" attribute shows which loader served a request, and missing resources show which exception
 * type each loader throws.
 */
package com.vellato.core.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;

import org.junit.Test;

/**
 * Through the test's /CFG-INF/test_res_load.xml: which.xml beside the class (default loader),
 * under cp/ on the class path (category "...ResourceManagerTest"), or on disk (category
 * "...ResourceManagerTest$").
 */
public class ResourceManagerTest {
	/** Falls under the longer category "com.vellato.core.res.ResourceManagerTest$". */
	static class Fix {
	}

	/**
	 * Fetched on each call; only the load file's categories decide which loader handles a given
	 * class.
	 */
	static ResourceManager manager() throws Exception {
		return ResourceManager.getResourceManager(ResourceManagerTest.class, "/CFG-INF/test_res_load.xml");
	}

	static String which(Class<?> c) throws Exception {
		// The root element's "from" attribute names where the file was found, so the result shows
		// which loader served the class.
		return manager().loadXMLDocument(c, "which", null).getDocumentElement().getAttribute("from");
	}

	@Test
	public void loadsThroughTheLoaderOfTheLongestCategory() throws Exception {
		InputStream is = manager().loadResource(ResourceManagerTest.class, "which");
		// This class's name matches the category served from cp/ on the class path, so that copy
		// is used rather than the file beside the class.
		assertEquals("<which from=\"cp\"/>", new String(is.readAllBytes(), "UTF-8").trim());
		is.close();
		// Fix's name matches both categories; the longer one ending in "$" wins, so the disk
		// loader answers.
		assertEquals("fix", which(Fix.class));
		// ResourceManager matches neither test category, so the default loader reads which.xml
		// beside the class.
		assertEquals("beside", which(ResourceManager.class));
	}

	@Test
	public void missingResourceGivesEachLoadersException() throws Exception {
		Class<?>[] classes = { ResourceManager.class, ResourceManagerTest.class, Fix.class };
		Class<?>[] expected = { ResourceNotFoundException.class, ResourceNotFoundException.class,
				ResourceLoadException.class };
		for (int i = 0; i < classes.length; i++) {
			try {
				manager().loadResource(classes[i], "noSuchResource");
				fail();
			} catch (ResourceLoadException e) {
				// Compares exact classes rather than using instanceof: the class path loaders must
				// throw ResourceNotFoundException, and the disk loader must throw the base
				// ResourceLoadException itself.
				assertEquals(expected[i], e.getClass());
			}
		}
	}
}
