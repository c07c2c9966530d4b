package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.MethodType;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.PropertyInstance;
import com.vellato.core.adb.SubBeanDef;
import com.vellato.core.adb.SubListDef;
import com.vellato.core.adb.UpdateMethod;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.strexp.ExpFormatException;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Encapsulating the update operation.
 * 
 * <p>
 * Programmer should not invoke the content of this class directly.
 * </p>
 */

class DbUpdateMethod<T extends ADB> extends DbMethod<T>
		implements
			MethodType,
			UpdateMethod<T> {

	static MessageBoundle m_msg = MessageManager
			.getMessageBoundleSilent();

	/**
	 * Condition Group for Update.
	 */
	DbConditionGroup<T> m_cg = new DbConditionGroup<T>();

	/**
	 * The key column instances for the where clause. They are cached after
	 * the first execution when the condition group allows it.
	 */
	Vector<DbPropertyInstance<T, ColDef<?>>> m_vecKeyCols;

	/**
	 * Update Columns Instance Collection. These properties should be set for
	 * update clause.
	 */
	Vector<DbPropertyInstance<T, ColDef<?>>> m_vecSetCols = new Vector<DbPropertyInstance<T, ColDef<?>>>();

	/**
	 * Master table instance collection. The subBean method ID may be specified
	 * in each propertyInstance.
	 * 
	 * <p>
	 * Master table updates are executed before the update SQL.
	 * </p>
	 */
	Vector<DbPropertyInstance<T, SubBeanDef<T>>> m_vecMasterTbls = new Vector<DbPropertyInstance<T, SubBeanDef<T>>>();

	/**
	 * Sub table instance collection. The subList method ID may be specified in
	 * each propertyInstance. Sub table updates are executed after the update
	 * SQL.
	 */
	Vector<DbPropertyInstance<T, SubListDef<T>>> m_vecSubTbls = new Vector<DbPropertyInstance<T, SubListDef<T>>>();

	/**
	 * The cached update SQL string. It stays null if the SQL depends on flags
	 * or when conditions.
	 */
	String m_strUpdate;

	/**
	 * Return SQL Update command for update from next invoke.
	 * 
	 * @return The update SQL for this method Instance.
	 */
	@SuppressWarnings("unchecked")
	protected String getSQLUpdate(T adb, AdbData<T> data,
			DatabaseMetaData meta) throws IllegalAccessException,
			InvocationTargetException, BeanPropertyException,
			ExpFormatException, IllegalArgumentException, NoSuchMethodException {

		if (m_strUpdate != null)
			return m_strUpdate;

		if (m_strSQL != null) {
			m_strUpdate = m_strSQL;
			return m_strSQL;
		}

		boolean useFlag = false;

		StringBuffer sbUpdate = new StringBuffer();
		String strWhere = "";

		boolean bFirst = true;
		sbUpdate.append("update ").append(m_strTable).append(" set ");

		// Construct the SET sentence
		for (Enumeration<DbPropertyInstance<T, ColDef<?>>> enm = m_vecSetCols
				.elements(); enm.hasMoreElements();) {
			DbPropertyInstance<T, ColDef<?>> propInst = enm
					.nextElement();

			// If flag property of the column instance is specified, and neither
			// the data nor the ADB has such a flag, the column instance is
			// ignored by update method.
			if (propInst.m_flag != null) {
				useFlag = true;
				if (!adb.hasFlag(propInst.m_flag)
						&& !data.hasFlag(propInst.m_flag))
					continue;
			}

			// If when property of the column instance is specified, and the ADB
			// does not match the when, the column instance is ignored by update
			// method.
			if (propInst.m_strWhen != null) {
				useFlag = true;
				if (!adb.matchWhen(meta, propInst.m_strWhen))
					continue;
			}

			if (!bFirst)
				sbUpdate.append(", ");
			else
				bFirst = false;

			// adds the field name to be updated.
			sbUpdate.append(propInst.getSelectName(m_strTableAlias));

			if (propInst.m_strVal == null)
				sbUpdate.append(" = ?");
			else
				sbUpdate.append(" = ").append(propInst.m_strVal);
		}

		// Construct WHERE sentence, if there is any.
		StringBuffer sb = new StringBuffer();
		useFlag |= ConditionConstructor.getSql(sb, adb, data, m_cg,
				m_strTableAlias, meta);
		strWhere = sb.toString();

		// If where sentence exists, append it to the sql string.
		if (m_strWhere == null) {
			if (!strWhere.equals(""))
				sbUpdate.append(" where ").append(strWhere);
		} else {
			if (strWhere.equals(""))
				sbUpdate.append(" where ").append(m_strWhere);
			else
				sbUpdate.append(" where ").append(strWhere)
						.append(" and ").append(m_strWhere);
		}

		String strUpdate = sbUpdate.toString();

		// If no property is conditional on flag, then we buffer this String to
		// speed the next time retrieving.
		if (!useFlag)
			m_strUpdate = strUpdate;

		return strUpdate;
	}

	/**
	 * Constructor of DbUpdateMethod.
	 * 
	 * <p>
	 * Create DbUpdateMethod by using the given property definition vector.
	 * </p>
	 * 
	 * @param htActionDefs
	 *            Hashtable of action definition.
	 * @param vecPropDefs
	 *            The PropertyDef collection.
	 * @param colTimestamp
	 *            The ColDef object of time stamp of update.
	 * @param table
	 *            Table name for the update.
	 * @param debug
	 *            Whether turn the debug information on.
	 * @throws AdbException
	 *             Throws if the configuration gets into trouble.
	 */
	public DbUpdateMethod(Hashtable<String, ActionDef> htActionDefs,
			Vector<? extends PropertyDef<T>> vecPropDefs,
			ColDef<AdbData<T>> colTimestamp, String table, boolean debug)
			throws AdbException {
		super(htActionDefs, table, colTimestamp, debug);

		for (Enumeration<? extends PropertyDef<T>> e = vecPropDefs
				.elements(); e.hasMoreElements();) {
			PropertyDef<T> propDef = e.nextElement();

			// Column
			if (propDef instanceof ColDef) {
				ColDef<T> colDef = (ColDef<T>) propDef;

				if (colDef.m_bPrimary)
					m_cg.addPropertyInstance(
							new DbPropertyInstance<>(colDef), true);

				if (colDef.m_bDefaultUpdate)
					m_vecSetCols
							.add(new DbPropertyInstance(colDef));

				continue;
			}

			if (propDef.m_bDefaultUpdate) {
				if (propDef instanceof SubBeanDef)
					m_vecMasterTbls.add(new DbPropertyInstance<T, SubBeanDef<T>>(
							(SubBeanDef<T>) propDef));
				else
					m_vecSubTbls.add(new DbPropertyInstance<T, SubListDef<T>>(
							(SubListDef<T>) propDef));
			}
		}
		if (colTimestamp != null)
			m_vecSetCols.add(new DbPropertyInstance(colTimestamp));
	}

	/**
	 * Constructor of DbUpdateMethod.
	 * 
	 * <p>
	 * Create DbUpdateMethod based on the parsing of Element node of the
	 * configuration XML file.
	 * </p>
	 * 
	 * @param elmUpdate
	 *            XML Element node of the update method.
	 * @param htPropDefs
	 *            Hashtable of property definitions.
	 * @param htTriggerDefs
	 *            Hashtable of trigger definitions.
	 * @param colTimestamp
	 *            Optional column time stamp for update.
	 * @param defaultTable
	 *            The default table name for the method.
	 * @param defaultMethod
	 *            The default method from which to copy information if the method
	 *            defined here overwrites the default one.
	 * @throws AdbException
	 *             Throws if the configuration gets into trouble.
	 * @throws BeanPropertyException
	 *             Throws if there is a problem of invoking the getter.
	 * @throws ExpFormatException
	 *             Throws if there is a problem of syntax for expression.
	 */
	@SuppressWarnings("unchecked")
	public DbUpdateMethod(Element elmUpdate,
			Hashtable<String, ? extends PropertyDef<T>> htPropDefs,
			Hashtable<String, ActionDef> htTriggerDefs,
			ColDef<AdbData<T>> colTimestamp, String defaultTable,
			DbUpdateMethod<T> defaultMethod) throws AdbException,
			BeanPropertyException, ExpFormatException {

		super(elmUpdate, htTriggerDefs, defaultTable, colTimestamp);

		boolean ondefault = false;
		
		if (elmUpdate.getAttribute("ondefault").equals("yes")) {
			ondefault = true;
			
			m_cg.copy(defaultMethod.m_cg);
			DbPropertyInstance.putToCollection(m_vecSetCols,
					defaultMethod.m_vecSetCols, true);
			DbPropertyInstance.putToCollection(m_vecMasterTbls,
					defaultMethod.m_vecMasterTbls, true);
			DbPropertyInstance.putToCollection(m_vecSubTbls,
					defaultMethod.m_vecSubTbls, true);
		}		

		// Get the Condition Group of update action.

		// Get all the <key/> instances.
		NodeList nl = elmUpdate.getElementsByTagName("key");
		int count = nl.getLength();
		for (int i = 0; i < count; i++) {
			Element elm = (Element) nl.item(i);

			initConditionGroupFromXMLConfig(htPropDefs, m_cg, elm);
		}

		// Get all the <set/> instances.
		nl = elmUpdate.getElementsByTagName("set");
		count = nl.getLength();

		for (int i = 0; i < count; i++) {
			Element elm = (Element) nl.item(i);

			NodeList nl1 = elm.getElementsByTagName("property");
			int count1 = nl1.getLength();
			for (int j = 0; j < count1; j++) {
				Element elm1 = (Element) nl1.item(j);
				PropertyDef<T> propDef = htPropDefs.get(elm1
						.getAttribute("name"));

				// Register this property instance to part collection for fast
				// construction of corresponding SQL.

				// Column
				if (propDef instanceof ColDef)
					PropertyInstance
							.putToCollection(new DbPropertyInstance<T, ColDef<?>>(
									elm1, (ColDef<T>) propDef), m_vecSetCols,
									true);
					// Master Table
				else if (propDef instanceof SubBeanDef)
					PropertyInstance
							.putToCollection(new DbPropertyInstance<T, SubBeanDef<T>>(
									elm1, (SubBeanDef<T>) propDef),
									m_vecMasterTbls, true);
					// Sub Table
				else
					PropertyInstance
							.putToCollection(new DbPropertyInstance<T, SubListDef<T>>(
									elm1, (SubListDef<T>) propDef),
									m_vecSubTbls, true);
			}
		}

		// Add the time stamp column if there is no SQL and the timestamp
		// attribute is not 'no'; otherwise drop the one copied from the
		// default method.
		if (colTimestamp != null) {
			if (m_strSQL == null
					&& !elmUpdate.getAttribute("timestamp").equalsIgnoreCase(
							"no")) {
				if (!ondefault)
					m_vecSetCols.add(new DbPropertyInstance(
						colTimestamp));
			} else if (ondefault)
				new DbPropertyInstance<T, ColDef<?>>(colTimestamp)
				.removeFromCollection(m_vecSetCols);
		}
	}

	/**
	 * Update the bean data into the database.
	 * 
	 * <h1>Update Order</h1>
	 * 
	 * <p>
	 * The process of update action is listed below:
	 * </p>
	 * 
	 * <ul>
	 * <li>Invoke the bigbean Update method of master table(s) before any SQL is
	 * executed;</li>
	 * <li>Execute the action of &lt;trigger type =&quot;before&quot;/&gt; ;</li>
	 * <li>Execute master pure column UPDATE as SQL statement;</li>
	 * <li>Execute the action of &lt;trigger type =&quot;after&quot;/&gt; ;</li>
	 * <li>Invoke the bigbean Update method of sub table(s) after any SQL is
	 * executed.</li>
	 * </ul>
	 * 
	 * @param theAdapter
	 *            The DbAdapter object to be operated for the update
	 *            action.
	 * @param adb
	 *            Bean object to be updated into the database.
	 * @param data
	 *            AdbData object.
	 * @return Number of rows impacted.
	 * @throws Exception
	 *             Throws if there is any exception in the update clause.
	 */
	@Override
	public int execute(AdbAdapter theAdapter, T adb, AdbData<T> data)
			throws Exception {

		DbAdapter adapter = (DbAdapter) theAdapter;

		Vector<InputStream> vecISs = new Vector<InputStream>();

		// 1. Invoke the bigbean Update method of master table(s) before any SQL
		// is executed;
		DbPropertyInstance<T, SubBeanDef<T>> propInst;
		for (Enumeration<DbPropertyInstance<T, SubBeanDef<T>>> enm = m_vecMasterTbls
				.elements(); enm.hasMoreElements();) {
			propInst = enm.nextElement();

			// If flag property of the property instance is specified, and
			// neither the data nor the ADB has such a flag, the propInst is
			// ignored by update method.
			if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag)
					&& !data.hasFlag(propInst.m_flag))
				continue;

			// If when property of the  property instance is specified,
			// and the ADB does not match the when, the  property instance
			// is ignored by update method.
			if (propInst.m_strWhen != null
					&& !adb.matchWhen(adapter.getConnection().getMetaData(),
							propInst.m_strWhen))
				continue;

			propInst.m_propertyDef.update(adapter, adb, data,
					propInst.m_strMethodID);
		}

		// 2. Execute the action of <trigger type ="before"/> ;
		executeTrigger(adapter, adb, "before", MT_UPDATE);

		int[] idx = new int[1];
		idx[0] = 1;

		DbPropertyInstance<T, ColDef<?>> colInst;

		// 3. Execute the normal transaction.
		Connection conn = adapter.getConnection();
		// Attach the timestamp if necessary.
		if (m_propTimestamp != null)
			m_propTimestamp.m_property.set(data, TimestampGenerator.getGenerator(adb.getClass())
							.getTimestampNotStatic(conn));

		String sql = getSQLUpdate(adb, data, adapter.getConnection()
				.getMetaData());

		if (m_bDebug) {
			AdbAdapter.dumpProperties(adb, data, System.err);
			System.err.println(sql);
		}

		// 3.1 Prepare the statement.
		PreparedStatement pstmt = conn.prepareStatement(sql);
		int count;
		try {
			for (Enumeration<DbPropertyInstance<T, ColDef<?>>> enm = m_vecSetCols
					.elements(); enm.hasMoreElements();) {
				colInst = enm.nextElement();

				// If flag property of the column instance is specified, and neither
				// the data nor the ADB has such a flag, the column instance is
				// ignored by update method.
				if (colInst.m_flag != null && !adb.hasFlag(colInst.m_flag)
						&& !data.hasFlag(colInst.m_flag))
					continue;

				// If when property of the column instance is  specified,
				// and the ADB does not match the when, the column  instance
				// is ignored by update method.
				if (colInst.m_strWhen != null
						&& !adb.matchWhen(adapter.getConnection().getMetaData(),
								colInst.m_strWhen))
					continue;

				if (colInst.m_strVal == null) {
					ColDef<?> colDef = colInst.m_propertyDef;
					InputStream is;
					if (colDef == m_propTimestamp)
						is = colDef.set(data, pstmt, idx);
					else
						is = colDef.set(adb, pstmt, idx);
					if (is != null)
						vecISs.add(is);
				}
			}

			Vector<DbPropertyInstance<T, ColDef<?>>> vecKeyInsts;

			if (m_vecKeyCols != null)
				vecKeyInsts = m_vecKeyCols;
			else {
				vecKeyInsts = new Vector<DbPropertyInstance<T, ColDef<?>>>();
				if (m_cg.getPropInsts(vecKeyInsts, adb, data, adapter
						.getConnection().getMetaData()))
					m_vecKeyCols = vecKeyInsts;
			}

			// Bind the key column values for the where clause.
			for (Enumeration<DbPropertyInstance<T, ColDef<?>>> enm = vecKeyInsts
					.elements(); enm.hasMoreElements();) {
				colInst = enm.nextElement();

				if (colInst.m_strVal == null) {
					ColDef<?> colDef = colInst.m_propertyDef;
					InputStream is;
					if (colDef == m_propTimestamp)
						is = colDef.set(data, pstmt, idx);
					else
						is = colDef.set(adb, pstmt, idx);
					if (is != null)
						vecISs.add(is);
				}
			}

			// 3.2 Execute the update SQL.
			count = pstmt.executeUpdate();
		} finally {
			pstmt.close();

			for (Enumeration<InputStream> enm = vecISs.elements(); enm
					.hasMoreElements();) {
				InputStream is = enm.nextElement();
				try {
					is.close();
				} catch (Exception ee) {
				}
			}
		}

		// 4. Execute the action of <trigger type ="after"/> ;
		executeTrigger(adapter, adb, "after", MT_UPDATE);

		// 5. invoke the bigbean Update method of sub table(s) after any SQL is
		// executed.
		DbPropertyInstance<T, SubListDef<T>> subListInst;
		for (int i = 0; i < m_vecSubTbls.size(); i++) {
			subListInst = m_vecSubTbls.elementAt(i);

			// If flag property of the property instance is specified, and
			// neither the data nor the ADB has such a flag, the propInst is
			// ignored by update method.
			if (subListInst.m_flag != null
					&& !adb.hasFlag(subListInst.m_flag)
					&& !data.hasFlag(subListInst.m_flag))
				continue;

			// If when property of the  property instance is specified,
			// and the ADB does not match the when, the  property instance
			// is ignored by update method.
			if (subListInst.m_strWhen != null
					&& !adb.matchWhen(adapter.getConnection().getMetaData(),
							subListInst.m_strWhen))
				continue;

			subListInst.m_propertyDef.update(adapter, adb,
					subListInst.m_strMethodID);
		}

		return count;
	}

	/**
	 * Return the cached update SQL string.
	 * 
	 * <p>
	 * If the update SQL does not depend on any flag or when condition and has
	 * been built once, it is returned. Otherwise an empty string is returned.
	 * </p>
	 * 
	 * @return The SQL string for update action.
	 */
	@Override
	public String toString() {

		if (m_strUpdate != null)
			return m_strUpdate;

		return "";
	}
}
