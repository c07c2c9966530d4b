/*
 * Splits and joins strings on a one-character separator, where a doubled separator inside a piece
 * stands for one literal separator. An instance walks its own char array with the cursor m_posi;
 * each nextString call returns the next piece until hasMoreStr turns false. The static combine
 * methods build joined strings.
 */
package com.vellato.core.common;

import java.util.Enumeration;
import java.util.Vector;

@SuppressWarnings("nls")
public class CombineString {
   char[] m_chars;
   int m_posi;
   char m_sep;
   public CombineString(String str, char sep) {
      if (str != null) m_chars = str.toCharArray();
      m_sep = sep;
      m_posi = 0;
   }
   /**
    * Returns null when the input was null or is used up. Example with ',': "a,,b,c" yields "a,b"
    * and then "c".
    */
   public String nextString() {
      if ((m_chars == null) || (m_posi >= m_chars.length)) return null;
      StringBuffer sb = new StringBuffer();
      while (m_posi < m_chars.length) {
         if ((m_chars[m_posi] == m_sep)) {
            // A single trailing separator is consumed and dropped, so "a," yields only "a".
            if (m_posi == m_chars.length - 1) {
               m_posi++;
               break; // ends with one sep, abandon it.
            } else if (m_chars[m_posi + 1] != m_sep) {
               m_posi++;
               break; // end with sep and next char in next sub string,
                      // abandon it; same with if last is sep.
            } else ++m_posi; // skip this additional sep.
         }
         sb.append(m_chars[m_posi]);
         ++m_posi;
      }
      return sb.toString();
   }
   public boolean hasMoreStr() {
      if ((m_chars == null) || (m_posi >= m_chars.length)) return false;
      else return true;
   }
   static public String combine(String str1, String str2, char sep) {
      // No doubling is done here. A null side returns the other side, and if either side is empty
      // the two are joined with no separator; ("a","b",'/') gives "a/b".
      if (str1 == null) return str2;
      else if (str2 == null) return str1;
      else if (str1.equals("") || str2.equals(""))
         return str1 + str2;
      else return str1 + sep + str2;
   }
   /**
    * A null array gives null. Elements must be non-null, because indexOf is called on each one.
    * Elements containing sep are passed through StringUtils.replaceString with sep and its doubled
    * form before joining.
    */
   static public String combine(String[] strs, char sep) {
      if (strs == null) return null;
      StringBuffer sb = new StringBuffer();
      String strReplace = new Character(sep).toString();
      String strWith = strReplace + strReplace;
      for (int i = 0; i < strs.length; i++) {
         if (i > 0) sb.append(sep);
         if (strs[i].indexOf(sep) == -1) sb.append(strs[i]);
         else sb.append(StringUtils.replaceString(strs[i], strReplace, strWith));
      }
      return sb.toString();
   }
   /**
    * Same as the array form, walked through the Vector's Enumeration.
    */
   static public String combine(Vector<String> vecStrs, char sep) {
      if (vecStrs == null) return null;
      StringBuffer sb = new StringBuffer();
      String strReplace = new Character(sep).toString();
      String strWith = strReplace + strReplace;
      boolean bFirst = true;
      for (Enumeration<String> enm = vecStrs.elements(); enm.hasMoreElements(); ) {
         if (bFirst) bFirst = false;
         else sb.append(sep);
         String str = enm.nextElement();
         if (str.indexOf(sep) == -1) sb.append(str);
         else sb.append(StringUtils.replaceString(str, strReplace, strWith));
      }
      return sb.toString();
   }
}
