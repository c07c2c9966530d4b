/*
 * Validates ValidatedAccount beans under the "save" rule, with and without type flags. A null
 * result means every check passed; otherwise a Vector of messages comes back in rule order. It
 * also checks the message locale and the exceptions thrown for an unknown rule or a misconfigured
 * validator.
 */
package com.vellato.core.validate;

import com.vellato.core.locale.LocaleManager;

import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class ValidatorTest {
	@Test
	public void validatesBeanAgainstItsRules() throws Exception {
		// Age 18 passes and the email "bad" is not rejected, because no type flag is given.
		Assert.assertNull(Validator.validate(new ValidatedAccount("ann", "bad", 18), "save", null));
		// An empty name and age 20 each fail, so two messages come back in this order.
		Vector<String> msgs = Validator.validate(new ValidatedAccount("", "bad", 20), "save", null);
		Assert.assertEquals(2, msgs.size());
		Assert.assertEquals("name required", msgs.elementAt(0));
		Assert.assertEquals("age 18 or 30", msgs.elementAt(1));
	}

	@Test
	public void flaggedChecksRunOnlyForTheirTypeAndPickTheTypedMessage() throws Exception {
		ValidatedAccount bean = new ValidatedAccount("ann", "bad", 30);
		// The "edit" flag alone does not trigger the email check; adding "create" runs it and
		// picks the create-specific message.
		Assert.assertNull(Validator.validate(bean, "save", new String[] { "edit" }));
		Vector<String> msgs = Validator.validate(bean, "save", new String[] { "edit", "create" });
		Assert.assertEquals(1, msgs.size());
		Assert.assertEquals("bad email on create", msgs.elementAt(0));
		Assert.assertNull(Validator.validate(new ValidatedAccount("ann", "a@b", 30), "save", new String[] { "create" }));
	}

	@Test
	public void messageFollowsThreadLocale() throws Exception {
		// Set per thread, the locale is removed in finally so later tests on this thread see the
		// default.
		LocaleManager.setThreadLocale("zh_CN");
		try {
			Assert.assertEquals("zh: name required",
					Validator.validate(new ValidatedAccount(null, null, 18), "save", null).elementAt(0));
		} finally {
			LocaleManager.removeThreadLocale();
		}
	}

	@Test
	public void unknownRuleOrValidatorFails() throws Exception {
		try {
			// No rule named "nosuch" exists for this bean.
			Validator.validate(new ValidatedAccount("ann", null, 18), "nosuch", null);
			Assert.fail();
		} catch (ValidateException e) {
		}
		// ValidatorTest.vld names a validator validator.xml does not register
		try {
			Validator.validate(this, "any", null);
			Assert.fail();
		} catch (ValidateConfigLoadException e) {
			Assert.assertTrue(e.getMessage(), e.getMessage().indexOf("NoSuchValidator") >= 0);
		}
	}
}
