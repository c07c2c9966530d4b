/*
 * Exercises LinkTable, a table addressed by column and row key. It covers key ordering by first
 * use, value lists per column and per row, reordering of columns and rows, and merging one row or
 * column into another with DefaultAddMerger.
 */
package com.vellato.core.test;

import com.vellato.core.linktable.DefaultAddMerger;
import com.vellato.core.linktable.LinkTable;

import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class LinkTableTest {
	@Test
	public void defaultTest() throws Exception{
		LinkTable<String, String, Double> lt = new LinkTable<String, String, Double>();
		
		// r3 is set before r2, so rows come out r1, r3, r2; columns likewise follow first use: c1,
		// c3, c2.
		lt.set("c1", "r1", 1.0);
		lt.set("c1", "r3", 3.0);
		lt.set("c1", "r2", 2.0);
		lt.set("c3", "r1", 31.0);
		lt.set("c3", "r2", 32.0);
		lt.set("c3", "r3", 33.0);
		lt.set("c2", "r1", 21.0);
		lt.set("c2", "r2", 22.0);
		lt.set("c2", "r3", 23.0);
		
		String[] cols = new String[]{"c1", "c3", "c2"};
		Vector<String> cs = lt.getColumns();
		Assert.assertEquals(cols.length, cs.size());
		for(int i=0;i<cols.length;i++) Assert.assertEquals(cols[i], cs.elementAt(i));
		
		String[] rows = new String[]{"r1", "r3", "r2"};
		Vector<String> rs = lt.getRows();
		Assert.assertEquals(rows.length, rs.size());
		for(int i=0;i<rows.length;i++) Assert.assertEquals(rows[i], rs.elementAt(i));
		
		// A column's values follow the row order, and a row's values follow the column order.
		Double[] val = lt.getValuesInColumn("c1", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 1.0);
		Assert.assertEquals(val[1].doubleValue(), 3.0);
		Assert.assertEquals(val[2].doubleValue(), 2.0);
		
		val = lt.getValuesInColumn("c2", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 21.0);
		Assert.assertEquals(val[1].doubleValue(), 23.0);
		Assert.assertEquals(val[2].doubleValue(), 22.0);
		
		val = lt.getValuesInColumn("c3", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 31.0);
		Assert.assertEquals(val[1].doubleValue(), 33.0);
		Assert.assertEquals(val[2].doubleValue(), 32.0);
		
		val = lt.getValuesInRow("r1", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 1.0);
		Assert.assertEquals(val[1].doubleValue(), 31.0);
		Assert.assertEquals(val[2].doubleValue(), 21.0);
		
		val = lt.getValuesInRow("r2", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 2.0);
		Assert.assertEquals(val[1].doubleValue(), 32.0);
		Assert.assertEquals(val[2].doubleValue(), 22.0);
		
		val = lt.getValuesInRow("r3", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 3.0);
		Assert.assertEquals(val[1].doubleValue(), 33.0);
		Assert.assertEquals(val[2].doubleValue(), 23.0);
		
		// Reordering columns leaves each column's own values unchanged but changes the order
		// inside every row, for example r1 becomes 1, 21, 31.
		lt.sortColumns(new String[]{"c1", "c2", "c3"});
		val = lt.getValuesInColumn("c1", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 1.0);
		Assert.assertEquals(val[1].doubleValue(), 3.0);
		Assert.assertEquals(val[2].doubleValue(), 2.0);
		
		val = lt.getValuesInColumn("c2", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 21.0);
		Assert.assertEquals(val[1].doubleValue(), 23.0);
		Assert.assertEquals(val[2].doubleValue(), 22.0);
		
		val = lt.getValuesInColumn("c3", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 31.0);
		Assert.assertEquals(val[1].doubleValue(), 33.0);
		Assert.assertEquals(val[2].doubleValue(), 32.0);
		
		val = lt.getValuesInRow("r1", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 1.0);
		Assert.assertEquals(val[1].doubleValue(), 21.0);
		Assert.assertEquals(val[2].doubleValue(), 31.0);
		
		val = lt.getValuesInRow("r2", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 2.0);
		Assert.assertEquals(val[1].doubleValue(), 22.0);
		Assert.assertEquals(val[2].doubleValue(), 32.0);
		
		val = lt.getValuesInRow("r3", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 3.0);
		Assert.assertEquals(val[1].doubleValue(), 23.0);
		Assert.assertEquals(val[2].doubleValue(), 33.0);
		
		// merge rows
		lt.mergeRow("r2", "r3", DefaultAddMerger.getInstance());
		val = lt.getValuesInRow("r3", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 5.0);
		Assert.assertEquals(val[1].doubleValue(), 45.0);
		Assert.assertEquals(val[2].doubleValue(), 65.0);
		
		// merge columns
		lt.mergeColumn("c3", "c1", DefaultAddMerger.getInstance());
		val = lt.getValuesInColumn("c1", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 32.0);
		Assert.assertEquals(val[1].doubleValue(), 70.0);
	
		// sort rows
		lt.sortRows(new String[]{"r3", "r1"});
		val = lt.getValuesInColumn("c1", new Double[0]);
		Assert.assertEquals(val[0].doubleValue(), 70.0);
		Assert.assertEquals(val[1].doubleValue(), 32.0);
	}
}
