/*
 * Tests PropertyManager: reading a class's property bundle through the load file, with typed
 * values, escapes and defaults. It also checks that the manager found by calling class is the
 * instance cached for that class.
 */
package com.vellato.core.prop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;

import java.io.File;

import org.junit.Test;

/**
 * Properties come from PropertyManagerTest.properties beside this class, through the test's
 * /CFG-INF/properties_load.xml.
 */
public class PropertyManagerTest {
	/** Asks for its manager by the calling class, as a caller does. */
	static class Caller {
		/**
		 * Calls getManager() with no argument from inside Caller, so the manager is chosen by the
		 * calling class, Caller.
		 */
		static PropertyManager manager() throws ConfigManagerException {
			return PropertyManager.getManager();
		}
	}

	@Test
	public void readsTheClassPropertyBoundle() throws Exception {
		PropertyBoundle p = PropertyManager.getPropertyBoundle(PropertyManagerTest.class);
		assertEquals("Ann Lee", p.getProperty("name"));
		// An escaped # stays in the value and a path separator escape becomes File.separator.
		// count parses to the int 42, and the key "#" is not in the file, so it yields the
		// supplied default.
		assertEquals("a#b", p.getProperty("tag"));
		assertEquals("x" + File.separator + "y", p.getProperty("path"));
		assertEquals(42, p.getProperty("count", 0));
		assertEquals("caf\u00e9", p.getProperty("latin"));
		assertEquals("none", p.getProperty("#", "none"));
	}

	@Test
	public void getManagerOfTheCallerIsThePropertyManagerCachedForIt() throws Exception {
		// Clearing the factory cache first makes the call below create the manager, so assertSame
		// checks that the lookup by class returns that cached instance.
		ConfigManagerFactory.clearCache();
		PropertyManager mgr = Caller.manager();
		assertSame(mgr, PropertyManager.getManager(Caller.class));
	}
}
