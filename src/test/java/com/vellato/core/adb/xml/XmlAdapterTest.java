/*
 * Reads ShelfBean and BookBean from a library XML resource through XmlAdapter. Filter vars set on
 * the adapter decide which elements are read and supply text for bean values.
 */
package com.vellato.core.adb.xml;

import com.vellato.core.adb.ADBList;
import com.vellato.core.adb.AdbException;

import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class XmlAdapterTest {
	XmlAdapter open() throws Exception {
		// Each test opens its own adapter, so filter vars set in one test never reach another.
		return new XmlAdapter(new Object[] { 1, "com/vellato/core/adb/xml/library.xml", getClass().getClassLoader() });
	}

	@Test
	public void readsBeansThroughMapping() throws Exception {
		XmlAdapter adapter = open();
		adapter.addFilterVar("owner", "Ann");
		adapter.addFilterVar("adult", Boolean.FALSE);
		ShelfBean shelf = new ShelfBean();
		shelf.name = "a";
		Assert.assertSame(shelf, adapter.retrieve(shelf));
		// The owner var fills the label, and the featured title comes out upper-cased by the
		// property trigger of BookBean.
		Assert.assertEquals("Shelf & Ann", shelf.label);
		Assert.assertEquals("DUNE", shelf.featured.title);
		Assert.assertEquals(30, shelf.featured.price);
		Assert.assertEquals(2, shelf.books.size());
		Assert.assertEquals("KIM", shelf.books.elementAt(1).title);

		Vector<ShelfBean> shelves = adapter.retrieveMulti(new ShelfBean());
		Assert.assertEquals(2, shelves.size());
		Assert.assertEquals("B", shelves.elementAt(1).label);

		// With page size 1 and page 2, two books match while adult is false, and the second of
		// them, id '3', is on the page.
		ADBList<BookBean> page = adapter.retrieveMultiDbl(new BookBean(), "all", null, 1, 2, true);
		Assert.assertEquals(2, page.m_iTotalCount);
		Assert.assertEquals(1, page.m_vecObjects.size());
		Assert.assertEquals("3", page.m_vecObjects.elementAt(0).id);
		adapter.close();
	}

	@Test
	public void filterVarsDecideElementsAndExpansion() throws Exception {
		XmlAdapter adapter = open();
		adapter.addFilterVar("adult", Boolean.TRUE);
		ShelfBean shelf = new ShelfBean();
		shelf.name = "a";
		adapter.retrieve(shelf);
		// Without an owner var the label ends after the ampersand, and adult set to true adds a
		// third book.
		Assert.assertEquals("Shelf & ", shelf.label);
		Assert.assertEquals(3, shelf.books.size());
		shelf.name = "z";
		Assert.assertNull(adapter.retrieve(shelf));
		// a filter naming no var fails the retrieve
		adapter.clearFilter();
		shelf.name = "a";
		try {
			adapter.retrieve(shelf);
			Assert.fail();
		} catch (AdbException e) {
		}
		// a var added after that filter ran is seen by the next retrieve
		adapter.addFilterVar("adult", Boolean.TRUE);
		Assert.assertEquals(3, adapter.retrieve(shelf).books.size());
	}

	@Test
	public void retrieveMultiSkipsFlaggedGets() throws Exception {
		XmlAdapter adapter = open();
		adapter.addFilterVar("adult", Boolean.TRUE);
		BookBean tmpl = new BookBean();
		Vector<BookBean> books = adapter.retrieveMulti(tmpl, "priced", null);
		Assert.assertEquals(3, books.size());
		Assert.assertEquals("2", books.elementAt(1).id);
		// Without the withPrice flag on the template the price is not read and stays 0; with the
		// flag, the same book reads 20.
		Assert.assertEquals(0, books.elementAt(1).price);
		tmpl.setFlag("withPrice");
		books = adapter.retrieveMulti(tmpl, "priced", null);
		Assert.assertEquals(20, books.elementAt(1).price);
		adapter.close();
	}
}
