/*
 * Runs each UI validator against one property of a fresh Form, whose numeric fields all hold 5 and
 * whose text has two characters, the first of them full width. Each check says whether the value
 * passes for arguments given as strings.
 */
package com.dalratia.adk.ui.validator;

import com.dalratia.adk.ui.IUIValidator;
import com.vellato.core.beanutil.BeanProperty;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class UIValidatorTest {
	public static class Form {
		public short s = 5;
		public int i = 5;
		public long l = 5;
		public float f = 5;
		public double d = 5;
		public String text = "\u4e2da";
		public String none;
	}

	/**
	 * Each call builds a new Form, so no check sees a value that another check changed. The
	 * varargs become the Vector of arguments that the validator reads.
	 */
	static boolean check(IUIValidator v, String property, String... args) throws Exception {
		return v.validate(new Form(), new BeanProperty(Form.class, property, true, false),
				new Vector<String>(Arrays.asList(args)));
	}

	@Test
	public void checksFieldValues() throws Exception {
		Assert.assertTrue(check(new GreaterThan(), "i", "4"));
		Assert.assertTrue(check(new GreaterThanEqualTo(), "i", "5"));
		Assert.assertFalse(check(new LowerThan(), "i", "5"));
		Assert.assertTrue(check(new LowerThanEqualTo(), "i", "5"));
		// Without a width argument the text counts as 2 characters, so a maximum of 2 passes and a
		// minimum of 3 fails.
		Assert.assertTrue(check(new MaxLen(), "text", "2"));
		Assert.assertFalse(check(new MinLen(), "text", "3"));
		Assert.assertTrue(check(new RegExp(), "text", ".a"));
		// the pattern has to match the whole value
		Assert.assertFalse(check(new RegExp(), "text", "a") || check(new RegExp(), "text", "a$"));
	}

	@Test
	public void comparisonsCoverEveryNumericTypeCode() throws Exception {
		for (String p : new String[] { "s", "i", "l", "f", "d" }) {
			// Each pair pins the bound against the value 5. GreaterThan passes at 4 but not at 5,
			// so it is strict, while the EqualTo forms also pass when the values are equal.
			Assert.assertTrue(p, check(new GreaterThan(), p, "4") && !check(new GreaterThan(), p, "5"));
			Assert.assertTrue(p, check(new GreaterThanEqualTo(), p, "5") && !check(new GreaterThanEqualTo(), p, "6"));
			Assert.assertTrue(p, check(new LowerThan(), p, "6") && !check(new LowerThan(), p, "5"));
			Assert.assertTrue(p, check(new LowerThanEqualTo(), p, "5") && !check(new LowerThanEqualTo(), p, "4"));
		}
		// a string is no number: every comparison fails
		Assert.assertFalse(check(new GreaterThan(), "text", "0") || check(new GreaterThanEqualTo(), "text", "0")
				|| check(new LowerThan(), "text", "9") || check(new LowerThanEqualTo(), "text", "9"));
	}

	@Test
	public void lengthsCountFullWidthAndNullAndRegExpTakesFlags() throws Exception {
		// A second argument of 2 counts the full-width character as 2, giving a length of 3: a
		// maximum of 3 passes, a maximum of 2 fails and a minimum of 3 passes.
		Assert.assertTrue(check(new MaxLen(), "text", "3", "2"));
		Assert.assertFalse(check(new MaxLen(), "text", "2", "2"));
		Assert.assertTrue(check(new MinLen(), "text", "3", "2"));
		// A null property counts as length 0, and it matches no pattern, not even '.*'.
		Assert.assertTrue(check(new MaxLen(), "none", "0"));
		Assert.assertFalse(check(new MinLen(), "none", "1"));
		Assert.assertFalse(check(new RegExp(), "none", ".*"));
		Assert.assertFalse(check(new RegExp(), "text", ".A"));
		Assert.assertTrue(check(new RegExp(), "text", ".A", "2"));
	}
}
