package com.vellato.core.common;

import org.junit.Assert;
import org.junit.Test;

public class MathUtilsTest {
	/**
	 * Rounded percents are nudged so they add up to exactly 100, up or down.
	 */
	@Test
	public void percentsAddUpTo100() {
		double[] p = MathUtils.calculatePercent(new double[] { 1, 1, 1 }, 0);
		Assert.assertEquals(33.0, p[0]);
		Assert.assertEquals(34.0, p[2]);
		p = MathUtils.calculatePercent(new double[] { 1, 1, 1, 1, 1, 1 }, 0);
		Assert.assertEquals(16.0, p[0]);
		Assert.assertEquals(16.0, p[1]);
		Assert.assertEquals(17.0, p[5]);
	}

	/**
	 * The scale of 8 or 10 decimals (ChartData's most) does not fit an int.
	 */
	@Test(timeout = 10000)
	public void percentsAtTenDecimals() {
		double[] p = MathUtils.calculatePercent(new double[] { 1, 2, 3 }, 6, 8);
		Assert.assertEquals(16.66666667, p[0], 1e-12);
		Assert.assertEquals(33.33333333, p[1], 1e-12);
		Assert.assertEquals(50.0, p[2], 1e-12);
		p = MathUtils.calculatePercent(new double[] { 1, 4 }, 5, 10);
		Assert.assertEquals(20.0, p[0], 1e-12);
		Assert.assertEquals(80.0, p[1], 1e-12);
	}
}
