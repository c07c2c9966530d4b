package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbData;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.beanutil.PropertyTypeCode;
import com.vellato.core.common.TypeCast;

import java.lang.reflect.InvocationTargetException;
import java.sql.DatabaseMetaData;
import java.util.Collection;
import java.util.Enumeration;

/**
 * Condition constructor
 * 
 * <p>
 * Condition constructor
 * 
 */
public class ConditionConstructor implements PropertyTypeCode
    {
    /**
     * construct sql expression by a condition group.
     * 
     * @param sb
     *            string buffer.
     * @param adb
     *            ADB object.
     * @param data
     *            ADB data.
     * @param cg
     *            condition group.
     * @param strTableRef
     *            table reference
     * @param dbMeta
     *            database metedata
     * 
     * @return true if the expression cannot be cached.
     */
    public static <T extends ADB>
        boolean getSql(StringBuffer sb, T adb, AdbData<T> data,
        DbConditionGroup<T> cg, String strTableRef, DatabaseMetaData dbMeta)
            throws IllegalAccessException,
            InvocationTargetException, BeanPropertyException,
            IllegalArgumentException, NoSuchMethodException
        {
        // Set when the produced SQL depends on flags, when-clauses or collection sizes of this
        // object. Such SQL must not be reused for another call.
        boolean bCannotCache = false;
        // A flagged group, the root one included, is kept only when the flag is set on the object
        // or on its data; a group with a when-clause only if the object matches it under this
        // database. Otherwise it produces nothing.
        if (cg.m_flag != null)
            {
            bCannotCache = true;
            if (!adb.hasFlag(cg.m_flag) && !data.hasFlag(cg.m_flag))
                return bCannotCache;
            }
        if (cg.m_strWhen != null)
            {
            bCannotCache = true;
            if (!adb.matchWhen(dbMeta, cg.m_strWhen))
                return bCannotCache;
            }
        // construct string for all properties
        String strCondition = "";
        // Mode 1 joins members with " or ". Modes 0, -1 and both exists modes join with " and ".
        switch (cg.m_iMode)
            {
            case DbConditionGroup.CONDITION_AND:
                strCondition = " and ";
                break;
            case DbConditionGroup.CONDITION_OR:
                strCondition = " or ";
                break;
            case DbConditionGroup.CONDITION_NOT:
                strCondition = " and ";
                break;
            case DbConditionGroup.CONDITION_EXISTS:
                strCondition = " and ";
                break;
            case DbConditionGroup.CONDITION_NOT_EXISTS:
                strCondition = " and ";
                break;
            default:
                break;
            }

        boolean bFirst = true;
        Enumeration<Object> enm = cg.m_vecElements.elements();
        while (enm.hasMoreElements())
            {
            Object obj = enm.nextElement();

            if (obj instanceof DbConditionGroup)
                {
                DbConditionGroup<T> subCg = TypeCast
                    .cast(obj);
                StringBuffer sbSub = new StringBuffer();
                bCannotCache = getSql(sbSub, adb, data, subCg, strTableRef, dbMeta) || bCannotCache;
                // A sub group that produced nothing, or whose flag or when-clause is not met, adds
                // neither "()" nor a joiner. An exists sub group otherwise always produces its
                // select text.
                if (sbSub.length() > 0)
                    {
                    if (bFirst)
                        bFirst = false;
                    else
                        sb.append(strCondition);

                    if (subCg.m_iMode == DbConditionGroup.CONDITION_NOT)
                        sb.append("not ");
                    else if (subCg.m_iMode == DbConditionGroup.CONDITION_EXISTS)
                        sb.append("exists ");
                    else if (subCg.m_iMode == DbConditionGroup.CONDITION_NOT_EXISTS)
                        sb.append("not exists ");

                    // The sub group is always parenthesised, so its own joiner cannot mix with
                    // this level's.
                    sb.append("(");
                    sb.append(sbSub.toString());
                    sb.append(")");
                    }
                }
            else
                {
                DbPropertyInstance<T, ColDef<T>> propInst = TypeCast
                    .cast(obj);
                if (propInst.m_flag != null)
                    {
                    bCannotCache = true;
                    // A flagged condition is skipped unless the flag is set on the object or its
                    // data.
                    if (!adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag))
                        continue;
                    }
                if (propInst.m_strWhen != null)
                    {
                    bCannotCache = true;
                    if (!adb.matchWhen(dbMeta, propInst.m_strWhen))
                        continue;
                    }
                // if the member is collection, and the value is
                // not set explicitly, test whether the collection is empty.
                if (propInst.m_strVal == null
                    && propInst.m_propertyDef.m_property.getTypeCode() == TYPE_COLLECTION)
                    {
                    bCannotCache = true;
                    Collection<?> col = (Collection<?>) propInst.m_propertyDef.m_property.get(adb);
                    // A null or empty collection drops the condition entirely, so no empty "in ()"
                    // list is emitted.
                    if (col == null || col.size() == 0)
                        continue;
                    }
                if (bFirst)
                    {
                    bFirst = false;
                    }
                else
                    sb.append(strCondition);
                // Column name as qualified by the table reference.
                sb.append(propInst.getSelectName(strTableRef));

                if (propInst.m_strVal == null)
                    {
                    sb.append(propInst.m_strMatch);
                    if (propInst.m_propertyDef.m_property.getTypeCode() == TYPE_COLLECTION)
                        {
                        Collection<?> col = (Collection<?>) propInst.m_propertyDef.m_property.get(adb);
                        sb.append("(");
                        // One placeholder per element. With 3 elements this gives "(?, ?, ?)",
                        // matching ColDef.set binding each element in turn.
                        for (int i = col.size(); i > 1; i--)
                            sb.append("?, ");
                        sb.append("?)");
                        }
                    else
                        {
                        sb.append("?");
                        }
                    }
                else
                    {
                    // A configured literal value is appended as written and binds no parameter.
                    sb.append(propInst.m_strMatch);
                    sb.append(propInst.m_strVal);
                    }

                // Adds an escape clause such as " escape '\'" after the match.
                if (propInst.m_strEscape != null)
                    sb.append(" escape '").append(propInst.m_strEscape).append("'");
                }
            }

        // make the sub query statement.
        if (cg.m_iMode == DbConditionGroup.CONDITION_EXISTS
            || cg.m_iMode == DbConditionGroup.CONDITION_NOT_EXISTS)
            if (sb.length() > 0)
                {
                // This wraps everything in sb, so sb must hold only this group's output. With
                // table "T" and where "T.A = X.A", the result is "select * from T where T.A = X.A
                // and (...)".
                sb.insert(0, "select * from " + cg.m_strTable + " where "
                    + cg.m_strWhere + " and (");
                sb.append(")");
                }
            else
                sb.append("select * from " + cg.m_strTable + " where "
                    + cg.m_strWhere);

        return bCannotCache;
        }
    }
