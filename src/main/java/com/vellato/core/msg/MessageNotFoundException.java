package com.vellato.core.msg;

import com.vellato.core.common.BaseException;

/**
 * <p>The exception will be thrown if a message for a specific locale is not
 * found.</p>
 * 
 */
public class MessageNotFoundException extends BaseException
{
  /**
   * Fixed at 0; keep it unchanged so serialized forms stay readable across builds.
   */
  static final long serialVersionUID = 0L;
  
  
  /**
   * Constructs an empty exception
   */
  public MessageNotFoundException ()
  {
  }
  

  /**
   * Constructs an exception with the locale and message id specified
   * 
   * @param locale
   *          The locale to which message data are missing
   * @param id
   *          The id of the missing message
   */
  public MessageNotFoundException (String locale, String id)
  {
    // Both the ID and the locale are quoted. When thrown from getMessage, the locale is the
    // default one, even if a thread locale was tried.
    super("Message with id \""+id+"\" for locale \""+locale+"\" is not found.");
  }
}
