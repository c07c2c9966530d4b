package com.vellato.core.beanutil;

import com.vellato.core.common.BaseException;

/**
 * Thrown when a bean property cannot be found, read or written.
 */
public class BeanPropertyException extends BaseException {
	static final long serialVersionUID = 0L;

	public BeanPropertyException(String s) {
		super(s);
	}

	public BeanPropertyException(Exception e, String s) {
		super(e, s);
	}
}
