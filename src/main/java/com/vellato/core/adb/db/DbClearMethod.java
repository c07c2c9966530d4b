package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.ClearMethod;
import com.vellato.core.adb.MethodType;

import java.sql.PreparedStatement;
import java.util.Hashtable;

/**
 * database clear method.
 * 
 * <p>
 * database clear method. See {@link com.vellato.core.adb.db}.
 * 
 */
class DbClearMethod<T extends ADB> extends DbMethod<T> implements MethodType,
    ClearMethod<T>
    {
    /**
     * the delete statement clearing the table.
     */
    String m_strDelete;

    /**
     * construct.
     * 
     * @param htActionDefs
     *            action definitions.
     * @param strTableRef
     *            table reference.
     * @param usingPreparedStatement
     *            passed to the base method.
     */
    public DbClearMethod(Hashtable<String, ActionDef> htActionDefs, String strTableRef,
        boolean usingPreparedStatement) throws AdbException
        {
        super(htActionDefs, strTableRef, usingPreparedStatement);

        // Has no where clause, so every row of the table is removed.
        m_strDelete = "delete from " + strTableRef;
        }

    /**
     * execute the method.
     * 
     * @param theAdapter
     *            adapter that can effect execution under std of target
     *            database.
     * @param adb
     *            the adb associated with the property
     * @param data
     *            adb data.
     * 
     * @return the number of deleted rows.
     * 
     * @exception Exception
     *                when failed to execute.
     */
    public int execute(AdbAdapter theAdapter, T adb, AdbData<T> data)
        throws Exception
        {
        DbAdapter adapter = (DbAdapter) theAdapter;
        // The statement takes no parameters, so adb and data do not affect what is deleted.
        PreparedStatement pstmt = adapter.getConnection().prepareStatement(m_strDelete);
        int count;
        try
            {
            count = pstmt.executeUpdate();
            }
        finally
            {
            pstmt.close();
            }
        // Resets the sync time in data to 0 once the table has been cleared.
        data.m_lSyncTime = 0;
        return count;
        }

    /**
     * get string representation.
     * 
     * @return a string.
     */
    public String toString()
        {
        // The delete statement doubles as the string form.
        return m_strDelete;
        }
    }
