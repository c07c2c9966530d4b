/*
 * A shelf bean with a featured book sub-bean and a list of books, filled by XmlAdapter.
 */
package com.vellato.core.adb.xml;

import com.vellato.core.adb.ADB;

import java.util.Vector;

/**
 * A caller's bean read through ShelfBean.xdef.
 */
public class ShelfBean extends ADB {
	public String name;
	public String label;
	public BookBean featured = new BookBean();
	public Vector<BookBean> books = new Vector<BookBean>();
}
