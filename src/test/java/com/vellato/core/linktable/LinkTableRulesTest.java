package com.vellato.core.linktable;

import org.junit.Assert;
import org.junit.Test;

public class LinkTableRulesTest {
	/**
	 * Named columns come first in the given order, unknown names are skipped and unnamed columns
	 * follow in their old order.
	 */
	@Test
	public void sortSkipsUnknownNames() {
		LinkTable<String, String, Double> lt = new LinkTable<String, String, Double>();
		lt.set("a", "r", 1.0);
		lt.set("b", "r", 2.0);
		lt.set("c", "r", 3.0);
		lt.sortColumns(new String[] { "x", "c", "a" });
		Assert.assertEquals("[c, a, b]", lt.getColumns().toString());
		Double[] v = lt.getValuesInRow("r", new Double[0]);
		Assert.assertEquals(3.0, v[0].doubleValue());
		Assert.assertEquals(2.0, v[2].doubleValue());
		Assert.assertNull(lt.getValuesInRow("x", new Double[0]));
	}

	/**
	 * Empty cells merge as the other side; two empty cells stay empty. The target row may be one
	 * of the sources.
	 */
	@Test
	public void mergeRowsWithEmptyCells() {
		LinkTable<String, String, Double> lt = new LinkTable<String, String, Double>();
		lt.set("a", "r1", 1.0);
		lt.set("b", "r2", 2.0);
		lt.set("a", "r3", 4.0);
		lt.addColumn("c");
		lt.mergeRow(new String[] { "r1", "r2", "r3" }, "r1", DefaultAddMerger.getInstance());
		Assert.assertEquals("[r1]", lt.getRows().toString());
		Double[][] arr = lt.toArray(new Double[0][0]);
		Assert.assertEquals(5.0, arr[0][0].doubleValue());
		Assert.assertEquals(2.0, arr[0][1].doubleValue());
		Assert.assertNull(arr[0][2]);
	}
}
