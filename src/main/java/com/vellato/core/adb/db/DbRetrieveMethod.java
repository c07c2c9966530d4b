package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.MethodType;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.PropertyInstance;
import com.vellato.core.adb.RetrieveMethod;
import com.vellato.core.adb.SubBeanDef;
import com.vellato.core.adb.SubListDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.CacheList;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.strexp.ExpFormatException;

import java.lang.reflect.InvocationTargetException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation of RetrieveMethod for data persistence using database.
 *
 * @param <T> ADB type
 */
class DbRetrieveMethod <T extends ADB> extends DbMethod <T> implements MethodType, RetrieveMethod <T>
{
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    // key conditions of the select statement.
    DbConditionGroup<T> m_cg = new DbConditionGroup<T>();
    // key property instances, kept once they no longer depend on the bean.
    Vector<DbPropertyInstance<T, ColDef<?>>> m_vecKeyCols;

    // columns to retrieve.
    Vector<DbPropertyInstance<T, ColDef<?>>> m_vecGetCols = new Vector<DbPropertyInstance<T, ColDef<?>>>();
    Vector<DbPropertyInstance<T, SubBeanDef<T>>> m_vecSubBeans = new Vector<DbPropertyInstance<T, SubBeanDef<T>>>();
    Vector<DbPropertyInstance<T, SubListDef<T>>> m_vecSubLists = new Vector<DbPropertyInstance<T, SubListDef<T>>>();

    /**
     * Null unless the cache attribute gave a positive size.
     */
    CacheList<String, T> m_cache;

    /**
     * Select statement kept for reuse, or the configured SQL.
     */
    String m_strSelect;
    String m_strOrderBy;
    /**
     * Order ID mapped to its " order by ..." clause; null until an order element with an ID is
     * read.
     */
    Hashtable<String, String> m_htOrderSelect;

    @Override
    public Vector<? extends PropertyInstance<T, SubBeanDef<T>>> getSubBeanDefInstances()
    {
        return m_vecSubBeans;
    }

    @Override
    public Vector<? extends PropertyInstance<T, SubListDef<T>>> getSubListDefInstances()
    {
        return m_vecSubLists;
    }

    /**
     * Returns the SQL select statement. If SQL is defined in XML configuration,
     * that SQL is returned. Otherwise SQL will be generated on the fly
     * and returned (and kept for further use when it depends on no flags
     * or conditions and <code>bUseTimestamp</code> is <code>true</code>).
     * This method also takes condition keys into account.
     * If <code>bUseTimestamp</code> is <code>true</code> and a kept statement exists,
     * the kept statement will be returned.
     */
    protected String getSQLSelect (
        T adb, AdbData<T> data,
        boolean bUseTimestamp, DatabaseMetaData md
    )
        throws AdbException,
               IllegalAccessException,
               InvocationTargetException,
               BeanPropertyException,
               IllegalArgumentException,
               NoSuchMethodException
    {
        // The kept statement is built with the timestamp column, so it may only be reused when the
        // caller also wants the timestamp. A call with bUseTimestamp false always rebuilds.
        if (m_strSelect != null && bUseTimestamp)
            return m_strSelect;

        // Configured SQL is used as written: flags, when-expressions and key conditions are not
        // applied to it, and it is kept even when bUseTimestamp is false.
        if (m_strSQL != null)
            return m_strSelect = m_strSQL;

        boolean useFlag = false;

        StringBuffer sbSelect = new StringBuffer ();
        sbSelect.append("select ");

        String strWhere = "";

        boolean bFirst = true;

        Enumeration<DbPropertyInstance<T, ColDef<?>>> enm = m_vecGetCols.elements();

        while (enm.hasMoreElements())
        {
            DbPropertyInstance<T, ColDef<?>> propInst = enm.nextElement();
            if (!bUseTimestamp && propInst.m_propertyDef == m_propTimestamp)
                continue;

            if (propInst.m_flag != null)
            {
                // useFlag is set whether or not the column is finally included, because the column
                // list now varies with the bean.
                useFlag = true;
                if (!adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag))
                    continue;
            }

            if (propInst.m_strWhen != null)
            {
                useFlag = true;
                if (!adb.matchWhen(md, propInst.m_strWhen))
                    continue;
            }

            if (!bFirst)
                sbSelect.append(", ");
            sbSelect.append(propInst.getSelectName(m_strTableAlias));
            bFirst = false;
        }

        sbSelect.append(" from ").append(m_strTable);
        StringBuffer sb = new StringBuffer ();
        // getSql stays on the left of the || so it always runs and fills sb with the generated
        // conditions. With the operands swapped, a useFlag that is already true would skip the
        // call and drop the where clause. It returns true when the conditions depend on the bean,
        // which also blocks keeping the statement.
        useFlag = ConditionConstructor.getSql(
            sb, adb, data, m_cg, m_strTableAlias, md
        ) || useFlag;
        strWhere = sb.toString();
        if (m_strWhere == null)
        {
            if (!strWhere.equals (""))
                sbSelect.append(" where ").append(strWhere);
        }
        else if (strWhere.equals(""))
        {
            sbSelect.append(" where ").append(m_strWhere);
        }
        else
        {
            sbSelect.append(" where ").append(m_strWhere).append(" and ").append(strWhere);
        }

        String strSelect = sbSelect.toString();
        // A statement is kept only when no column flag, when-expression or condition made it
        // depend on the bean, and only in timestamp mode. Otherwise two beans could share a select
        // built for one of them.
        if (!useFlag && bUseTimestamp)
            m_strSelect = strSelect;
        return strSelect;
    }

    /**
     * Same as {@link #getSQLSelect(ADB, AdbData, boolean, DatabaseMetaData)}.
     * The method will include 'order by' clause into
     * returned SQL statement according to specified order ID.
     * If no order ID is given, the default 'order by' clause is used if defined;
     * if the order ID is not defined in XML, no 'order by' clause is added.
     */
    protected String getSQLSelect
        (T adb, AdbData<T> data, boolean bUseTimestamp, String order, DatabaseMetaData md)
        throws AdbException,
               IllegalAccessException,
               InvocationTargetException,
               BeanPropertyException,
               IllegalArgumentException,
               NoSuchMethodException
    {
        String strSelect = getSQLSelect (adb, data, bUseTimestamp, md);
        // The order clause is appended after the select is kept, so a kept statement never holds
        // an order by.
        if (order == null || order.equals(""))
        {
            if (m_strOrderBy != null)
                return strSelect + m_strOrderBy;
            else
                return strSelect;
        }

        // An unknown order ID adds no order by; it does not fall back to the default clause.
        if (m_htOrderSelect != null)
        {
            String strOrderBy = m_htOrderSelect.get(order);
            if (strOrderBy != null)
                return strSelect + strOrderBy;
        }
        return strSelect;
    }

    /**
     * Constructs DbRetrieveMethod from provided default property definitions.
     * @param htActionDefs  the reference to DbAdapter.m_htActionDefs.
     * @param vecPropDefs vector of {@link ColDef} and association definitions.
     * @param table default database table.
     * @param forLoadMulti indicates whether the method is for loading multiple objects.
     * @param debug indicates whether the debug mode is on.
     */
    public DbRetrieveMethod(
        Hashtable<String, ActionDef> htActionDefs,
        Vector<? extends PropertyDef<T>> vecPropDefs,
        ColDef<AdbData<T>> colTimestamp,
        String table,
        boolean forLoadMulti,
        boolean debug
    )
        throws AdbException
    {
        super (htActionDefs, table, colTimestamp, debug);
        Enumeration<? extends PropertyDef<T>> e = vecPropDefs.elements();
        ColDef<T> colDef;

        while (e.hasMoreElements())
        {
            PropertyDef<T> propDef = e.nextElement();
            if (propDef instanceof ColDef)
            {
                colDef = (ColDef<T>)propDef;
                // Only a single-object load turns primary columns into key conditions; a multi
                // load has no default keys.
                if (!forLoadMulti)
                {
                    if (colDef.m_bPrimary)
                        m_cg.addPropertyInstance (new DbPropertyInstance<> (colDef), true);

                    if (colDef.m_bDefaultRetrive)
                        m_vecGetCols.add (new DbPropertyInstance (colDef));
                }
                else
                {
                    if (colDef.m_bDefaultRetriveMulti)
                        m_vecGetCols.add (new DbPropertyInstance (colDef));
                }
            }
            else if
            (
                (forLoadMulti && propDef.m_bDefaultRetriveMulti) ||
                (!forLoadMulti && propDef.m_bDefaultRetrive)
            )
            {
                if (propDef instanceof SubBeanDef)
                    m_vecSubBeans.add (new DbPropertyInstance((SubBeanDef)propDef));
                else
                    m_vecSubLists.add (new DbPropertyInstance((SubListDef)propDef));
            }
        }

        // The timestamp column is always appended last, after the default columns.
        if (colTimestamp != null)
            m_vecGetCols.add (new DbPropertyInstance (colTimestamp));
    }

    /**
     * Constructs DbRetrieveMethod from provided default property definitions,
     * for loading a single object.
     * @param vecPropDefs vector of {@link ColDef} and association definitions.
     * @param defaultTable default database table.
     * @param debug indicates whether the debug mode is on.
     */
    public DbRetrieveMethod(
        Hashtable<String, ActionDef> htActionDefs,
        Vector<? extends PropertyDef<T>> vecPropDefs,
        ColDef<AdbData<T>> colTimestamp,
        String defaultTable,
        boolean debug
    )
        throws AdbException
    {
        this (
            htActionDefs, vecPropDefs, colTimestamp,
            defaultTable, false, debug
        );
    }

    /**
     * Constructs DBRetrieveMethod using the &lt;method&gt; node of ADB configuration file.
     * @param elmLoad  a &lt;method&gt; node of ADB configuration file.
     * @param htPropDefs Hashtable of {@link PropertyDef}, with property names as keys.
     *              <code>PropertyDef</code> instances represent
     *              property definitions.
     * @param htActionDefs  the reference to DbAdapter.m_htActionDefs.
     * @param defaultTable default database table.
     * @param defaultMethod default DbRetrieveMethod, this is for method overriding in ADB configuration.
     * @throws AdbException
     * @throws BeanPropertyException
     * @throws ExpFormatException
     */
    public DbRetrieveMethod
    (
		Element elmLoad,
        Hashtable<String, ? extends PropertyDef<T>> htPropDefs,
        Hashtable<String, ActionDef> htActionDefs,
        ColDef<AdbData<T>> colTimestamp,
        String defaultTable,
        DbRetrieveMethod<T> defaultMethod
    )
        throws AdbException, BeanPropertyException, ExpFormatException
    {
        super (elmLoad, htActionDefs, defaultTable, colTimestamp);
        boolean ondefault = false;
        if
        (
            elmLoad.getAttribute("ondefault").equalsIgnoreCase("yes")
        )
        {
            ondefault = true;
            // With ondefault="yes", the default method's conditions and retrieved properties are
            // copied first. The key and get elements below are then added to those copies.
            m_cg.copy (defaultMethod.m_cg);
            DbPropertyInstance.putToCollection
                (m_vecGetCols, defaultMethod.m_vecGetCols, true);
            DbPropertyInstance.putToCollection
                (m_vecSubBeans, defaultMethod.m_vecSubBeans, true);
            DbPropertyInstance.putToCollection
                (m_vecSubLists, defaultMethod.m_vecSubLists, true);
        }

        // A missing or non-numeric cache attribute makes parseInt throw, which is ignored. That,
        // like a size of zero or less, leaves m_cache null and disables caching.
        try {
            int cacheSize = Integer.parseInt(elmLoad.getAttribute ("cache"));
            if (cacheSize > 0)
                m_cache = new CacheList<String, T> (cacheSize);
        } catch(Exception e) {}

		NodeList nl = elmLoad.getElementsByTagName ("key");
        int count = nl.getLength();
        Element elm;

        for (int i = 0; i < count; i++)
        {
            elm = (Element)nl.item (i);
            initConditionGroupFromXMLConfig (htPropDefs, m_cg, elm);
        }

		nl = elmLoad.getElementsByTagName ("get");
        count = nl.getLength();
        NodeList nl1;
        int count1;
        PropertyDef<T> propDef;

        for (int i = 0; i < count; i++)
        {
            elm = (Element)nl.item (i);
            nl1 = elm.getElementsByTagName ("property");
            count1 = nl1.getLength();

            for (int j = 0; j < count1; j++)
            {
                elm = (Element)nl1.item (j);
                propDef = htPropDefs.get(elm.getAttribute ("name"));
                if (propDef != null)
                {
                    if (propDef instanceof ColDef)
                    {
                        PropertyInstance.putToCollection
                            (new DbPropertyInstance(elm, (ColDef)propDef),
                             m_vecGetCols, true);
                    }
                    else if (propDef instanceof SubBeanDef)
                        PropertyInstance.putToCollection
                            (new DbPropertyInstance(elm, (SubBeanDef)propDef),
                             m_vecSubBeans, true);
                    else if (propDef instanceof SubListDef)
                        PropertyInstance.putToCollection
                            (new DbPropertyInstance(elm, (SubListDef)propDef),
                             m_vecSubLists, true);
                }
            }
        }

        if (colTimestamp != null)
        {
            // Under ondefault the timestamp column is left to the copied default columns rather
            // than added again. timestamp="no" removes it from those copies.
            if (!elmLoad.getAttribute ("timestamp").equalsIgnoreCase("no"))
            {
                if (!ondefault)
                    m_vecGetCols.add (new DbPropertyInstance(colTimestamp));
            }
            else
            {
                if (ondefault)
                    new DbPropertyInstance(colTimestamp).removeFromCollection(m_vecGetCols);
            }
        }

        nl = elmLoad.getElementsByTagName ("order");
        count = nl.getLength();

        for (int i = 0; i < count; i++)
        {
            elm = (Element)nl.item(i);
            String id = elm.getAttribute ("id");
            // An order element without an ID sets the default clause; if there are several, the
            // last one wins. Clauses start with a space so they can be appended directly to the
            // select.
            if (id.equals(""))
                m_strOrderBy = " order by " + elm.getAttribute ("value");
            else
            {
                if (m_htOrderSelect == null)
                    m_htOrderSelect = new Hashtable<String, String> ();
                m_htOrderSelect.put (id, " order by " + elm.getAttribute ("value"));
            }
        }
    }

    /**
     * <p>
     * Retrieves an ADB object from database, based on key columns.
     * If <code>loadAssoc</code> is set to <code>true</code>, the method will also retrieve
     * the sub-beans and sub-lists of this method.
     * </p>
     * <p>
     * If <code>useCache</code> is set to <code>true</code> and a cache has been defined
     * for this method, the method will try to retrieve the bean from cache to avoid
     * a database operation.
     * </p>
     *
     * @param adb an ADB object filled with key data.
     * @param order ID of order.
     * @param loadAssoc indicates whether to load sub-beans/sub-lists.
     * @param useCache indicates whether to use cache. This argument is ignored if cache is not defined.
     * @return the loaded object, or <code>null</code> if nothing was loaded.
     * @throws Exception
     */
    @Override
    public T execute
    (
        AdbAdapter theAdapter,
        T adb, AdbData<T> data, String order, boolean loadAssoc,
        boolean useCache
    )
        throws Exception
    {
        DbAdapter adapter = (DbAdapter)theAdapter;

        if (order == null)
            order = (String)adb.getCommonData ("SORT");

        boolean bLoaded = false;

        String strCacheKey = "";
        Vector<DbPropertyInstance<T, ColDef<?>>> vecKeyInsts;

        // Key instances are kept only when getPropInsts reports they do not depend on the bean;
        // otherwise they are rebuilt on every call.
        if (m_vecKeyCols != null)
            vecKeyInsts = m_vecKeyCols;
        else
        {
            vecKeyInsts = new Vector<DbPropertyInstance<T, ColDef<?>>> ();
            if (m_cg.getPropInsts (vecKeyInsts, adb, data, adapter.getConnection().getMetaData()))
                m_vecKeyCols = vecKeyInsts;
        }

        if (useCache && m_cache != null)
        {
            Enumeration<DbPropertyInstance<T, ColDef<?>>> enm = vecKeyInsts.elements();
            while (enm.hasMoreElements())
            {
                DbPropertyInstance<T, ColDef<?>> propInst = enm.nextElement();
                // Only keys without a fixed value are bound as parameters, so only they form the
                // cache key. Values are joined with "|", e.g. keys 42 and "A" give "42|A|".
                if (propInst.m_strVal == null)
                {
                    ColDef<?> colDef = propInst.m_propertyDef;
                    if (colDef == m_propTimestamp)
                        strCacheKey += colDef.m_property.get(data) + "|";
                    else
                        strCacheKey += colDef.m_property.get(adb) + "|";
                }
            }

            T cache = m_cache.get (strCacheKey);
            if (cache != null)
            {
                // A sync result of -1 means the cached row no longer exists. The entry is then
                // dropped and null is returned without querying. Any other cache hit returns the
                // cached object, leaving adb unfilled.
                if (adapter.sync (cache, false) == -1)
                    // the cached object no longer exists, so drop it.
                {
                    m_cache.remove (strCacheKey);
                        return null;
                }
                else
                    return cache;
            }
		}

	    // Triggers run only on a cache miss.
	    executeTrigger (adapter, adb, "before", MT_RETRIVE);

        // The timestamp is cleared first, so a value from an earlier load does not survive when no
        // row is found.
        if (m_propTimestamp != null)
            m_propTimestamp.m_property.set(data, null);

        // Sub-lists are emptied before the query, so a failed load leaves no stale list contents.
        if (loadAssoc)
        {
            Enumeration<DbPropertyInstance<T, SubListDef<T>>> enm = m_vecSubLists.elements();
            SubListDef<T> subList;
            while (enm.hasMoreElements())
            {
                subList = enm.nextElement().m_propertyDef;
                subList.removeList (adb, data);
            }
        }

        String sql = getSQLSelect
        (
            adb, data, true, order, adapter.getConnection().getMetaData()
        );

        if (m_bDebug)
        {
            AdbAdapter.dumpProperties (adb, data, System.err);
            System.err.println (sql);
        }

        PreparedStatement pstmt = adapter.getConnection().prepareStatement(sql);
        ResultSet rs = null;
        try
        {
            // A one-element array lets each ColDef.set advance the shared parameter index. JDBC
            // parameters start at 1.
            int[] idx = new int[1];
            idx[0] = 1;

            Enumeration<DbPropertyInstance<T, ColDef<?>>> enm = vecKeyInsts.elements();
            while (enm.hasMoreElements())
            {
                DbPropertyInstance<T, ColDef<?>> propInst = enm.nextElement();
                // Parameters are bound in the same order as vecKeyInsts, which must match the order of
                // the placeholders in the generated where clause.
                if (propInst.m_strVal == null)
                {
                    ColDef<?> colDef = propInst.m_propertyDef;
                    if (colDef == m_propTimestamp)
                        colDef.set(data, pstmt, idx);
                    else
                        colDef.set(adb, pstmt, idx);
                }
            }

            rs = pstmt.executeQuery ();

            if (rs.next())
            {
                Enumeration<DbPropertyInstance<T, ColDef<?>>> enm1 = m_vecGetCols.elements();
                while (enm1.hasMoreElements())
                {
                    DbPropertyInstance<T, ColDef<?>> propInst = enm1.nextElement();
                    // These flag and when tests must match the ones in getSQLSelect. Otherwise a
                    // column would be read from the result set that was never selected.
                    if
                    (
                        (
                            propInst.m_flag == null ||
                            adb.hasFlag(propInst.m_flag) ||
                            data.hasFlag(propInst.m_flag)
                        )
                        &&
                        (
                         propInst.m_strWhen == null ||
                         adb.matchWhen(adapter.getConnection().getMetaData(), propInst.m_strWhen)
                        )
                    )
                    {
                        ColDef<?> colDef = propInst.m_propertyDef;
                        if (colDef == m_propTimestamp)
                            colDef.get(data, rs, propInst.m_strColumnName);
                        else
                            colDef.get(adb, rs, propInst.m_strColumnName);

                        // bLoaded turns true only when at least one column was read. A found row whose
                        // columns are all filtered out still counts as not loaded.
                        bLoaded = true;
                    }
                }
            }
            else
                data.m_lSyncTime = 0;
        }
        finally
        {
            if (rs != null)
                rs.close();
            pstmt.close();
        }

        if (bLoaded)
        {
            // The sync time is set, and the "before sub" and "after" triggers run, only when
            // something was loaded.
            data.m_lSyncTime = System.currentTimeMillis();
			executeTrigger (adapter, adb, "before sub" , MT_RETRIVE);

            if (loadAssoc)
            {
                Enumeration<DbPropertyInstance<T, SubBeanDef<T>>> enm1 = m_vecSubBeans.elements();
                DbPropertyInstance<T, SubBeanDef<T>> propInst;
                while (enm1.hasMoreElements())
                {
                    propInst = enm1.nextElement();
                    propInst.m_propertyDef.retrieve
                        (adapter, adb, data, propInst.m_strMethodID);
                }

                Enumeration<DbPropertyInstance<T, SubListDef<T>>> enm2 = m_vecSubLists.elements();
                DbPropertyInstance<T, SubListDef<T>> propInst1;
                while (enm2.hasMoreElements())
                {
                    propInst1 = enm2.nextElement();
                    propInst1.m_propertyDef.retrieve
                    (
                        adapter, adb, data,
                        propInst1.m_strMethodID, propInst1.m_strOrderID
                    );
                }
            }

            executeTrigger (adapter, adb, "after", MT_RETRIVE);
        }

        // The bean itself is cached under the key computed before the query.
        if (bLoaded && useCache && m_cache != null)
            m_cache.put (strCacheKey, adb);

        return bLoaded ? adb : null;
    }

    @Override
    public String toString()
    {
        // Shows the kept select, or an empty string before one is kept.
        if (m_strSelect != null)
            return m_strSelect;
        return "";
    }
}
