package com.vellato.core.conn.ldap;

import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.w3c.dom.Element;

/**
 * This is the wrapper of LDAP API in JNDI.<br>
 * This class has a group of LDAP operations encapsulated from JNDI.<br>
 * For application developer, the LDAP operations are straightforward.<br>
 * This class uses multi-contexts for connecting to LDAP servers.<br>
 * The context number is a configurable parameter, and defined when creating
 * this connection.<br>
 * When getContext() is called, the contexts will be built if they are not
 * built before.<br>
 * To the methods which use the LDAP connection(contexts), getContext() is always
 * the first step to obtain a LDAP connection(context).<br>
 * So if you have specified more than 1 context, it is possible to run the operations
 * to LDAP servers in more than 1 threads.<br>
 * <br>
 * This class can be used in JNDI directly.<br>
 * The config file is /CFG-INF/conn_ldap.xml, the top element is &lt;vellato-ldapconns&gt;.
 * <br>&lt;source id="server1" contextnum="3" default="no"&gt;
 * <br>	&lt;param name="param1" value="value1"/&gt;
 * <br>	&lt;param name="param2" value="value2"/&gt;
 * <br>&lt;/source&gt;
 * <br>&lt;source id="server2" contextnum="3" default="yes"&gt;
 * <br>	&lt;param name="param1" value="value1"/&gt;
 * <br>	&lt;param name="param2" value="value1"/&gt;
 * <br>&lt;/source&gt;
 * <br>Here:
 * <br>-id: the ID (name) of one connection.
 * <br>-contextnum: the connection number will be created.
 * <br>-default: is this connection the default connection?
 * <br>-param: a parameter of this connection.
 * <br>The param name/value pairs are the configuration parameters you need to pass to
 * javax.naming.directory.InitialDirContext: in general, they are JNDI_LDAP_FACTORY, URL,
 * SECURITY_AUTHENTICATION, SECURITY_PRINCIPAL, SECURITY_CREDENTIALS ...
 * <br><br>
 * You can get a LDAPConnection by ID or by the default connection.<br>
 * <br>
 * If you can specify some LDAP object classes, for example, in the case of searching entry,
 * to replace JNDI, application developer should use the methods which APIs are in more
 * object-oriented. Or you could call some JNDI methods.<br>
 * <br> <font color="#3333CC">	public static void main(String[] args) {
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
 * <br>			e.printStackTrace();
 * <br>			m_log.error(me(e));
 * <br>		}
 * <br>	}
 * <br></font>
 * @see InitialDirContext
 */
public class LDAPConnection{

	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	//Parameters for building this connection.
	Element m_elmLConn;
	String m_strID;
	boolean m_bIsDefault;
	/**
	 * Every param name/value pair goes into each InitialDirContext. A repeated name keeps only its
	 * last value.
	 */
	Properties m_envs = new Properties();
	
	/**
	 * From contextnum, defaulting to 1. It must be at least 1: 0 makes the constructor fail on
	 * index -1, and a negative value fails when the array is created.
	 */
	int m_iContextNumber;	//Number of contexts will be created.
	/**
	 * Round-robin position, always in the range 0 to m_iContextNumber-1.
	 */
	int m_iCurrentContext;	//Index of current context.
	DirContext[] m_arrContexts;	//All the contexts.
	/**
	 * Non-null marks the contexts as built for buildContexts. resetContext also uses it to return
	 * the new context.
	 */
	DirContext m_lastContext;
	
	/**
	 * Constructor;
	 * @param elmLConn The XML element which holds the parameters to create this object.
	 * @throws LDAPConnectionException If failed to read elmLConn; or a required environment
	 * parameter for creating the LDAP connection is missing.
	 */
	public LDAPConnection(Element elmLConn) throws LDAPConnectionException{
		m_strID = elmLConn.getAttribute("id");
		m_iContextNumber = XMLUtil.getAttribute(elmLConn, "contextnum", 1);
		// Only "yes" counts, in any letter case; a missing or other value means not default.
		m_bIsDefault = elmLConn.getAttribute("default").equalsIgnoreCase("yes");

		//Read the optional elements in XML element.
		XMLElmEnum enm = new XMLElmEnum(elmLConn, "param");
		while( enm.hasMoreElements() ){
			Element elm = (Element)enm.nextElement();
			m_envs.put(elm.getAttribute("name"), elm.getAttribute("value"));
		}
		
		//Create the contexts.
		m_iCurrentContext = 0;
		// All contexts are opened here, at construction time, and any failure is wrapped in
		// LDAPConnectionException.
		m_arrContexts = new DirContext[m_iContextNumber];
		try{
			for(int i=0; i<m_iContextNumber; i++){
				m_arrContexts[i] = new InitialDirContext(m_envs);
			}
		}catch(Exception e){
			throw new LDAPConnectionException(e);
		}
		// Setting this makes the later buildContexts calls do nothing.
		m_lastContext = m_arrContexts[m_iContextNumber-1];
	}
	
	/**
	 * Get ID of this connection.
	 * @return ID of this connection.
	 */
	public String getID(){
		return m_strID;
	}

	/**
	 * Test if this connection is the default connection or not.
	 * @return true if this connection is default; or false.
	 */
	public boolean isDefault(){
		return m_bIsDefault;
	}

	/**
	 * add a new entry to LDAP directory.
	 * @param entryDN DN of the new entry. no suffix will be added to this string.
	 * @param atts The attributes (DB field name and value) of the new entry.
	 * @throws NamingException Failed in adding this entry.
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, byte[][])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, byte[])
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, boolean[])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, boolean)
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, String[])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, String)
	 */
	synchronized public void addEntry(String entryDN, Attributes atts) throws NamingException{
		// A CommunicationException replaces this context and retries once, and a second failure
		// propagates. Other NamingExceptions are not retried.
		DirContext context = getContext();
		try{
			context.createSubcontext(entryDN, atts);
		}catch(CommunicationException e){
			//The connection maybe corrupted, reset the context.
			(resetContext(context)).createSubcontext(entryDN, atts);
		}
	}

	/**
	 * Lazy build all the contexts.
	 * This method does nothing if all the contexts are built or the last one is built.
	 * @throws NamingException Failed in building these contexts.
	 */
	synchronized protected void buildContexts() throws NamingException{
		// The constructor sets m_lastContext, so this loop only runs after it has been cleared.
		if( m_lastContext==null ){
			for(int i=0; i<m_iContextNumber; i++){
				m_arrContexts[i] = new InitialDirContext(m_envs);
			}
			m_lastContext = m_arrContexts[m_iContextNumber-1];
		}
	}

	/**
	 * Delete an entry from LDAP directory.
	 * @param entryDN DN of the entry need to be deleted. no suffix will be added to this string.
	 * @throws NamingException Failed in removing this entry.
	 */
	synchronized public void deleteEntry(String entryDN) throws NamingException{
		DirContext context = getContext();
		try{
			context.destroySubcontext(entryDN);
		}catch(CommunicationException e){
			//The connection maybe corrupted, reset the context.
			resetContext(context).destroySubcontext(entryDN);
		}
	}
	
	/**
	 * Get a boolean value from a basic attribute.
	 * @param ac The BasicAttribute.
	 * @return The first value as a boolean, or false if there is no value.
	 * @throws NamingException
	 * @see getAttributeValue()
	 */
	public static boolean getAttributeBooleanValue(BasicAttribute ac)
		throws NamingException{
		// Only the first value is read: "TRUE" in any letter case gives true, any other false.
		Enumeration<?> vals = ac.getAll();
		if( vals.hasMoreElements()==false )return false;
		return Boolean.valueOf(vals.nextElement().toString()).booleanValue();
	}
	
	/**
	 * Get boolean values from a basic attribute.
	 * @param ac The BasicAttribute.
	 * @return These values, stored in a boolean array.
	 * @throws NamingException
	 * @see getAttributeValue()
	 */
	public static boolean[] getAttributeBooleanValues(BasicAttribute ac)
		throws NamingException{
		Enumeration<?> vals = ac.getAll();
		// No values gives null, not an empty array.
		if( vals.hasMoreElements()==false )return null;

		// ac.size() equals the number of values from getAll, so the loop never runs past the
		// enumeration.
		boolean[] arrs = new boolean[ac.size()];
		for(int i=0; i<ac.size(); i++){
			arrs[i] = Boolean.valueOf(vals.nextElement().toString()).booleanValue();
		}
		return arrs;
	}
	
	/**
	 * Get a binary value from a basic attribute.
	 * @param ac The BasicAttribute.
	 * @return This value, stored in a byte array.
	 * @throws NamingException
	 * @see getAttributeValue()
	 */
	public static byte[] getAttributeByteValue(BasicAttribute ac)
		throws NamingException{
		Enumeration<?> vals = ac.getAll();
		if( vals.hasMoreElements()==false )return null;
		// The first value must be a byte[] or a ClassCastException follows.
		return (byte[])vals.nextElement();
	}

	/**
	 * Get binary (byte[]) values from a basic attribute.
	 * @param ac The BasicAttribute.
	 * @return These values, stored in a two-dimension byte array.
	 * @throws NamingException
	 * @see getAttributeValue()
	 */
	public static byte[][] getAttributeByteValues(BasicAttribute ac)
		throws NamingException{
		Enumeration<?> vals = ac.getAll();
		if( vals.hasMoreElements()==false )return null;

		byte[][] arrs = new byte[ac.size()][];
		for(int i=0; i<ac.size(); i++){
			arrs[i] = (byte[])vals.nextElement();
		}
		return arrs;
	}
	
	/**
	 * Get a string value from a basic attribute.
	 * @param ac The BasicAttribute.
	 * @return This value, or null if there is no value.
	 * @throws NamingException
	 * @see getAttributeValues()
	 */
	public static String getAttributeValue(BasicAttribute ac)
		throws NamingException{
		Enumeration<?> vals = ac.getAll();
		if( vals.hasMoreElements()==false )return null;
		// The value must be a String; a binary value throws ClassCastException.
		return (String)vals.nextElement();
	}
	
	/**
	 * Get string values from a basic attribute.
	 * @param ac The BasicAttribute.
	 * @return These values, or null if there is no value.
	 * @throws NamingException
	 * @see getAttributeValue()
	 */
	public static String[] getAttributeValues(BasicAttribute ac)
		throws NamingException{
		Enumeration<?> vals = ac.getAll();
		if( vals.hasMoreElements()==false )return null;

		String[] values = new String[ac.size()];
		for(int i=0; i<ac.size(); i++){
			values[i] = (String)vals.nextElement();
		}
		return values;
	}
	
	/**
	 * Get next context in this connection.
	 * @return The context.
	 * @throws NamingException Failed in getting context or reset context
	 */
	synchronized protected DirContext getContext() throws NamingException{
		// All public operations synchronize on this object, so at most one of them runs at a time.
		buildContexts();	//build all contexts before first using them.
		
		// Contexts are handed out in turn: with 3 contexts, the calls get 0, 1, 2, 0, 1, and so
		// on.
		DirContext context = m_arrContexts[m_iCurrentContext];
		m_iCurrentContext++;
		if( m_iCurrentContext==m_iContextNumber )m_iCurrentContext=0;
		return context;
	}
	
	/**
	 * Modify an entry from LDAP directory with mod_op.
	 * @param entryDN DN of the entry need to be modified. no suffix will be added to
	 * this string.
	 * @param mod_op The modification operation. It may be one of DirContext.ADD_ATTRIBUTE
	 * ,REPLACE_ATTRIBUTE, or REMOVE_ATTRIBUTE.
	 * @param atts Attributes of the entry need to be modified.
	 * @throws NamingException Failed in modifying this entry.
	 * @see LDAPConnection#modifyEntry(String, Attributes)
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, byte[][])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, byte[])
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, boolean[])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, boolean)
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, String[])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, String)
	 */
	synchronized public void modifyEntry(String entryDN, int mod_op, Attributes atts)
		throws NamingException{
		DirContext context = getContext();
		try{
			context.modifyAttributes(entryDN, mod_op, atts);
		}catch(CommunicationException e){
			//The connection maybe corrupted, reset the context.
			(resetContext(context)).modifyAttributes(entryDN, mod_op, atts);
		}
	}

	/**
	 * Modify an entry from LDAP directory with replace op.
	 * @param entryDN DN of the entry need to be modified. no suffix will be added to
	 * this string.
	 * @param atts Attributes of the entry need to be modified.
	 * @throws NamingException Failed in modifying this entry.
	 * @see LDAPConnection#modifyEntry(String, int, Attributes)
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, byte[][])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, byte[])
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, boolean[])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, boolean)
	 * @see LDAPConnection#putAttributes(BasicAttributes, String, String[])
	 * @see LDAPConnection#putAttribute(BasicAttributes, String, String)
	 */
	synchronized public void modifyEntry(String entryDN, Attributes atts)
		throws NamingException{
		DirContext context = getContext();
		try{
			// REPLACE_ATTRIBUTE replaces all existing values of each attribute given in atts.
			context.modifyAttributes(entryDN, DirContext.REPLACE_ATTRIBUTE, atts);
		}catch(CommunicationException e){
			//The connection maybe corrupted, reset the context.
			(resetContext(context)).modifyAttributes(entryDN, DirContext.REPLACE_ATTRIBUTE
			, atts);
		}
	}

	/**
	 * put an attribute to a BasicAttributes.
	 * @param as The BasicAttributes.
	 * @param attrName The name of the attribute.
	 * @param attrValue The value of the attribute.
	 */
	public static void putAttribute(BasicAttributes as, String attrName, byte[] attrValue){
		// The whole byte array is stored as one value.
		BasicAttribute ac = new BasicAttribute(attrName, attrValue);
		as.put(ac);
	}

	/**
	 * put an attribute to a BasicAttributes.
	 * @param as The BasicAttributes.
	 * @param attrName The name of the attribute.
	 * @param attrValue The value of the attribute.
	 */
	public static void putAttribute(BasicAttributes as, String attrName, String attrValue){
		BasicAttribute ac = new BasicAttribute(attrName);
		ac.add(attrValue);
		// Putting an attribute whose name is already in the set replaces that attribute.
		as.put(ac);
	}

	/**
	 * put an attribute to a BasicAttributes.
	 * @param as The BasicAttributes.
	 * @param attrName The name of the attribute.
	 * @param attrValue The value of the attribute.
	 */
	public static void putAttribute(BasicAttributes as, String attrName, boolean attrValue){
		// Stored in LDAP's boolean syntax, TRUE or FALSE, which getAttributeBooleanValue reads.
		BasicAttribute ac = new BasicAttribute(attrName, attrValue ? "TRUE" : "FALSE");
		as.put(ac);
	}

	/**
	 * put attributes with same name to a BasicAttributes.
	 * @param as The BasicAttributes.
	 * @param attrName The name of the attribute.
	 * @param attrValues The values of the attribute set.
	 */
	public static void putAttributes(BasicAttributes as, String attrName, byte[][] attrValues){
		BasicAttribute ac = new BasicAttribute(attrName);
		// An empty array gives an attribute with no values. The attribute is unordered, so
		// duplicate values are kept only once.
		for(int i=0; i<attrValues.length; i++){
			ac.add(attrValues[i]);
		}
		as.put(ac);
	}

	/**
	 * put attributes with same name to a BasicAttributes.
	 * @param as The BasicAttributes.
	 * @param attrName The name of the attribute.
	 * @param attrValues The values of the attribute set.
	 */
	public static void putAttributes(BasicAttributes as, String attrName, String[] attrValues){
		BasicAttribute ac = new BasicAttribute(attrName);
		for(int i=0; i<attrValues.length; i++){
			ac.add(attrValues[i]);
		}
		as.put(ac);
	}

	/**
	 * put attributes with same name to a BasicAttributes.
	 * @param as The BasicAttributes.
	 * @param attrName The name of the attribute.
	 * @param attrValues The values of the attribute set.
	 */
	public static void putAttributes(BasicAttributes as, String attrName, boolean[] attrValues){
		BasicAttribute ac = new BasicAttribute(attrName);
		for(int i=0; i<attrValues.length; i++){
			// Stored as TRUE or FALSE so that getAttributeBooleanValues can read the values back.
			ac.add(attrValues[i] ? "TRUE" : "FALSE");
		}
		as.put(ac);
	}

	/**
	 * put attributes with same name to a BasicAttributes.
	 * @param as The BasicAttributes.
	 * @param attrName The name of the attribute.
	 * @param vecValues The values of the attribute set stored in a vector.
	 */
	public static void putAttributes(BasicAttributes as, String attrName
	, Vector<String> vecValues){
		BasicAttribute ac = new BasicAttribute(attrName);
		// Duplicate strings are kept once, since the attribute is unordered.
		for(int i=0; i<vecValues.size(); i++){
			ac.add(vecValues.elementAt(i));
		}

		//Add an empty string value when there is none, for the attribute may has no value.
		if( vecValues.size()==0 )ac.add("");
		
		// For example, ["a","b"] gives the values "a" and "b". An empty vector gives the
		// single value "".
		as.put(ac);
	}
		
	/**
	 * Reset a context. The context is closed and replaced by a newly
	 * created one in the context array.
	 * @param context the context to reset.
	 * @return The newly created context.
	 * @throws NamingException
	 */
	synchronized protected DirContext resetContext(DirContext context)
		throws NamingException{
		// Close errors are ignored, because a broken context is expected here and must still be
		// replaced.
		try{
			//Close the context first.
			context.close();
		}catch(Exception e){
		}
		
		// Find it and replace it in m_arrContexts[].
		for(int i=0; i<m_iContextNumber; i++){
			// Matched by identity. If the context is no longer in the array, nothing is replaced
			// and the current m_lastContext is returned.
			if( m_arrContexts[i]==context ){
				m_arrContexts[i] = new InitialDirContext(m_envs);
				m_lastContext = m_arrContexts[i];
				break;
			}
		}

		return m_lastContext;
	}

	/**
	 * Search a set of entries from LDAP directory with a conditional expression.
	 * @param base The base of the search. no suffix will be added to
	 * this string.
	 * @param filter The conditional expression, in the LDAP search filter format.
	 * @return The results of the search.
	 * @throws NamingException Failed in searching from LDAP directory.
	 */
	synchronized public NamingEnumeration<SearchResult> search(String base, String filter)
		throws NamingException{
		DirContext context = getContext();
		NamingEnumeration<SearchResult> results = null;
		try{
			SearchControls constraints = new SearchControls();
			// Subtree scope searches the base entry and all entries below it.
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			results = context.search(base, filter, constraints);
		}catch(CommunicationException e){
			//The connection maybe corrupted, reset the context.
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Retried once on a fresh context; a second CommunicationException propagates.
			results = (resetContext(context)).search(base, filter, constraints);
		}
		return results;
	}
}
