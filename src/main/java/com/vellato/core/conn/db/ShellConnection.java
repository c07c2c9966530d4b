package com.vellato.core.conn.db;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * 该类是对<code>Connection</code>的简单包装.
 * <p>
 * 很简单的包装，设计为能够截取并运行各种请求.
 */
public class ShellConnection
    implements
        Connection
{
    /**
     * 初始化.
     *
     * @param externalClass 配置文件所在类
     * @param id            编号
     * @param conn          连接本身
     * @param stmtNum       指定该连接上需要保存的语句分析次数
     * @param connDumpTime  输出连接的最小时间
     * @param stmtDumpTime  输出SQL语句的最小时间
     */
    public ShellConnection(
        Class<?>        externalClass,
        long            id,
        Connection      conn,
        int             stmtNum,
        long            connDumpTime,
        long            stmtDumpTime )
    {
        // Statements created through this connection are timed. On close, slow ones and a slow
        // connection are logged together with the stack where the wrapper was built.
        m_classExternal     = externalClass;
        m_conn              = conn;
        m_lID               = id;
        // This exception is never thrown. It records the creating call stack, which dumpWarning
        // prints to show where a slow connection was opened.
        m_stackTrace        = new Exception();
        m_stackTrace.fillInStackTrace();

        // Only the first stmtNum statements are kept for the dump. A negative stmtNum makes this
        // array creation throw.
        m_arrStmts          = new ShellStatement[stmtNum];
        // Start of the connection's lifetime. m_edTime stays 0 until close.
        m_stTime            = System.currentTimeMillis();
        m_edTime            = 0;

        m_lConnDumpTime     = connDumpTime;
        m_lStmtDumpTime     = stmtDumpTime;
    }
    /**
     * 保存一个SQL语句分析器.
     *
     * @param stmt  语句对象
     */
    void saveStmt( ShellStatement stmt )
    {
        // Locks on the array because several threads may create statements on the same connection.
        synchronized (m_arrStmts)
        {
            // Once the array is full, further statements are still returned and usable, but they
            // are not recorded, so their times never appear in the dump.
            if ( m_iStmtCount < m_arrStmts.length )
            {
                m_arrStmts[m_iStmtCount] = stmt;
                m_iStmtCount++;
            }
        }
    }
    /**
     * 创建一个<code>ShellStatement</code>语句封装实现<code>Statement</code>接口.
     *
     * @return 需要的<code>ShellStatement</code>对象
     * @throws SQLException 创建出错
     */
    @Override
    public Statement createStatement()
        throws
            SQLException
    {
        // Every Statement and PreparedStatement creator wraps the driver statement and records it,
        // so its executions are timed.
        ShellStatement  stmt    = new ShellStatement(
            m_conn.createStatement() );
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建一个<code>ShellPreparedStatement</code>语句封装实现<code>PreparedStatement</code>接口.
     *
     * @param strSql 预定义的SQL语句
     * @return 需要的<code>ShellPreparedStatement</code>对象
     * @throws SQLException 创建出错
     */
    @Override
    public PreparedStatement prepareStatement(
        String strSql )
        throws
            SQLException
    {
        ShellPreparedStatement  stmt    = new ShellPreparedStatement(
            m_conn.prepareStatement(strSql), strSql );
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建一个<code>CallableStatement</code>语句.
     *
     * @param strSql 需要执行的对象名称
     * @return 需要的<code>CallableStatement</code>语句
     * @throws SQLException 创建出错
     */
    @Override
    public CallableStatement prepareCall( String strSql )
        throws
            SQLException
    {
        // Callable statements are returned unwrapped, so their calls are neither recorded nor
        // reported.
        return (m_conn.prepareCall( strSql ));
    }
    /**
     * 创建原语言的语句.
     *
     * @param strSql 源语言的SQL语句
     * @return 需要的源语言类型
     * @throws SQLException 创建失败
     */
    @Override
    public String nativeSQL( String strSql )
        throws
            SQLException
    {
        return (m_conn.nativeSQL( strSql ));
    }
    /**
     * 设置该对象是否自动提交.
     *
     * @param bAutoCommit 是否自动提交
     * @throws SQLException 设置失败
     */
    @Override
    public void setAutoCommit( boolean bAutoCommit )
        throws
            SQLException
    {
        m_conn.setAutoCommit( bAutoCommit );
    }
    /**
     * 获得该对象是否自动提交.
     *
     * @return 是否自动提交
     * @throws SQLException 获取失败
     */
    @Override
    public boolean getAutoCommit()
        throws
            SQLException
    {
        return (m_conn.getAutoCommit());
    }
    /**
     * 提交.
     *
     * @throws SQLException 提交出错
     */
    @Override
    public void commit()
        throws
            SQLException
    {
        m_conn.commit();
    }
    /**
     * 回滚.
     *
     * @throws SQLException 回滚出错
     */
    @Override
    public void rollback()
        throws
            SQLException
    {
        m_conn.rollback();
    }
    /**
     * 关闭连接并输出超时的连接和语句信息.
     *
     * @throws SQLException 关闭出错
     */
    @Override
    public void close()
        throws
            SQLException
    {
        // m_edTime is set by the first close, so a repeat close neither closes nor reports again.
        if ( m_edTime != 0 )
        {
            return;
        }
        // The end time is taken before the underlying close, so the measured duration does not
        // include the close itself.
        m_edTime    = System.currentTimeMillis();
        m_conn.close();

        // The report is built first and logged only when non-empty, so a connection within both
        // limits logs nothing.
        StringBuffer    sb  = new StringBuffer();
        dumpWarning(sb, m_lConnDumpTime, m_lStmtDumpTime);
        String          msg = sb.toString();
        if ( msg.length() > 0 )
        {
            // The report is logged at error level under the category for the configuration class.
            Log4jIniter.getCategory(
                m_classExternal, ClassStack.getCurrClass()).error( msg );
        }
    }
    /**
     * 该连接是否已经关闭.
     *
     * @return 连接是否已经关闭
     * @throws SQLException 检测出错
     */
    @Override
    public boolean isClosed()
        throws
            SQLException
    {
        return (m_conn.isClosed());
    }
    /**
     * 获得数据库信息.
     *
     * @return 数据库信息包装
     * @throws SQLException 创建失败
     */
    @Override
    public DatabaseMetaData getMetaData()
        throws
            SQLException
    {
        return (m_conn.getMetaData());
    }
    /**
     * 设置只读性.
     *
     * @param bReadOnly 是否只读
     * @throws SQLException 设置错误
     */
    @Override
    public void setReadOnly( boolean bReadOnly )
        throws
            SQLException
    {
        m_conn.setReadOnly( bReadOnly );
    }
    /**
     * 测试只读性.
     *
     * @return 是否只读
     * @throws SQLException 测试出错
     */
    @Override
    public boolean isReadOnly()
        throws
            SQLException
    {
        return (m_conn.isReadOnly());
    }
    /**
     * 设置目录.
     *
     * @param cat 目录
     * @throws SQLException 设置出错
     */
    @Override
    public void setCatalog( String cat )
        throws
            SQLException
    {
        m_conn.setCatalog( cat );
    }
    /**
     * 获得目录.
     *
     * @return 目录名称
     * @throws SQLException 获取出错
     */
    @Override
    public String getCatalog()
        throws
            SQLException
    {
        return (m_conn.getCatalog());
    }
    /**
     * 设置事务属性.
     *
     * @param trans 事务属性值
     * @throws SQLException 设置错误
     */
    @Override
    public void setTransactionIsolation( int trans )
        throws
            SQLException
    {
        m_conn.setTransactionIsolation( trans );
    }
    /**
     * 获得事务属性.
     *
     * @return 事务属性值
     * @throws SQLException 获取错误
     */
    @Override
    public int getTransactionIsolation()
        throws
            SQLException
    {
        return (m_conn.getTransactionIsolation());
    }
    /**
     * 获得警告信息.
     *
     * @return 警告信息
     * @throws SQLException 失败
     */
    @Override
    public SQLWarning getWarnings()
        throws
            SQLException
    {
        return (m_conn.getWarnings());
    }
    /**
     * 清除警告.
     *
     * @throws SQLException 失败
     */
    @Override
    public void clearWarnings()
        throws
            SQLException
    {
        m_conn.clearWarnings();
    }
    /**
     * 创建语句.
     *
     * @param resultSetType         结果集属性类型
     * @param resultSetConcurrency  结果集交互属性
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public Statement createStatement(
        int resultSetType, int resultSetConcurrency)
        throws
            SQLException
    {
        ShellStatement  stmt = new ShellStatement(
            m_conn.createStatement( resultSetType, resultSetConcurrency ));
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建预定义语句.
     *
     * @param strSql                预定义语句
     * @param resultSetType         结果集属性类型
     * @param resultSetConcurrency  结果集交互属性
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public PreparedStatement prepareStatement(
        String strSql, int resultSetType, int resultSetConcurrency)
        throws
            SQLException
    {
        ShellPreparedStatement  stmt = new ShellPreparedStatement(
            m_conn.prepareStatement(
                strSql, resultSetType, resultSetConcurrency), strSql );
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建可调用语句.
     *
     * @param strSql                预定义语句
     * @param resultSetType         结果集属性类型
     * @param resultSetConcurrency  结果集交互属性
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public CallableStatement prepareCall(
        String strSql, int resultSetType, int resultSetConcurrency)
        throws
            SQLException
    {
        return (m_conn.prepareCall(
            strSql, resultSetType, resultSetConcurrency ));
    }
    /**
     * 获取类型的映射表.
     *
     * @return 映射表
     * @throws SQLException 获得失败
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        return (m_conn.getTypeMap());
    }
    /**
     * 设置类型的映射表.
     *
     * @param map 新的映射表
     * @throws SQLException 设置失败
     */
    @Override
    public void setTypeMap(
        Map<String, Class<?>> map )
        throws
            SQLException
    {
        m_conn.setTypeMap( map );
    }
    /**
     * 设置连接的可保留属性.
     *
     * @param holdability 指定的属性
     * @throws SQLException 设置失败
     */
    @Override
    public void setHoldability(
        int holdability )
        throws
            SQLException
    {
        m_conn.setHoldability( holdability );
    }
    /**
     * 获得连接的可保留属性.
     *
     * @return 目前连接的可保留属性
     * @throws SQLException 获取失败
     */
    @Override
    public int getHoldability()
        throws
            SQLException
    {
        return (m_conn.getHoldability());
    }
    /**
     * 设置保存点.
     *
     * @return 保存点对象
     * @throws SQLException 设置失败
     */
    @Override
    public Savepoint setSavepoint()
        throws
            SQLException
    {
        return (m_conn.setSavepoint());
    }
    /**
     * 设置保存点.
     *
     * @param strName 保存点名称
     * @return 保存点对象
     * @throws SQLException 设置失败
     */
    @Override
    public Savepoint setSavepoint(
        String strName )
        throws
            SQLException
    {
        return (m_conn.setSavepoint( strName ));
    }
    /**
     * 回滚到指定保存点.
     *
     * @param savepoint 保存点
     * @throws SQLException 获取失败
     */
    @Override
    public void rollback(
        Savepoint savepoint )
        throws
            SQLException
    {
        m_conn.rollback( savepoint );
    }
    /**
     * 释放保存点.
     *
     * @param savepoint 保存点
     * @throws SQLException 获取失败
     */
    @Override
    public void releaseSavepoint(
        Savepoint savepoint )
        throws
            SQLException
    {
        m_conn.releaseSavepoint( savepoint );
    }
    /**
     * 创建语句.
     *
     * @param resultSetType         结果集属性类型
     * @param resultSetConcurrency  结果集交互属性
     * @param resultSetHoldability  可保留属性
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public Statement createStatement(
        int resultSetType,
        int resultSetConcurrency,
        int resultSetHoldability )
        throws
            SQLException
    {
        ShellStatement  stmt = new ShellStatement(
            m_conn.createStatement(
                resultSetType, resultSetConcurrency, resultSetHoldability));
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建预定义语句.
     *
     * @param strSql                预定义语句
     * @param resultSetType         结果集属性类型
     * @param resultSetConcurrency  结果集交互属性
     * @param resultSetHoldability  可保留属性
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public PreparedStatement prepareStatement(
        String strSql, int resultSetType, int resultSetConcurrency, int resultSetHoldability )
        throws
            SQLException
    {
        ShellPreparedStatement  stmt = new ShellPreparedStatement(
            m_conn.prepareStatement(
                strSql, resultSetType, resultSetConcurrency, resultSetHoldability), strSql );
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建可调用语句.
     *
     * @param strSql                预定义语句
     * @param resultSetType         结果集属性类型
     * @param resultSetConcurrency  结果集交互属性
     * @param resultSetHoldability  可保留属性
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public CallableStatement prepareCall(
        String strSql, int resultSetType, int resultSetConcurrency, int resultSetHoldability )
        throws
            SQLException
    {
        return (m_conn.prepareCall(
            strSql, resultSetType, resultSetConcurrency, resultSetHoldability ));
    }
    /**
     * 创建预定义语句.
     *
     * @param strSql                预定义语句
     * @param autoGeneratedKeys     支持创建key
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public PreparedStatement prepareStatement(
        String strSql, int autoGeneratedKeys)
        throws
            SQLException
    {
        ShellPreparedStatement  stmt = new ShellPreparedStatement(
            m_conn.prepareStatement( strSql, autoGeneratedKeys ), strSql );
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建预定义语句.
     *
     * @param strSql                预定义语句
     * @param columnIndexes         列索引
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public PreparedStatement prepareStatement(
        String strSql, int[] columnIndexes
    )
        throws
            SQLException
    {
        ShellPreparedStatement  stmt = new ShellPreparedStatement(
            m_conn.prepareStatement( strSql, columnIndexes ), strSql );
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建预定义语句.
     *
     * @param strSql                预定义语句
     * @param columnNames           列名称
     * @return 创建的语句
     * @throws SQLException 创建失败
     */
    @Override
    public PreparedStatement prepareStatement(
        String strSql, String[] columnNames )
        throws
            SQLException
    {
        ShellPreparedStatement  stmt = new ShellPreparedStatement(
            m_conn.prepareStatement( strSql, columnNames ), strSql );
        saveStmt( stmt );
        return (stmt);
    }
    /**
     * 创建Blob对象.
     *
     * @return Blob对象
     * @throws SQLException 创建失败
     */
    @Override
    public Blob createBlob()
        throws
            SQLException
    {
        return (m_conn.createBlob());
    }
    /**
     * 获取客户端信息.
     *
     * @return 客户端属性
     * @throws SQLException 获取失败
     */
    @Override
    public Properties getClientInfo()
        throws
            SQLException
    {
        return (m_conn.getClientInfo());
    }
    /**
     * 获取指定属性的值.
     *
     * @param name 属性名称
     * @return 属性值
     * @throws SQLException 获取失败
     */
    @Override
    public String getClientInfo(
        String name )
        throws
            SQLException
    {
        return (m_conn.getClientInfo( name ));
    }
    /**
     * 测试连接是否有效.
     *
     * @param timeout 超时时间
     * @return 是否有效
     * @throws SQLException 测试失败
     */
    @Override
    public boolean isValid(
        int timeout )
        throws
            SQLException
    {
        return (m_conn.isValid(timeout));
    }
    /**
     * 设置客户端属性.
     *
     * @param properties 新的属性
     * @throws SQLClientInfoException 设置失败
     */
    @Override
    public void setClientInfo(
        Properties properties )
        throws
            SQLClientInfoException
    {
        m_conn.setClientInfo( properties );
    }
    /**
     * 设置属性.
     *
     * @param name  名称
     * @param value 新值
     * @throws SQLClientInfoException 设置失败
     */
    @Override
    public void setClientInfo(
        String name, String value )
        throws
            SQLClientInfoException
    {
        m_conn.setClientInfo( name, value );
    }
    /**
     * 创建此类型的Array类型对象.
     *
     * @param typeName  类型名称
     * @param elements 元素
     * @return Array
     * @throws SQLException 获取失败
     */
    @Override
    public Array createArrayOf(
        String typeName, Object[] elements )
        throws
            SQLException
    {
        return (m_conn.createArrayOf( typeName, elements ));
    }
    /**
     * 创建Clob.
     *
     * @return Clob
     * @throws SQLException 获取失败
     */
    @Override
    public Clob createClob() throws SQLException
    {
        return (m_conn.createClob());
    }
    /**
     * 创建NClob.
     *
     * @return NClob
     * @throws SQLException 获取失败
     */
    @Override
    public NClob createNClob() throws SQLException
    {
        return (m_conn.createNClob());
    }
    /**
     * 创建SQLXML.
     *
     * @return SQLXML
     * @throws SQLException 获取失败
     */
    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        return (m_conn.createSQLXML());
    }
    /**
     * 创建Struct.
     *
     * @param typeName  类型名称
     * @param attributes 属性名称
     * @return Struct
     * @throws SQLException 获取失败
     */
    @Override
    public Struct createStruct(
        String typeName, Object[] attributes )
        throws
            SQLException
    {
        return (m_conn.createStruct( typeName, attributes ));
    }
    /**
     * 检测对象是否为指定的接口.
     *
     * @param iface 接口类型
     * @return 是否为接口
     * @throws SQLException 获取失败
     */
    @Override
    public boolean isWrapperFor(
        Class< ? > iface )
        throws
            SQLException
    {
        return (m_conn.isWrapperFor( iface ));
    }
    /**
     * 返回接口的对象.
     *
     * @param iface 接口类型
     * @return 转型后的对象
     * @throws SQLException 获取失败
     */
    @Override
    public < T > T unwrap(
        Class< T > iface )
        throws
            SQLException
    {
        return (m_conn.unwrap( iface ));
    }
    /**
     * 输出该连接的输出信息.
     *
     * @param sb            显示信息地点
     * @param maxConnTime   最大连接显示
     * @param maxStmtTime   最大语句显示
     */
    public void dumpWarning(
        StringBuffer        sb,
        long                maxConnTime,
        long                maxStmtTime )
    {
        // Statement lines are gathered first so the connection header can be written only when it
        // is needed.
        StringBuffer sbTmp  = new StringBuffer();
        for ( int i = 0; i < m_iStmtCount; i ++ )
        {
            // Only recorded entries are walked. m_iStmtCount never exceeds the array length, so
            // every slot read is filled.
            m_arrStmts[i].dumpWarning(sbTmp, maxStmtTime);
        }
        boolean     bFlag   = false;
        // A header is written when any statement reported or the lifetime reaches maxConnTime. For
        // example, opened at 1000 and closed at 4500 with maxConnTime 3000 gives 3500 >= 3000, so
        // the header appears even with no slow statements. Before close m_edTime is 0, so the
        // duration is negative and, with a non-negative limit, only statement lines can trigger
        // it.
        if ( sbTmp.length() > 0
            || ((m_edTime - m_stTime) >= maxConnTime) )
        {
            sb.append("<-----------------------------\n");
            sb.append("Connection #");
            sb.append(m_lID);
            sb.append("\n");

            ByteArrayOutputStream   baos    = new ByteArrayOutputStream();
            PrintStream             ps      = new PrintStream(baos);
            // Prints the stack captured in the constructor, that is, where the connection was
            // obtained.
            m_stackTrace.printStackTrace( ps );
            ps.flush();
            sb.append(baos.toString());
            sb.append("Duration : ");
            sb.append(m_edTime - m_stTime);
            sb.append("\n");
            bFlag = true;
        }
        // Statement lines are appended whether or not a header was written. The closing marker
        // only follows a header.
        sb.append(sbTmp);
        if ( bFlag )
        {
            sb.append("----------------------------->\n");
        }
    }
    /**
     * ID.
     */
    public long                     m_lID;
    /**
     * 连接导出时间.
     */
    public long                     m_lConnDumpTime;
    /**
     * 语句导出时间.
     */
    public long                     m_lStmtDumpTime;
    @Override
    public void setSchema( String schema ) throws SQLException
    {
        m_conn.setSchema( schema );
    }

    @Override
    public String getSchema() throws SQLException
    {
        return (m_conn.getSchema());
    }

    @Override
    public void abort( java.util.concurrent.Executor executor ) throws SQLException
    {
        m_conn.abort( executor );
    }

    @Override
    public void setNetworkTimeout( java.util.concurrent.Executor executor, int milliseconds ) throws SQLException
    {
        m_conn.setNetworkTimeout( executor, milliseconds );
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        return (m_conn.getNetworkTimeout());
    }

    /**
     * 连接对象.
     */
    Connection                      m_conn;
    /**
     * 语句数组
     */
    public ShellStatement[]         m_arrStmts;
    /**
     * 语句数目.
     */
    public int                      m_iStmtCount;
    /**
     * 开始时间.
     */
    public long                     m_stTime;
    /**
     * 结束时间.
     */
    public long                     m_edTime;
    /**
     * 堆栈执行.
     */
    public Exception                m_stackTrace;

    /**
     * The configuration class. close uses it to choose the logging category.
     */
    private Class<?>                m_classExternal;
}
