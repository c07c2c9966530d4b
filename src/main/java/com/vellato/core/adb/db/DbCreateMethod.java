/*
 * Builds and runs an SQL insert for one ADB object from three sets of configured property
 * instances: plain columns, master beans and sub-lists. One constructor takes every property
 * definition marked for default create. The other reads an XML create element and can start from
 * the default method's collections before adding entries from nested set/property elements. At
 * execute time, master beans are created first, sequence columns are filled and the timestamp is
 * set, "before" triggers run, and the insert is prepared, bound and executed. Then "after"
 * triggers run and sub-lists are created. The flag and when checks are repeated in each loop, so
 * the placeholders in the built SQL line up with the parameters that get bound.
 */
package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.CreateMethod;
import com.vellato.core.adb.MethodType;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.PropertyInstance;
import com.vellato.core.adb.SubBeanDef;
import com.vellato.core.adb.SubListDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.strexp.ExpFormatException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Puts a new record into the database.
 */
class DbCreateMethod<T extends ADB> extends DbMethod<T> implements MethodType, CreateMethod<T>
{
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();
	/**
	 * Returns the cached statement if there is one; an explicit m_strSQL replaces the generated
	 * text and is cached too. Otherwise, for example, column A with no literal and column B with
	 * literal now() give "insert into T(A, B) values (?, now())".
	 */
	protected String getSQLInsert(T adb, AdbData<? extends ADB> data, DatabaseMetaData meta)
	{
		if (m_strInsert != null) return m_strInsert;
		if (m_strSQL != null) return m_strInsert = m_strSQL;
		// Set when any column depends on a flag or a when-condition, because the column list can
		// then differ from object to object.
		boolean useFlag = false;
		String strCols = "";
		String strVals = "";
		boolean bFirst = true;
		Enumeration<DbPropertyInstance<T,ColDef<?>>> enm = m_vecSetCols.elements();
		while (enm.hasMoreElements())
		{
			DbPropertyInstance<T,ColDef<?>> propInst = enm.nextElement();
			if (propInst.m_flag != null)
			{
				useFlag = true;
				// A flagged column is kept when the flag is set on either the object or its data.
				if (!adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag)) continue;
			}
			if (propInst.m_strWhen != null) 
			{ 
				useFlag = true;
				if (!adb.matchWhen(meta,propInst.m_strWhen)) continue; 
			}
			if (!bFirst) { strCols += ", "; strVals += ", "; }
			else bFirst = false;
			strCols += propInst.m_strColumnName;
			// A null literal means a bound "?" placeholder; a literal is written into the SQL as
			// is, and execute skips binding it.
			if (propInst.m_strVal == null) strVals += "?";
			else strVals += propInst.m_strVal;
		}
		String strInsert = "insert into " + m_strTable + "(" + strCols + ") values (" + strVals + ")";
		// Cached only when no column is conditional; otherwise the statement is rebuilt on every
		// call.
		if (!useFlag) m_strInsert = strInsert;
		return strInsert;
	}
	
	/**
	 * Cached insert text, also returned by toString; it stays null until getSQLInsert caches it.
	 */
	String m_strInsert;
	Vector<DbPropertyInstance<T,ColDef<?>>> m_vecSetCols = new Vector<DbPropertyInstance<T,ColDef<?>>>(); 
	Vector<DbPropertyInstance<T,SubBeanDef<T>>> m_vecMasterTbls = new Vector<DbPropertyInstance<T, SubBeanDef<T>>>();
	Vector<DbPropertyInstance<T,SubListDef<T>>> m_vecSubTbls = new Vector<DbPropertyInstance<T, SubListDef<T>>>();
	
	/**
	 * Takes each definition with m_bDefaultCreate: ColDef goes to the columns, SubBeanDef to the
	 * master beans, and anything else is cast to SubListDef.
	 */
	public DbCreateMethod(Hashtable<String, ActionDef> htActionDefs, Vector<? extends PropertyDef<T>> vecPropDefs, ColDef<AdbData<T>> colTimestamp, String defaultTable, boolean debug)
		throws AdbException, BeanPropertyException
	{
		super(htActionDefs, defaultTable, colTimestamp, debug);
		
		Enumeration<? extends PropertyDef<T>> e = vecPropDefs.elements();
		while (e.hasMoreElements())
		{
			PropertyDef<T> propDef = e.nextElement();
			if (!propDef.m_bDefaultCreate) continue;
			if (propDef instanceof ColDef)
				m_vecSetCols.add(new DbPropertyInstance<T,ColDef<?>>((ColDef<?>)propDef));								
			else if (propDef instanceof SubBeanDef)
				m_vecMasterTbls.add(new DbPropertyInstance<T,SubBeanDef<T>>((SubBeanDef<T>)propDef));
			else 
				m_vecSubTbls.add(new DbPropertyInstance<T,SubListDef<T>>((SubListDef<T>)propDef));
		}		
		// Appended after all property columns, so its placeholder comes last.
		if (colTimestamp != null)
			m_vecSetCols.add(new DbPropertyInstance<T,ColDef<?>>(colTimestamp));		
	}
			
	public DbCreateMethod
	(
		Element elmInsert,
		Hashtable<String,? extends PropertyDef<T>> htPropDefs,
		Hashtable<String, ActionDef> htTriggerDefs,
		ColDef<AdbData<T>> colTimestamp,
		String defaultTable,
		DbCreateMethod<T> defaultMethod
	)		
		throws AdbException, BeanPropertyException, ExpFormatException
	{
		super(elmInsert, htTriggerDefs, defaultTable, colTimestamp);
		
		boolean ondefault = false;
		// DOM getAttribute returns "" for a missing attribute, so only an explicit "yes" copies
		// the default method's collections; defaultMethod must then be non-null.
		if (elmInsert.getAttribute("ondefault").equals("yes"))
		{
			ondefault = true;
			DbPropertyInstance.putToCollection(m_vecSetCols, defaultMethod.m_vecSetCols, true);
			DbPropertyInstance.putToCollection(m_vecMasterTbls, defaultMethod.m_vecMasterTbls, true);
			DbPropertyInstance.putToCollection(m_vecSubTbls, defaultMethod.m_vecSubTbls, true);
		}
		
		// getElementsByTagName matches all descendants, not just direct children.
		NodeList nl = elmInsert.getElementsByTagName("set");
		int count = nl.getLength();
		for (int i = 0; i < count; i++)
		{
			Element elm = (Element)nl.item(i);
			NodeList nl1 = elm.getElementsByTagName("property");
			int count1 = nl1.getLength();
			for (int j = 0; j < count1; j++)
			{
				Element elm1 = (Element)nl1.item(j);
				PropertyDef<T> propDef = htPropDefs.get(elm1.getAttribute("name"));
				if (propDef instanceof ColDef)
					PropertyInstance.putToCollection
					(
						new DbPropertyInstance<T,ColDef<?>>(elm1, (ColDef<?>)propDef), 
						m_vecSetCols,
						true
					);
				else if (propDef instanceof SubBeanDef)
					PropertyInstance.putToCollection
					(
						new DbPropertyInstance<T,SubBeanDef<T>>(elm1, (SubBeanDef<T>)propDef), 
						m_vecMasterTbls,
						true
					);
				else 
					PropertyInstance.putToCollection
					(
						new DbPropertyInstance<T,SubListDef<T>>(elm1, (SubListDef<T>)propDef), 
						m_vecSubTbls,
						true
					);
				
			}
		}		
		// Without a timestamp column nothing more is needed. A generated insert gets the timestamp
		// column unless timestamp="no". With ondefault the column was already copied from the
		// default method, and it is removed when custom SQL or timestamp="no" rules it out.
		if (colTimestamp == null) return;
		if (m_strSQL == null && !elmInsert.getAttribute("timestamp").equalsIgnoreCase("no"))
		{
			if (!ondefault)
			{
				m_vecSetCols.add(new DbPropertyInstance<T,ColDef<?>>(colTimestamp));						
			}
		}
		else if (ondefault)
		{
			new DbPropertyInstance<T,ColDef<?>>(colTimestamp).removeFromCollection(m_vecSetCols);
		}
	}
	
	@Override
	public void execute(AdbAdapter theAdapter, T adb, AdbData<T> data) throws Exception
	{
		DbAdapter adapter = (DbAdapter)theAdapter;
		Vector<InputStream> vecISs = new Vector<InputStream>();
		// Master beans are created before the main row is inserted.
		Enumeration<DbPropertyInstance<T,SubBeanDef<T>>> enm = m_vecMasterTbls.elements();
		while (enm.hasMoreElements())
		{
			DbPropertyInstance<T,SubBeanDef<T>> propInst = enm.nextElement();
			if (propInst.m_flag != null)
				if (!adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag)) continue;
			if (propInst.m_strWhen != null)
				if (!adb.matchWhen(adapter.getConnection().getMetaData(),propInst.m_strWhen)) continue;
			propInst.m_propertyDef.create(adapter, adb, data, propInst.m_strMethodID);
		}		
		Connection conn = adapter.getConnection();		
		// Try to generate primary keys from sequences
		Object seq = adb.getCommonData("SEQUENCE");
		// Sequence lookup is skipped only when the common data "SEQUENCE" equals "NO", ignoring
		// case; a null value leaves it on.
		if (seq == null || !seq.toString().equalsIgnoreCase("NO"))
		{
			Enumeration<DbPropertyInstance<T,ColDef<?>>> enm1 = m_vecSetCols.elements();
			while (enm1.hasMoreElements())
			{
				DbPropertyInstance<T,ColDef<?>> propInst = enm1.nextElement();
				if (propInst.m_flag != null)
					if (!adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag)) continue;
				if (propInst.m_strWhen != null)
					if (!adb.matchWhen(adapter.getConnection().getMetaData(),propInst.m_strWhen)) continue;
				if (propInst.m_strSequence == null) continue;
				propInst.m_propertyDef.getFromSeq(conn, adb, propInst.m_strSequence);
			}
		}
		// Add timestamp
		if (m_propTimestamp != null)
			m_propTimestamp.m_property.set(data,TimestampGenerator.getGenerator(adb.getClass()).getTimestampNotStatic(conn));
		// Execute "before create" triggers
		executeTrigger(adapter, adb, "before", MT_CREATE);
		// Built after the triggers run, with the same flag and when rules as the binding loop
		// below.
		String sql = getSQLInsert(adb, data, adapter.getConnection().getMetaData());
		if (m_bDebug)
		{
			AdbAdapter.dumpProperties(adb, data, System.err);
			System.err.println(sql);
		}
		PreparedStatement pstmt = conn.prepareStatement(sql);		
		try
		{
			// A one-element array lets the set calls share one parameter position, which starts at
			// 1 as JDBC requires.
			int [] idx = new int[1];
			idx[0] = 1;
			Enumeration<DbPropertyInstance<T,ColDef<?>>> enm1 = m_vecSetCols.elements();
			while (enm1.hasMoreElements())
			{
				DbPropertyInstance<T,ColDef<?>> propInst = enm1.nextElement();
				if (propInst.m_flag != null)
					if (!adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag)) continue;
				if (propInst.m_strWhen != null)
					if (!adb.matchWhen(adapter.getConnection().getMetaData(),propInst.m_strWhen)) continue;
				// Literal columns are already in the SQL text and take no parameter.
				if (propInst.m_strVal != null) continue;
				ColDef<?> colDef = propInst.m_propertyDef;
				InputStream is;
				// Only the timestamp column reads from data; every other column reads from the
				// object.
				if (colDef == m_propTimestamp)
					is = colDef.set(data, pstmt, idx);
				else
					is = colDef.set(adb, pstmt, idx);
				// Streams returned by set are kept so they can be closed once the statement has
				// run.
				if (is != null) vecISs.add(is);
			}
			pstmt.executeUpdate();
		}
		finally
		{
			// Runs even when executeUpdate throws; errors while closing a stream are ignored so
			// the remaining streams still get closed.
			pstmt.close();
			Enumeration<InputStream> enm2 = vecISs.elements();
			while (enm2.hasMoreElements())
			{
				InputStream is = enm2.nextElement();
				try
				{
					is.close();
				}
				catch (Exception e) {}
			}
		}
		// Records the sync time only after the insert has succeeded.
		data.m_lSyncTime = System.currentTimeMillis();
		// Execute "after create" triggers
		executeTrigger(adapter, adb, "after", MT_CREATE);
		// Sub-lists are created after the main row and its "after" triggers.
		Enumeration<DbPropertyInstance<T,SubListDef<T>>> enm3 = m_vecSubTbls.elements();
		while (enm3.hasMoreElements())
		{
			DbPropertyInstance<T,SubListDef<T>> propInst = enm3.nextElement();
			if (propInst.m_flag != null)
				if (!adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag)) continue;
			if (propInst.m_strWhen != null)
				if (!adb.matchWhen(adapter.getConnection().getMetaData(),propInst.m_strWhen)) continue;
			propInst.m_propertyDef.create(adapter, adb, data, propInst.m_strMethodID);
		}
	}
	/**
	 * Shows the cached insert, or an empty string when none has been cached.
	 */
	@Override
	public String toString()
	{
		if (m_strInsert != null) return m_strInsert;
		else return "";		
	}
}
