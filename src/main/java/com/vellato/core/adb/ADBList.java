/*
 * Holds one page of a multi-object query together with everything needed to repeat it: the source
 * object, retrieve method id, order id, page size and page number. reload, nextPage and prevPage
 * re-run the query through an AdbAdapter. Each copies the result's sync time, counts, page number
 * and items back into this list, while the query inputs stay unchanged. Sync checks and syncing
 * are handed to the adapter while holding this list's lock.
 */
package com.vellato.core.adb;

import java.io.Serializable;
import java.util.Vector;

/**
 * ADB的查询结果类，用于保存ADB检索多个对象的结果或状态。
 *
 */
public class ADBList<T extends ADB> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 保存查询所用的源对象
	 */
	public T m_adbSource = null;

	/**
	 * 保存查询使用的检索方法的ID
	 * 
	 * @see AdbDef#m_htRetrieveMultiMethods
	 */
	public String m_strRetriveMethodId = "";

	/**
	 * 保存查询使用的排序规则（某个检索方法的排序规则）
	 */
	public String m_strOrderId = null;

	/**
	 * 保存重新查询时是否保持PageNo不变
	 */
	public boolean m_bFixPageNo = true;

	/**
	 * 保存该查询进行的时间
	 */
	public long m_lSyncTime = 0;

	/**
	 * 保存该查询得到的总记录数
	 */
	public int m_iTotalCount = 0;

	/**
	 * 保存该查询的分页大小
	 */
	public int m_iItemsPerPage = 10;

	/**
	 * 保存该查询进行时共有多少页
	 */
	public int m_iPageCount = 0;

	/**
	 * 保存该查询所在的页数
	 */
	public int m_iPageNo = 0;

	/**
	 * 保存该查询所得到的所有对象的引用
	 */
	public Vector<T> m_vecObjects = new Vector<T>();

	/**
	 * 获取总页数
	 */
	public int getPageCount() {
		return m_iPageCount;
	}

	/**
	 * 获取当前页
	 */
	public int getPageNo() {
		return m_iPageNo;
	}

	/**
	 * 获取总数量
	 */
	public int getTotalCount() {
		return m_iTotalCount;
	}

	/**
	 * 获得每页对象数量
	 */
	public int getItemsPerPage() {
		return m_iItemsPerPage;
	}

	/**
	 * 获取数据
	 */
	public Vector<T> getItems() {
		return m_vecObjects;
	}

	/**
	 * 获取数据数量
	 */
	public int getItemNum() {
		return m_vecObjects.size();
	}

	/**
	 * 获得这个list对应的源ADB
	 */
	public ADB getSource() {
		return m_adbSource;
	}

	/**
	 * 当前页重新载入
	 */
	public void reload(AdbAdapter adapter) throws Exception {
		// Requests the current page again. Afterwards, whatever page number the adapter's result
		// carries replaces m_iPageNo.
		ADBList<T> adbl = adapter.retrieveMultiDbl(m_adbSource,
				m_strRetriveMethodId, m_strOrderId, m_iItemsPerPage, m_iPageNo,
				m_bFixPageNo);

		m_lSyncTime = adbl.m_lSyncTime;
		m_iTotalCount = adbl.m_iTotalCount;
		m_iPageCount = adbl.m_iPageCount;
		m_iPageNo = adbl.m_iPageNo;
		m_vecObjects = adbl.m_vecObjects;
	}

	/**
	 * 下一页
	 */
	public void nextPage(AdbAdapter adapter) throws Exception {
		// The page number is not range-checked before the call. Example: on page 3 this requests
		// page 4, with m_bFixPageNo passed through unchanged.
		ADBList<T> adbl = adapter.retrieveMultiDbl(m_adbSource,
				m_strRetriveMethodId, m_strOrderId, m_iItemsPerPage,
				m_iPageNo + 1, m_bFixPageNo);

		m_lSyncTime = adbl.m_lSyncTime;
		m_iTotalCount = adbl.m_iTotalCount;
		m_iPageCount = adbl.m_iPageCount;
		m_iPageNo = adbl.m_iPageNo;
		m_vecObjects = adbl.m_vecObjects;
	}

	/**
	 * 上一页
	 */
	public void prevPage(AdbAdapter adapter) throws Exception {
		// The page number is not range-checked before the call, so from page 0 this requests page
		// -1.
		ADBList<T> adbl = adapter.retrieveMultiDbl(m_adbSource,
				m_strRetriveMethodId, m_strOrderId, m_iItemsPerPage,
				m_iPageNo - 1, m_bFixPageNo);

		m_lSyncTime = adbl.m_lSyncTime;
		m_iTotalCount = adbl.m_iTotalCount;
		m_iPageCount = adbl.m_iPageCount;
		m_iPageNo = adbl.m_iPageNo;
		// m_vecObjects is replaced by the result's vector, not refilled. A vector obtained earlier
		// from getItems keeps the old page.
		m_vecObjects = adbl.m_vecObjects;
	}

	/**
	 * Both this method and sync lock the list, so a check and a sync on the same list never run at
	 * the same time.
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean syncCheck(AdbAdapter adapter, boolean immediate)
			throws Exception {
		return adapter.syncCheckList(this, immediate);
	}

	@SuppressWarnings("unchecked")
	public synchronized boolean sync(AdbAdapter adapter, boolean immediate)
			throws Exception {
		return adapter.syncList(this, immediate);
	}
}
