package com.vellato.core.conn.db;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * 该类是预定义语句的封装实现<code>PreparedStatement</code>
 *
 */
public class ShellPreparedStatement
    extends      ShellStatement
    implements
        PreparedStatement
{
    /**
     * 初始化构造函数.
     *
     * @param stmt  语句对象
     * @param sql   SQL语句
     */
    public ShellPreparedStatement(
        PreparedStatement   stmt,
        String              sql )
    {
        // The superclass keeps the driver statement as m_stmt. Every method here casts it back to
        // PreparedStatement, which holds because the constructor accepts only a PreparedStatement.
        super( stmt );
        // The SQL is kept because a prepared statement is executed without the text being passed
        // again, and saveSql needs it for the report.
        m_strSql = sql;
    }
    /**
     * 执行SQL语句并返回查询得到的<code>ResultSet</code>对象.
     *
     * @return 查询得到的所有记录
     * @throws SQLException 执行错误
     */
    @Override
    public ResultSet executeQuery()
        throws
            SQLException
    {
        // Only the three execute methods are timed. Parameter setters, clearParameters and
        // addBatch pass straight through.
        long    time = System.currentTimeMillis();
        try
        {
            return (((PreparedStatement)m_stmt).executeQuery());
        }
        finally
        {
            // Placed in finally so that a query that throws is still recorded with its elapsed
            // time. The span ends when the result set is returned, so fetching rows afterwards is
            // not counted.
            saveSql(m_strSql, time, System.currentTimeMillis());
        }
    }
    /**
     * 执行SQL语句.
     *
     * @return 更新的记录条数
     * @throws SQLException 执行错误
     */
    @Override
    public int executeUpdate()
        throws
            SQLException
    {
        // Same timing pattern as executeQuery. The span covers only the driver call.
        long    time = System.currentTimeMillis();
        try
        {
            return (((PreparedStatement)m_stmt).executeUpdate());
        }
        finally
        {
            // Recorded even when the update throws, so failed slow updates still show up in the
            // connection's dump.
            saveSql(m_strSql, time, System.currentTimeMillis());
        }
    }
    /**
     * 设置空值.
     *
     * @param parameterIndex    参数索引
     * @param sqlType           属性
     * @throws SQLException     设置失败
     */
    @Override
    public void setNull( int parameterIndex, int sqlType )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setNull( parameterIndex, sqlType );
    }
    /**
     * 设置布尔型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setBoolean( int parameterIndex, boolean x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBoolean( parameterIndex, x );
    }
    /**
     * 设置字节型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setByte( int parameterIndex, byte x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setByte( parameterIndex, x );
    }
    /**
     * 设置短型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setShort( int parameterIndex, short x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setShort( parameterIndex, x );
    }
    /**
     * 设置整型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setInt( int parameterIndex, int x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setInt( parameterIndex, x );
    }
    /**
     * 设置长型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setLong( int parameterIndex, long x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setLong( parameterIndex, x );
    }
    /**
     * 设置浮点型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setFloat( int parameterIndex, float x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setFloat( parameterIndex, x );
    }
    /**
     * 设置双精度型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setDouble( int parameterIndex, double x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setDouble( parameterIndex, x );
    }
    /**
     * 设置数值型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setBigDecimal( int parameterIndex, BigDecimal x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBigDecimal( parameterIndex, x );
    }
    /**
     * 设置字符串型.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setString( int parameterIndex, String x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setString( parameterIndex, x );
    }
    /**
     * 设置字节组.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setBytes( int parameterIndex, byte[] x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBytes( parameterIndex, x );
    }
    /**
     * 设置日期.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setDate( int parameterIndex, java.sql.Date x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setDate( parameterIndex, x );
    }
    /**
     * 设置时间.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setTime( int parameterIndex, java.sql.Time x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setTime( parameterIndex, x );
    }
    /**
     * 设置限时间戳.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setTimestamp( int parameterIndex, java.sql.Timestamp x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setTimestamp( parameterIndex, x );
    }
    /**
     * 设置ASCII输入流.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @param length     流长度
     * @throws SQLException     设置失败
     */
    @Override
    public void setAsciiStream( int parameterIndex, java.io.InputStream x, int length )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setAsciiStream( parameterIndex, x, length );
    }
    /**
     * 设置Unicode流.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @param length     流长度
     * @throws SQLException     设置失败
     * @deprecated 被setCharacterStream()替代
     */
    @Override
    public void setUnicodeStream( int parameterIndex, java.io.InputStream x, int length )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setUnicodeStream( parameterIndex, x, length );
    }
    /**
     * 设置输入流.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @param length     流长度
     * @throws SQLException     设置失败
     */
    @Override
    public void setBinaryStream( int parameterIndex, java.io.InputStream x, int length )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBinaryStream( parameterIndex, x, length );
    }
    /**
     * 清空当前的参数值.
     *
     * @throws SQLException     清空失败
     */
    @Override
    public void clearParameters()
        throws SQLException
    {
        ((PreparedStatement)m_stmt).clearParameters();
    }
    /**
     * 将给定的类转化为SQL类型并用<code>setObject</code>设置对象.
     *
     * @param parameterIndex    参数索引
     * @param x                 对象
     * @param targetSqlType     SQL类型
     * @param scaleOrLength     长度
     * @throws SQLException     设置失败
     */
    @Override
    public void setObject( int parameterIndex, Object x, int targetSqlType, int scaleOrLength )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setObject( parameterIndex, x, targetSqlType, scaleOrLength );
    }
    /**
     * 将给定的类转化为SQL类型并用<code>setObject</code>设置对象.
     *
     * @param parameterIndex    参数索引
     * @param x                 对象
     * @param targetSqlType     SQL类型
     * @throws SQLException     设置失败
     */
    @Override
    public void setObject( int parameterIndex, Object x, int targetSqlType )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setObject( parameterIndex, x, targetSqlType );
    }
    /**
     * 设置对象.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setObject( int parameterIndex, Object x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setObject( parameterIndex, x );
    }
    /**
     * 将预定义语句作为任意SQL语句运行.
     *
     * @return 第一个结果是否为<code>ResultSet</code>对象
     * @throws SQLException 执行错误
     */
    @Override
    public boolean execute()
        throws
            SQLException
    {
        // Same timing pattern as executeQuery. Result sets or update counts read afterwards are
        // outside the span.
        long    time = System.currentTimeMillis();
        try
        {
            return (((PreparedStatement)m_stmt).execute());
        }
        finally
        {
            // Recorded even when execution throws.
            saveSql(m_strSql, time, System.currentTimeMillis());
        }
    }
    /**
     * 添加命令.
     *
     * @throws SQLException 失败
     */
    @Override
    public void addBatch()
        throws
            SQLException
    {
        ((PreparedStatement)m_stmt).addBatch();
    }
    /**
     * 设置指定长度的字符流.
     *
     * @param parameterIndex    参数索引
     * @param reader            字符流
     * @param length            长度
     * @throws SQLException     设置失败
     */
    @Override
    public void setCharacterStream( int parameterIndex, java.io.Reader reader, int length )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setCharacterStream( parameterIndex, reader, length );
    }
    /**
     * 设置<code>Ref</code>对象的值.
     *
     * @param parameterIndex    参数索引
     * @param ref               值
     * @throws SQLException     设置失败
     */
    @Override
    public void setRef( int parameterIndex, Ref ref )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setRef( parameterIndex, ref );
    }
    /**
     * 将此参数的指定位置设置为给定的 Blob 对象值.
     *
     * @param parameterIndex    参数索引
     * @param ref               值
     * @throws SQLException     设置失败
     */
    @Override
    public void setBlob( int parameterIndex, Blob ref )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBlob( parameterIndex, ref );
    }
    /**
     * 将此参数的指定位置设置为给定的 Clob 对象值.
     *
     * @param parameterIndex    参数索引
     * @param x                 值
     * @throws SQLException     设置失败
     */
    @Override
    public void setClob( int parameterIndex, Clob x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setClob( parameterIndex, x );
    }
    /**
     * 将指定参数设置为给定的 Array 对象.
     *
     * @param parameterIndex    参数索引
     * @param x      设置值
     * @throws SQLException     设置失败
     */
    @Override
    public void setArray( int parameterIndex, Array x )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setArray( parameterIndex, x );
    }
    /**
     * 获取一包含了若该预定义语句被执行而将被返回结果集结构的数据的 ResultSetMetaData 对象.
     *
     * @return 元数据对象
     * @throws SQLException     失败
     */
    @Override
    public ResultSetMetaData getMetaData()
        throws SQLException
    {
        // Metadata comes straight from the driver statement and is not timed or recorded.
        return (((PreparedStatement)m_stmt).getMetaData());
    }
    /**
     * 使用给定的 java.sql.Date 值设置指定参数.
     *
     * @param parameterIndex    参数索引
     * @param x                 对象
     * @param cal               构造日期所用的日历
     * @throws SQLException     设置失败
     */
    @Override
    public void setDate( int parameterIndex, Date x, Calendar cal )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setDate( parameterIndex, x, cal );
    }
    /**
     * 使用给定的 java.sql.Time 值设置指定参数.
     *
     * @param parameterIndex    参数索引
     * @param x                 对象
     * @param cal               构造时间所用的日历
     * @throws SQLException     设置失败
     */
    @Override
    public void setTime( int parameterIndex, Time x, Calendar cal )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setTime( parameterIndex, x, cal );
    }
    /**
     * 使用给定的 java.sql.Timestamp 值设置指定参数.
     *
     * @param parameterIndex    参数索引
     * @param x                 对象
     * @param cal               构造时间戳所用的日历
     * @throws SQLException     设置失败
     */
    @Override
    public void setTimestamp( int parameterIndex, Timestamp x, Calendar cal )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setTimestamp( parameterIndex, x, cal );
    }
    /**
     * 将指定参数设置为 SQL NULL.
     *
     * @param parameterIndex    参数索引
     * @param sqlType           SQL类型
     * @param typeName           类型名称
     * @throws SQLException     设置失败
     */
    @Override
    public void setNull( int parameterIndex, int sqlType, String typeName )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setNull( parameterIndex, sqlType, typeName );
    }
    /**
     * 将指定参数设置为给定的 java.net.URL 对象.
     *
     * @param parameterIndex    参数索引
     * @param url               URL对象
     * @throws SQLException     设置失败
     */
    @Override
    public void setURL( int parameterIndex, URL url )
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setURL( parameterIndex, url );
    }
    /**
     * 获取参数的数量、类型和属性.
     *
     * @return 参数属性
     * @throws SQLException 出错
     */
    @Override
    public ParameterMetaData getParameterMetaData()
        throws SQLException
    {
        // Passed through without timing, like the other non-execute methods.
        return (((PreparedStatement)m_stmt).getParameterMetaData());
    }
    /**
     * 将指定参数设置为给定输入流.
     *
     * @param parameterIndex    参数位置
     * @param x                 输入的流
     * @throws SQLException 设置出错
     */
    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setAsciiStream(parameterIndex, x);
    }
    /**
     * 将指定参数设置为具有指定字节数的输入流值.
     *
     * @param parameterIndex    参数位置
     * @param x                 输入的流
     * @param length            长度
     * @throws SQLException 设置出错
     */
    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setAsciiStream(parameterIndex, x, length);
    }
    /**
     * 将指定参数设置为给定输入流.
     *
     * @param parameterIndex    参数位置
     * @param x                 输入的流
     * @throws SQLException 设置出错
     */
    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBinaryStream(parameterIndex, x);
    }
    /**
     * 将指定参数设置为具有指定字节数的输入流值.
     *
     * @param parameterIndex    参数位置
     * @param x                 输入的流
     * @param length            长度
     * @throws SQLException 设置出错
     */
    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBinaryStream(parameterIndex, x, length);
    }
    /**
     * 将指定参数设置为 InputStream 对象.
     *
     * @param parameterIndex    参数位置
     * @param inputStream       输入的流
     * @throws SQLException 设置出错
     */
    @Override
    public void setBlob(int parameterIndex, java.io.InputStream inputStream)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBlob(parameterIndex, inputStream);
    }
    /**
     * 将指定参数设置为 InputStream 对象.
     *
     * @param parameterIndex    参数位置
     * @param inputStream       输入的流
     * @param length            长度
     * @throws SQLException 设置出错
     */
    @Override
    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setBlob(parameterIndex, inputStream, length);
    }
    /**
     * 将指定参数设置为给定的 Reader 对象.
     *
     * @param parameterIndex    参数位置
     * @param reader            输入的流
     * @throws SQLException 设置出错
     */
    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setCharacterStream(parameterIndex, reader);
    }
    /**
     * 将指定参数设置为具有指定字节数的 Reader 对象.
     *
     * @param parameterIndex    参数位置
     * @param reader            输入的流
     * @param length            长度
     * @throws SQLException 设置出错
     */
    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setCharacterStream(parameterIndex, reader, length);
    }
    /**
     * 将指定参数设置为给定的 Reader 对象.
     *
     * @param parameterIndex    参数位置
     * @param reader            输入的流
     * @throws SQLException 设置出错
     */
    @Override
    public void setClob(int parameterIndex, java.io.Reader reader)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setClob(parameterIndex, reader);
    }
    /**
     * 将指定参数设置为具有指定字节数的 Reader 对象值
     *
     * @param parameterIndex    参数位置
     * @param reader            输入的流
     * @param length            长度
     * @throws SQLException 设置出错
     */
    @Override
    public void setClob(int parameterIndex, java.io.Reader reader, long length)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setClob(parameterIndex, reader, length);
    }
    /**
     * 将指定参数设置为给定的java.io.Reader 对象.
     *
     * @param parameterIndex    参数位置
     * @param value             输入的流
     * @throws SQLException 设置出错
     */
    @Override
    public void setNCharacterStream(int parameterIndex, java.io.Reader value)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setNCharacterStream(parameterIndex, value);
    }
    /**
     * 将指定参数设置为带有指定字符长度的Reader 对象.
     *
     * @param parameterIndex    参数位置
     * @param value             输入的流
     * @param length            长度
     * @throws SQLException 设置出错
     */
    @Override
    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setNCharacterStream(parameterIndex, value, length);
    }
    /**
     * 将给定的java.sql.NClob 对象设置为此参数值.
     *
     * @param parameterIndex    参数位置
     * @param value             NClob对象
     * @throws SQLException 设置出错
     */
    @Override
    public void setNClob(int parameterIndex, NClob value)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setNClob(parameterIndex, value);
    }
    /**
     * 将指定参数设置为给定的 Reader 对象.
     *
     * @param parameterIndex    参数位置
     * @param reader            输入的流
     * @throws SQLException 设置出错
     */
    @Override
    public void setNClob(int parameterIndex, java.io.Reader reader)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setNClob(parameterIndex, reader);
    }
    /**
     * 将指定参数设置为具有指定字节数的 Reader 对象.
     *
     * @param parameterIndex    参数位置
     * @param reader            输入的流
     * @param length            长度
     * @throws SQLException 设置出错
     */
    @Override
    public void setNClob(int parameterIndex, java.io.Reader reader, long length)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setNClob(parameterIndex, reader, length);
    }
    /**
     * 将此参数的指定位置设置为使用驱动程序来将此 Java String 发送到数据库时所用的数据库语言环境中的数据库字符数据类型指定的给定 Java String 值.
     *
     * @param parameterIndex    参数位置
     * @param value             字符串值
     * @throws SQLException 设置出错
     */
    @Override
    public void setNString(int parameterIndex, String value)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setNString(parameterIndex, value);
    }
    /**
     * 将指定参数设置为 Java java.sql.RowId 对象.
     *
     * @param parameterIndex    参数位置
     * @param value             RowId对象
     * @throws SQLException 设置出错
     */
    @Override
    public void setRowId(int parameterIndex, RowId value)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setRowId(parameterIndex, value);
    }
    /**
     * 将指定参数设置为给定的 java.sql.SQLXML 对象.
     *
     * @param parameterIndex    参数位置
     * @param value             SQLXML对象
     * @throws SQLException 设置出错
     */
    @Override
    public void setSQLXML(int parameterIndex, SQLXML value)
        throws SQLException
    {
        ((PreparedStatement)m_stmt).setSQLXML(parameterIndex, value);
    }
    /**
     * SQL语句.
     */
    String  m_strSql;
}
