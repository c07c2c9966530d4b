/*
 * Base definition of one data source, read from a configuration element. init fills the common
 * attributes and the table of nested params, resolving env(...) values through processEnv, and
 * subclasses extend init and supply getConnection. The fields are public and are read directly by
 * DBConnManager and by subclasses.
 */
package com.vellato.core.conn.db;

import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

abstract class DataSourceDef{
	public String m_strID;
	public String m_strName;
	public String m_strUser;
	public String m_strPassword;
	public Hashtable<String, String> m_htParams;
	public boolean m_bIsDefault;
	public String m_strSyntax;

	public Boolean m_bAutoCommit; // Should the connection be auto-committed after every execution.
	public int m_iMonitorStatementNum;
	public long m_lConnDumpTime, m_lStmtDumpTime;

	boolean m_bInited;

	/**
	 * Matches the first env(KEY,DEFAULT) anywhere in the string, and neither part may contain a
	 * comma. The whole string is replaced by the result, so env(DB_USER, guest) gives the DB_USER
	 * variable, or guest when it is unset or empty.
	 */
	static Pattern P_ENV = Pattern.compile("env\\(([^,]*),([^,]*)\\)");

	/**
	 * According to config String env(Java_ENV_KEY, DEFAULT_VALUE)
	 * To search in OS env param,if exist then return its value,otherwise return DEFAULT_VALUE
	 * @param str the configured value
	 * @return the resolved value, or str itself if it is no env(...) expression
	 */
	static synchronized String processEnv(String str)
	{
		if(str == null)
			return null;

		Matcher m = P_ENV.matcher(str);

		if(!m.find())
			return str;

		String env = m.group(1).trim();
		String val = m.group(2).trim();

		env = System.getenv(env);
		return (env == null || env.equalsIgnoreCase(""))?val:env;
	}

	public DataSourceDef(){}

	/**
	 * Initialize with the data source definition element
	 */
	public void init(Element elmDef) throws DataSourceDefException
	{
		// Stays false until every step succeeds, so a definition that throws is left marked
		// uninitialised.
		m_bInited = false;
		m_strID = m_strName = m_strUser = m_strPassword = "";
		m_htParams = new Hashtable<String, String>();
		m_bIsDefault = false;

		m_strID = processEnv(elmDef.getAttribute("id"));
		m_strName = processEnv(elmDef.getAttribute("name"));
		m_strUser = processEnv(elmDef.getAttribute("user"));
		m_strPassword = processEnv(elmDef.getAttribute("password"));

		String autoCommit = elmDef.getAttribute("autocommit");
		if (autoCommit != null)
		{
			// Only yes or no, in any case, set the flag; any other value leaves it unchanged,
			// which is null on a fresh object.
			if (autoCommit.equalsIgnoreCase("yes"))
				m_bAutoCommit = new Boolean(true);
			else if (autoCommit.equalsIgnoreCase("no"))
				m_bAutoCommit = new Boolean(false);
		}

		m_strSyntax = elmDef.getAttribute("syntax");
		m_bIsDefault = elmDef.getAttribute("isdefault").equalsIgnoreCase("yes");

		// Missing or unparsable values give 0; the int literal selects the int overload, so the
		// two dump times cannot exceed the int range.
		m_iMonitorStatementNum = XMLUtil.getAttribute(elmDef, "monitor_stmt_num", 0);
		m_lConnDumpTime = XMLUtil.getAttribute(elmDef, "conn_dump_time", 0);
		m_lStmtDumpTime = XMLUtil.getAttribute(elmDef, "stmt_dump_time", 0);

		// Checked after env resolution, so env(KEY,) with KEY unset also fails here.
		if(m_strID.equals(""))
			throw new DataSourceDefException("Data source ID not defined.");

		XMLElmEnum enm = new XMLElmEnum(elmDef, "param");

		while(enm.hasMoreElements())
		{
			Element elm = (Element)enm.nextElement();

			// Params at any depth below the element are collected; only their values are
			// env-resolved, and a repeated name keeps the last value.
			m_htParams.put(elm.getAttribute("name"), processEnv(elm.getAttribute("value")));
		}

		m_bInited = true;
	}

	public abstract Connection getConnection(Class<?> cfgClass) throws DBConnException;

	public void closeConnection(Connection conn) throws DBConnException
	{
		try
		{
			conn.close();
		}
		catch(Exception e)
		{
			throw new DBConnException(e);
		}
	}

	/**
	 * Dump data source definitions
	 */
	public void dump(PrintStream ps)
	{
		ps.println("<--- Start dumping data source:");

		ps.print("ID: ");
		ps.println(m_strID);
		ps.print("Name: ");
		ps.println(m_strName);
		ps.print("User: ");
		ps.println(m_strUser);
		ps.print("Password: ");
		ps.println(m_strPassword == null ? null : "******");

		ps.println("End data source dumping. --->");
	}
}
