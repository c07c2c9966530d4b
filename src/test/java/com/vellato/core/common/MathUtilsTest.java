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
}
