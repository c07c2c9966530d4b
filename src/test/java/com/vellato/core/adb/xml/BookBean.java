package com.vellato.core.adb.xml;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbAdapter;

/**
 * A caller's bean read through BookBean.xdef; its property trigger reads titles in upper case.
 */
public class BookBean extends ADB {
	public String id;
	public String title;
	public int price;

	public Object upper(AdbAdapter adapter, Integer type, String methodId, String property, Object value) {
		return property.equals("title") && value != null ? value.toString().toUpperCase() : value;
	}
}
