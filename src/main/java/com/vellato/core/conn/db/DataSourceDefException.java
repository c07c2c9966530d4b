/*
 * Signals an invalid data source definition, such as a missing id or driver; each constructor only
 * forwards to BaseException.
 */
package com.vellato.core.conn.db;

import com.vellato.core.common.BaseException;

public class DataSourceDefException extends BaseException
{
	static final long serialVersionUID = 0L;

	public DataSourceDefException() {super();}
	public DataSourceDefException(String message) {super(message);}
	public DataSourceDefException(Exception e){super(e);}
	public DataSourceDefException(Exception e, String message){super(e, message);}
}
