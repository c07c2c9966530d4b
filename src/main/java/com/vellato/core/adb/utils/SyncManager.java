/*
 * Schedules ADB objects and lists for periodic synchronization, with one manager per configuration
 * manager. Each manager owns a keep-alive default SyncCheckThread running at the configured
 * interval. It also keeps lazily created threads, one per other interval, in a table guarded by
 * that table's own lock. Adding an object first removes any entry under the same key, so a key is
 * registered only once. Lookups and removals try the default thread first and then the others, and
 * the static methods resolve a manager and delegate to the instance methods.
 */
package com.vellato.core.adb.utils;

import com.vellato.core.adb.CfgMgr;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Const;

import java.util.Enumeration;
import java.util.Hashtable;

  public class SyncManager implements Const
  {
      final static long                                    DEFAULT_CHECK_INTERVAL = 30000L;   // 30 seconds
      /**
       * Managers are cached per CfgMgr, so classes whose configuration resolves to the same CfgMgr
       * share one manager and its threads.
       */
      static Hashtable<CfgMgr, SyncManager>     m_htSyncManagers = new Hashtable<CfgMgr, SyncManager>();

      long                                                 m_lCheckInterval;
      ThreadGroup                                          m_tgSyncCheckThreads;
      SyncCheckThread                                      m_tDefault;

      // Key   Long
      // Value SyncCheckThread
      Hashtable<Long, SyncCheckThread>                     m_htSyncCheckThreads;

      /**
       * Constructs a manager to synchronize objects.
       * @param checkInterval
       *        check interval in milliseconds.
       */
      protected SyncManager(long checkInterval)
      {
          m_lCheckInterval = checkInterval;
          m_tgSyncCheckThreads = new ThreadGroup("SyncCheckGroup_" + this);
          // The default thread is keep-alive, so it waits instead of exiting while it has no
          // objects. It serves every add whose interval matches m_lCheckInterval or is not
          // positive.
          m_tDefault = new SyncCheckThread(m_tgSyncCheckThreads, true, m_lCheckInterval);
          m_tDefault.start();
          m_htSyncCheckThreads = new Hashtable<Long, SyncCheckThread>();
      }

      public void addObjectNotStatic(Object key, SyncObject<?> syncObject, long checkInterval)
      {
          synchronized (m_htSyncCheckThreads)
          {
              // Remove the object with the same key first if it exists.
              // Otherwise when a new object with the same key is added, the original object won't be syncronized any more.
              removeObjectByKeyNotStatic(key);

              // A zero or negative interval means the default. For example, with the 30000 ms
              // default, both 0 and 30000 land in m_tDefault, while 60000 goes to the thread keyed
              // 60000.
              if ((checkInterval == m_lCheckInterval) || checkInterval <= 0)
              {
                  m_tDefault.addObject(key, syncObject);
                  return;
              }

              Long lObj = Long.valueOf(checkInterval);
              SyncCheckThread ct = m_htSyncCheckThreads.get(lObj);

              if (ct != null)
                  ct.addObject(key, syncObject);
              else
              {
                  ct = new SyncCheckThread(m_tgSyncCheckThreads, false, checkInterval);
                  // The object is added before start because a non-keep-alive thread returns from
                  // run as soon as it finds its list empty.
                  ct.addObject(key, syncObject);
                  m_htSyncCheckThreads.put(lObj, ct);
                  ct.start();
              }
          }
      }

      public Object getObjectNotStatic(Object key)
      {
          SyncObject<?> obj = m_tDefault.getObject(key);

          // The stored ADB is returned when it is set; otherwise the list is returned.
          if (obj != null) return (obj.m_adb != null) ? obj.m_adb : obj.m_adbl;

          synchronized (m_htSyncCheckThreads)
          {
              Enumeration<SyncCheckThread> e = m_htSyncCheckThreads.elements();

              while (e.hasMoreElements())
              {
                  SyncCheckThread ct = e.nextElement();
                  obj = ct.getObject(key);

                  if (obj != null) return (obj.m_adb != null) ? obj.m_adb : obj.m_adbl;
              }

              return null;
          }
      }

      public boolean removeObjectNotStatic(Object obj)
      {
          if (m_tDefault.removeObject(obj) != 0) return true;

          synchronized (m_htSyncCheckThreads)
          {
              Enumeration<Long> e = m_htSyncCheckThreads.keys();

              while (e.hasMoreElements())
              {
                  Long lObj = e.nextElement();
                  SyncCheckThread ct = m_htSyncCheckThreads.get(lObj);

                  // removeObject returns 0 when the thread does not hold obj, so the search moves
                  // on to the next interval.
                  switch (ct.removeObject(obj))
                  {
                      case 1 :
                              return true;

                      // The thread is now empty and, since it is not keep-alive, it leaves its run
                      // loop on its next pass. Its interval entry is therefore dropped, and a
                      // later add at that interval creates a new thread.
                      case -1 :
                              m_htSyncCheckThreads.remove(lObj);
                              return true;

                      default :
                              break;
                  }
              }

              return false;
          }
      }

      public boolean removeObjectByKeyNotStatic(Object key)
      {
          // Same search as removeObjectNotStatic, but it matches the registration key rather than
          // the object.
          if (m_tDefault.removeObjectByKey(key) != 0) return true;

          synchronized (m_htSyncCheckThreads)
          {
              Enumeration<Long> e = m_htSyncCheckThreads.keys();

              while (e.hasMoreElements())
              {
                  Long lObj = e.nextElement();
                  SyncCheckThread ct = m_htSyncCheckThreads.get(lObj);

                  switch (ct.removeObjectByKey(key))
                  {
                      case 1 :
                              return true;

                      case -1 :
                              m_htSyncCheckThreads.remove(lObj);
                              return true;

                      default :
                              break;
                  }
              }

              return false;
          }
      }

      public static SyncManager getManager(Class<?> c) throws ConfigManagerException
      {
          CfgMgr cfgMgr = CfgMgr.getManager(c, "/CFG-INF/adb_syncmgr.xml");
          synchronized (m_htSyncManagers)
          {
              SyncManager syncManager = m_htSyncManagers.get(cfgMgr);

              if (syncManager == null)
              {
                  // The interval comes from the checkinterval parameter, with
                  // DEFAULT_CHECK_INTERVAL passed as the fallback.
                  syncManager = new SyncManager(cfgMgr.getParam("checkinterval", DEFAULT_CHECK_INTERVAL));
                  m_htSyncManagers.put(cfgMgr, syncManager);
              }

              return syncManager;
          }
      }

      protected static SyncManager getManager() throws ConfigManagerException
      {
          // The manager is chosen by the class that ClassStack.getClass(2) returns, and the static
          // methods below all route through here.
          return getManager(ClassStack.getClass(2));
      }

      public static void addObject(Object key, SyncObject<?> syncObject) throws ConfigManagerException
      {
          // Interval 0 places the object in the default thread.
          getManager().addObjectNotStatic(key, syncObject, 0L);
      }

      public static void addObject(Object key, SyncObject<?> syncObject, long checkInterval) throws ConfigManagerException
      {
          getManager().addObjectNotStatic(key, syncObject, checkInterval);
      }

      public static Object getObject(Object key) throws ConfigManagerException
      {
          return getManager().getObjectNotStatic(key);
      }

      public static void removeObject(Object obj) throws ConfigManagerException
      {
          getManager().removeObjectNotStatic(obj);
      }

      public static void removeObjectByKey(Object key) throws ConfigManagerException
      {
          getManager().removeObjectByKeyNotStatic(key);
      }
}
