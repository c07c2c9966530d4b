/*
 * Tests the stack of values per key in ThreadContext, the lookup of absolute and class-relative
 * resources in ResourceLocator, and the width count of StringUtils.getDBLength.
 */
package com.vellato.core.common;

import org.junit.Assert;
import org.junit.Test;

public class CommonHelpersTest {
	@Test
	public void threadContextPushPop() throws Exception {
		// Values set and pushed with true are seen by a thread started afterwards, which reads the
		// top value 'two'.
		ThreadContext.setAttribute("k", "base", true);
		ThreadContext.pushAttribute("k", "one", true);
		ThreadContext.pushAttribute("k", "two", true);
		Assert.assertEquals("two", ThreadContext.getAttribute("k"));
		final Object[] seen = new Object[1];
		Thread t = new Thread() {
			public void run() {
				seen[0] = ThreadContext.getAttribute("k");
			}
		};
		t.start();
		t.join();
		Assert.assertEquals("two", seen[0]);
		// Each pop uncovers the value pushed before it, down to the one first set.
		ThreadContext.popAttribute("k");
		Assert.assertEquals("one", ThreadContext.getAttribute("k"));
		ThreadContext.popAttribute("k");
		Assert.assertEquals("base", ThreadContext.getAttribute("k"));
		ThreadContext.removeAttribute("k");
		Assert.assertNull(ThreadContext.getAttribute("k"));

		ThreadContext.setAttribute("local", "v");
		Assert.assertEquals("v", ThreadContext.getAttribute("local", false));
		ThreadContext.removeAttribute("local");
	}

	@Test
	public void resourceLocatorFoundAndAbsent() {
		Assert.assertNotNull(ResourceLocator.getResource(ResourceLocator.class, "/CFG-INF/messages_load.xml"));
		Assert.assertNotNull(ResourceLocator.getResource(CommonHelpersTest.class, "CommonHelpersTest.class"));
		Assert.assertNull(ResourceLocator.getResource(ResourceLocator.class, "/CFG-INF/no_such_file.xml"));
	}

	@Test
	public void dbLengthCountsFullWidth() {
		Assert.assertEquals(3, StringUtils.getDBLength("abc", 2));
		// The three ASCII characters count 1 each and the two wide ones count the given width: 3 +
		// 2×2 = 7, or 3 + 2×3 = 9.
		Assert.assertEquals(7, StringUtils.getDBLength("ab中文x", 2));
		Assert.assertEquals(9, StringUtils.getDBLength("ab中文x", 3));
	}
}
