package com.vellato.core.res;

/**
 * To be thrown when the necessary resource could not be loaded due to reason other than that
 * it is not found.
 *
 * @see ResourceNotFoundException
 */
public class ResourceLoadException extends ResourceLoaderException
{
	static final long serialVersionUID = 0;


	public ResourceLoadException(){
		super();
	}


	public ResourceLoadException(String s){
		super(s);
	}


	/**
	 * Keeps the cause. Here s is passed through unwrapped, unlike the single-String constructor.
	 */
	public ResourceLoadException(Exception e, String s){
		super(e, s);
	}
}
