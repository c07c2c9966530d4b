package com.vellato.core.adb.utils;

import com.vellato.core.adb.AdbAdapter;

import java.util.Iterator;
import java.util.Vector;

  /**
   * Periodically synchronizes its registered objects. m_vecSyncObjects and m_vecSyncKeys are
   * parallel and must always change at the same index. m_vecSyncObjects is also the lock and the
   * wait monitor.
   */
  class SyncCheckThread extends Thread
  {
      boolean                   m_bKeepAlive;
      long                      m_lCheckInterval;                  // milliseconds
      Vector<SyncObject<?>>     m_vecSyncObjects;
      Vector<Object>            m_vecSyncKeys;      // Key of the related SyncObject at the same position of m_vecSyncObjects.
      
      SyncCheckThread(ThreadGroup tg, boolean keepAlive, long checkInterval)
      {
          super(tg, "Interval" + checkInterval);

          m_bKeepAlive = keepAlive;
          m_lCheckInterval = checkInterval;
          m_vecSyncObjects = new Vector<SyncObject<?>>();
          m_vecSyncKeys = new Vector<Object>();

          // Daemon, so check threads never keep the JVM running.
          this.setDaemon(true);
      }

      public void run()
      {
          while (true)
          {
              // This size check runs unlocked. The keep-alive branch rechecks under the lock
              // before waiting, so an object added in between is not slept through.
              if (m_vecSyncObjects.size() <= 0)
              {
                  // A thread that is not keep-alive ends once it has no objects. SyncManager drops
                  // it from its table when a removal empties it.
                  if (!m_bKeepAlive) return;

                  // Keep this thread alive
                  synchronized (m_vecSyncObjects)
                  {
                      // If the vector is empty, wait until it is not empty.
                      if (m_vecSyncObjects.size() == 0) try
                      {
                          m_vecSyncObjects.wait();
                      }
                      catch (InterruptedException e)
                      { }
                  }
              }
              else
              {
                  // Interrupts only cut the sleep short; the pass runs anyway.
                  try { sleep(m_lCheckInterval); } catch (InterruptedException e) { }

                  // The whole pass holds the lock, so add, get and remove calls block until every
                  // object has been synchronized.
                  synchronized (m_vecSyncObjects)
                  {
                      AdbAdapter        adapter = null;
                      SyncObject<?>     syncObject = null;
                      SyncObject<?>     preObject = null;

                      for (int i = 0; i < m_vecSyncObjects.size(); i++)
                      {
                          try
                          {
                              syncObject = m_vecSyncObjects.elementAt(i);

                              boolean bChangeAdapter = false;

                              // The first object always opens a new adapter. Later ones reuse it
                              // only while consecutive objects are compatible, which is why
                              // addObject groups them; after a failed open each object tries anew.
                              if (i == 0)
                                  bChangeAdapter = true;
                              else
                              {
                                  if (adapter == null || preObject.canReuseAdapterWith(syncObject) == false)
                                      bChangeAdapter = true;
                              }

                              if (bChangeAdapter)
                              {
                                  if (adapter != null)
                                  {
                                      AdbAdapter adapterOld = adapter;
                                      adapter = null;
                                      adapterOld.close();
                                  }

                                  adapter = AdapterFactory.getAdapter(syncObject.m_iAdapterType, syncObject.m_adapterParams);
                              }

                              if (syncObject.m_adb != null)
                                  adapter.sync(syncObject.m_adb, false);

                              if (syncObject.m_adbl != null)
                                  adapter.syncList(syncObject.m_adbl, false);
                          }
                          catch (Throwable t)
                          {
                              // Ignore failures; the object stays registered and is synchronized again at the next check.
                          }
                          
                          // preObject advances even when syncing failed, so the next object is
                          // compared with this one.
                          preObject = syncObject;
                      }

                      // Closes the adapter left open by the last group.
                      try
                      {
                          if (adapter != null)
                              adapter.close();
                      }
                      catch (Exception e)
                      { }
                  }
              }
          }
      }

      void addObject(Object key, SyncObject<?> obj)
      {
          synchronized (m_vecSyncObjects)
          {
              int iSize = m_vecSyncObjects.size();

              if (obj.canReuseAdapter())
              {
                  // obj goes right before the first object that can share its adapter, keeping
                  // compatible objects adjacent for run().
                  int i;
                  // Determine the nearest position to insert obj into m_vecSyncObjects so that the operations of the adapter between obj and the nearest related objects are reduced.
                  for (i = 0; i < m_vecSyncObjects.size(); i++)
                  {
                      SyncObject<?> syncObject = m_vecSyncObjects.elementAt(i);
                      if (obj.canReuseAdapter() == false)
                      {
                          // insertElementAt() automatically moves all the objects behind the inserted object to a new position. Not like set(), which will replace the object at the specified position.
                          m_vecSyncObjects.insertElementAt(obj, i);
                          m_vecSyncKeys.insertElementAt(key, i);
                          break;
                      }
                      else if (syncObject.canReuseAdapterWith(obj))
                      {
                          m_vecSyncObjects.insertElementAt(obj, i);
                          m_vecSyncKeys.insertElementAt(key, i);
                          break;
                      }
                  }

                  // If no related object can be found, add it to the end.
                  if (i == m_vecSyncObjects.size())
                  {
                      m_vecSyncObjects.add(obj);
                      m_vecSyncKeys.add(key);
                  }
              }
              else
              {
                  // Non-reusable objects are always appended.
                  m_vecSyncObjects.add(obj);
                  m_vecSyncKeys.add(key);
              }

              // Wake up the waiting keep-alive thread when the first object arrives.
              if (iSize == 0 && m_bKeepAlive) m_vecSyncObjects.notify();
          }
      }

      SyncObject<?> getObject(Object key)
      {
          synchronized (m_vecSyncObjects)
          {
              // Keys are matched with equals, and the first match wins.
              int i = m_vecSyncKeys.indexOf(key, 0);

              if (i < 0) return null;
              else return m_vecSyncObjects.elementAt(i);
          }
      }

      /**
       * @param  obj
       *         ADB object or ADBList object
       * @return 
       *         <i>0</i>  : the object was not found in this thread.
       *         <i>1</i>  : the operation succeeded, and there're still ADB objects in this thread.
       *         <i>-1</i> : the operation succeeded, and this thread has depleted its objects, you may
       *                     destroy it.
       */
      int removeObject(Object obj)
      {
          boolean bRemoved = false;
          
          synchronized (m_vecSyncObjects)
          {
              Iterator<SyncObject<?>>     iter = m_vecSyncObjects.iterator();
              Iterator<Object>            iterKey = m_vecSyncKeys.iterator();

              while (iter.hasNext())
              {
                  SyncObject<?> syncObject = iter.next();
                  iterKey.next();
                  
                  // Matches by identity against either the ADB or the list, and removes only the
                  // first such entry.
                  if (syncObject.m_adb == obj || syncObject.m_adbl == obj)
                  {
                      iter.remove();
                      iterKey.remove();
                      bRemoved = true;
                      break;
                  }
              }
              
              if (bRemoved == false) return 0;
              else return ((m_vecSyncObjects.size() == 0) ? -1 : 1);
          }
      }
      
      /**
       * @return 
       *         <i>0</i>  : the key was not found in this thread.
       *         <i>1</i>  : the operation succeeded, and there're still ADB objects in this thread.
       *         <i>-1</i> : the operation succeeded, and this thread has depleted its objects, you may
       *                     destroy it.
       */
      int removeObjectByKey(Object key)
      {         
          synchronized (m_vecSyncObjects)
          {
              int i = m_vecSyncKeys.indexOf(key, 0);
              if (i < 0) return 0;
                          
              // Both vectors lose the same index, keeping keys aligned with objects.
              m_vecSyncKeys.remove(i);
              m_vecSyncObjects.remove(i);
              
              return ((m_vecSyncObjects.size() == 0) ? -1 : 1);
          }
      }
  }
