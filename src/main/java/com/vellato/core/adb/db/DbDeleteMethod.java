/*
 * Describes one SQL DELETE for a bean type and runs it together with the deletes of its related
 * child tables. A constructor builds the key condition group and two lists of related properties,
 * either from the primary-key columns and the properties flagged for default deletion, or from an
 * XML element. execute then runs in order: sub-list deletes, "before" triggers, the main DELETE
 * with bound key values, "after" triggers, and finally the sub-bean deletes that pass their flag
 * and "when" filters. The SQL text and the resolved key instances are cached on the instance after
 * the first call whenever they do not depend on the data.
 */
package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.DeleteMethod;
import com.vellato.core.adb.MethodType;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.PropertyInstance;
import com.vellato.core.adb.SubBeanDef;
import com.vellato.core.adb.SubListDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.lang.reflect.InvocationTargetException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Database delete method; an instance is built once per definition and reused for every delete,
 * which is why the caches below hold across calls.
 */
class DbDeleteMethod<T extends ADB> extends DbMethod<T> implements MethodType, DeleteMethod<T> {
	// /////////////////////////////////////////////////////////////////
	// constants
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	// /////////////////////////////////////////////////////////////////
	// variables
	DbConditionGroup<T> m_cg = new DbConditionGroup<T>();
	/**
	 * Key property instances resolved on the first execute and reused afterwards; stays null while
	 * the condition group reports that its instances must be resolved again per call.
	 */
	Vector<DbPropertyInstance<T, ColDef<?>>> m_vecKeyCols;
	// vector of DbPropertyInstance<SubBeanDef>
	Vector<DbPropertyInstance<T, SubBeanDef<T>>> m_vecMasterTbls = new Vector<DbPropertyInstance<T, SubBeanDef<T>>>();
	// vector of DbPropertyInstance<SubListDef>
	Vector<DbPropertyInstance<T, SubListDef<T>>> m_vecSubTbls = new Vector<DbPropertyInstance<T, SubListDef<T>>>();
	String m_strDelete; // cached SQL statement, also returned by toString()

	/**
	 * composes the delete SQL statement
	 * 
	 * @param i_adb
	 *            ADB instance
	 * @param i_data
	 *            AdbData instance
	 * @param i_metaData
	 *            JDBC DatabaseMetaData
	 * @return SQL statement
	 * @throws AdbException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws BeanPropertyException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 */
	protected String getSQLDelete(T i_adb, AdbData<T> i_data,
			DatabaseMetaData i_metaData) throws AdbException,
			IllegalAccessException, InvocationTargetException,
			BeanPropertyException, IllegalArgumentException,
			NoSuchMethodException {
		// A cached statement is reused as is; it is only stored when it does not depend on the
		// bean or data.
		if (m_strDelete != null)
			return m_strDelete;
		// A literal "sql" attribute replaces the generated statement entirely and is cached at
		// once.
		if (m_strSQL != null) {
			m_strDelete = m_strSQL;
			return m_strSQL;
		}
		boolean useFlag = false;
		StringBuffer sbDelete = new StringBuffer();
		String strWhere = "";
		sbDelete.append("delete from ").append(m_strTable);
		StringBuffer sb = new StringBuffer();
		// The condition constructor writes the key condition text into sb and returns true when
		// that text depends on the current bean or data.
		useFlag = ConditionConstructor.getSql(sb, i_adb, i_data, m_cg,
				m_strTableAlias, i_metaData)
				|| useFlag;
		strWhere = sb.toString();

		// Joins the generated condition with the configured where clause; for example condition A
		// and where "(B)" on table T give "delete from T where A and (B)", and with no condition
		// the where clause stands alone.
		if (m_strWhere == null) {
			if (!strWhere.equals(""))
				sbDelete.append(" where ").append(strWhere);
		} else {
			if (strWhere.equals(""))
				sbDelete.append(" where ").append(m_strWhere);
			else
				sbDelete.append(" where ").append(strWhere).append(" and ")
						.append(m_strWhere);
		}
		String strDelete = sbDelete.toString();
		// Data-dependent statements are rebuilt on every call, so only fixed text goes into the
		// cache.
		if (!useFlag)
			m_strDelete = strDelete;
		return strDelete;
	}

	// /////////////////////////////////////////////////////////////////
	// constructors
	/**
	 * constructs a default delete method which uses the primary key columns as the key
	 * and deletes the sub beans and sub lists marked for default deletion
	 * 
	 * @param i_htActionDefs
	 * @param i_vecPropDefs
	 * @param i_strTable
	 * @param debug
	 * @throws AdbException
	 */
	public DbDeleteMethod(Hashtable<String,ActionDef> i_htActionDefs,
			Vector<? extends PropertyDef<T>> i_vecPropDefs,
			String i_strTable, boolean debug) throws AdbException {
		// Without a timestamp column; each primary-key column becomes a key condition, in the
		// order of i_vecPropDefs.
		super(i_htActionDefs, i_strTable, debug);
		PropertyDef<T> propDef;
		// copy propertyDefs
		for (Enumeration<? extends PropertyDef<T>> e = i_vecPropDefs.elements(); e
				.hasMoreElements();) {
			propDef = e.nextElement();
			// Columns can only serve as keys; all other properties are related tables and are
			// deleted only when marked for default deletion.
			if (propDef instanceof ColDef<?>) {
				ColDef<T> colDef = (ColDef<T>)propDef;
				if (colDef.m_bPrimary)
					m_cg.addPropertyInstance(new DbPropertyInstance<T, ColDef<?>>(colDef), true);
			} else {
				// Anything that is not a column or a sub bean is treated as a sub list.
				if (propDef.m_bDefaultDelete) {
					if (propDef instanceof SubBeanDef<?>)
						m_vecMasterTbls.add(new DbPropertyInstance<T, SubBeanDef<T>>((SubBeanDef<T>) propDef));
					else 
						m_vecSubTbls.add(new DbPropertyInstance<T, SubListDef<T>>((SubListDef<T>) propDef));
				}
			}
		}
	}

	/**
	 * constructs from a XML definition
	 * @param i_elmDelete
	 * @param i_htPropDefs
	 * @param i_htTriggerDefs
	 * @param i_strDefaultTable
	 * @param i_dmDefault
	 * @throws AdbException
	 * @throws com.vellato.core.beanutil.BeanPropertyException
	 * @throws Exception
	 */
	public DbDeleteMethod(Element i_elmDelete, 
			Hashtable<String,? extends PropertyDef<T>> i_htPropDefs, 
			Hashtable<String,ActionDef> i_htTriggerDefs, 
			String i_strDefaultTable, 
			DbDeleteMethod<T> i_dmDefault)
			throws AdbException, BeanPropertyException, Exception {
		super(i_elmDelete, i_htTriggerDefs, i_strDefaultTable);
		NodeList nl;
		Element elm,elm1;
		PropertyDef<T> propDef;

		// ondefault="yes" starts from a copy of the default method's key conditions and
		// related-table lists, which the key and del elements below then extend.
		if (i_elmDelete.getAttribute("ondefault").equals("yes")) {
			m_cg.copy(i_dmDefault.m_cg);
			DbPropertyInstance.putToCollection(m_vecMasterTbls,
					i_dmDefault.m_vecMasterTbls, true);
			DbPropertyInstance.putToCollection(m_vecSubTbls,
					i_dmDefault.m_vecSubTbls, true);
		}
		
		// add the key conditions
		nl = i_elmDelete.getElementsByTagName("key");
		int count = nl.getLength();
		for (int i = 0; i < count; i++) {
			elm = (Element) nl.item(i);
			// All key elements fill the same group, so the flag and "when" of the last key element
			// replace those set by earlier ones.
			initConditionGroupFromXMLConfig(i_htPropDefs, m_cg, elm);
		}

		// get delete definitions
		nl = i_elmDelete.getElementsByTagName("del");
		count = nl.getLength();
		for (int i = 0; i < count; i++) {
			elm = (Element) nl.item(i);

			// ondefault
			if (elm.getAttribute("ondefault").equals("yes")) {
				DbPropertyInstance.putToCollection(m_vecMasterTbls,
						i_dmDefault.m_vecMasterTbls, true);
				DbPropertyInstance.putToCollection(m_vecSubTbls,
						i_dmDefault.m_vecSubTbls, true);
			}

			// get properties that to be deleted
			NodeList nl1 = elm.getElementsByTagName("property");
			int count1 = nl1.getLength();
			for (int j = 0; j < count1; j++) {
				elm1 = (Element) nl1.item(j);
				propDef = i_htPropDefs.get(elm1.getAttribute("name"));
				// A plain column cannot be deleted on its own; only sub beans and sub lists may be
				// listed for deletion.
				if (propDef instanceof ColDef<?>)
					throw new AdbException(m_msg.constructMessage("invalidDeleteProp",propDef.getFullName()));
				if (propDef instanceof SubBeanDef<?>)
					PropertyInstance.putToCollection(new DbPropertyInstance<T,SubBeanDef<T>>(elm1, (SubBeanDef<T>)propDef), m_vecMasterTbls, true);
					else
				PropertyInstance.putToCollection(new DbPropertyInstance<T,SubListDef<T>>(elm1,(SubListDef<T>)propDef), m_vecSubTbls,true);
			}
		}
	}

	// /////////////////////////////////////////////////////////////////
	@Override
	public int execute(AdbAdapter i_Adapter, T i_oADB, AdbData<T> i_data) throws Exception {
		DbAdapter adp = (DbAdapter) i_Adapter;
		int i;
		DbPropertyInstance<T,SubListDef<T>> slavePI;
		DbPropertyInstance<T,SubBeanDef<T>> masterPI;
		// Sub-list rows are deleted before the main row and before any trigger runs.
		for (i = 0; i < m_vecSubTbls.size(); i++) {
			slavePI = m_vecSubTbls.elementAt(i);
			slavePI.m_propertyDef.delete(adp, i_oADB, slavePI.m_strMethodID);
		}

		// call triggers
		executeTrigger(adp, i_oADB, "before", MT_DELETE);

		// compose sql
		String sql = getSQLDelete(i_oADB, i_data, adp.getConnection().getMetaData());

		// dump parameters for debug
		if (m_bDebug) {
			// Debug output goes to standard error: the bean and data properties, then the
			// statement text.
			AdbAdapter.dumpProperties(i_oADB,i_data, System.err);
			System.err.println(sql);
		}

		// execute statement
		PreparedStatement pstmt = adp.getConnection().prepareStatement(sql);
		int count;
		try {
			Vector<DbPropertyInstance<T,ColDef<?>>> vecKeyInsts;
			// Reuses the cached key list when present; otherwise resolves it from the condition
			// group and caches it only when getPropInsts returns true.
			if (m_vecKeyCols != null)
				vecKeyInsts = m_vecKeyCols;
			else {
				vecKeyInsts = new Vector<DbPropertyInstance<T,ColDef<?>>>();
				if (m_cg.getPropInsts(vecKeyInsts, i_oADB,i_data, adp.getConnection().getMetaData()))
					m_vecKeyCols = vecKeyInsts;
			}
			// One-element array used as a mutable parameter index, so each set call can advance it
			// past the placeholders it binds; JDBC parameters start at 1.
			int[]idx = new int[1];
			idx[0] = 1;
			for (Enumeration<DbPropertyInstance<T,ColDef<?>>> enm = vecKeyInsts.elements(); enm.hasMoreElements();) {
				DbPropertyInstance<T,ColDef<?>> propInst = enm.nextElement();
				// Only instances without a fixed value bind a placeholder; fixed values are
				// already written into the SQL text.
				if (propInst.m_strVal == null) {
					ColDef<?> colDef = propInst.m_propertyDef;
					// The timestamp column takes its value from the AdbData, every other key
					// column from the bean itself.
					if (colDef == m_propTimestamp)
						colDef.set(i_data, pstmt, idx);			
					else
					colDef.set(i_oADB, pstmt, idx);			
				}
			}
			count = pstmt.executeUpdate();
		} finally {
			// The statement is closed even when binding or execution fails.
			pstmt.close();
		}
		// Clears the data's sync time once the row has been deleted.
		i_data.m_lSyncTime = 0;

		// call triggers
		executeTrigger(adp, i_oADB, "after", MT_DELETE);
//			Call master table delete
		for (i = 0; i < m_vecMasterTbls.size(); i++) {
			masterPI = m_vecMasterTbls.elementAt(i);
			// A sub bean is deleted only when its flag is absent or set on the bean or data, and
			// its "when" expression is absent or matches the bean.
			if (
					(masterPI.m_flag == null || i_oADB.hasFlag(masterPI.m_flag) || i_data.hasFlag(masterPI.m_flag)) &&
					(masterPI.m_strWhen == null || i_oADB.matchWhen(adp.getConnection().getMetaData(), masterPI.m_strWhen))
					)
			masterPI.m_propertyDef.delete(adp, i_oADB, i_data, masterPI.m_strMethodID);
		}

		// Only rows removed by the main statement are counted, not rows of related tables.
		return count;
	}

	@Override
	public String toString() {
		// Before the first statement is composed, or while it is data dependent, there is nothing
		// cached and an empty string is returned.
		if (m_strDelete != null)
			return m_strDelete;
		return "";
	}
}
