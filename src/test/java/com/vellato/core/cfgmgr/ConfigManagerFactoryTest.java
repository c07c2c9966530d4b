/*
 * Tests how ConfigManagerFactory caches the managers it builds from one config file: by requesting
 * class and by file, with a bypass that replaces the cached entry, and with a purge by manager
 * class. Mgr reads nothing, so only the caching is exercised.
 */
package com.vellato.core.cfgmgr;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vellato.core.locale.LocaleManager;

import java.io.InputStream;

import org.junit.Test;

public class ConfigManagerFactoryTest {
	static final String CFG = "/CFG-INF/test_cfgmgr_factory.xml";

	/** The caller's own manager class. */
	public static class Mgr extends ConfigManagerBase {
		public void init(InputStream is) {
		}
	}

	/** A second requesting class. */
	static class Other {
	}

	static ConfigManager get(Class<?> requester, boolean useCache) throws Exception {
		return ConfigManagerFactory.getManager(requester, CFG, Mgr.class, useCache, true);
	}

	@Test
	public void cachesManagersByRequesterAndByFile() throws Exception {
		ConfigManager mgr = get(ConfigManagerFactoryTest.class, true);
		assertTrue(mgr.isInited());
		assertSame(mgr, get(ConfigManagerFactoryTest.class, true));
		// A second requester asking for the same file and class gets the manager that was already
		// built.
		assertSame(mgr, get(Other.class, true));
		ConfigManager fresh = get(ConfigManagerFactoryTest.class, false);
		assertNotSame(mgr, fresh);
		// Bypassing the cache builds a new manager, which then replaces the cached one for later
		// calls.
		assertSame(fresh, get(ConfigManagerFactoryTest.class, true));
	}

	@Test
	public void otherManagerClassOrMissingFileThrows() throws Exception {
		get(ConfigManagerFactoryTest.class, true);
		try {
			// Once the file is cached with Mgr, asking for it with another manager class throws.
			ConfigManagerFactory.getManager(ConfigManagerFactoryTest.class, CFG, LocaleManager.class, true, true);
			fail();
		} catch (ConfigManagerException e) {
		}
		try {
			ConfigManagerFactory.getManager(ConfigManagerFactoryTest.class, "/CFG-INF/no_such.xml", Mgr.class, true, true);
			fail();
		} catch (ConfigManagerException e) {
		}
	}

	@Test
	public void clearCacheForManagerDropsItsManagersOfEveryRequester() throws Exception {
		get(ConfigManagerFactoryTest.class, true);
		ConfigManager mgr = get(Other.class, true);
		ConfigManagerFactory.clearCacheForManager(Mgr.class);
		// After the purge, both requesters get the same fresh manager.
		ConfigManager fresh = get(Other.class, true);
		assertNotSame(mgr, fresh);
		assertSame(fresh, get(ConfigManagerFactoryTest.class, true));
	}
}
