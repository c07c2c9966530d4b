/*
 * Tests message lookup and formatting through MessageManager and MessageBoundle. A bundle is
 * fetched per class, and the thread locale from LocaleManager picks the locale set used by
 * constructMessage. A missing id yields an empty string from constructMessage but an exception
 * from getMessage. tearDown clears the thread locale because one test sets zh_CN on the shared
 * test thread.
 */
package com.vellato.core.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.vellato.core.locale.LocaleManager;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Messages come from MessageManagerTest.msg beside this class, through the shipped
 * /CFG-INF/messages_load.xml and /CFG-INF/localeset.xml (sets en, the default, and zh).
 */
public class MessageManagerTest {
	@After
	public void tearDown() {
		LocaleManager.removeThreadLocale();
	}

	@Test
	public void constructsMessagesForTheThreadLocale() throws Exception {
		MessageBoundle msg = MessageManager.getMessageBoundle(MessageManagerTest.class);
		// With no thread locale the default set en applies, and the arguments fill the message's
		// placeholders in order.
		assertEquals("Hello Ann, welcome to Oslo.", msg.constructMessage("greet", "Ann", "Oslo"));
		LocaleManager.setThreadLocale("zh_CN");
		assertEquals("Ann，欢迎来到Oslo。", msg.constructMessage("greet", "Ann", "Oslo"));
	}

	@Test
	public void fallsBackFromLocaleSetsToStarToDefaultSet() throws Exception {
		MessageBoundle msg = MessageManager.getMessageBoundle(MessageManagerTest.class);
		// Worked fallback: zh_TW resolves to set zh, which has its own text. en_US has no en entry
		// for this id, so it gets the "*" entry. fr_FR falls to the default set en.
		assertEquals("zh", msg.getMessageForLocale("zh_TW", "starOrZh"));
		assertEquals("any", msg.getMessageForLocale("en_US", "starOrZh"));
		assertEquals("en", msg.getMessageForLocale("fr_FR", "enOnly"));
		// The third argument is returned when the id exists only for another set, here zh.
		assertEquals("none", msg.getMessageForLocale("en", "zhOnly", "none"));
	}

	@Test
	public void missingIdThrowsFromGetMessageAndIsEmptyFromConstructMessage() throws Exception {
		MessageBoundle msg = MessageManager.getMessageBoundle(MessageManagerTest.class);
		// constructMessage returns an empty string for an unknown id. getMessage throws
		// MessageNotFoundException both for an unknown id and for one defined only in set zh.
		assertEquals("", msg.constructMessage("noSuchId", "x"));
		try {
			msg.getMessage("noSuchId");
			fail();
		} catch (MessageNotFoundException e) {
		}
		try {
			msg.getMessage("zhOnly");
			fail();
		} catch (MessageNotFoundException e) {
		}
	}

	@Test
	public void commandWithOnlyAClosingBracketGivesAnErrorText() {
		Vector<String> en = new Vector<String>();
		en.add("en");
		// Only a non-null result is asserted for the malformed id "greet)", whose closing bracket
		// has no opening one.
		assertNotNull(new MessageBoundle1().addMessageDef(en, "greet)", "Hi", "t.msg"));
	}
}
