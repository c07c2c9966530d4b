package com.vellato.core.conn.mail;

import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * <p>
 * Mail connection configuration, represent a connection element of mail
 * configure file.
 * </p>
 */
public class MailConnCfg {
    /**
     * XML element.
     */
    Element m_elmLConn;

    /**
     * Connection id.
     */
    String m_strID;

    /**
     * Is this the default connection.
     */
    boolean m_bIsDefault;

    /**
     * Sender.
     */
    String m_strFrom;

    /**
     * User for authentication.
     */
    String m_strUser;

    /**
     * Password for authentication.
     */
    String m_strPassword;

    /**
     * Debug flag.
     */
    boolean m_bDebug;

    /**
     * Mail envs.
     */
    Properties m_envs = new Properties();

    /**
     * Constructor.
     * 
     * @param from mail sender
     * @param user user
     * @param pwd password
     * @param envs mail envs
     */
    public MailConnCfg(String from, String user, String pwd, Properties envs) {
        // The id stays null and the default flag false; the given Properties object itself becomes
        // the mail environment.
        m_strFrom = from;
        m_strUser = user;
        m_strPassword = pwd;
        m_envs = envs;
    }

    /**
     * Constructor.
     * 
     * @param elmLConn XML elements
     */
    public MailConnCfg(Element elmLConn) {
        // A missing id attribute yields an empty string, so such entries share one key in the
        // manager's table.
        m_strID = elmLConn.getAttribute("id");
        m_strFrom = XMLUtil.getAttribute(elmLConn, "from", "");
        m_strUser = XMLUtil.getAttribute(elmLConn, "user", "");
        m_strPassword = XMLUtil.getAttribute(elmLConn, "pwd", "");
        // Only "yes" in any letter case turns debug on; a missing attribute means off.
        m_bDebug = elmLConn.getAttribute("debug").equalsIgnoreCase("yes");
        m_bIsDefault = elmLConn.getAttribute("default").equalsIgnoreCase("yes");
        // process XML child element param
        for (XMLElmEnum enm = new XMLElmEnum(elmLConn, "param"); enm
                .hasMoreElements();) {
            Element elm = (Element) enm.nextElement();
            // A repeated param name overwrites the earlier value, so the last one wins.
            m_envs.put(elm.getAttribute("name"), elm.getAttribute("value"));
        }
    }

    /**
     * Get connection id.
     * 
     * @return connection id
     */
    public String getID() {
        return m_strID;
    }

    /**
     * Is this the default connection.
     * 
     * @return indicate whether this connection is the default connection
     */
    public boolean isDefault() {
        return m_bIsDefault;
    }

    /**
     * Get the mail connection of this configure.
     * 
     * @return mail connection of this configure
     */
    public MailConnection getConnection() {
        // Each call builds a new MailConnection, and with it a new mail Session.
        return new MailConnection(this);
    }
}
