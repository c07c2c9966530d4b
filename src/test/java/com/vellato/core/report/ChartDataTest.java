/*
 * Tests ChartData, a table of values by series and category, through setting and adding values,
 * reading empty cells, sums and percentages, properties and colours, renaming, merging, sorting
 * and flipping. seriesCategoriesSumsAndPercents is one long sequence in which each assertion
 * depends on the steps before it. The other tests each build their own ChartData.
 */
package com.vellato.core.report;

import java.util.Hashtable;

import org.junit.Assert;
import org.junit.Test;

public class ChartDataTest {
	@Test
	public void seriesCategoriesSumsAndPercents() {
		ChartData cd = new ChartData(true, ChartType.MSCOLUMN, "sales", "region", "month", "amount");
		cd.setData("north", "jan", 0.5);
		// addData adds to the existing cell, so north/jan becomes 0.5 + 0.5 = 1, and north reads
		// 1, 1, 1.
		cd.addData("north", "jan", 0.5);
		cd.setData("north", "feb", 1);
		cd.setData("north", "mar", 1);
		cd.setData("south", "jan", 2);
		cd.setData("south", "mar", 6);
		Assert.assertEquals("[north, south]", cd.getSeriesNames().toString());
		// Series and categories keep the order of their first appearance.
		Assert.assertEquals("[jan, feb, mar]", cd.getCategoryNames().toString());

		// Thirds round to 33.33 each; the last gets the missing 0.01.
		ChartValueWithDescription[] vd = cd.getSeries("north").getDataWithPct();
		Assert.assertEquals("feb", vd[1].getCategoryName());
		Assert.assertEquals("north", vd[1].getSeriesName());
		Assert.assertEquals(1.0, vd[1].getValue());
		// Each of north's values is 1 of 3, rounded to 33.33; three of those make 99.99, so the
		// last takes 33.34.
		Assert.assertEquals("33.33", vd[0].getPercent());
		Assert.assertEquals("33.34", vd[2].getPercent());

		// The empty south/feb cell inherits jan's value when read, but sums count it as 0.
		Assert.assertEquals(2.0, cd.getSeries("south").getData()[1]);
		// Trace: the total is 1+1+1+2+6 = 11, with the empty south/feb counted as 0. South is 8/11
		// = 72.7% and mar is (1+6)/11 = 63.6%.
		cd.calculateSumAndPct(1);
		Assert.assertEquals(11.0, cd.getSum());
		Assert.assertEquals("72.7", cd.getSeries("south").getPct());
		Assert.assertEquals("63.6", cd.getCategory("mar").getPct());
		// Sums per category: jan = 1+2 = 3 and feb = 1+0 = 1.
		double[] sums = cd.getSumSeries().getData();
		Assert.assertEquals(3.0, sums[0]);
		Assert.assertEquals(1.0, sums[1]);

		// Per-line properties, colours and renames.
		cd.getSeries("north").setProperty("code", "N");
		Assert.assertEquals("N", cd.getSeriesProp("north", "code"));
		// The second series, south, takes the second colour.
		cd.setColor(new String[] { "ff0000", "00ff00" }, 0, false, true);
		Assert.assertEquals("00ff00", cd.getSeries("south").getColor());
		// Saves each category's current name in property "old", so a renamed category can still be
		// found by its former name, as getCategoryByProperty does below.
		cd.copyCategoryNameToProp("old");
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("jan", "January");
		Assert.assertTrue(cd.updateCategoryNames(map));
		Assert.assertEquals("January", cd.getCategoryByProperty("old", "jan").getName());
		Assert.assertEquals(2.0, cd.getSeries("south").getData("January"));
		map.put("south", "S");
		Assert.assertTrue(cd.updateSeriesNames(map));
		Assert.assertEquals("[north, S]", cd.getSeriesNames().toString());

		// Merge, remove and order categories.
		cd.mergeCategory("feb", "mar", true);
		cd.removeCategory("January");
		cd.addCategory("apr");
		// Sorting to apr, mar leaves the new empty apr at index 0 and mar at index 1.
		cd.sortCategory(new String[] { "apr", "mar" });
		Assert.assertEquals("[apr, mar]", cd.getCategoryNames().toString());
		Assert.assertEquals(2.0, cd.getDataBySeries("north")[1]);

		// Flipped, the months are the series.
		cd.setCanFlip(true).flip();
		Assert.assertEquals("[apr, mar]", cd.getSeriesNames().toString());
		Assert.assertEquals(6.0, cd.getDataBySeries("mar")[1]);
		Assert.assertEquals("month", cd.getSeriesTitle());
	}

	/**
	 * Merging by subtraction keeps a cell whose other side is empty.
	 */
	@Test
	public void minusMergeWithEmptyCells() {
		ChartData cd = new ChartData(true, ChartType.MSLINE);
		// Without inheritance, empty cells stay empty, so the merges below see which side is
		// missing.
		cd.setInheritValue(false);
		cd.setData("a", "x", 5);
		cd.setData("a", "y", 3);
		cd.setData("b", "y", 7);
		// Trace: for a, y takes 3 - 5 = -2; b has no x, so y keeps 7. Merging y into the empty z
		// then keeps -2 and 7 unchanged.
		cd.mergeCategory("x", "y", false);
		cd.mergeCategory("y", "z", false);
		Assert.assertEquals("[z]", cd.getCategoryNames().toString());
		Assert.assertEquals(-2.0, cd.getDataBySeries("a")[0]);
		Assert.assertEquals(7.0, cd.getDataBySeries("b")[0]);
	}

	/**
	 * A chart with no rows, or with a series but no categories, sums to 0; a cell never written
	 * reads as 0.
	 */
	@Test(timeout = 10000)
	public void emptyChartAndUnwrittenCell() {
		// The timeout makes the test fail if the sum calculation on an empty chart does not return
		// within 10 s.
		ChartData cd = new ChartData(true, ChartType.MSCOLUMN);
		cd.calculateSumAndPct(1);
		Assert.assertEquals(0.0, cd.getSum());
		cd.addSeries("a");
		cd.calculateSumAndPct(1);
		Assert.assertEquals(0.0, cd.getSum());
		cd.setData("a", "x", 5);
		cd.setData("b", "y", 7);
		// Category y exists only through series b, and a's cell there reads as 0.
		Assert.assertEquals(0.0, cd.getSeries("a").getData("y"));
	}
}
