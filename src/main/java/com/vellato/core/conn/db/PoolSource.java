/*
 * Supplies JDBC connections from a DataSource found through JNDI. It looks the pool up on the
 * first request and keeps either the pool or the lookup failure in fields that later calls share.
 * init must run before getConnection: it reads the context factory from the parsed parameters and
 * clears both cached fields. Each getConnection borrows a connection and applies the configured
 * auto-commit. When statement monitoring is on, it wraps the connection in a ShellConnection with
 * a new id and the dump thresholds.
 */
package com.vellato.core.conn.db;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;

import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * 连接池的数据库源定义.
 * <p>
 * 将连接池中获得的连接根据配置情况组合成<code>ShellConnection</code>
 */
public class PoolSource
    extends
        DataSourceDef
{
    /**
     * 构造函数的初始化定义.
     *
     * @param elmDef 定义的 <code>dbsource</code> 元素
     * @throws DataSourceDefException 初始化失败抛出
     */
    @Override
    public void init( Element elmDef )
        throws
            DataSourceDefException
    {
        super.init( elmDef );
        m_strContextFactory = processEnv(
            m_htParams.get( "contextfactory" ) );
        // Clearing the cached pool and error makes a repeated init force a fresh JNDI lookup on
        // the next getConnection.
        m_ds        = null;
        m_e         = null;
    }
    /**
     * 获得连接, 首次调用时通过JNDI装载实现<code>DataSource</code>接口的连接池.
     *
     * @param cfgClass 配置文件所在类
     * @return 连接本身, 或在需要监视语句时包含该连接的包装连接<code>ShellConnection</code>
     * @throws DBConnException 创建连接错误
     */
    @Override
    public Connection getConnection( Class<?> cfgClass )
        throws
            DBConnException
    {
        Category        log = Log4jIniter.getCategory( cfgClass, ClassStack.getCurrClass() );
        // A failed lookup is remembered, so every later call fails at once with the same cause
        // instead of retrying JNDI.
        if ( m_e != null )
        {
            throw (new DBConnException( m_e ));
        }
        //装载连接池
        if ( m_ds == null )
        {
            try
            {
                Context ctx = null;
                // With no configured factory, the no-argument InitialContext uses the JVM's
                // default naming environment.
                if ( m_strContextFactory != null )
                {
                    Hashtable<String,String>   parms
                                    = new Hashtable<String,String>();
                    parms.put( "java.naming.factory.initial",
                        m_strContextFactory );
                    ctx = new InitialContext( parms );
                }
                else
                {
                    ctx = new InitialContext();
                }

                m_ds = (DataSource)ctx.lookup( m_strName );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                log.error( "Error initializing connection pool context.", e );
                m_e  = e;
                throw (new DBConnException( m_e ));
            }
        }
        Connection      conn    = null;
        try
        {
            // Credentials are passed only when user and password are both non-empty; for example,
            // user "app" with an empty password falls through to the pool's own credentials.
            if ( !m_strUser.equals( "" ) && !m_strPassword.equals( "" ) )
            {
                conn = m_ds.getConnection( m_strUser, m_strPassword );
            }
            else
            {
                conn = m_ds.getConnection();
            }

            // A null setting leaves the pool's auto-commit default untouched.
            if ( m_bAutoCommit != null )
            {
                conn.setAutoCommit( (m_bAutoCommit).booleanValue() );
            }

            // A count of zero or less returns the raw connection; a count of 5 wraps it so up to 5
            // statements are tracked.
            if ( m_iMonitorStatementNum <= 0 )
            {
                return (conn);
            }

            return (new ShellConnection(
                cfgClass, ++DBConnManager.m_lConnID, conn,
                m_iMonitorStatementNum, m_lConnDumpTime, m_lStmtDumpTime));
        }
        catch ( Exception e )
        {
            dump( System.err );
            e.printStackTrace();
            // A connection already obtained goes back to the pool.
            if ( conn != null )
            {
                // Closing hands a borrowed connection back instead of leaking it when auto-commit
                // or wrapping fails.
                try
                {
                    conn.close();
                }
                catch ( Exception e2 )
                {
                }
            }
            throw new DBConnException( e );
        }
    }
    /**
     * JNDI的连接工厂.
     */
    public String                       m_strContextFactory;
    /**
     * 连接池本身.
     */
    public DataSource                   m_ds;
    /**
     * 创建连接池时候异常的保留.
     */
    public Exception                    m_e;
}
