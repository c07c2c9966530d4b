/*
 * Hands out ConfigManager instances for a configuration file found relative to a requesting class,
 * reusing cached instances when asked. Two static tables share the managers: one keyed by
 * requesting class and then file name, one keyed by the resolved URL. getManager checks the class
 * and file table, then resolves the file through ResourceLocator, then checks the URL table, and
 * only then builds a new manager with managerClass's no-arg constructor and init(url).
 * clearCacheForManager drops managers of one type, and clearCache empties both tables.
 */
package com.vellato.core.cfgmgr;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.ResourceLocator;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class ConfigManagerFactory {
   /**
    * Outer key is the requesting class, inner key is the cfgFile string exactly as passed, so two
    * spellings of one file get separate inner entries.
    */
   protected static Hashtable<Class<?>, Hashtable<String, ConfigManager>> m_htCacheByMgrClass =
      new Hashtable<>();
   /**
    * Keyed by the resolved URL, so requests from different classes or file names that reach the
    * same resource share one manager.
    */
   protected static Hashtable<URL, ConfigManager> m_htCacheByURL = new Hashtable<>();
   /**
    * useCache allows returning a cached manager and doCache stores the result. A cached entry of
    * the wrong type is never replaced: an error is logged and ConfigManagerException is thrown. A
    * missing file, or a failure to create or init the manager, also ends in
    * ConfigManagerException, the last one wrapping the cause.
    */
   @SuppressWarnings("unchecked")
   public static ConfigManager getManager(Class<?> clazz, String cfgFile, 
                                          Class<?> managerClass, 
                                          boolean useCache, boolean doCache) 
      throws ConfigManagerException {
      Hashtable<String, ConfigManager> htCacheByCfgFile = null;
      if (useCache) {
         htCacheByCfgFile = m_htCacheByMgrClass.get(clazz);
         if (htCacheByCfgFile != null && htCacheByCfgFile.containsKey(cfgFile)) {
            ConfigManager cfgmgr = htCacheByCfgFile.get(cfgFile);
            // Accepts the cached manager when its class is managerClass or a subclass of it, so
            // asking for a base type returns a cached subclass instance.
            if (managerClass.isAssignableFrom(cfgmgr.getClass())) {
               return cfgmgr;
            } else {
               Log4jIniter.getCategory(ClassStack.getExternalCallerClass(),
                                       ConfigManagerFactory.class)
                  .error(new StringBuilder("ConfigManager corresponding to class \"")
                         .append(clazz.getName()).append("\" and config file ").append("\"")
                         .append(cfgFile).append("\" exist in cache, but the ")
                         .append("manager class is \"")
                         .append(cfgmgr.getClass().getName())
                         .append("\" instead of \"")
                         .append(managerClass.getName()).append("\".").toString());
               throw new ConfigManagerException("Manager cache type not match.");
            }  // cfgFile cache check.
         }
      }
      // Reached only on a class and file miss, or when useCache is false.
      URL url = ResourceLocator.getResource(clazz, cfgFile);
      if (url == null) {
         Log4jIniter.getCategory(ClassStack.getExternalCallerClass(),
                                 ConfigManagerFactory.class)
            .error(new StringBuilder("Cannot find configuration file \"")
                   .append(cfgFile).append("\" for class \"")
                   .append(clazz.getName()).append("\" in classpath.").toString());
         throw new ConfigManagerException("Config file not found.");
      }
      // A hit here means another class or file name already loaded this URL.
      if (useCache && m_htCacheByURL.containsKey(url)) {
         ConfigManager cfgmgr = m_htCacheByURL.get(url);
         if (managerClass.isAssignableFrom(cfgmgr.getClass())) {
            // The URL hit is also stored under clazz and cfgFile, so the next identical request is
            // served at the first lookup without resolving the URL. htCacheByCfgFile is still the
            // result of the lookup at the start and is null if clazz had no table.
            if (doCache) {
               if (htCacheByCfgFile == null) {
                  htCacheByCfgFile = new Hashtable<String, ConfigManager>();
                  m_htCacheByMgrClass.put(clazz, htCacheByCfgFile);
               }
               htCacheByCfgFile.put(cfgFile, cfgmgr);
            }
            return cfgmgr;
         } else {
            Log4jIniter.getCategory(ClassStack.getExternalCallerClass(),
                                    ConfigManagerFactory.class)
               .error(new StringBuilder("ConfigManager corresponding to url ")
                      .append("\"").append(url.toString())
                      .append("\" exist in cache, but the manager class is \"")
                      .append(cfgmgr.getClass().getName())
                      .append("\" instead of \"")
                      .append(managerClass.getName()).append("\".").toString());
            throw new ConfigManagerException("Manager cache type not match.");
         }  // URL cache type check
      }   // URL cache check.
      ConfigManager cfgmgr;
      try {
         // Instantiation or the cast fails unless managerClass has an accessible no-arg
         // constructor and implements ConfigManager; the catch below turns either failure into
         // ConfigManagerException.
         cfgmgr = (ConfigManager)managerClass.newInstance();
         cfgmgr.init(url);
         Log4jIniter.getCategory(ClassStack.getExternalCallerClass(),
                                 ConfigManagerFactory.class)
            .debug(new StringBuilder("Configuration on url \"").append(url.toString())
                   .append("\" is loaded by manager \"")
                   .append(managerClass.getName()).append("\".").toString());
      } catch (Exception e) {
         Log4jIniter.getCategory(ClassStack.getExternalCallerClass(),
                                 ConfigManagerFactory.class)
            .error(new StringBuilder("Error encounter while initilize ConfigManager ")
                   .append("for url \"").append(url.toString())
                   .append("\" by manager \"")
                   .append(managerClass.getName()).append("\".").toString(),
                   e);
         throw new ConfigManagerException(e, "Error init ConfigManager.");
      }
      if (doCache) {
         // With useCache false the class table was never looked up, so it is fetched now instead
         // of being replaced by a new empty table.
         if (!useCache)
            htCacheByCfgFile = m_htCacheByMgrClass.get(clazz);
         if (htCacheByCfgFile == null) {
            htCacheByCfgFile = new Hashtable<String, ConfigManager>();
            m_htCacheByMgrClass.put(clazz, htCacheByCfgFile);
         }
         htCacheByCfgFile.put(cfgFile, cfgmgr);
         // A newly built manager goes into both tables, so later requests that reach this URL
         // through another class or name find it.
         m_htCacheByURL.put(url, cfgmgr);
      }
      return cfgmgr;
   }
   @SuppressWarnings("unchecked")
   public static void clearCacheForManager(Class<?> managerClass) {
      // The tables are keyed by requesting class, so every table is scanned for managers of the
      // given class; each one found is dropped there and from the URL cache by getURL().
      Enumeration<Hashtable<String, ConfigManager>> e = m_htCacheByMgrClass.elements();
      while (e.hasMoreElements()) {
         Iterator<ConfigManager> it = e.nextElement().values().iterator();
         while (it.hasNext()) {
            ConfigManager cfgmgr = it.next();
            // isInstance also matches subclasses of managerClass. Removing through the values()
            // iterator removes the entry from the inner table itself.
            if (managerClass.isInstance(cfgmgr)) {
               m_htCacheByURL.remove(cfgmgr.getURL());
               it.remove();
            }
         }
      }
   }
   /**
    * Fresh tables are installed instead of clearing the old ones; managers already handed out stay
    * usable by their holders.
    */
   public static void clearCache() {
      m_htCacheByMgrClass = new Hashtable<>();
      m_htCacheByURL = new Hashtable<>();
   }
}
