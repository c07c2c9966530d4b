/*
 * Fills a SortTable keyed by string row and column headers with Integer cells, then sorts and
 * moves rows and columns. Order is checked through the headers and the text dump, where missing
 * cells print as null.
 */
package com.vellato.core.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

public class SortTableTest {
	static String dump(SortTable<String, String, Integer> st) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		st.dump(new PrintStream(bos, true));
		// Dropping carriage returns makes the expected text match on any platform's line ending.
		return bos.toString().replace("\r", "");
	}

	@Test
	public void sortAndMove() {
		SortTable<String, String, Integer> st = new SortTable<String, String, Integer>();
		st.put("r1", "a", 3);
		st.put("r2", "a", 1);
		st.put("r3", "b", 2);
		st.put("r1", "b", 5);
		// Columns appear in order of first use and rows in insertion order; cells never put read
		// as null.
		Assert.assertEquals("a, b\nr1: 3, 5\nr2: 1, null\nr3: null, 2\n", dump(st));

		// Nulls are the smallest values.
		Assert.assertTrue(st.sortByCol("a", true));
		// Ascending on a: r3's null sorts first, then r2 with 1, then r1 with 3.
		Assert.assertEquals("r3 r2 r1", st.getRowHeader(0) + " " + st.getRowHeader(1) + " " + st.getRowHeader(2));
		Assert.assertTrue(st.sortByCol("a", false));
		Assert.assertEquals("r1 r2 r3", st.getRowHeader(0) + " " + st.getRowHeader(1) + " " + st.getRowHeader(2));
		// Row 2 is now r3 and column 0 is a, whose cell is empty, so the given default -1 is
		// returned.
		Assert.assertEquals(Integer.valueOf(-1), st.get(2, 0, -1));

		// Descending on row r1 puts b (5) before a (3).
		Assert.assertTrue(st.sortByRow("r1", false));
		Assert.assertEquals("b", st.getColHeader(0));
		Assert.assertTrue(st.moveColToTail("b"));
		Assert.assertEquals("b", st.getColHeader(1));
		Assert.assertTrue(st.moveRowToHead("r3"));
		Assert.assertTrue(st.moveRowToTail("r1"));
		Assert.assertEquals("a, b\nr3: null, 2\nr2: 1, null\nr1: 3, 5\n", dump(st));
		// Unknown headers make sort and move return false rather than throw.
		Assert.assertFalse(st.sortByCol("x", true));
		Assert.assertFalse(st.moveColToHead("x"));
	}
}
