package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ConditionGroup;

/**
 * Condition group with two extra modes besides 0 (and), 1 (or) and -1 (not). These modes compile
 * to exists / not exists sub queries.
 */
public class DbConditionGroup<T extends ADB> extends
    ConditionGroup<T, ColDef<?>, DbPropertyInstance<T, ColDef<?>>>
    {
    /** exists mode. */
    public static final int CONDITION_EXISTS = 2;

    /** not exists mode. */
    public static final int CONDITION_NOT_EXISTS = 3;

    /**
     * Table of the exists sub query, inserted into the SQL as written.
     */
    public String m_strTable;

    /**
     * Where clause joining the sub query to the outer query. It is inserted as written and is
     * required in exists modes.
     */
    public String m_strWhere = null;

    /**
     * Constructor. In the exists modes the group will be compiled as
     * follows:
     * 'select * from [m_strTable] where [m_strWhere] and (condition in the
     * group)'.
     * 
     * @param iMode
     *            condition mode, including CONDITION_EXISTS and
     *            CONDITION_NOT_EXISTS.
     */
    public DbConditionGroup(int iMode)
        {
        super(iMode);
        m_strTable = null;
        }

    /**
     * Constructor.
     */
    public DbConditionGroup()
        {
        super();
        m_strTable = null;
        }
    }
