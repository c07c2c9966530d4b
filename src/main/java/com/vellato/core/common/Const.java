/*
 * Shared constants: resource paths of configuration files, each built by prefixing a file name
 * with CFG_PATH, plus the core package name prefix. The paths begin with a slash.
 */
package com.vellato.core.common;

public interface Const {
   /**
    * Every path below is built from this, so moving the folder needs only this value changed.
    */
   public static final String CFG_PATH = "/CFG-INF/";
   public static final String LOG4J_CFG_FILE = CFG_PATH + "log4j.xml";
   /**
    * Holds the same prefix string that ClassStack.getExternalCallerClass writes out when it skips
    * core frames.
    */
   public static final String IB_CORE_PKG_NAME = "com.vellato.core.";
   public static final String PROP_LOAD_MGR_CFG_FILE = CFG_PATH +
      "properties_load.xml";
   public static final String MSG_LOAD_MGR_CFG_FILE = CFG_PATH +
      "messages_load.xml";
    public static final String LOCALE_SET_MGR_CFG_FILE = CFG_PATH +
      "localeset.xml";
   public static final String MSG_CFG_FILE = CFG_PATH + "messages.xml";
   public static final String SEQ_GEN_CFG_FILE = CFG_PATH + "adb_db_seq.xml";
   public static final String TIMESTAMP_GEN_CFG_FILE = CFG_PATH +
      "adb_db_timestamp.xml";
   
   public static final String DB_CONN_MGR_CFG_FILE = CFG_PATH + "conn_db.xml";
   public static final String LDAP_CONN_MGR_CFG_FILE = CFG_PATH + "conn_ldap.xml";
   public static final String MAIL_CONN_MGR_CFG_FILE = CFG_PATH + "conn_mail.xml";
   
   public static final String ADB_DB_LOAD_MGR_CFG_FILE = CFG_PATH + "adb_db_load.xml";
   public static final String ADB_DB_CFG_FILE = CFG_PATH + "adb_db.xml";
   public static final String ADB_SYNCMGR_CFG_FILE = CFG_PATH + "adb_syncmgr.xml";
   public static final String ADB_XML_LOAD_MGR_CFG_FILE = CFG_PATH + 
                                                         "adb_xml_load.xml";
   public static final String VALIDATOR_CFG_FILE = CFG_PATH + "validator.xml";
   public static final String VALIDATE_CFG_LOAD_MGR_CFG_FILE = CFG_PATH + 
                                                           "validate_cfg_load.xml";
}
