/*
 * Checks FlagMatcher against sets of flags for a plain comma list, a list with a leading !, and a
 * nested expression using |, & and parentheses.
 */
package com.vellato.core.test;

import com.vellato.core.strexp.FlagMatcher;

import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class FlagMatcherTest {
	@Test
	public void defaultOrTest() throws Exception{
		FlagMatcher fm = new FlagMatcher("a, b, c");
		
		Vector<String> flags = new Vector<String>();
		flags.add("a");
		Assert.assertEquals(fm.match(flags), true);
		
		flags.clear();
		flags.add("d");
		Assert.assertEquals(fm.match(flags), false);
	}
	
	@Test
	public void defaultNotTest() throws Exception{
		FlagMatcher fm = new FlagMatcher("!a, b, c");
		
		Vector<String> flags = new Vector<String>();
		flags.add("a");
		Assert.assertEquals(fm.match(flags), false);
		
		flags.clear();
		flags.add("d");
		Assert.assertEquals(fm.match(flags), true);
	}
	
	@Test
	public void complicatedTest() throws Exception{
		// Trace: with only d, &(d, e) is false, so nothing inside the negated list holds and the
		// result is true. Adding e makes the & true, then the |, and the negation false; h and i
		// behave the same way.
		FlagMatcher fm = new FlagMatcher("!(a, |(c, &(d, e), f), g, &(h, i))");
		
		Vector<String> flags = new Vector<String>();
		flags.add("a");
		Assert.assertEquals(fm.match(flags), false);
		
		flags.clear();
		flags.add("d");
		Assert.assertEquals(fm.match(flags), true);
		flags.add("e");
		Assert.assertEquals(fm.match(flags), false);
		
		flags.clear();
		flags.add("h");
		Assert.assertEquals(fm.match(flags), true);
		flags.add("i");
		Assert.assertEquals(fm.match(flags), false);
	}
}
