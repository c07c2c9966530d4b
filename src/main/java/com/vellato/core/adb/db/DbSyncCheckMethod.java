/*
 * Decides whether one object's row still exists unchanged by counting rows that match every
 * primary key column and, if there is one, the timestamp. The constructor builds the SQL once and
 * records the columns in placeholder order; check binds them in that same order and accepts only a
 * count of exactly 1.
 */
package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.SyncCheckMethod;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 以主鍵和時戳檢查資料在資料庫中是否仍然相同。
 * 
 */
class DbSyncCheckMethod<T extends ADB> implements SyncCheckMethod<T> {
	protected ColDef<AdbData<T>> m_propTimestamp;

	/**
	 * Columns in placeholder order: primary keys in Hashtable enumeration order, then the
	 * timestamp last.
	 */
	Vector<ColDef<?>> m_vecKeyCols;

	String m_strSQLCheck;

	/**
	 * 生成一個檢查方式。
	 * 
	 * @param htPropDefs
	 *            欄位定義表。
	 * @param colTimestamp
	 *            時戳欄位定義。
	 * @param defaultTable
	 *            預設資料表。
	 * 
	 * @exception AdbException
	 *                當欄型別和物件的型別不匹配時引發例外。
	 */
	public DbSyncCheckMethod(Hashtable<String, ? extends PropertyDef<T>> htPropDefs, ColDef<AdbData<T>> colTimestamp,String defaultTable) throws AdbException {
		m_propTimestamp = colTimestamp;

		m_vecKeyCols = new Vector<ColDef<?>>();

		boolean bFirst = true;

		// With key id, timestamp upd and table item the SQL becomes "select count(1) from item
		// where id = ? and upd = ?".
		m_strSQLCheck = "select count(1) from " + defaultTable + " where ";

		// 比較所有主鍵欄位
		Enumeration<? extends PropertyDef<T>> e = htPropDefs.elements();
		while (e.hasMoreElements()) {
			PropertyDef<T> propDef = e.nextElement();

			// Only ColDef definitions marked primary take part; other property kinds are skipped.
			if (propDef instanceof ColDef<?>) {

				// 單一資料欄位

				ColDef<T> colDef = (ColDef<T>) propDef;
				if (colDef.m_bPrimary) {
					m_vecKeyCols.add(colDef);
					m_strSQLCheck += (bFirst ? "" : " and ")
							+ colDef.m_strColumnName + " = ?";
					bFirst = false;
				}
			}
		}

		// 比較時戳欄位
		if (m_propTimestamp != null) {
			m_vecKeyCols.add(m_propTimestamp);
			m_strSQLCheck += (bFirst ? "" : " and ")
					+ m_propTimestamp.m_strColumnName + " = ?";
		}
	}

	@Override
	public boolean check(AdbAdapter theAdapter, T adb, AdbData<T> data)
			throws Exception {
		DbAdapter adapter=(DbAdapter)theAdapter;
		PreparedStatement pstmt = adapter.getConnection().prepareStatement(
				m_strSQLCheck);
		ResultSet rs = null;
		int count;
		try {
			int[] idx={1};
			Enumeration<ColDef<?>> keyEnum = m_vecKeyCols.elements();
			while (keyEnum.hasMoreElements()) {
				ColDef<?> colDef = keyEnum.nextElement();
				// The timestamp is bound from the AdbData, the keys from the bean.
				if (colDef == m_propTimestamp) {
					colDef.set(data, pstmt, idx);
				} else {
					colDef.set(adb, pstmt, idx);
				}
			}

			rs = pstmt.executeQuery();
			rs.next();

			count = rs.getInt(1);
		} finally {
			if (rs != null)
				rs.close();
			pstmt.close();
		}

		// A count of 0 (row gone, or keys or timestamp no longer match) and a count above 1 both
		// return false.
		if (count == 1) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return m_strSQLCheck;
	}
}
