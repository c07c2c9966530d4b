/*
 * Self-contained tests, with no shared state, of several small helpers: escaping join and split
 * with CombineString, path splitting with PathInfo, a size-bounded CacheList, caller lookup with
 * ClassStack, and a TEA round trip.
 */
package com.vellato.core.common;

import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class TextHelpersTest {
	@Test
	public void combinesAndSplitsWithDoubledSeparator() {
		String s = CombineString.combine(new String[] { "a,b", "c" }, ',');
		// A separator inside a value is doubled, so "a,b" and "c" give a,,b,c, and splitting turns
		// ,, back into a single comma.
		Assert.assertEquals("a,,b,c", s);
		CombineString cs = new CombineString(s, ',');
		Assert.assertEquals("a,b", cs.nextString());
		Assert.assertTrue(cs.hasMoreStr());
		Assert.assertEquals("c", cs.nextString());
		// Past the last value, nextString returns null.
		Assert.assertNull(cs.nextString());
		Vector<String> vec = new Vector<String>();
		vec.add("x;");
		vec.add("y");
		// "x;" ends in the separator, so its doubled ;; is followed by the joining ;, giving three
		// in a row.
		Assert.assertEquals("x;;;y", CombineString.combine(vec, ';'));
		Assert.assertEquals("p/q", CombineString.combine("p", "q", '/'));
		// An empty first part adds no separator.
		Assert.assertEquals("q", CombineString.combine("", "q", '/'));
	}

	@Test
	public void splitsPaths() {
		PathInfo pi = new PathInfo("/usr/lib/x.tar.gz", "/");
		Assert.assertTrue(pi.isFromRoot());
		Assert.assertEquals("/usr/lib", pi.getPath());
		Assert.assertEquals("x.tar.gz", pi.getFullFileName());
		// Only the last dot splits name from extension, so x.tar.gz gives x.tar and gz.
		Assert.assertEquals("x.tar", pi.getFileName());
		Assert.assertEquals("gz", pi.getFileExtension());
		pi = new PathInfo("readme", "/");
		// A bare name has no leading separator and no directory part, and its extension is the
		// empty string.
		Assert.assertFalse(pi.isFromRoot() || pi.isPathExist());
		Assert.assertEquals("readme", pi.getFileName());
		Assert.assertEquals("", pi.getFileExtension());
	}

	@Test
	public void evictsLeastRecentlyUsed() {
		CacheList<String, String> cl = new CacheList<String, String>(2);
		cl.put("a", "1");
		cl.put("b", "2");
		// Reading a makes it the most recent, so adding c beyond the capacity of 2 evicts b
		// instead.
		Assert.assertEquals("1", cl.get("a"));
		cl.put("c", "3");
		Assert.assertNull(cl.get("b"));
		Assert.assertEquals("1", cl.get("a"));
		Assert.assertEquals("3", cl.remove("c"));
		Assert.assertNull(cl.get("c"));
	}

	static class Callee {
		static Class<?> caller() {
			// When the test method calls this, the caller is the test class, while getCurrClass
			// below gives Callee itself.
			return ClassStack.getCallerClass();
		}

		static Class<?> curr() {
			return ClassStack.getCurrClass();
		}
	}

	@Test
	public void findsCallerClasses() {
		Assert.assertEquals(TextHelpersTest.class, Callee.caller());
		Assert.assertEquals(Callee.class, Callee.curr());
		Assert.assertEquals(TextHelpersTest.class, ClassStack.getStack()[0]);
	}

	@Test
	public void encryptsAndDecryptsWithKey() {
		int[] key = { 0x01234567, 0x89abcdef, 0x7654321, 0x3c3c3c3c };
		// this ciphertext ends with U+0015, which a trim would drop
		String c = TEA.teaEncrypt(key, "secret1078");
		Assert.assertEquals(0x15, (int) c.charAt(c.length() - 1));
		Assert.assertEquals("secret1078", TEA.teaDecrypt(key, c));
		// A different key must not give back the plaintext.
		Assert.assertFalse("secret1078".equals(TEA.teaDecrypt(new int[] { 1, 2, 3, 4 }, c)));
	}
}
