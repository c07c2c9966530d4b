/*
 * Opens connections directly through DriverManager, using the source name as the JDBC URL and the
 * param named driver as the driver class.
 */
package com.vellato.core.conn.db;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

public class DirectSource extends DataSourceDef{

	public String m_strDriver;
	public Object m_objDriver;
	public Exception m_e;

	public void init(Element elmDef) throws DataSourceDefException
	{
		super.init(elmDef);

		// The value was already env-resolved by super.init; a missing driver param makes init fail
		// here.
		m_strDriver = processEnv(m_htParams.get("driver"));
		if(m_strDriver == null)
			throw new DataSourceDefException("Driver not defined.");

		m_objDriver = null;
		m_e = null;
	}

	public Connection getConnection(Class<?> cfgClass) throws DBConnException{
		Category log = Log4jIniter.getCategory(cfgClass, ClassStack.getCurrClass());

		// A failed driver load is remembered, so every later call rethrows it without retrying.
		if(m_e != null){
			throw new DBConnException(m_e);
		}

		if(m_objDriver == null){
			try{
				m_objDriver = Class.forName(m_strDriver).newInstance();
			}catch(Exception e){
				log.error("Error loading driver class", e);
				m_e = e;
				throw new DBConnException(m_e);
			}
		}

		Connection conn = null;
		try{
			conn = DriverManager.getConnection(m_strName, m_strUser, m_strPassword);

			if (m_bAutoCommit != null)
				conn.setAutoCommit(m_bAutoCommit);

			// A positive monitor count wraps the connection in a ShellConnection, numbered by the
			// shared DBConnManager counter.
			if (m_iMonitorStatementNum <= 0)
				return conn;
			else
				return new ShellConnection(cfgClass, ++DBConnManager.m_lConnID, conn, m_iMonitorStatementNum, m_lConnDumpTime, m_lStmtDumpTime);
		}catch(Exception e){
			// A connection already opened is closed, not dropped.
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e2){
				}
			}
			throw new DBConnException(e);
		}
	}
}
