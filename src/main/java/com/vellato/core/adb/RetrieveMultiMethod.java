package com.vellato.core.adb;

import java.util.Vector;

/**
 * RetrieveMultiMethod is associated with an AdbData, and is used to provide a
 * customized method to retrieve many ADBs that are not stored in the database.
 * 
 */
public interface RetrieveMultiMethod<T extends ADB> {
	/**
	 * get a vector of instances of PropertyInstance whose PropertyDefs are
	 * sub-beans
	 */
	public Vector<? extends PropertyInstance<T, SubBeanDef<T>>> getSubBeanDefInstances();

	/**
	 * get a vector of instances of PropertyInstance whose PropertyDefs are
	 * sub-list
	 */
	public Vector<? extends PropertyInstance<T, SubListDef<T>>> getSubListDefInstances();

	/**
	 * retrieve ADB using this method
	 */
	public Vector<T> executeMulti(AdbAdapter adapter, T bean,
			AdbData<T> myData, String order) throws Exception;

	/**
	 * retrieve ADB using this method
	 */
	public Vector<T> executeMulti(AdbAdapter adapter, T bean,
			AdbData<T> myData, String group, String order) throws Exception;

	/**
	 * Paged retrieve
	 */
	public ADBList<T> executeMulti(AdbAdapter adapter, T bean,
			AdbData<T> myData, String order, int itemsPerPage, int pageNo,
			boolean fixPageNo) throws Exception;

	/**
	 * do a sync check for an existing ADBList
	 */
	public boolean syncCheck(AdbAdapter adapter, ADBList<T> objADBlst)
			throws Exception;
}
