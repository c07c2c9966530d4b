/*
 * Checked exception base that keeps an optional cause in the public field m_e; the cause-only
 * constructor uses the cause's toString as its message.
 */
package com.vellato.core.common;

@SuppressWarnings({"nls", "unused" })
public class BaseException extends Exception {
   static final long serialVersionUID = 0L;
   public Throwable m_e;
   public BaseException() {
      super();
      m_e = null;
   }
   public BaseException(String str) {
      super(str);
      m_e = null;
   }
   public BaseException(Throwable e) {
      super(e.toString());
      m_e = e;
   }
   public BaseException(Throwable e, String str) {
      super(str);
      m_e = e;
   }
}
