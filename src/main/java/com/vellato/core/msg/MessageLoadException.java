package com.vellato.core.msg;

import com.vellato.core.common.BaseException;

/**
 * <p>The exception will be thrown if problems occurred when loading
 * MessageBoundle object and data for a class.</p>
 * 
 */
public class MessageLoadException extends BaseException
{
  /**
   * Fixed at 0; keep it unchanged so serialized forms stay readable across builds.
   */
  static final long serialVersionUID = 0L;
  
  
  /**
   * Constructs an empty exception
   */
  public MessageLoadException ()
  {
  }
  

  /**
   * Constructs an exception with the class name specified
   * 
   * @param strClassName
   *          The class name to which message data are missing
   */
  public MessageLoadException (String strClassName)
  {
    // The text quotes the class name the load was for.
    super("Exception encounter while loading message for \""+strClassName+"\"");
  }
}
