/*
 * Exception type for the ADB layer. Each constructor passes its cause, message or both straight to
 * BaseException.
 */
package com.vellato.core.adb;

import com.vellato.core.common.BaseException;

public class AdbException extends BaseException {
	static final long serialVersionUID = 0L;

	public AdbException() {

	}

	public AdbException(Exception e) {
		super(e);
	}

	public AdbException(Exception e, String s) {
		super(e, s);
	}

	public AdbException(String s) {
		super(s);
	}
}
