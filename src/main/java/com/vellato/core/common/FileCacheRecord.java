/*
 * One cached file: its bytes, ids, names, content type, size, absolute expiry and next link.
 */
package com.vellato.core.common;

public class FileCacheRecord {
   public long m_lValidTime;
   public long m_lSize;
   public long m_lID1;
   public long m_lID2;
   public String m_strContentType;
   public String m_strFullName;
   public String m_strName;
   public byte[] m_ba;
   FileCacheRecord m_next;
}
