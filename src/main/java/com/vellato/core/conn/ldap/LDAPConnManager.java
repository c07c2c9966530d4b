package com.vellato.core.conn.ldap;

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

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Manager for the LDAP connections.<br>
 * This class can manage multiple LDAP connections<br>
 * and you can get any one of them.<br>
 * The configuration file is /CFG-INF/conn_ldap.xml.<br>
 * <br>Here is an example of this file:
 * <br> <font color="#3333CC">&lt;vellato-ldapconns&gt;
 * <br>	&lt;source id="server1" contextnum="3" default="no"&gt;
 * <br>		&lt;param name="param1" value="value1"/&gt;
 * <br>		&lt;param name="param2" value="value2"/&gt;
 * <br>	&lt;/source&gt;
 * <br>	&lt;source id="server2" contextnum="3" default="yes"&gt;
 * <br>		&lt;param name="param1" value="value1"/&gt;
 * <br>		&lt;param name="param2" value="value1"/&gt;
 * <br>	&lt;/source&gt;
 * <br>&lt;/vellato-ldapconns&gt;</font>
 * <br><br>Here:
 * <br><li>id: the ID (name) of one connection.
 * <br><li>contextnum: the connection number will be created.
 * <br><li>default: is this connection the default connection?
 * <br><li>param: a parameter of this connection.
 * <br>The param name/value pairs are the configuration parameters you need to pass to
 * javax.naming.directory.InitialDirContext: in general, they are JNDI_LDAP_FACTORY, URL,
 * SECURITY_AUTHENTICATION, SECURITY_PRINCIPAL, SECURITY_CREDENTIALS ...
 * <br><br>
 * You can get a LDAPConnection by ID or by the default connection.<br>
 * <br>An example of using this class:
 * <br> <font color="#3333CC">public class LDAPManagerTest {
 * <br>
 * <br>	static private Category m_log = 
 * <br>		Log4jIniter.getCategory(ClassStack.getCallerClass(), LDAPManagerTest.class);
 * <br>
 * <br>	public LDAPManagerTest() {
 * <br>	}
 * <br>
 * <br>	public static void main(String[] args) {
 * <br>		LDAPConnection conn = null;
 * <br>		try {
 * <br>			conn = LDAPConnManager.getConnection();
 * <br>			int num=1000;
 * <br>			long tmtest = System.currentTimeMillis();
 * <br>			String base = "dc=example,dc=com";
 * <br>			NamingEnumeration<SearchResult> results = conn.search(base, "(objectClass=vellato-Horse)");
 * <br>		if( results!=null && results.hasMoreElements() ){
 * <br>			while(results.hasMoreElements()){
 * <br>				SearchResult sr = (SearchResult)results.nextElement();
 * <br>				m_log.info("Horse DN = "+sr.getName()+", "+base);
 * <br>			}
 * <br>		}
 * <br>		} catch (Exception e) {
 * <br>			m_log.error(me(e));
 * <br>		}
 * <br>	}
 * <br>}</font>
 * <br>
 * <br>See LDAPConnection.
 */
public class LDAPConnManager extends ConfigManagerBase implements Const{

	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	/**
	 * Connections keyed by source id. If two sources share an id, the later one replaces the
	 * earlier one in this table.
	 */
	Hashtable<String, LDAPConnection> m_htLDAPConns;
	LDAPConnection m_connDefault;
	
	/**
	 * see ConfigManagerBase
	 */
	@Override
	public void init(InputStream is) throws Exception{
		Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
		
		// Both are reset here, so running init again never keeps connections from an earlier
		// configuration.
		m_htLDAPConns = new Hashtable<String, LDAPConnection>();
		m_connDefault = null;

		try{
			//Open the configuration file.
			log.debug("Read in the configuration file.");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//Do not resolve external entities or DTDs from the configuration file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(is));

			//Read the optional elements in vellato configuration file.
			Element elmConfig = doc.getDocumentElement();
			XMLElmEnum enm = new XMLElmEnum(elmConfig, "source");
			while( enm.hasMoreElements() ){
				Element elm = (Element)enm.nextElement();
				// The constructor opens the LDAP contexts, so one failing source aborts the whole
				// initialization.
				LDAPConnection ldapConn = new LDAPConnection(elm);
				m_htLDAPConns.put(ldapConn.getID(), ldapConn);
				
				// The first source is the default unless a later one says default="yes", and the
				// last such source wins. For example, server1 "no" then server2 "yes" makes
				// server2 the default; with no "yes" at all, server1 stays the default.
				if( m_connDefault==null ){
					m_connDefault = ldapConn;
				}else{
					if( ldapConn.isDefault() )m_connDefault = ldapConn;
				}
			}
		}catch(Exception e){
			// Logged and rethrown unchanged, so the caller still gets the original exception.
			log.error("Initialization failed.", e);
			throw e;
		}
		log.debug("Initialized successfully.");
	}
	
	/**
	 * Get the default LDAP connection.
	 * @return The default connection.
	 */
	public LDAPConnection getConnectionNotStatic(){
		// Null when the file has no source element.
		return m_connDefault;
	}

	/**
	 * Get a LDAP connection by name from the connection table.
	 * @param connID The given connection name.
	 * @return The connection.
	 */
	public LDAPConnection getConnectionNotStatic(String connID){
		// Null for an unknown ID. A null ID throws NullPointerException from Hashtable.
		return m_htLDAPConns.get(connID);
	}

	/**
	 * Get the manager for the given class.
	 * @param c The class requesting the manager.
	 * @return The manager.
	 */
	protected static LDAPConnManager getManager(Class<?> c) throws ConfigManagerException{
		// The manager is looked up per requesting class, with this configuration path.
		return (LDAPConnManager)(ConfigManagerFactory
			.getManager(c, "/CFG-INF/conn_ldap.xml", LDAPConnManager.class, true, true));
	}

	/**
	 * Get the default manager.
	 * @return The manager for the application.
	 */
	public static LDAPConnManager getManager() throws ConfigManagerException{
		// The class passed on is taken from the call stack, not given by the caller.
		Class<?> c = ClassStack.getCallerClass();
		return getManager(c);
	}

	/**
	 * Get the default connection.
	 * @return The connection for the application.
	 */
	public static LDAPConnection getConnection() throws ConfigManagerException{
		return getManager().getConnectionNotStatic();
	}

	/**
	 * Get a LDAP connection by connection name.
	 * @param connID The name of the connection.
	 * @return The connection.
	 */
	public static LDAPConnection getConnection(String connID) throws ConfigManagerException{
		return getManager().getConnectionNotStatic(connID);
	}
}
