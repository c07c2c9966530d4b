package com.vellato.core.common;

import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;

/**
 * Finds a resource for a class: first in the jar or folder the class was loaded from, then
 * through the class itself (its class loader). So a library class finds its own
 * /CFG-INF files before a caller's of the same name, and a caller's class finds the caller's.
 */
public class ResourceLocator {
	/**
	 * @param c the class the resource belongs to
	 * @param path an absolute path ("/CFG-INF/x.xml") or one relative to the class's package
	 * @return the resource's URL, or null when it is not found
	 */
	public static URL getResource(Class<?> c, String path) {
		try {
			CodeSource cs = c.getProtectionDomain().getCodeSource();
			if (cs != null && cs.getLocation() != null) {
				String strName;
				if (path.startsWith("/"))
					strName = path.substring(1);
				else
					strName = c.getPackage().getName().replace('.', '/') + "/" + path;
				URL base = cs.getLocation();
				URL url = base.toString().endsWith("/") ? new URL(base, strName)
						: new URL("jar:" + base + "!/" + strName);
				InputStream is = url.openStream();
				is.close();
				return url;
			}
		} catch (Exception e) {
			// not in the class's own location
		}
		return c.getResource(path);
	}
}
