/*
 * Fixed-capacity least-recently-used map: m_ht holds the values and m_list holds the keys, from
 * least to most recently used. get and put move a key to the end of the list. All three methods
 * lock the instance.
 */
package com.vellato.core.common;

import java.util.Hashtable;
import java.util.LinkedList;

public class CacheList<K, V> {
   LinkedList<K> m_list;
   Hashtable<K, V> m_ht;
   int m_iSize;
   public CacheList(int size) {
      m_iSize = size;
      m_list = new LinkedList<>();
      m_ht = new Hashtable<>();
   }
   public synchronized V get(K key) {
      V val = m_ht.get(key);
      if (val == null)
         return null;
      else {
         m_list.remove(key);
         m_list.add(key);
         return val;
      }
   }
   public synchronized V put(K key, V value) {
      // Null keys or values are rejected by returning null, and nothing is stored.
      if (key == null || value == null)
         return null;
      else {
         if (m_ht.containsKey(key)) {
            m_ht.remove(key);
            m_list.remove(key);
         } else {
            // Only a new key can evict. Example: with capacity 2 holding a then b, put(c) drops a
            // and leaves b, c.
            if (m_list.size() == m_iSize) {
               m_ht.remove(m_list.poll());
            }
         }
         m_list.add(key);
         m_ht.put(key, value);
         return value;
      }
   }
   public synchronized V remove(K key) {
      if (key == null)
         return null;
      else {
         if (!m_ht.containsKey(key))
            return null;
         else {
            m_list.remove(key);
            return m_ht.remove(key);
         }
      }
   }
}
