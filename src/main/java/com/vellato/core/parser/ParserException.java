/*
 * Exception for parser failures whose constructors pass the message, the cause or both to
 * BaseException.
 */
package com.vellato.core.parser;

import com.vellato.core.common.BaseException;

public class ParserException extends BaseException {
	static final long serialVersionUID = 0L;
	public ParserException() {}
	public ParserException(String strProblem) {
		super(strProblem);
	}
	public ParserException(Exception e) {
		super(e);
	}
	public ParserException(Exception e, String strProblem) {
		super(e, strProblem);
	}
}
