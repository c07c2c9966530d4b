package com.vellato.core.res;

import com.vellato.core.common.BaseException;

/**
 * Catch all exception encountered while loading a resource.
 */
public class ResourceLoaderException extends BaseException
{
	static final long serialVersionUID = 0;


	/**
	 * Leaves the message unset.
	 */
	public ResourceLoaderException(){
	}


	/**
	 * Constructs an exception with details about where it occur.
	 *
	 * @param s	Details about where it occurs. For example, the name of the resource.
	 */
	public ResourceLoaderException(String s){
		// For s = "Foo" the message is: Exception encounter while loading configuration for "Foo".
		super("Exception encounter while loading configuration for \"" + s + "\"");
	}


	/**
	 * Constructs an exception which is caused by another exception, with detail information.
	 *
	 * @param e	The nested exception.
	 * @param s	The information string.
	 */
	public ResourceLoaderException(Exception e, String s){
		// Keeps the nested exception as the cause and uses s as given.
		super(e, s);
	}
}
