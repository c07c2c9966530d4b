package com.vellato.core.conn.ldap;

import com.vellato.core.common.BaseException;

/**
 * Exception class for LDAP connection.
 */
public class LDAPConnectionException extends BaseException{

	/**
	 * Fixed version id; changing it breaks reading back instances serialized with 0.
	 */
	static final long serialVersionUID = 0;
	
	/**
	 * see BaseException.
	 */
	public LDAPConnectionException(){
		super();
	}

	/**
	 * see BaseException.
	 */
	public LDAPConnectionException(String message){
		super(message);
	}

	/**
	 * see BaseException.
	 */
	public LDAPConnectionException(Exception e){
		super(e);
	}

	/**
	 * see BaseException.
	 */
	public LDAPConnectionException(Exception e, String message){
		super(e, message);
	}
}
