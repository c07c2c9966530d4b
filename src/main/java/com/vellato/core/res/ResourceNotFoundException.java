package com.vellato.core.res;

/**
 * To be thrown when the necessary resource could not be loaded because it is not found.
 */
public class ResourceNotFoundException extends ResourceLoadException
{
	static final long serialVersionUID = 0;

	/**
	 * Extends ResourceLoadException, so handlers for that type also receive not-found cases.
	 */
	public ResourceNotFoundException(){
		super();
	}

	public ResourceNotFoundException(String s){
		super(s);
	}
}
