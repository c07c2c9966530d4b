/*
 * Checked exception for configuration manager failures; each constructor passes its arguments to
 * the matching BaseException constructor.
 */
package com.vellato.core.cfgmgr;

import com.vellato.core.common.BaseException;

public class ConfigManagerException extends BaseException {
   static final long serialVersionUID = 0L;
   public ConfigManagerException() {super();};
   public ConfigManagerException(String str) { super(str); };
   public ConfigManagerException(Exception e) { super(e); };
   public ConfigManagerException(Exception e, String str) { super(e, str); };
}
