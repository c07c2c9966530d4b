/*
 * Checked exception for the database connection layer; each constructor only forwards its message
 * and/or cause to BaseException.
 */
package com.vellato.core.conn.db;

import com.vellato.core.common.BaseException;

public class DBConnException extends BaseException
{
	static final long serialVersionUID = 0L;
	
	public DBConnException() {super();}
	public DBConnException(String message) {super(message);}
	public DBConnException(Exception e){super(e);}
	public DBConnException(Exception e, String message){super(e, message);}
}
