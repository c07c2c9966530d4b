package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbDef;
import com.vellato.core.adb.AdbException;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.common.BaseException;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.TypeCast;
import com.vellato.core.conn.db.DBConnException;
import com.vellato.core.conn.db.DBConnManager;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.sql.Connection;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * Adapter for db executing.
 * 
 * <p>
 * Default adapter for db executing. operations include create, update and get.
 * See {@link com.vellato.core.adb.db}.
 * 
 */
public class DbAdapter extends AdbAdapter
    {
    /**
     * Message bundle for errors raised by this adapter.
     */
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    /**
     * Definitions built per ADB class and shared by all adapters. Each definition is built on the
     * first getData for its class.
     */
    private static Hashtable<Class<? extends ADB>, AdbDef<? extends ADB>> m_htDefs = new Hashtable<Class<? extends ADB>, AdbDef<? extends ADB>>();

    /**
     * Connection in use; it is null until connected or after close().
     */
    private Connection m_conn;

    /**
     * Class whose connection manager supplies the connection. When it is null, DBConnManager is
     * used by name.
     */
    private Class<?> m_connRefClass;

    private String m_strConnName;

    /**
     * Syntax name of the connection; getSyntax() returns "" while it is null.
     */
    private String m_strSyntax;

    /**
     * Default constructor.
     * 
     * @param args
     *            arguments in predefined order. 1: name of the connection; 2:
     *            class that referrs the connection instacne, how to retrieves
     *            the connection will depends on the class manager the class
     *            belongs to.
     */
    public DbAdapter(Object[] args) throws AdbException, DBConnException,
        ConfigManagerException
        {
        super();
        // Exactly two arguments are required: the connection name (String) and the reference class
        // (Class).
        if (args.length != 2)
            {
            throw new AdbException(AdbAdapter.m_msg.constructMessage("wrongParameterNumber",
                getClass().getName(), String.valueOf(args.length), String
                    .valueOf(2)));
            }
        if (!(args[0] instanceof String))
            {
            throw new AdbException(AdbAdapter.m_msg.constructMessage("wrongParameterType",
                getClass().getName(), String.valueOf(1), args[0] == null ? "null"
                    : args[0].getClass().getName(), String.class.getName()));
            }
        if (!(args[1] instanceof Class))
            {
            throw new AdbException(AdbAdapter.m_msg.constructMessage("wrongParameterType",
                getClass().getName(), String.valueOf(2), args[1] == null ? "null"
                    : args[1].getClass().getName(), Class.class.getName()));
            }
        // Name and class are kept so getConnection() can reconnect after close().
        m_connRefClass = (Class) args[1];
        m_strConnName = (String) args[0];
        DBConnManager manager = DBConnManager.getManager((Class) args[1]);
        // The connection and its syntax are fetched at construction, not on first use.
        m_conn = manager.getConnectionNotStatic((String) args[0]);
        m_strSyntax = manager.getConnectionSyntaxNotStatic((String) args[0]);
        }

    /**
     * construct with the connection specified.
     * 
     * @param conn
     *            the connection.
     */
    public DbAdapter(Connection conn)
        {
        // The syntax stays null here, so getSyntax() returns "".
        m_conn = conn;
        }

    /**
     * construct with the connection specified.
     * 
     * @param conn
     *            the connection.
     */
    public DbAdapter(Connection conn, String strSyntax)
        {
        m_conn = conn;
        m_strSyntax = strSyntax;
        }

    /**
     * Default constructor. connect lately.
     */
    public DbAdapter()
        {
        }

    /**
     * get the connection.
     */
    public Connection getConnection() throws DBConnException,
        ConfigManagerException
        {
        // Returns the existing connection if there is one. Otherwise it connects through the
        // reference class's manager, or through DBConnManager when no class was given.
        if (m_conn != null)
            return m_conn;

        if (m_connRefClass != null)
            {
            DBConnManager manager = DBConnManager.getManager(m_connRefClass);
            m_conn = manager.getConnectionNotStatic(m_strConnName);
            m_strSyntax = manager.getConnectionSyntaxNotStatic(m_strConnName);
            }
        else
            {
            m_conn = DBConnManager.getConnection(m_strConnName);
            m_strSyntax = DBConnManager.getConnectionSyntax(m_strConnName);
            }

        return m_conn;
        }

    /**
     * get the syntax of the connection.
     * 
     * @return syntax or an empty string if not set.
     */
    public String getSyntax()
        {
        if (m_strSyntax == null)
            return "";
        return m_strSyntax;
        }

    /**
     * Close the adapter.
     * 
     * @exception Exception
     *                if failed.
     */
    public void close() throws Exception
        {
        // After close, m_conn is null, so the next getConnection() connects again.
        if (m_conn != null)
            m_conn.close();

        m_conn = null;
        }

    /**
     * Roll back the operation
     * 
     * @exception Exception
     *                if failed.
     */
    public void rollback() throws Exception
        {
        // Nothing is rolled back without a connection or while auto-commit is on.
        if (m_conn != null && !m_conn.getAutoCommit())
            m_conn.rollback();
        }

    /**
     * Commit the operation
     * 
     * @exception Exception
     *                if failed.
     */
    public void commit() throws Exception
        {
        // Nothing is committed without a connection or while auto-commit is on.
        if (m_conn != null && !m_conn.getAutoCommit())
            m_conn.commit();
        }

    /**
     * weather it supports create method.
     * 
     * @return true if it supports create method.
     */
    public static boolean supportCreate()
        {
        return true;
        }

    /**
     * weather it supports retrieve method.
     * 
     * @return true if it supports retrieve method.
     */
    public static boolean supportRetrieve()
        {
        return true;
        }

    /**
     * weather it supports retrieve multiple method.
     * 
     * @return true if it supports retrieve multiple method.
     */
    public static boolean supportRetrieveMulti()
        {
        return true;
        }

    /**
     * weather it supports retrieve multiple method (double linked).
     * 
     * @return true if it supports retrieve multiple method.
     */
    public static boolean supportRetrieveMultiDbl()
        {
        return true;
        }

    /**
     * weather it supports update method.
     * 
     * @return true if it supports update method.
     */
    public static boolean supportUpdate()
        {
        return true;
        }

    /**
     * weather it supports delete method.
     * 
     * @return true if it supports delete method.
     */
    public static boolean supportDelete()
        {
        return true;
        }

    /**
     * weather it supports clear method.
     * 
     * @return true if it supports clear method.
     */
    public static boolean supportClear()
        {
        return true;
        }

    /**
     * weather it supports sync method.
     * 
     * @return true if it supports sync method.
     */
    public static boolean supportSync()
        {
        return true;
        }

    /**
     * the method of reuse native objects (like connection, and the like).
     * 
     * @return the reuse mode.
     */
    public static int getReuseMode()
        {
        return 1;
        }

    /**
     * Retrieve the adapter's data held by object. If no one is associated,
     * create a new one. It will be called by ADB class automatically when aims
     * to be operated. (Used Type Cast)
     * 
     * @param adb
     *            the adb.
     * 
     * @return the data.
     */
    public <T extends ADB>
        AdbData<T> getData(T adb) throws AdbException
        {
        // Adapter data is cached on the object under this adapter's class, so later calls reuse it
        // and its definition.
        AdbData<T> data = TypeCast.cast(adb.getAdapterData(getClass()));
        if (data != null)
            return data;

        data = new AdbData<T>();
        Class<T> adbClass = TypeCast.cast(adb.getClass());
        data.m_def = TypeCast.cast(m_htDefs.get(adbClass));
        // The definition is built once per ADB class and then shared through m_htDefs.
        if (data.m_def == null)
            {
            Class<AdbData<T>> dataClass = TypeCast
                .cast(data.getClass());
            data.m_def = new DbDef<T>(adbClass, dataClass);
            m_htDefs.put(adbClass, data.m_def);
            }
        adb.setAdapterData(getClass(), data);
        return data;
        }

    /**
     * Invoke specified procedure.
     * 
     * @param adb
     *            the target object.
     * @param strProcId
     *            id of the procedure.
     * @exception Exception
     *                when failed to proc the object.
     * @see DbDef
     */
    public <T extends ADB> void proc(T adb, String strProcId) throws Exception
        {
        AdbData<T> data = getData(adb);
        // Procedures are looked up by id in the definition. An unknown id raises AdbException.
        Proc<T> proc = ((DbDef<T>) data.m_def).m_htProcs.get(strProcId);
        if (proc == null)
            throw new AdbException(m_msg.constructMessage("invokeNotDefinedProc",
                strProcId, getClass().getName()));

        try
            {
            proc.execute(this, adb, data);
            }
        catch(Exception e)
            {
            // Logs the procedure id, object properties and any nested exception, then rethrows the
            // original exception.
            Category log = Log4jIniter.getCategory(adb.getClass(), ClassStack.getCurrClass());
            log.error("Error encounter while executing update method # " + strProcId
                + " (" + proc.m_strId + ") on: \r\n"
                + dumpProperties(adb, data) + ", the exception is:", e);
            if (e instanceof BaseException)
                if (((BaseException) e).m_e != null)
                    log.error("The nested exception is: ", ((BaseException) e).m_e);
            throw e;
            }
        }
    }
