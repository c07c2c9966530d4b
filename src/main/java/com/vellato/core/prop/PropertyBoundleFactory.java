/*
 * Loads a PropertyBoundle for a class and config name through a ResourceLoader. It memoizes the
 * result in a two-level cache keyed first by class, then by name. Each loader subclass passes its
 * own cache table, so caching is per loader instance.
 */
package com.vellato.core.prop;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.prop.parser.TextParser;
import com.vellato.core.res.ResourceLoadException;
import com.vellato.core.res.ResourceLoader;

import java.io.InputStream;
import java.util.Hashtable;

import org.apache.log4j.Category;

public abstract class PropertyBoundleFactory {
	/**
	 * load the properties by given class and cfg name by using loader,
	 * caching the parsed boundle per class and cfg name.
	 */
	protected static Object loadPropertyBoundle(ResourceLoader ld,
			Hashtable<Class<?>, Hashtable<String, PropertyBoundle>> htCacheBoundles,
			Class<?> c, String cfgName) throws ResourceLoadException {
		Category log = Log4jIniter.getCategory(ClassStack
				.getExternalCallerClass(), ld.getClass());
		String strClassName = c.getName();
		InputStream is = null;
		Hashtable<String, PropertyBoundle> htClassBoundles = null;
		PropertyBoundle boundle = null;
		htClassBoundles = htCacheBoundles.get(c);
		if (htClassBoundles != null) {
			// A name already cached is returned at once, while an unknown one falls through to be
			// loaded.
			if (!htClassBoundles.containsKey(cfgName))
				;
			else
				return htClassBoundles.get(cfgName);
		} else {
			// The inner table is registered before loading, so a failed load still leaves an empty
			// entry for the class.
			htClassBoundles = new Hashtable<String, PropertyBoundle>();
			htCacheBoundles.put(c, htClassBoundles);
		}
		try {
			is = ld.loadConfig(c, cfgName);
			boundle = TextParser.parse(is);
			htClassBoundles.put(cfgName, boundle);
		} catch (ResourceLoadException rle) {
			// Loader failures are rethrown unchanged; any other error, such as a parse failure, is
			// logged and wrapped with the class name.
			throw rle;
		} catch (Exception e) {
			log.error("Error loading property \"" + cfgName
					+ "\" for class \"" + strClassName + "\".", e);
			throw new ResourceLoadException(strClassName);
		} finally {
			// Errors while closing are ignored, so they cannot replace the result or the exception
			// already thrown.
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
		return boundle;

	}
}
