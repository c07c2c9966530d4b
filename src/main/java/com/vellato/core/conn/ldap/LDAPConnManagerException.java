package com.vellato.core.conn.ldap;

import com.vellato.core.common.BaseException;

/**
 * Exception class of LDAP connection manager.
 */
public class LDAPConnManagerException extends BaseException{

	/**
	 * Fixed version id; changing it breaks reading back instances serialized with 0.
	 */
	static final long serialVersionUID = 0;
	
	/**
	 * see BaseException.
	 */
	public LDAPConnManagerException(){
		super();
	}

	/**
	 * see BaseException.
	 */
	public LDAPConnManagerException(String message){
		super(message);
	}

	/**
	 * see BaseException.
	 */
	public LDAPConnManagerException(Exception e){
		super(e);
	}

	/**
	 * see BaseException.
	 */
	public LDAPConnManagerException(Exception e, String message){
		super(e, message);
	}
}
