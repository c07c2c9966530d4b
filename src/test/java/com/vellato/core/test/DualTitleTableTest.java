/*
 * Stores values keyed by a main title, a sub title and a row name in a DualTitleTable, reorders
 * the rows by a preferred list, then checks the main titles, each column's data and a row's data.
 */
package com.vellato.core.test;

import com.vellato.core.report.DualTitleTable;
import com.vellato.core.report.TableMainTitle;

import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class DualTitleTableTest {
	@Test
	public void defaultTest() throws Exception{
		DualTitleTable dt = new DualTitleTable();
		
		dt.setData("acc1", "curr1", "exp", 11.0);
		dt.setData("acc1", "curr3", "asset", 22.0);
		dt.setData("acc1", "curr3", "inc", 33.0);
		dt.setData("acc2", "curr1", "exp", 44.0);
		dt.setData("acc2", "curr1", "inc", 55.0);
		dt.setData("acc3", "curr2", "exp", 66.0);
		dt.setData("acc4", "curr5", "inc", 77.0);
		dt.setData("acc2", "curr2", "debt", 88.0);
		
		// Names with no data, invest and right, are not added, so four rows remain: exp, inc,
		// asset, debt.
		dt.sortRows(new String[]{"exp", "inc", "asset", "invest", "right", "debt"});
		
		// test main title
		ArrayList<TableMainTitle> mts = dt.getMainTitles();
		// Main titles keep insertion order, and size counts the distinct sub titles under each;
		// acc1 has curr1 and curr3.
		Assert.assertEquals(mts.size(), 4);
		Assert.assertEquals(mts.get(0).getName(), "acc1");
		Assert.assertEquals(mts.get(0).getSize(), 2);
		Assert.assertEquals(mts.get(1).getName(), "acc2");
		Assert.assertEquals(mts.get(1).getSize(), 2);
		Assert.assertEquals(mts.get(2).getName(), "acc3");
		Assert.assertEquals(mts.get(2).getSize(), 1);
		Assert.assertEquals(mts.get(3).getName(), "acc4");
		Assert.assertEquals(mts.get(3).getSize(), 1);
		
		// test sub title
		double[] d;
		// Column 1 is acc1/curr3, whose values follow the sorted rows, with 0.0 where nothing was
		// set.
		d = dt.getSubTitles().elementAt(1).getData();
		Assert.assertEquals(d.length, 4);
		Assert.assertEquals(d[0], 0.0);
		Assert.assertEquals(d[1], 33.0);
		Assert.assertEquals(d[2], 22.0);
		Assert.assertEquals(d[3], 0.0);
		d = dt.getSubTitles().elementAt(2).getData();
		Assert.assertEquals(d.length, 4);
		Assert.assertEquals(d[0], 44.0);
		Assert.assertEquals(d[1], 55.0);
		Assert.assertEquals(d[2], 0.0);
		Assert.assertEquals(d[3], 0.0);
		
		// test data
		d = dt.getRows().elementAt(0).getData();
		Assert.assertEquals(d.length, 6);
		Assert.assertEquals(d[0], 11.0);
		Assert.assertEquals(d[1], 0.0);
		Assert.assertEquals(d[2], 44.0);
		Assert.assertEquals(d[3], 0.0);
		Assert.assertEquals(d[4], 66.0);
		Assert.assertEquals(d[5], 0.0);
	}
}
