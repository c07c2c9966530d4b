package com.vellato.core.conn.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * This class is for debugging and testing JDBC applications.
 * <br>It is a wrapper class for java.sql.Statement.
 * <br>It can record all the SQL statements executed.
 * <br>You can find the time each SQL statement takes, and
 * <br>which code line calls that SQL statement.
 */
public class ShellStatement implements java.sql.Statement {
	//For storing SQL calls.
	public String[] m_arrSqls;		//The SQL statement executed.
	/**
	 * Parallel arrays: index i in each of them describes the same recorded call.
	 */
	public long[] m_arrStTime;		//Start executing time of the SQL statement.
	public long[] m_arrEdTime;		//End executing time of the SQL statement.
	public Exception[] m_arrStackTrace;	//The stack trace when execute the SQL statement.
	public int m_iCount;			//Record number.
	/**
	 * Only the first 100 calls on this statement are kept; later calls run normally but are not
	 * recorded.
	 */
	public static final int ARRAY_SIZE = 100;	//The maximum number of SQL statements to be saved.

	/**
	 * Every java.sql.Statement method is passed on to this statement.
	 */
	Statement m_stmt;
	
	//Constructor.
	public ShellStatement(Statement stmt){
		m_stmt = stmt;
	}
	
	/**
	 * Records one call. The arrays are allocated on the first call, so they stay null until
	 * something has run. Synchronized, so that two first calls share one set of arrays.
	 */
	synchronized void saveSql(String sql, long st, long ed){
		if( m_arrSqls==null ){
			m_arrSqls = new String[ARRAY_SIZE];
			m_arrStTime = new long[ARRAY_SIZE];
			m_arrEdTime = new long[ARRAY_SIZE];
			m_arrStackTrace = new Exception[ARRAY_SIZE];
			m_iCount=0;
		}
		
		// The slot check, the writes and the increment must stay inside this lock, so that two
		// callers never fill the same index.
		synchronized (m_arrSqls){
			if( m_iCount<m_arrSqls.length ){
				m_arrSqls[m_iCount] = sql;
				m_arrStTime[m_iCount] = st;
				m_arrEdTime[m_iCount] = ed;
				// The Exception is kept only for its stack trace, which shows the code path that
				// ran the SQL.
				try{
					throw new Exception();
				}catch(Exception e){
					m_arrStackTrace[m_iCount] = e;
				}
				// m_iCount never goes past ARRAY_SIZE, because full arrays skip the whole block.
				m_iCount++;
			}
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		// Start time is taken before delegating. Saving in finally records the call and its
		// duration even when the driver throws SQLException.
		long time = System.currentTimeMillis();
		try{
			return m_stmt.executeQuery(sql);
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public int executeUpdate(String sql) throws SQLException {
		long time = System.currentTimeMillis();
		try{
			return m_stmt.executeUpdate( sql );
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public void close() throws SQLException {
		// Closing does not clear the recorded calls, so they can still be dumped afterwards.
		m_stmt.close();
	}

	/**
	 * see java.sql.Statement
	 */
	public int getMaxFieldSize() throws SQLException {
		return m_stmt.getMaxFieldSize();
	}

	/**
	 * see java.sql.Statement
	 */
	public void setMaxFieldSize(int max) throws SQLException {
		m_stmt.setMaxFieldSize(max);
	}

	/**
	 * see java.sql.Statement
	 */
	public int getMaxRows() throws SQLException {
		return m_stmt.getMaxRows();
	}

	/**
	 * see java.sql.Statement
	 */
	public void setMaxRows(int max) throws SQLException {
		m_stmt.setMaxRows(max);
	}

	/**
	 * see java.sql.Statement
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		m_stmt.setEscapeProcessing(enable);
	}

	/**
	 * see java.sql.Statement
	 */
	public int getQueryTimeout() throws SQLException {
		return m_stmt.getQueryTimeout();
	}

	/**
	 * see java.sql.Statement
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		m_stmt.setQueryTimeout(seconds);
	}

	/**
	 * see java.sql.Statement
	 */
	public void cancel() throws SQLException {
		m_stmt.cancel();
	}

	/**
	 * see java.sql.Statement
	 */
	public SQLWarning getWarnings() throws SQLException {
		return m_stmt.getWarnings();
	}

	/**
	 * see java.sql.Statement
	 */
	public void clearWarnings() throws SQLException {
		m_stmt.clearWarnings();
	}

	/**
	 * see java.sql.Statement
	 */
	public void setCursorName(String name) throws SQLException {
		m_stmt.setCursorName(name);
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean execute(String sql) throws SQLException {
		long time = System.currentTimeMillis();
		try{
			return m_stmt.execute(sql);
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public ResultSet getResultSet() throws SQLException {
		return m_stmt.getResultSet();
	}

	/**
	 * see java.sql.Statement
	 */
	public int getUpdateCount() throws SQLException {
		return m_stmt.getUpdateCount();
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean getMoreResults() throws SQLException {
		return m_stmt.getMoreResults();
	}

	/**
	 * see java.sql.Statement
	 */
	public void setFetchDirection(int direction) throws SQLException {
		m_stmt.setFetchDirection(direction);
	}

	/**
	 * see java.sql.Statement
	 */
	public int getFetchDirection() throws SQLException {
		return m_stmt.getFetchDirection();
	}

	/**
	 * see java.sql.Statement
	 */
	public void setFetchSize(int rows) throws SQLException {
		m_stmt.setFetchSize(rows);
	}

	/**
	 * see java.sql.Statement
	 */
	public int getFetchSize() throws SQLException {
		return m_stmt.getFetchSize();
	}

	/**
	 * see java.sql.Statement
	 */
	public int getResultSetConcurrency() throws SQLException {
		return m_stmt.getResultSetConcurrency();
	}

	/**
	 * see java.sql.Statement
	 */
	public int getResultSetType() throws SQLException {
		return m_stmt.getResultSetType();
	}

	/**
	 * see java.sql.Statement
	 */
	public void addBatch(String sql) throws SQLException {
		// Batched SQL passes straight through and is not timed or recorded.
		m_stmt.addBatch( sql );
	}

	/**
	 * see java.sql.Statement
	 */
	public void clearBatch() throws SQLException {
		m_stmt.clearBatch();
	}

	/**
	 * see java.sql.Statement
	 */
	public int[] executeBatch() throws SQLException {
		return m_stmt.executeBatch();
	}

	/**
	 * see java.sql.Statement
	 */
	public Connection getConnection() throws SQLException {
		return m_stmt.getConnection();
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean getMoreResults(int current) throws SQLException {
		return m_stmt.getMoreResults( current );
	}

	/**
	 * see java.sql.Statement
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		return m_stmt.getGeneratedKeys();
	}

	/**
	 * see java.sql.Statement
	 */
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		long time = System.currentTimeMillis();
		try{
			return m_stmt.executeUpdate(sql, autoGeneratedKeys);
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		long time = System.currentTimeMillis();
		try{
			return m_stmt.executeUpdate(sql, columnIndexes);
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		long time = System.currentTimeMillis();
		try{
			return m_stmt.executeUpdate(sql, columnNames);
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		long time = System.currentTimeMillis();
		try{
			return m_stmt.execute(sql, autoGeneratedKeys);
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		long time = System.currentTimeMillis();
		try{
			return m_stmt.execute(sql, columnIndexes);
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		long time = System.currentTimeMillis();
		try{
			return m_stmt.execute(sql, columnNames);
		}finally{
			saveSql(sql, time, System.currentTimeMillis());
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public int getResultSetHoldability() throws SQLException {
		return m_stmt.getResultSetHoldability();
	}

	/**
	 * dump the SQL statements executed, whom exects maxStmtTime time.
	 * <br>The result is at sb.
	 * 
	 * @param sb Where contains the dump result
	 * @param maxStmtTime How long can an SQL statement takes.
	 */
	public void dumpWarning(StringBuffer sb, long maxStmtTime){
		// Reads only the m_iCount filled slots, so nothing is read while the arrays are still
		// null. Times are in milliseconds from currentTimeMillis.
		for(int i=0; i<m_iCount; i++){
			// The test uses >=, so maxStmtTime 0 dumps every call. For example, start 1000 and end
			// 1250 with maxStmtTime 200 appends "Exec Time: 250 " followed by the SQL.
			if( m_arrEdTime[i]-m_arrStTime[i]>=maxStmtTime ){
				sb.append("Exec Time: ");
				sb.append(m_arrEdTime[i]-m_arrStTime[i]);
				sb.append(" ");
				sb.append(m_arrSqls[i]);
				sb.append("\n");
			}
		}
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean isClosed() throws SQLException {
		return m_stmt.isClosed();
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean isPoolable() throws SQLException {
		return m_stmt.isPoolable();
	}

	/**
	 * see java.sql.Statement
	 */
	public void setPoolable(boolean poolable) throws SQLException {
		m_stmt.setPoolable(poolable);
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return m_stmt.isWrapperFor(iface);
	}

	/**
	 * see java.sql.Statement
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return m_stmt.unwrap(iface);
	}

	/**
	 * see java.sql.Statement
	 */
	public void closeOnCompletion() throws SQLException {
		m_stmt.closeOnCompletion();
	}

	/**
	 * see java.sql.Statement
	 */
	public boolean isCloseOnCompletion() throws SQLException {
		return m_stmt.isCloseOnCompletion();
	}
}
