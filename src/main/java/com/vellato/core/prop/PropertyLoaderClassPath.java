/*
 * A classpath resource loader whose config objects are PropertyBoundles, parsed and cached in this
 * instance's own table by PropertyBoundleFactory.
 */
package com.vellato.core.prop;

import com.vellato.core.res.ResourceLoadException;
import com.vellato.core.res.ResourceLoaderClassPath;

import java.util.Hashtable;

public class PropertyLoaderClassPath extends ResourceLoaderClassPath {
	/**
	 * Keyed by class, then by config name.
	 */
	protected Hashtable<Class<?>, Hashtable<String, PropertyBoundle>> m_htCacheBoundles = new Hashtable<Class<?>, Hashtable<String, PropertyBoundle>>();

	public PropertyLoaderClassPath() {
		super();
	}

	@Override
	public Object loadConfigObject(Class<?> c, String cfgName)
			throws ResourceLoadException {
		return PropertyBoundleFactory.loadPropertyBoundle(this,
				m_htCacheBoundles, c, cfgName);
	}
}
