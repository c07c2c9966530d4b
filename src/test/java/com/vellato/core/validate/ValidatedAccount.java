package com.vellato.core.validate;

/**
 * A caller's bean validated by the rules in ValidatedAccount.vld.
 */
public class ValidatedAccount {
	public String name;
	public String email;
	public int age;

	public ValidatedAccount(String name, String email, int age) {
		this.name = name;
		this.email = email;
		this.age = age;
	}
}
