/*
 * Loads many rows of one ADB type from the database, either as a whole Vector or as one page of an
 * ADBList, and tells whether a loaded page still matches the database. getSQLCount and
 * getSQLSelect assemble statements from the table, the condition group, the fixed where clause and
 * the group and order fragments. The execute methods bind key values in placeholder order, read
 * each row into a fresh instance, and load sub-beans and sub-lists with their triggers only after
 * the main result set is closed. The count SQL and the key instances are cached on this object
 * across calls, but only when the condition builder allows it; syncCheck repeats the count query
 * and compares it with what the paged load stored.
 */
package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ADBList;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.MethodType;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.RetrieveMultiMethod;
import com.vellato.core.adb.SubBeanDef;
import com.vellato.core.adb.SubListDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.TypeCast;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.strexp.ExpFormatException;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 針對資料庫的輸出方式定義。
 * 這個輸出方式由兩個資訊組成，一個是取得的資料列，另一個是取得資料的
 * SQL字串。SQL字串可在物件定義時固定，也可在輸出事件發生時彈性產生。
 */
class DbRetrieveMultiMethod<T extends ADB> extends 
		DbRetrieveMethod<T> implements MethodType, RetrieveMultiMethod<T> {
	/**
	 * 顯示訊息所需要使用的物件。
	 */
	static MessageBoundle m_msg=MessageManager.getMessageBoundleSilent();

	/**
	 * Cached count SQL, returned directly by later getSQLCount calls; it is filled from
	 * m_strSQLCount or from a built statement whose condition left useFlag false.
	 */
	String m_strCount;
	/**
	 * Default grouping clause, stored with its leading " group by ", from a group element with an
	 * empty id; used when executeMulti gets an empty group string.
	 */
	String m_strGroupBy;

	/**
	 * Grouping clauses keyed by group element id, each stored with its leading " group by ",
	 * looked up when a non-empty group name is requested.
	 */
	Hashtable<String, String> m_htGroupSelect;
	/**
	 * 計數 SQL 字串。
	 */
	protected String getSQLCount(T adb,AdbData<T> data,DatabaseMetaData meta) throws 
		IllegalAccessException,InvocationTargetException,BeanPropertyException,IllegalArgumentException,NoSuchMethodException {
		// Result comes from the cache first, then from the fixed count SQL, which is cached as
		// well, and only otherwise from building a new statement.
		boolean useFlag = false;
		if (m_strCount != null) {
			return m_strCount;
		}
		if (m_strSQLCount != null) {
			m_strCount = m_strSQLCount;
			return m_strSQLCount;
		}
		StringBuffer sbCount = new StringBuffer();

		String strWhere = "";

		// With a timestamp column the count row also carries the newest timestamp, aliased to the
		// column name; for alias o and column upd it selects "count(1), max(o.upd) upd", which the
		// paged load and syncCheck read back.
		if (m_propTimestamp == null) {
			sbCount.append("select count(1)");
			sbCount.append(" from ").append(m_strTable);
		} else {
			sbCount.append("select count(1), max(");
			if (m_strTableAlias != null) {
				sbCount.append(m_strTableAlias).append(".");
			}
			sbCount.append(((ColDef<?>) m_propTimestamp).m_strColumnName).append(") ").append(
					((ColDef<?>) m_propTimestamp).m_strColumnName);
			sbCount.append(" from ").append(m_strTable);
		}

		StringBuffer sb = new StringBuffer();
		// Writes the dynamic condition into sb; a true result means the statement depends on this
		// call's values, so it is not cached below.
		useFlag = ConditionConstructor.getSql(sb, adb, data, this.m_cg, m_strTableAlias,meta);
		strWhere = sb.toString();

		// The dynamic condition comes first and the fixed where clause is joined after it with "
		// and "; with neither, no where clause is added.
		if (m_strWhere == null) {
			if (!strWhere.equals("")) {
				sbCount.append(" where ").append(strWhere);
			}
		} else {
			if (strWhere.equals("")) {
				sbCount.append(" where ").append(m_strWhere);
			} else {
				sbCount.append(" where ").append(strWhere).append(" and ")
						.append(m_strWhere);
			}
		}
		String strCount = sbCount.toString();
		if (!useFlag) {
			m_strCount = strCount;
		}

		return strCount;
	}

	/**
	 * A null group means no grouping, an empty group means the default clause, and any other name
	 * is looked up in m_htGroupSelect; a name that is unknown, or is used with no table, also
	 * gives no grouping.
	 */
	protected String getSQLSelect(T adb, AdbData<T> data,String group,String order ,DatabaseMetaData meta)throws AdbException,IllegalAccessException,InvocationTargetException,BeanPropertyException,IllegalArgumentException,NoSuchMethodException{
		String strGrouping=null;

		if(group != null){
			if(group.equals("")){
				if(m_strGroupBy!=null)
					strGrouping=m_strGroupBy;
			}else{
				if(m_htGroupSelect!=null){
					strGrouping=m_htGroupSelect.get(group);
				}
			}
		}

		// The flag passed is true exactly when no grouping clause was chosen.
		String sql=getSQLSelect(adb,data,strGrouping==null,meta);
		
		if(strGrouping != null){
			sql=sql+strGrouping;
		}

		// A named order adds its fragment only if m_htOrderSelect knows the name; m_strOrderBy is
		// used only when order is null or empty. Grouping is appended before ordering so the
		// clauses come in SQL order.
		if(order!=null && !order.equals("")){
			if(m_htOrderSelect!=null){
				String orderSql=m_htOrderSelect.get(order);
				if(orderSql != null){
					sql=sql+orderSql;
				}
			}
		}else if(m_strOrderBy!=null){
			sql=sql+m_strOrderBy;
		}

		return sql;
	}

    /**
     * 生成一個 ADB 的輸出方式。
     *
     * @param htActionDefs  方法定義表。
     * @param vecPropDefs  輸出欄位定義表。
     * @param colTimestamp  時戳欄位定義。
     * @param defaultTable  預設資料表。
     * @param debug  是否顯示測試訊息。
     *
     * @exception AdbException  當欄型別和物件的型別不匹配時引發例外。
     */
	public DbRetrieveMultiMethod(Hashtable<String, ActionDef> htActionDefs,Vector<? extends PropertyDef<T>> vecPropDefs,ColDef<AdbData<T>> colTimestamp, String defaultTable,boolean debug) throws
			AdbException {
		super(htActionDefs, vecPropDefs, colTimestamp, defaultTable, true, debug);
	}

    /**
     * 由 XML 初始化資料庫的資料輸出方式。
     *
     * @param elmLoad  載入用的 XML 片段。
     * @param htColDefs  欄位定義表。
     * @param htActionDefs  方法定義表。
     * @param colTimestamp  時戳欄位定義。
     * @param defaultTable  預設資料表。
     * @param defaultMethod  預設輸出方式。
     *
     * @exception AdbException  當沒有輸出欄位時，或欄型別和物件的型別不匹配時，或定義了 SQL 卻沒有計數 SQL 時，引發例外。
     * @exception BeanPropertyException  當存取內部 Bean 片段失敗時，引發例外。
     * @exception ExpFormatException  當條件運算式有運算式錯誤時，引發例外。
     */
	public DbRetrieveMultiMethod(Element elmLoad, Hashtable<String, ? extends PropertyDef<T>> htColDefs,Hashtable<String, ActionDef> htActionDefs,
            ColDef<AdbData<T>> colTimestamp,String defaultTable, DbRetrieveMultiMethod<T> defaultMethod)throws AdbException,BeanPropertyException,ExpFormatException {
		super(elmLoad, htColDefs, htActionDefs, colTimestamp, defaultTable,defaultMethod);

		// A fixed select must come with its own count SQL, because getSQLCount would otherwise
		// build a count over m_strTable and the conditions, which has nothing to do with that
		// select.
		if (m_strSQL != null && m_strSQLCount == null) {
			throw new AdbException(m_msg.getMessage("countSQLNotDefined", ""));
		}

		// 載入分組方法定義
		NodeList nl = elmLoad.getElementsByTagName("group");
		// getElementsByTagName finds group elements at any depth below elmLoad, not only direct
		// children.
		int count = nl.getLength();
		for (int i = 0; i < count; i++) {
			Element elm = (Element) nl.item(i);
			String id = elm.getAttribute("id");

			// getAttribute gives an empty string for a missing id, so such elements set the
			// default; a later element with the same id, or a later default, overwrites the
			// earlier one.
			if (id.equals("")) {
				// 該方法為預設方法

				m_strGroupBy = " group by "+elm.getAttribute("value");

			} else {
				if (m_htGroupSelect == null) {
					m_htGroupSelect = new Hashtable<String, String>();
				}
				m_htGroupSelect.put(id," group by "+elm.getAttribute("value"));
			}
		}
        
	}

	/**
	 * 執行 ADB 的多物件資料輸出動作。
	 * 
	 * @param theAdapter
	 *            Adapter物件。
	 * @param adb
	 *            ADB 的內部操作用樣品。
	 * @param data
	 *            內部資料。
	 * @param order
	 *            排序方式。
	 * 
	 * @return 查詢到的物件集合。
	 * 
	 * @exception Exception
	 *                因為動態建構查詢條件時呼叫 getter 方法拋出的例外。
	 */
	@Override
	public Vector<T> executeMulti(AdbAdapter theAdapter,T adb,AdbData<T> data,String order)throws Exception {
		// Passes an empty group, so the default grouping clause applies when one is defined.
		return executeMulti(theAdapter,adb,data,"",order);
	}

	/**
	 * 執行 ADB 的多物件資料輸出動作。
	 * 
	 * @param theAdapter
	 *            Adapter物件。
	 * @param adb
	 *            ADB 的內部操作用樣品。
	 * @param data
	 *            內部資料。
	 * @param group
	 *            分組方式。
	 * @param order
	 *            排序方式。
	 * 
	 * @return 查詢到的物件集合。
	 * 
	 * @exception Exception
	 *                因為動態建構查詢條件時呼叫 getter 方法拋出的例外。
	 */
	@Override
	public Vector<T>  executeMulti(AdbAdapter theAdapter, T adb,AdbData<T> data, 
			String group,String order)	throws Exception {

		DbAdapter adapter=(DbAdapter)theAdapter;

		// 若排序為空，使用預設排序
		if (order == null) {
			// Only null is replaced by the "SORT" common data; an empty string is kept, and
			// getSQLSelect then falls back to m_strOrderBy.
			order = (String)adb.getCommonData("SORT");
		}

		String strSQL = null;
		Vector<T> vecObjects = new Vector<T>();

		strSQL = getSQLSelect(adb,data,group,order, adapter.getConnection().getMetaData());

		if(m_bDebug){
			AdbAdapter.dumpProperties(adb, data, System.err);
			System.err.println(strSQL);
		}

		// Grouping is detected by searching the final SQL text, so "group by" inside a fixed
		// select or an order fragment also counts; when grouped, the timestamp column is not read
		// into the row data.
		boolean bUseGrouping=strSQL.indexOf("group by")!=-1;
		PreparedStatement pstmt = adapter.getConnection().prepareStatement(strSQL);
		ResultSet rs = null;
		try {
			// 設定查詢所有需要之鍵值
			Vector<DbPropertyInstance<T,ColDef<?>>> vecKeyInsts;
			// 若所需之key設定已存在，直接使用
			if(this.m_vecKeyCols!=null){
				vecKeyInsts=m_vecKeyCols;
			}else{
				vecKeyInsts=new Vector<DbPropertyInstance<T,ColDef<?>>>();
				// getPropInsts fills the vector for this adb and data; only when it returns true
				// is the vector kept in m_vecKeyCols and reused by every later call, including the
				// paged load and syncCheck.
				if(m_cg.getPropInsts(vecKeyInsts,adb,data,adapter.getConnection().getMetaData())){
					// 鍵值設定可重複使用時才快取
					m_vecKeyCols=vecKeyInsts;
				}
			}
			// A one-element array lets each set call advance the shared parameter index; the
			// binding order must follow the placeholder order of the built SQL.
			final int[] idx={1};
			Enumeration<DbPropertyInstance<T,ColDef<?>>> keyEnum = vecKeyInsts.elements();
			while (keyEnum.hasMoreElements()) {
				DbPropertyInstance<T,ColDef<?>> propInstance = keyEnum.nextElement();
				// Only instances whose m_strVal is null bind a parameter; the others add nothing
				// to the statement.
				if(propInstance.m_strVal==null){
					ColDef<?> colDef=propInstance.m_propertyDef;
					// The timestamp is bound from the AdbData, every other column from the ADB
					// bean.
					if (colDef == m_propTimestamp) {
						colDef.set(data, pstmt, idx);
					} else {
						colDef.set(adb, pstmt, idx);
					}
				}
			}

			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Each row gets a new instance made from the sample; its creator is the sample and
				// its master is copied from the caller's data.
				T newADB =  TypeCast.cast(adb.newInstance());
				AdbData<T> newAdbData=adapter.getData(newADB);
				// 記錄呼叫端物件
				newAdbData.m_objCreator = adb;
				newAdbData.m_objMaster=data.m_objMaster;
			
				executeTrigger(adapter,newADB,"before",MT_RETRIVEMULTI);
			
				Enumeration<DbPropertyInstance<T,ColDef<?>>> getEnum =	m_vecGetCols.elements();
				while (getEnum.hasMoreElements()) {
					DbPropertyInstance<T,ColDef<?>> propInstance = getEnum.nextElement();
					// A column is read only if it has no flag or the sample adb or its data
					// carries that flag, and its when expression, if any, matches; both tests run
					// against the sample, not the new row.
					if((propInstance.m_flag == null || adb.hasFlag(propInstance.m_flag) || data.hasFlag(propInstance.m_flag)) && (propInstance.m_strWhen == null || adb.matchWhen(adapter.getConnection().getMetaData(), propInstance.m_strWhen))){
						ColDef<?> colDef=propInstance.m_propertyDef;
						if (colDef == m_propTimestamp) {
							if(!bUseGrouping)
								colDef.get(adapter.getData(newADB), rs,	propInstance.m_strColumnName);
						} else {
							colDef.get(newADB, rs, propInstance.m_strColumnName);
						}
					}
				}

				newAdbData.m_lSyncTime = System.currentTimeMillis();

				vecObjects.add(newADB);
			}
		} finally {
			// The result set is closed before the statement, and both are closed even when binding
			// or reading throws.
			if (rs != null)
				rs.close();
			pstmt.close();
		}
		// 由後面取得所有明細
		Enumeration<T> objEnum=vecObjects.elements();
		// Sub-beans and sub-lists load only after the main statement is closed, so their own
		// queries run one at a time; for each object the order is the "before sub" trigger,
		// sub-beans, sub-lists, then the "after" trigger.
		while(objEnum.hasMoreElements()){
			T newADB =  objEnum.nextElement();
			AdbData<T> newAdbData=adapter.getData(newADB);
			executeTrigger(adapter,newADB,"before sub",MT_RETRIVEMULTI);
			Enumeration<DbPropertyInstance<T,SubBeanDef<T>>> subBeanEnum=m_vecSubBeans.elements();
			while(subBeanEnum.hasMoreElements()){
				DbPropertyInstance<T,SubBeanDef<T>> propInstance=subBeanEnum.nextElement();
				propInstance.m_propertyDef.retrieve(adapter,newADB,newAdbData,propInstance.m_strMethodID);
			}
			Enumeration<DbPropertyInstance<T, SubListDef<T>>> subListEnum=m_vecSubLists.elements();
			while(subListEnum.hasMoreElements()){
				DbPropertyInstance<T,SubListDef<T>> propInstance=subListEnum.nextElement();
				propInstance.m_propertyDef.retrieve(adapter,newADB,newAdbData,propInstance.m_strMethodID,propInstance.m_strOrderID);
			}
			
			executeTrigger(adapter,newADB,"after",MT_RETRIVEMULTI);
		}

		// An empty result gives an empty Vector, not null.
		return vecObjects;
	}

    /**
     * 執行 ADB 的多物件資料輸出動作（分頁）。
     *
     * @param theAdapter  Adapter物件。
     * @param adb   ADB 的內部操作用樣品。
     * @param data  內部資料。
	 * @param order	排序方式。
	 * @param itemsPerPage	每一頁的筆數。
	 * @param pageNo	要顯示的頁數。
	 * @param fixPageNo	是否自動修正超出範圍的頁數。
	 *	
	 * @return 查詢到的物件集合。
     * @exception Exception  因為動態建構查詢條件時呼叫 getter 方法拋出的例外。
     */
	@Override
	public ADBList<T> executeMulti(AdbAdapter theAdapter,T adb,AdbData<T> data, 
			String order,int itemsPerPage,int pageNo,boolean fixPageNo)
			throws Exception {

		DbAdapter adapter=(DbAdapter)theAdapter;

		// 若排序為空，使用預設排序
		if (order == null)
			order = (String)adb.getCommonData("SORT");

		// The list keeps its source, method id, order and page settings; syncCheck later reads
		// m_adbSource and m_iTotalCount from it.
		ADBList<T> adbl = new ADBList<T>();
		adbl.m_adbSource = adb;
		adbl.m_strRetriveMethodId = this.m_strId;
		adbl.m_strOrderId = order;
		adbl.m_iItemsPerPage = itemsPerPage;
		adbl.m_bFixPageNo = fixPageNo;

		Connection conn = adapter.getConnection();
		PreparedStatement pstmt = null;

		// 取得總資料數
		String sqlCount = getSQLCount(adb, data, adapter.getConnection().getMetaData());

		if (m_bDebug) {
			AdbAdapter.dumpProperties(adb, data, System.err);
			System.err.println(sqlCount);
		}

		pstmt = conn.prepareStatement(sqlCount);

		// 設定查詢所有需要之鍵值
		Vector<DbPropertyInstance<T,ColDef<?>>> vecKeyInsts;
		// 若所需之key設定已存在，直接使用
		if(this.m_vecKeyCols!=null){
			vecKeyInsts=m_vecKeyCols;
		}else{
			vecKeyInsts=new Vector<DbPropertyInstance<T,ColDef<?>>>();
			if(m_cg.getPropInsts(vecKeyInsts,adb,data,adapter.getConnection().getMetaData())){
				// 鍵值設定可重複使用時才快取
				m_vecKeyCols=vecKeyInsts;
			}
		}

		int[] idx={1};
		Enumeration<DbPropertyInstance<T,ColDef<?>>> keyEnum = vecKeyInsts.elements();
		ResultSet rs = null;
		try {
			while (keyEnum.hasMoreElements()) {
				DbPropertyInstance<T,ColDef<?>> propInstance = keyEnum.nextElement();
				if(propInstance.m_strVal==null){
					ColDef<?> colDef=propInstance.m_propertyDef;
					if (colDef == m_propTimestamp) {
						colDef.set(data, pstmt, idx);
					} else {
						colDef.set(adb, pstmt, idx);
					}
				}
			}

			rs = pstmt.executeQuery();

			ColDef<?> colDef;
			rs.next();
			adbl.m_iTotalCount = rs.getInt(1);
			if (m_propTimestamp != null) {
				colDef = (ColDef<?>) m_propTimestamp;
				// Stores the newest timestamp from the count row into the caller's data, where
				// syncCheck later compares against it.
				colDef.get(data, rs, null);
			}
		} finally {
			if (rs != null)
				rs.close();
			pstmt.close();
		}

		// Page count rounds up: 45 rows at 20 per page gives ceil(2.25) = 3. With 0 per page the
		// double division gives Integer.MAX_VALUE pages for a positive total and 0 for no rows.
		adbl.m_iPageCount = (int) Math.ceil((double) adbl.m_iTotalCount
				/ adbl.m_iItemsPerPage);

		// 若頁數沒設定，從物件中取出需要顯示頁
		if (pageNo < 1) {
			// Any failure, such as missing or non-numeric "PAGE" data, leaves pageNo as passed.
			try {
				pageNo = Integer.parseInt(adb.getCommonData("PAGE")
						.toString());
			} catch (Exception e) {
			}
		}
		adbl.m_iPageNo = pageNo;

		// 修正超出的範圍
		if (adbl.m_iPageNo < 1) {
			if (!fixPageNo) {
				return adbl;
			}

			adbl.m_iPageNo = 1;
			adb.setCommonData("PAGE", "1");
		}

		// With no rows the page count is 0, so a page clamped to 1 above becomes 0 here and "PAGE"
		// is set to "0".
		if (adbl.m_iPageNo > adbl.m_iPageCount) {
			if (!fixPageNo) {
				return adbl;
			}

			adbl.m_iPageNo = adbl.m_iPageCount;
			adb.setCommonData("PAGE", Integer.toString(adbl.m_iPageNo));
		}

		// Page 0 can only remain when there are no rows, so the select is skipped.
		if (adbl.m_iPageNo != 0) {
			// 取得資料
			String strSQL = getSQLSelect(adb, data, null, order, adapter.getConnection().getMetaData());

			if (m_bDebug) {
				System.err.println(strSQL);
			}

			pstmt = conn.prepareStatement(strSQL);
			try {
				// The index restarts at 1 because this is a new statement bound from the same key
				// instances.
				idx[0]=1;
				Enumeration<DbPropertyInstance<T,ColDef<?>>> reKeyEnum = vecKeyInsts.elements();
				while (reKeyEnum.hasMoreElements()) {
					DbPropertyInstance<T,ColDef<?>> propInstance = reKeyEnum.nextElement();
					if(propInstance.m_strVal==null){
						ColDef<?> colDef=propInstance.m_propertyDef;
						if (colDef == m_propTimestamp) {
							colDef.set(data, pstmt, idx);
						} else {
							colDef.set(adb, pstmt, idx);
						}
					}
				}

				rs = pstmt.executeQuery();

				// 設定取得需要的資料筆
				int i = (adbl.m_iPageNo - 1) * adbl.m_iItemsPerPage;
				while(i > 0){
					rs.next();
					i--;
				}

				i = 0;

				while (rs.next() && i < adbl.m_iItemsPerPage) {
					T newADB =  TypeCast.cast(adb.newInstance());
					AdbData<T> newAdbData=adapter.getData(newADB);
					// 記錄呼叫端
					newAdbData.m_objCreator = adb;
					newAdbData.m_objMaster=data.m_objMaster;
					executeTrigger(adapter,newADB,"before",MT_RETRIVEMULTI);

					Enumeration<DbPropertyInstance<T,ColDef<?>>> getEnum = m_vecGetCols.elements();
					while (getEnum.hasMoreElements()) {
						DbPropertyInstance<T,ColDef<?>> propInstance = getEnum.nextElement();
						if((propInstance.m_flag == null || adb.hasFlag(propInstance.m_flag) || data.hasFlag(propInstance.m_flag)) && (propInstance.m_strWhen == null || adb.matchWhen(adapter.getConnection().getMetaData(), propInstance.m_strWhen))){
							ColDef<?> colDef = propInstance.m_propertyDef;

							if (colDef == m_propTimestamp) {
								// Unlike the unpaged path the timestamp is read without a grouping
								// test, since this select is never grouped.
								colDef.get(newAdbData, rs,	propInstance.m_strColumnName);
							} else {
								colDef.get(newADB, rs, propInstance.m_strColumnName);
							}
						}
					}

					newAdbData.m_lSyncTime = System.currentTimeMillis();

					adbl.m_vecObjects.add(newADB);
					i++;
				}
			} finally {
				rs.close();
				pstmt.close();
			}

			// 由後面取得所有明細
			Enumeration<T> objEnum=adbl.m_vecObjects.elements();
			while(objEnum.hasMoreElements()){
				
				T newADB=objEnum.nextElement();
				AdbData<T> newAdbData=adapter.getData(newADB);
				executeTrigger(adapter,newADB,"before sub",MT_RETRIVEMULTI);
				
				Enumeration<DbPropertyInstance<T,SubBeanDef<T>>> subBeanEnum=m_vecSubBeans.elements();
				while(subBeanEnum.hasMoreElements()){
					DbPropertyInstance<T,SubBeanDef<T>> propInstance=subBeanEnum.nextElement();
					(propInstance.m_propertyDef).retrieve(adapter,newADB,newAdbData,propInstance.m_strMethodID);
				}

				Enumeration<DbPropertyInstance<T,SubListDef<T>>> subListEnum=m_vecSubLists.elements();
				while(subListEnum.hasMoreElements()){
					DbPropertyInstance<T,SubListDef<T>> propInstance=subListEnum.nextElement();
					(propInstance.m_propertyDef).retrieve(adapter,newADB,newAdbData,propInstance.m_strMethodID,propInstance.m_strOrderID);
				}
				
				executeTrigger(adapter,newADB,"after",MT_RETRIVEMULTI);
			}
		}

		// The early returns above leave the list's sync time unset.
		adbl.m_lSyncTime = System.currentTimeMillis();

		return adbl;
	}

	/**
	 * 檢查ADB資料是否改變。
	 * 
	 * @param theAdapter
	 *            Adapter物件。
	 * @param adbl
	 *            分頁ADB集合物件。
	 * 
	 * @return 資料筆數和時戳都沒有改變時為 true。
	 * 
	 * @exception Exception
	 *                因為動態建構查詢條件時呼叫 getter 方法拋出的例外。
	 */
	@Override
	public boolean syncCheck(AdbAdapter theAdapter, ADBList<T> adbl)
			throws Exception {
		DbAdapter adapter=(DbAdapter)theAdapter;
		// Comparison needs the timestamp column, so without one syncCheck throws at once.
		if (m_propTimestamp == null) {
			throw new AdbException(m_msg.getMessage("syncCheckNotSupported"));
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int[] idx={1};
		// This data belongs to the list's source adb and holds the timestamp stored by the paged
		// load.
		AdbData<T> data=adapter.getData(adbl.m_adbSource);
		Vector<DbPropertyInstance<T,ColDef<?>>> vecKeyInsts=null;

		try {
			// Reusing getSQLCount gives the same count statement that filled the list, as long as
			// the conditions give the same values.
			pstmt = adapter.getConnection().prepareStatement(
					getSQLCount(adbl.m_adbSource, data, adapter.getConnection().getMetaData()));

			// 設定查詢所有需要之鍵值
			// 若所需之key設定已存在，直接使用
			if(this.m_vecKeyCols!=null){
				vecKeyInsts=m_vecKeyCols;
			}else{
				vecKeyInsts=new Vector<DbPropertyInstance<T,ColDef<?>>>();
				if(m_cg.getPropInsts(vecKeyInsts,adbl.m_adbSource,data,adapter.getConnection().getMetaData())){
					// 鍵值設定可重複使用時才快取
					m_vecKeyCols=vecKeyInsts;
				}
			}

			Enumeration<DbPropertyInstance<T,ColDef<?>>> keyEnum = vecKeyInsts.elements();
			while (keyEnum.hasMoreElements()) {
				DbPropertyInstance<T,ColDef<?>> propInstance = keyEnum.nextElement();
				if(propInstance.m_strVal==null){
					ColDef<?> colDef=propInstance.m_propertyDef;
					if (colDef == m_propTimestamp) {
						colDef.set(data, pstmt, idx);
					} else {
						colDef.set(adbl.m_adbSource, pstmt, idx);
					}
				}
			}

			rs = pstmt.executeQuery();
			rs.next();

			// 比較資料筆數和時戳
			if (adbl.m_iTotalCount != rs.getInt(1)
					|| (adbl.m_iTotalCount != 0 && !((ColDef<?>) m_propTimestamp).equals(
							data, rs, null)))
				return false;
		} finally {
			// Close failures are ignored so they don't replace the result or an exception already
			// thrown.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}

			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows the select SQL kept by the base class.
		return m_strSelect;
	}

}
