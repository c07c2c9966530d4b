/*
 * Contract for a configuration object loaded from a URL that reports whether loading finished.
 */
package com.vellato.core.cfgmgr;

import java.net.URL;

public interface ConfigManager {
   public void init(URL url) throws Exception;
   public boolean isInited();
   public URL getURL();
}
