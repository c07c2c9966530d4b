package com.vellato.core.conn.mail;

import com.vellato.core.cfgmgr.ConfigManagerBase;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Const;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * <p>
 * Mail connection manager.
 */
public class MailConnManager extends ConfigManagerBase implements Const {
    /**
     * The message boundle which binds with this manager.
     */
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    /**
     * Data.
     */
    Hashtable<String, MailConnCfg> m_htMailConnCfgs;

    MailConnCfg m_connCfgDefault;

    public MailConnManager() {
        // empty
    }

    /**
     * Reads every "source" element into the table, replacing whatever an earlier init loaded.
     */
    @Override
    public void init(InputStream is) throws Exception {
        Category log = Log4jIniter.getCategory(
                ClassStack.getExternalCallerClass(),
                ClassStack.getCurrClass());
        // Both fields are reset first so that a repeated init keeps nothing from the previous
        // configuration.
        m_htMailConnCfgs = new Hashtable<String, MailConnCfg>();
        m_connCfgDefault = null;
        try {
            log.debug(m_msg.getMessage("readInConfig"));
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            // do not resolve external entities
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(is));
            final Element elmConfig = doc.getDocumentElement();
            for (XMLElmEnum enm = new XMLElmEnum(elmConfig, "source"); enm
                    .hasMoreElements();) {
                Element elm = (Element) enm.nextElement();
                MailConnCfg mailConn = new MailConnCfg(elm);
                // A later source with the same id replaces the earlier one in the table.
                m_htMailConnCfgs.put(mailConn.getID(), mailConn);
                // The first source is the default until a source marked default appears; if
                // several are marked, the last one wins.
                if (m_connCfgDefault == null || mailConn.isDefault()) {
                    m_connCfgDefault = mailConn;
                }
            }
        } catch (Exception e) {
            log.error(m_msg.getMessage("initFailed"), e);
            // The exception is logged here and then rethrown unchanged, so the caller still sees
            // init fail.
            throw e;
        }
        log.debug(m_msg.getMessage("initSuccessfully"));
    }

    /**
     * Not static method of getConnection().
     * 
     * @return mail connection
     * @see getConnection()
     */
    public MailConnection getConnectionNotStatic() {
        // With no source elements the default is null and this throws NullPointerException.
        return m_connCfgDefault.getConnection();
    }

    /**
     * Not static method of getConnection(String connID).
     * 
     * @param connID mail configure id
     * @return mail connection
     * @see getConnection(String connID)
     */
    public MailConnection getConnectionNotStatic(String connID) {
        // An unknown id gives null from the table, so this throws NullPointerException instead of
        // a mail exception.
        return (m_htMailConnCfgs.get(connID)).getConnection();
    }

    /**
     * Get <code>MailConnManager</code> instance.
     * 
     * @param c calling class
     * @return MailConnManager instance
     * @throws ConfigManagerException exceptions
     */
    protected static MailConnManager getManager(Class<?> c)
            throws ConfigManagerException {
        // The manager instance comes from ConfigManagerFactory, loaded from the classpath resource
        // "/CFG-INF/conn_mail.xml".
        return (MailConnManager) ConfigManagerFactory.getManager(c,
                "/CFG-INF/conn_mail.xml", MailConnManager.class, true, true);
    }

    /**
     * Get <code>MailConnManager</code> instance. This method will get the
     * caller class automatically.
     * 
     * @return MailConnManager instance
     * @throws ConfigManagerException exceptions
     */
    public static MailConnManager getManager() throws ConfigManagerException {
        return getManager(ClassStack.getCallerClass());
    }

    /**
     * Get the default MailConnection.
     * 
     * @return default MailConnection
     * @throws ConfigManagerException exceptions thrown
     */
    public static MailConnection getConnection() throws ConfigManagerException {
        // The Class overload is called directly rather than through getManager(), so the caller
        // class is looked up from this method's own frame.
        return getManager(ClassStack.getCallerClass()).getConnectionNotStatic();
    }

    /**
     * Get the default mail configure by id.
     * 
     * @param connID mail configure id
     * @return mail connection
     * @throws ConfigManagerException exceptions thrown
     */
    public static MailConnection getConnection(String connID)
            throws ConfigManagerException {
        return getManager(ClassStack.getCallerClass()).getConnectionNotStatic(
                connID);
    }
}
