/*
 * Reads typed parameters from a test config file through CfgMgr, where the default passed in fixes
 * the type of the result.
 */
package com.vellato.core.adb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CfgMgrTest {
	static final String CFG = "/CFG-INF/test_cfgmgr.xml";

	@Test
	public void readsNamedParametersFromTheConfigFile() throws Exception {
		Class<?> c = CfgMgrTest.class;
		assertEquals(30, CfgMgr.getParam(c, CFG, "timeout", 5));
		assertEquals("orders", CfgMgr.getParam(c, CFG, "label", "x"));
		// A text value under a long default, an absent name and a missing file each give back the
		// default.
		assertEquals(5L, CfgMgr.getParam(c, CFG, "label", 5L));
		assertEquals(5, CfgMgr.getParam(c, CFG, "absent", 5));
		assertEquals(7, CfgMgr.getParam(c, "/CFG-INF/no_such.xml", "timeout", 7));
		assertEquals(0.25, CfgMgr.getManager(c, CFG).getParam("ratio", 1.0), 0);
	}
}
