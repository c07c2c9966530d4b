/*
 * Each test asks DBConnManager for a connection by configured id and checks it against H2. The
 * pool test first binds an H2 data source in a Tomcat naming context. The monitor test first adds
 * a capturing appender to the log4j category for ShellConnection.
 */
package com.vellato.core.conn.db;

import static org.junit.Assert.*;

import com.vellato.core.common.Log4jIniter;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/**
 * Connections from /CFG-INF/conn_db.xml on H2: direct, JNDI pool (Tomcat's naming), monitored.
 */
public class DBConnManagerTest
{
	@Test
	public void testDirectSourceByIdOrDefault() throws Exception
	{
		Connection conn = DBConnManager.getConnection("h2");
		assertEquals("H2", conn.getMetaData().getDatabaseProductName());
		conn.close();
		// With no id, the default source is used.
		conn = DBConnManager.getConnection();
		assertFalse(conn.isClosed());
		conn.close();
		assertEquals("h2", DBConnManager.getConnectionSyntax());
		// An id missing from the configuration gives null, not an exception.
		assertNull(DBConnManager.getConnection("none"));
	}

	@Test
	public void testPoolSourceFromJndi() throws Exception
	{
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
		Context ctx = new InitialContext(env);
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes.
		ds.setURL("jdbc:h2:mem:adb;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		// jdbc must exist as a subcontext before jdbc/adb can be bound under it.
		ctx.createSubcontext("jdbc");
		ctx.bind("jdbc/adb", ds);
		Connection conn = DBConnManager.getConnection("pool");
		assertEquals("H2", conn.getMetaData().getDatabaseProductName());
		conn.close();
	}

	@Test
	public void testMonitoredConnectionLogsOnClose() throws Exception
	{
		final StringBuffer sb = new StringBuffer();
		// The category comes from Log4jIniter keyed by this test's own class, and the appender
		// collects each message's text into sb.
		Log4jIniter.getCategory(DBConnManagerTest.class, ShellConnection.class).addAppender(new AppenderSkeleton()
		{
			protected void append(LoggingEvent e) { sb.append(e.getMessage()); }
			public void close() {}
			public boolean requiresLayout() { return false; }
		});
		Connection conn = DBConnManager.getConnection("mon");
		assertTrue(conn instanceof ShellConnection);
		Statement stmt = conn.createStatement();
		stmt.executeQuery("select 1").close();
		stmt.close();
		conn.close();
		// Closing the monitored connection logged an execution time and the query text.
		assertTrue(sb.indexOf("Exec Time: ") >= 0 && sb.indexOf("select 1") > 0);
		assertTrue(conn.isClosed());
		int len = sb.length();
		// A second close logs nothing more, so sb keeps its length.
		conn.close();
		assertEquals(len, sb.length());
	}
}
