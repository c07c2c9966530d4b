/*
 * Wraps a Hashtable of string properties with typed getters. Each numeric getProperty fetches the
 * string, which is empty when absent, and parses it. It returns the caller's default when parsing
 * throws, so missing and malformed values look the same.
 */
package com.vellato.core.prop;

import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyBoundle {
	Hashtable<String,String> m_htProperties = new Hashtable<String,String>();

	/**
	 * Returns the live table, so the caller's changes show up in this boundle.
	 */
	public Hashtable<String,String> getProperties() {
		return m_htProperties;
	}

	/**
	 * Adds a key-value pair.
	 * 
	 * @param name -
	 *            key
	 * @param value -
	 *            value
	 */
	public void addProperty(String name, String value) {
		// Hashtable rejects null keys and values, so a null name or value throws
		// NullPointerException.
		m_htProperties.put(name, value);
	}

	public String getProperty(String name, String defaultValue) {
		String val = m_htProperties.get(name);
		if (val != null)
			return val;
		else
			return defaultValue;
	}

	public String getProperty(String name) {
		// An absent key yields an empty string, which the numeric getters then fail to parse.
		return getProperty(name, "");
	}

	/**
	 * The overload is chosen by the default's type, so 5 calls the int version and 5L the long
	 * one.
	 */
	public short getProperty(String name, short defaultValue) {
		try {
			return Short.parseShort(getProperty(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int getProperty(String name, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public long getProperty(String name, long defaultValue) {
		try {
			return Long.parseLong(getProperty(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public float getProperty(String name, float defaultValue) {
		try {
			return Float.parseFloat(getProperty(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public double getProperty(String name, double defaultValue) {
		try {
			return Double.parseDouble(getProperty(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public Enumeration<String> keys() {
		return m_htProperties.keys();
	}
}
