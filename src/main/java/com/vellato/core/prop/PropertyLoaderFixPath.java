/*
 * A fixed-path resource loader that returns PropertyBoundles, parsed by PropertyBoundleFactory and
 * cached per instance by class and config name.
 */
package com.vellato.core.prop;

import com.vellato.core.res.ResourceLoadException;
import com.vellato.core.res.ResourceLoaderFixPath;

import java.util.Hashtable;

public class PropertyLoaderFixPath extends ResourceLoaderFixPath {
	Hashtable<Class<?>, Hashtable<String, PropertyBoundle>> m_htCacheBoundles = new Hashtable<Class<?>, Hashtable<String, PropertyBoundle>>();

	public PropertyLoaderFixPath() {
		super();
	}

	@Override
	public Object loadConfigObject(Class<?> c, String cfgName)
			throws ResourceLoadException {
		return PropertyBoundleFactory.loadPropertyBoundle(this,
				m_htCacheBoundles, c, cfgName);
	}
}
