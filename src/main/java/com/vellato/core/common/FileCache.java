/*
 * Keeps whole files in memory as a singly linked list of FileCacheRecord starting at m_head, with
 * recently added or found records nearest the head. A lookup by id, or by second id plus full
 * name, drops a record whose expiry has passed and moves a live hit to the head. add reads a file
 * into a new head record, then trims records from the tail so the summed sizes fit the total
 * limit. Records with the same id may coexist; lookups return the one nearest the head.
 */
package com.vellato.core.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileCache {
   /**
    * Byte budget for the sum of all record sizes.
    */
   public long m_lTotalLimit;
   /**
    * Largest file size, in bytes, that add accepts.
    */
   public long m_lUnitLimit;
   /**
    * Lifetime in milliseconds, added to the current time when a record is created.
    */
   public long m_lValidTime;
   public FileCacheRecord m_head;
   
   public FileCache(long totalLimit, long unitLimit, long validTime) {
      m_lTotalLimit = totalLimit;
      m_lUnitLimit = unitLimit;
      m_lValidTime = validTime;
      m_head = null;
   }

   /**
    * Matches on m_lID1. The walk and the unlink run under the lock, so a record added or removed
    * meanwhile cannot leave them on stale links.
    */
   public synchronized FileCacheRecord seek(long id) {
      FileCacheRecord fcr = m_head;
      FileCacheRecord fcrPrev = null;
      while (fcr != null && fcr.m_lID1 != id) {
         fcrPrev = fcr;
         fcr = fcr.m_next;
      }
      if (fcr == null) return null;
      // An expired record is unlinked and null is returned, as if it were never cached.
      if (fcr.m_lValidTime < System.currentTimeMillis()) { //expired
         // The lock is already held by this synchronized method, so this nested block simply
         // re-enters it.
         synchronized (this) {
            if (m_head == fcr) {
               m_head = fcr.m_next;
               fcr.m_next = null;
            } else if (fcrPrev.m_next == fcr) {
               fcrPrev.m_next = fcr.m_next;
               fcr.m_next = null;
            }
         }
         return null;
      } // check validity
      synchronized (this) {
         // A record already at the head has a null fcrPrev and stays where it is.
         if (fcr != null && fcrPrev != null && fcrPrev.m_next == fcr) {
            fcrPrev.m_next = fcr.m_next;
            fcr.m_next = m_head;
            m_head = fcr;
         }
      }
      return fcr;
   }

   /**
    * Matches on both m_lID2 and m_strFullName, with the same expiry handling and move-to-front as
    * seek(long).
    */
   public synchronized FileCacheRecord seek(long id, String fullName) {
      FileCacheRecord fcr = m_head;
      FileCacheRecord fcrPrev = null;
      while ((fcr != null) && ((fcr.m_lID2 != id) || 
                               !(fcr.m_strFullName.equals(fullName)))) {
         fcrPrev = fcr;
         fcr = fcr.m_next;
      }
      if (fcr == null) return null;
      if (fcr.m_lValidTime < System.currentTimeMillis()) { //expired
         if (m_head == fcr) {
            m_head = fcr.m_next;
            fcr.m_next = null;
         } else if (fcrPrev.m_next == fcr) {
            fcrPrev.m_next = fcr.m_next;
            fcr.m_next = null;
         }
         return null;
      } // check validity
      if (fcrPrev != null && fcrPrev.m_next == fcr) {
         fcrPrev.m_next = fcr.m_next;
         fcr.m_next = m_head;
         m_head = fcr;
      }
      return fcr;
   }
   /**
    * Returns the new record, or null when caching is disabled, the file is too large, or reading
    * fails. A missing file throws FileNotFoundException.
    */
   public FileCacheRecord add(long id1, long id2, String fullName,
                              String path, String name, String contentType)
   throws FileNotFoundException {
      if (fullName == null) fullName = name;
      // A zero limit disables caching: nothing is read and null is returned.
      if (m_lTotalLimit == 0 || m_lUnitLimit == 0) return null;
      try {
         File file = new File(path);
         if (!file.exists()) throw new FileNotFoundException();
         long lSize = file.length();
         // A file over the per-file limit is not cached and causes no exception.
         if (lSize > m_lUnitLimit) return null;
         FileInputStream fis = new FileInputStream(path);
         FileCacheRecord fcr = new FileCacheRecord();
         fcr.m_lID1 = id1;
         fcr.m_lID2 = id2;
         fcr.m_lSize = lSize;
         // The record stores an absolute expiry time, unlike the duration held in the cache field
         // of the same name.
         fcr.m_lValidTime = System.currentTimeMillis() + m_lValidTime;
         fcr.m_strFullName = fullName;
         fcr.m_strName = name;
         fcr.m_strContentType = contentType;
         fcr.m_ba = new byte[(int)lSize];
         try {
            fis.read(fcr.m_ba);
         } finally {
            fis.close();
         }

         // push into cache link-list
         synchronized (this) {
            fcr.m_next = m_head;
            m_head = fcr;
         }
         
         // adjust cache space validity
         FileCacheRecord fcr1 = m_head;
         lSize = fcr1.m_lSize;
         while (fcr1.m_next != null) {
            lSize += fcr1.m_next.m_lSize;
            if (lSize > m_lTotalLimit) {
               FileCacheRecord fcr2;
               synchronized (this) {
                  fcr2 = fcr1.m_next;
                  fcr1.m_next = null;
               }
               // The links of each detached record are cleared one by one.
               while (fcr2 != null) {
                  fcr1 = fcr2.m_next;
                  fcr2.m_next = null;
                  fcr2 = fcr1;
               }
               break;
            }  // out of range
            fcr1 = fcr1.m_next;
         }   // check every record
         return fcr;
      } catch (FileNotFoundException e) {
         throw e;
      } catch (Exception e) {
         return null;
      }
   }
   /**
    * Unlinks and returns the first record whose m_lID1 matches, whether or not it has expired, or
    * null if none matches.
    */
   public synchronized FileCacheRecord remove(long id) {
      synchronized (this) {
         if (m_head == null) return null;
         else if (m_head.m_lID1 == id) { // m_head in list
            FileCacheRecord fcr = m_head;
            m_head = m_head.m_next;
            return fcr;
         }
      }
      FileCacheRecord fcr = m_head;
      while (fcr.m_next != null) {
         if (fcr.m_next.m_lID1 == id) {
            FileCacheRecord fcrFound = fcr.m_next;
            fcr.m_next = fcrFound.m_next;
            return fcrFound;
         }
         fcr = fcr.m_next;
      }
      return null;
   }
}
