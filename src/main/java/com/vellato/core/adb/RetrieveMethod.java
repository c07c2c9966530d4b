package com.vellato.core.adb;

import java.util.Vector;

/**
 * RetrieveMethod is associated with an AdbData, and is used to retrieve ADB
 * content that are not stored in database.
 * 
 */
public interface RetrieveMethod<T extends ADB> {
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
	 * Attributes outside of database can be loaded into this RetrieveMethod in
	 * this method.
	 */
	public T execute(AdbAdapter adapter, T bean, AdbData<T> myData, String order,
			boolean loadAssoc, boolean useCache) throws Exception;

}
