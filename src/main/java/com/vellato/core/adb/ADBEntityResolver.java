/*
 * Resolves DTD references in ADB configuration files from the classpath directory /CFG-INF, using
 * the last path segment of the system id.
 */
package com.vellato.core.adb;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * ADB配置文件的载入工具， 用于ADB的配置文件的DTD查找：<br>
 * 首先试图在CFG-INF目录中查找DTD文件，如果找不到，则按URL进行查找
 */
public class ADBEntityResolver implements EntityResolver {
	static ADBEntityResolver m_resolver = new ADBEntityResolver();

	protected ADBEntityResolver() {

	}

	public InputSource resolveEntity(String publicId, String systemId) {
		// Only ids containing "adb" and ending in ".dtd" are handled. Returning null, here or when
		// the resource is absent, leaves the parser to its default resolution.
		if (systemId.indexOf("adb") == -1 || !systemId.endsWith(".dtd"))
			return null;

		int i = systemId.lastIndexOf("/");

		if (i >= 0)
			systemId = systemId.substring(i + 1);

		InputStream in = getClass().getResourceAsStream("/CFG-INF/" + systemId);

		if (in == null)
			return null;
		else
			return new InputSource(in);
	}

	public static ADBEntityResolver getInstance() {
		return m_resolver;
	}
}
