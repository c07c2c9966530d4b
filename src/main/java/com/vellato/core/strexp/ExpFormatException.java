package com.vellato.core.strexp;

/**
 * This exception class is used for the format of the expression.
 */
public class ExpFormatException extends Exception
{
  static final long serialVersionUID = 0L;

  /**
   * The position of the input expression that indicates the place
   */
  public int m_iPosi;


  /**
   * Initialize the instance.
   * @param msg The error message.
   * @param posi The position of the input expression that indicates the place.
   */
  public ExpFormatException(String msg, int posi)
  {
    super(msg);
    // Character index into the expression; FlagMatcher also passes 0 for errors with no specific
    // place.
    m_iPosi = posi;
  }
}
