package com.vellato.core.res;

/**
 * To be thrown when the resource can be loaded, but its format is invalid.
 */
public class ResourceFormatException extends ResourceLoaderException
{
	static final long serialVersionUID = 0;


	public ResourceFormatException(){
		super();
	}


	/**
	 * The message is wrapped by ResourceLoaderException into its loading-configuration text.
	 */
	public ResourceFormatException(String s){
		super(s);
	}
}
