/*
 * Loads configuration by opening the URL's stream and passing it to the subclass's
 * init(InputStream), closing the stream afterwards. The URL is stored only once that init returns,
 * so isInited and getURL report only a completed load.
 */
package com.vellato.core.cfgmgr;

import java.io.InputStream;
import java.net.URL;

public abstract class ConfigManagerBase implements ConfigManager {
   protected URL m_url = null;

   public abstract void init(InputStream is) throws Exception;
   public void init(URL url) throws Exception {
      // Cleared first, so a failed reload leaves the manager reporting not inited.
      m_url = null;
      InputStream is = null;
      try {
         is = url.openStream();
         init(is);
      } finally {
         try {
            if (is != null) is.close();
         } catch (Exception e) {
                  }
      }
      m_url = url;
   }
   public boolean isInited() {
      if (m_url != null) return true;
      return false;
   }
   public URL getURL() {
      return m_url;
   }
}
