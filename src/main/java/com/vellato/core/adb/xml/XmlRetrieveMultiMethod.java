/*
 * Loads each element under the adapter's path that passes the key and filter checks into a new
 * bean, collected either into a plain vector or into one page of an ADBList. Configuration comes
 * from the parent class, and the dynamic constructor builds it in multi mode, which collects no
 * key columns. Each match becomes a bean either through the source bean's factory, which the
 * adapter then loads, or by creating a new instance and reading its get columns, sub-beans and
 * sub-lists between before, before sub and after triggers. Flag checks for every list are made
 * against the source bean and the caller's data, not the new beans.
 */
package com.vellato.core.adb.xml;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ADBList;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.MethodType;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.PropertyInstance;
import com.vellato.core.adb.RetrieveMultiMethod;
import com.vellato.core.adb.SubBeanDef;
import com.vellato.core.adb.SubListDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.TypeCast;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.strexp.ExpFormatException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

class XmlRetrieveMultiMethod<T extends ADB> extends XmlRetrieveMethod<T> implements MethodType, RetrieveMultiMethod<T> {
	/**
	 * This field hides the parent's static field of the same name.
	 */
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	/**
	 * constructor for define methods dynamically
	 */
	public XmlRetrieveMultiMethod(Hashtable<String, ActionDef> htActionDefs,
			Vector<? extends PropertyDef<T>> vecPropDefs, PropDef<AdbData<T>> colTimestamp,
			String path, String filter) throws AdbException {
		// Passing true selects the multi-retrieve flags and leaves the key column list empty.
		super(htActionDefs, vecPropDefs, colTimestamp, path, filter, true);
	}

	/**
	 * Construct the xml method from element
	 */
	@SuppressWarnings("unchecked")
	public XmlRetrieveMultiMethod(Element elmLoad, Hashtable<String, ? extends PropertyDef<T>> htPropDefs,
			Hashtable<String, ActionDef> htActionDefs, PropDef<AdbData<T>> colTimestamp,
			String path, String filter, XmlRetrieveMultiMethod<T> defaultMethod)
			throws AdbException, BeanPropertyException, ExpFormatException {
		// Uses the same parsing as single retrieve, key elements included, with the multi-retrieve
		// default method supplying the ondefault entries.
		super(elmLoad, htPropDefs, htActionDefs, colTimestamp, path, filter, defaultMethod);
	}

	/**
	 * execute() load the beans of the specified key values
	 * @param theAdapter indicates the adapter to be loaded from
	 * @param data carries the key columns
	 * @return the loaded beans
	 */
	public Vector<T> executeMulti(AdbAdapter theAdapter, T adb, AdbData<T> data,
			String order) throws Exception {
		XmlAdapter adapter = (XmlAdapter) theAdapter;
		// An empty vector, not null, is returned when the path matches nothing.
		Vector<T> vecObjects = new Vector<T>();
		boolean isFactory = adb.isFactory();
		XMLElmEnum elmEnum = adapter.findElementsByPath(m_strPath);
		if (elmEnum == null)
			return vecObjects;
		while (elmEnum.hasMoreElements()) {
			Element elm = (Element) elmEnum.nextElement();
			int i;
			// This is the same backwards key scan as single retrieve: i ends at -1 only when every
			// enabled key without a fixed value matches.
			for (i = m_vecKeyCols.size() - 1; i >= 0; i--) {
				PropertyInstance<T, PropDef<?>> propInst = m_vecKeyCols.elementAt(i);
				if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag))
					continue;
				// key columns with a fixed value are not compared
				if (propInst.m_strVal != null)
					continue;
				PropDef<?> propDef = propInst.m_propertyDef;
				if (propDef.equals(adapter, adb, elm))
					continue;
				break;
			}
			if (i >= 0)
				continue;
			if (m_strFilter != null) {
				String filter = elm.getAttribute(m_strFilter);
				try {
					if (!adapter.runFilter(filter))
						continue;
				} catch (Exception e) {
					throw new AdbException(e, m_msg.constructMessage("filterError", filter));
				}
			}
			T newADB;
			// When a factory returns null for an element, that element is dropped without error; a
			// non-factory source yields a fresh instance that is filled below.
			if (isFactory) {
				newADB = TypeCast.cast(adb.newInstance(elm));
				if (newADB == null)
					continue;
			} else
				newADB = TypeCast.cast(adb.newInstance());
			// The new bean's data records the source bean as its creator and takes the caller's
			// master.
			AdbData<T> newAdbData = adapter.getData(newADB);
			newAdbData.m_objCreator = adb;
			newAdbData.m_objMaster = data.m_objMaster;
			// Unlike single retrieve, sub-beans and sub-lists are always loaded here, with no
			// loadAssoc switch.
			if (!isFactory) {
				// Triggers fire once per new bean with MT_RETRIVEMULTI.
				executeTrigger(adapter, newADB, "before", MT_RETRIVEMULTI);
				for (i = 0; i < m_vecGetCols.size(); i++) {
					PropertyInstance<T, PropDef<?>> propInst = m_vecGetCols.elementAt(i);
					// Because the flags are read from the source bean and caller data, one set
					// flag enables the column for every new bean.
					if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag))
						continue;
					PropDef<?> propDef = propInst.m_propertyDef;
					propDef.get(adapter, newADB, elm, this, MT_RETRIVEMULTI);
				}
				executeTrigger(adapter, newADB, "before sub", MT_RETRIVEMULTI);
				adapter.getElementStack().push(elm);
				try {
					for (i = 0; i < m_vecSubBeans.size(); i++) {
						PropertyInstance<T, SubBeanDef<T>> propInst = m_vecSubBeans.elementAt(i);
						if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag))
							continue;
						propInst.m_propertyDef.retrieve(adapter, newADB, newAdbData, propInst.m_strMethodID);
					}
					for (i = 0; i < m_vecSubLists.size(); i++) {
						PropertyInstance<T, SubListDef<T>> propInst = m_vecSubLists.elementAt(i);
						if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag))
							continue;
						propInst.m_propertyDef.retrieve(adapter, newADB, newAdbData, propInst.m_strMethodID, propInst.m_strOrderID);
					}
				} finally {
					adapter.getElementStack().pop();
				}
				executeTrigger(adapter, newADB, "after", MT_RETRIVEMULTI);
			} else {
				// On the factory path the adapter loads the new bean itself while the element is
				// on the stack, and none of this method's triggers fire.
				adapter.getElementStack().push(elm);
				try {
					adapter.retrieve(newADB);
				} finally {
					adapter.getElementStack().pop();
				}
			}
			// Sync time is set per bean as each one is added, in document order.
			newAdbData.m_lSyncTime = System.currentTimeMillis();
			vecObjects.add(newADB);
		}
		return vecObjects;
	}

	/**
	 * execute() load the beans of the specified key values; the group is ignored
	 * @param theAdapter indicates the adapter to be loaded from
	 * @param data carries the key columns
	 * @param group not used by the xml adapter
	 * @return the loaded beans
	 */
	public Vector<T> executeMulti(AdbAdapter theAdapter, T adb, AdbData<T> data,
			String group, String order) throws Exception {
		// The group argument is dropped.
		return executeMulti(theAdapter, adb, data, order);
	}

	/**
	 * execute() load one page of the beans of the specified key values from adapter
	 * @param theAdapter indicates the adapter to be loaded from
	 * @param data carries the key columns
	 * @return the list holding the loaded page
	 */
	public ADBList<T> executeMulti(AdbAdapter theAdapter, T adb, AdbData<T> data,
			String order, int itemsPerPage, int pageNo, boolean fixPageNo) throws Exception {
		XmlAdapter adapter = (XmlAdapter) theAdapter;
		ADBList<T> adbl = new ADBList<T>();
		boolean isFactory = adb.isFactory();
		adbl.m_adbSource = adb;
		adbl.m_strRetriveMethodId = m_strId;
		adbl.m_strOrderId = order;
		adbl.m_iItemsPerPage = itemsPerPage;
		adbl.m_bFixPageNo = fixPageNo;
		adbl.m_iPageNo = pageNo;
		adbl.m_iTotalCount = 0;
		// Matches are counted from 1 and only those inside the page window are built. Example:
		// pageNo 2 with itemsPerPage 10 gives indices 11 to 20, so the 11th to 20th matches become
		// beans and the rest are only counted.
		int iStartIdx = (pageNo - 1) * itemsPerPage + 1;
		int iEndIdx = pageNo * itemsPerPage;
		XMLElmEnum elmEnum = adapter.findElementsByPath(m_strPath);
		// A null enumeration skips the loop and yields an empty page with a total of 0.
		while (elmEnum != null && elmEnum.hasMoreElements()) {
			Element elm = (Element) elmEnum.nextElement();
			int i;
			for (i = m_vecKeyCols.size() - 1; i >= 0; i--) {
				PropertyInstance<T, PropDef<?>> propInst = m_vecKeyCols.elementAt(i);
				if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag)
						&& !data.hasFlag(propInst.m_flag))
					continue;
				// key columns with a fixed value are not compared
				if (propInst.m_strVal != null)
					continue;
				PropDef<?> propDef = propInst.m_propertyDef;
				if (propDef.equals(adapter, adb, elm))
					continue;
				break;
			}
			if (i >= 0)
				continue;
			if (m_strFilter != null) {
				String filter = elm.getAttribute(m_strFilter);
				try {
					if (!adapter.runFilter(filter))
						continue;
				} catch (Exception e) {
					throw new AdbException(e, m_msg.constructMessage("filterError", filter));
				}
			}
			// The total counts every match, including those outside the page, so the scan always
			// runs to the last element.
			if (++(adbl.m_iTotalCount) < iStartIdx)
				continue;
			if (adbl.m_iTotalCount > iEndIdx)
				continue;
			T newADB;
			if (isFactory) {
				newADB = TypeCast.cast(adb.newInstance(elm));
				// A factory that returns null for an element inside the window takes back that
				// element's count.
				if (newADB == null) {
					adbl.m_iTotalCount--;
					continue;
				}
			} else
				newADB = TypeCast.cast(adb.newInstance());
			AdbData<T> newAdbData = adapter.getData(newADB);
			newAdbData.m_objCreator = adb;
			newAdbData.m_objMaster = data.m_objMaster;
			if (!isFactory) {
				executeTrigger(adapter, newADB, "before", MT_RETRIVEMULTI);
				Enumeration<PropertyInstance<T, PropDef<?>>> getColsEnum = m_vecGetCols.elements();
				while (getColsEnum.hasMoreElements()) {
					PropertyInstance<T, PropDef<?>> propInst = getColsEnum.nextElement();
					if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag))
						continue;
					PropDef<?> propDef = propInst.m_propertyDef;
					propDef.get(adapter, newADB, elm, this, MT_RETRIVEMULTI);
				}
				executeTrigger(adapter, newADB, "before sub", MT_RETRIVEMULTI);
				adapter.getElementStack().push(elm);
				try {
					Enumeration<PropertyInstance<T, SubBeanDef<T>>> subBeanEnum = m_vecSubBeans.elements();
					while (subBeanEnum.hasMoreElements()) {
						PropertyInstance<T, SubBeanDef<T>> propInst = subBeanEnum.nextElement();
						if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag)
								&& !data.hasFlag(propInst.m_flag))
							continue;
						propInst.m_propertyDef.retrieve(adapter, newADB, newAdbData,
								propInst.m_strMethodID);
					}
					Enumeration<PropertyInstance<T, SubListDef<T>>> subListEnum = m_vecSubLists.elements();
					while (subListEnum.hasMoreElements()) {
						PropertyInstance<T, SubListDef<T>> propInst = subListEnum.nextElement();
						if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag)
								&& !data.hasFlag(propInst.m_flag))
							continue;
						propInst.m_propertyDef.retrieve(adapter, newADB, newAdbData,
								propInst.m_strMethodID, propInst.m_strOrderID);
					}
				} finally {
					adapter.getElementStack().pop();
				}
				executeTrigger(adapter, newADB, "after", MT_RETRIVEMULTI);
			} else {
				adapter.getElementStack().push(elm);
				try {
					adapter.retrieve(newADB);
				} finally {
					adapter.getElementStack().pop();
				}
			}
			newAdbData.m_lSyncTime = System.currentTimeMillis();
			adbl.m_vecObjects.add(newADB);
		}
		// Example: 25 matches at 10 per page give ceil(2.5) = 3 pages.
		adbl.m_iPageCount = (int) Math.ceil((double) adbl.m_iTotalCount / adbl.m_iItemsPerPage);
		// The list's own sync time is stamped once, after all pages have been counted.
		adbl.m_lSyncTime = System.currentTimeMillis();
		return adbl;
	}

	/**
	 * sync check is not supported, always throws
	 */
	public boolean syncCheck(AdbAdapter theAdapter, ADBList<T> adbl) throws Exception {
		throw new AdbException(m_msg.getMessage("syncCheckNotSupported"));
	}
}
