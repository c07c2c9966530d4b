/*
 * Tests how LocaleManager maps locale strings to locale set ids through the shipped set file, and
 * how it keeps a per-thread locale stack. getLSID(C, null) and getLSIDs(C, null) read the calling
 * thread's locale and fall back to the default set en. tearDown clears that state, since tests set
 * and push locales on the shared test thread.
 */
package com.vellato.core.locale;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * Through the shipped /CFG-INF/localeset.xml: set en (en, en_US, en_GB, the default) and set zh.
 */
public class LocaleManagerTest {
	/**
	 * The class passed to every lookup as the caller.
	 */
	static final Class<?> C = LocaleManagerTest.class;

	@After
	public void tearDown() {
		// Without this, a locale set or pushed by one test would still apply to the next test run
		// on the same thread.
		LocaleManager.removeThreadLocale();
	}

	@Test
	public void resolvesLocalesAndKeepsAThreadLocale() {
		assertEquals("zh", LocaleManager.getLSID(C, "zh_CN"));
		assertEquals("EN", LocaleManager.getLSID(C, "en_US", "zh", "EN"));
		LocaleManager.setThreadLocale("zh_TW");
		assertEquals("zh", LocaleManager.getLSID(C, null));
		// Pushing en_GB shadows zh_TW until the pop, which restores zh.
		LocaleManager.pushThreadLocale("en_GB");
		assertEquals("en", LocaleManager.getLSID(C, null));
		LocaleManager.popThreadLocale();
		assertEquals("zh", LocaleManager.getLSID(C, null));
	}

	@Test
	public void childThreadPushesAreItsOwn() throws Exception {
		LocaleManager.pushThreadLocale("zh_CN");
		Thread child = new Thread() {
			public void run() {
				// This push lands on the child thread's own stack, so after join the parent still
				// sees zh, and popping the parent's only entry leaves the default en.
				LocaleManager.pushThreadLocale("en_US");
			}
		};
		child.start();
		child.join();
		assertEquals("[zh]", LocaleManager.getLSIDs(C, null).toString());
		LocaleManager.popThreadLocale();
		assertEquals("[en]", LocaleManager.getLSIDs(C, null).toString());
	}

	@Test
	public void fallsBackFromExactLocaleToLanguageToDefaultSets() {
		// Matching ignores case, and zh_TW and zh_HK fall back from the exact locale to the
		// language zh. fr_FR and null have no set, so they get the default en.
		assertEquals("[zh]", LocaleManager.getLSIDs(C, "ZH_tw").toString());
		assertEquals("[zh]", LocaleManager.getLSIDs(C, "zh_HK").toString());
		assertEquals("[en]", LocaleManager.getLSIDs(C, "fr_FR").toString());
		assertEquals("[en]", LocaleManager.getLSIDs(C, null).toString());
	}
}
