package com.vellato.core.conn.ldap;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.schema.Schema;

/**
 * LDAPConnManager and LDAPConnection against an in-memory directory on the address of
 * /CFG-INF/conn_ldap.xml, with a schema that checks the boolean and binary syntaxes.
 */
public class LDAPConnManagerTest {

	static final String BASE = "dc=example,dc=com";
	static final String DN = "cn=Star,ou=horses," + BASE;
	static InMemoryDirectoryServer m_server;

	@BeforeClass
	public static void startServer() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(BASE);
		cfg.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
			InetAddress.getByName("127.0.0.1"), 13389, null));
		// Merges the standard schema with one extra subschema entry. vlFlag declares booleanMatch
		// equality, which lets the (vlFlag=TRUE) and (vlFlag=FALSE) filters match.
		cfg.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(new Entry(
			"dn: cn=schema", "objectClass: subschema",
			"attributeTypes: ( 1.3.6.1.4.1.32473.1.1 NAME 'vlFlag' EQUALITY booleanMatch"
				+ " SYNTAX 1.3.6.1.4.1.1466.115.121.1.7 )",
			"attributeTypes: ( 1.3.6.1.4.1.32473.1.2 NAME 'vlData' SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 )",
			"objectClasses: ( 1.3.6.1.4.1.32473.2.1 NAME 'vlHorse' SUP top STRUCTURAL MUST cn"
				+ " MAY ( vlFlag $ vlData $ description ) )"))));
		m_server = new InMemoryDirectoryServer(cfg);
		// The base and ou=horses parents must exist before entries can be added under them.
		m_server.add("dn: " + BASE, "objectClass: domain", "dc: example");
		m_server.add("dn: ou=horses," + BASE, "objectClass: organizationalUnit", "ou: horses");
		m_server.startListening();
	}

	@AfterClass
	public static void stopServer() {
		// Passing true also closes any client connections still open.
		m_server.shutDown(true);
	}

	/** The single entry found from BASE (a subtree search) by filter. */
	static Attributes find(LDAPConnection conn, String filter) throws Exception {
		// Subtree search from BASE. next() fails when nothing matches, and the hasMore check fails
		// on a second match.
		NamingEnumeration<SearchResult> results = conn.search(BASE, filter);
		Attributes atts = results.next().getAttributes();
		assertFalse(results.hasMore());
		return atts;
	}

	static BasicAttribute attr(Attributes atts, String name) {
		return (BasicAttribute)atts.get(name);
	}

	/**
	 * Values are turned into strings, byte arrays through Arrays.toString, and then sorted,
	 * because an LDAP attribute's values have no fixed order.
	 */
	static String sorted(Object[] values) {
		String[] strs = new String[values.length];
		for (int i = 0; i < values.length; i++)
			strs[i] = values[i] instanceof byte[] ? Arrays.toString((byte[])values[i]) : values[i].toString();
		Arrays.sort(strs);
		return Arrays.asList(strs).toString();
	}

	@Test
	public void addModifySearchDelete() throws Exception {
		LDAPConnection conn = LDAPConnManager.getConnection();
		// true makes attribute names case-insensitive.
		BasicAttributes atts = new BasicAttributes(true);
		LDAPConnection.putAttribute(atts, "objectClass", "vlHorse");
		LDAPConnection.putAttribute(atts, "cn", "Star");
		LDAPConnection.putAttributes(atts, "description", new String[] {"fast", "white"});
		conn.addEntry(DN, atts);

		BasicAttributes mod = new BasicAttributes(true);
		LDAPConnection.putAttribute(mod, "description", "grey");
		// The two-argument modifyEntry replaces, so description goes from fast, white to grey.
		conn.modifyEntry(DN, mod);
		// putAttribute on the same mod sets description afresh rather than adding to it; otherwise
		// removing below would also drop brave.
		LDAPConnection.putAttribute(mod, "description", "brave");
		conn.modifyEntry(DN, DirContext.ADD_ATTRIBUTE, mod);
		LDAPConnection.putAttribute(mod, "description", "grey");
		conn.modifyEntry(DN, DirContext.REMOVE_ATTRIBUTE, mod);
		Attributes found = find(conn, "(&(objectClass=vlHorse)(cn=Star))");
		assertEquals("Star", LDAPConnection.getAttributeValue(attr(found, "cn")));
		// Traced: fast, white, then grey after the replace, then grey, brave after the add, then
		// brave after removing grey.
		assertEquals("[brave]", sorted(LDAPConnection.getAttributeValues(attr(found, "description"))));

		conn.deleteEntry(DN);
		// After deletion the search finds nothing.
		assertFalse(conn.search(BASE, "(cn=Star)").hasMore());
	}

	@Test
	public void eachAttributeKindRoundTrips() throws Exception {
		LDAPConnection conn = LDAPConnManager.getConnection();
		BasicAttributes atts = new BasicAttributes(true);
		LDAPConnection.putAttribute(atts, "objectClass", "vlHorse");
		LDAPConnection.putAttribute(atts, "cn", "Star");
		LDAPConnection.putAttribute(atts, "vlFlag", true);
		// The bytes include 0xff, which read back as the signed byte -1.
		LDAPConnection.putAttribute(atts, "vlData", new byte[] {0, 1, (byte)0xff});
		conn.addEntry(DN, atts);
		try {
			// TRUE in upper case is the LDAP boolean form the flag is stored and matched in.
			Attributes found = find(conn, "(vlFlag=TRUE)");
			assertTrue(LDAPConnection.getAttributeBooleanValue(attr(found, "vlFlag")));
			assertEquals("[0, 1, -1]", Arrays.toString(LDAPConnection.getAttributeByteValue(attr(found, "vlData"))));

			BasicAttributes mod = new BasicAttributes(true);
			// The plain modifyEntry replaces the flag with two values and the data with two byte
			// arrays.
			LDAPConnection.putAttributes(mod, "vlFlag", new boolean[] {true, false});
			LDAPConnection.putAttributes(mod, "vlData", new byte[][] {{2}, {3, 4}});
			conn.modifyEntry(DN, mod);
			found = find(conn, "(vlFlag=FALSE)");
			boolean[] flags = LDAPConnection.getAttributeBooleanValues(attr(found, "vlFlag"));
			// Values may come back in any order, so the two flags are compared sorted.
			assertEquals("[false, true]", sorted(new Object[] {flags[0], flags[1]}));
			assertEquals("[[2], [3, 4]]", sorted(LDAPConnection.getAttributeByteValues(attr(found, "vlData"))));

			LDAPConnection.putAttribute(mod, "vlFlag", false);
			conn.modifyEntry(DN, mod);
			assertFalse(LDAPConnection.getAttributeBooleanValue(attr(find(conn, "(cn=Star)"), "vlFlag")));

			// A Vector of strings is accepted as well as an array.
			LDAPConnection.putAttributes(mod, "description", new Vector<String>(Arrays.asList("bay", "tall")));
			conn.modifyEntry(DN, mod);
			assertEquals("[bay, tall]", sorted(LDAPConnection.getAttributeValues(attr(find(conn, "(cn=Star)"), "description"))));
		} finally {
			// Deleting in finally frees DN for the other test even when an assertion fails.
			conn.deleteEntry(DN);
		}
	}

	@Test
	public void defaultSourceAndIds() throws Exception {
		// The default connection reports id main and a named one reports its own id, while an
		// unknown id gives null.
		assertEquals("main", LDAPConnManager.getConnection().getID());
		assertEquals("spare", LDAPConnManager.getConnection("spare").getID());
		assertNull(LDAPConnManager.getConnection("nosuch"));
	}
}
