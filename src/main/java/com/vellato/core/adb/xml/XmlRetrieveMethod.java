/*
 * Finds the first element under the adapter's path whose key columns match the bean and which
 * passes the optional filter, copies its configured columns into the bean, and can also load its
 * sub-beans and sub-lists. The constructors sort property definitions into four lists: key
 * columns, columns to get, sub-beans and sub-lists. These lists come either from each definition's
 * retrieve flags or from key and get child elements of a configuration element. execute walks the
 * matched elements in document order and returns at the first one that passes, firing before,
 * before sub and after triggers around the loading. The multi-retrieve subclass reuses these lists
 * and the filter attribute name.
 */
package com.vellato.core.adb.xml;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.MethodType;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.PropertyInstance;
import com.vellato.core.adb.RetrieveMethod;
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
import org.w3c.dom.NodeList;

/**
 * this class declares a retrieve method
 * 
 */
class XmlRetrieveMethod<T extends ADB> extends XmlMethod<T> implements MethodType, RetrieveMethod<T> {
	/**
	 * Shared message bundle used to build the invalid key and filter error texts.
	 */
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	/**
	 * When null, execute applies no filter; otherwise this attribute's value on each candidate
	 * element is handed to the adapter's filter run.
	 */
	String m_strFilter; // name of the element attribute holding the filter expression
	/**
	 * Compared against each candidate element in execute; the first enabled entry without a fixed
	 * value that does not match rejects the element.
	 */
	Vector<PropertyInstance<T, PropDef<?>>> m_vecKeyCols; // columns treated as key cols
	/**
	 * Read from the matched element into the bean; when a timestamp column is supplied, either
	 * constructor adds it here.
	 */
	Vector<PropertyInstance<T, PropDef<?>>> m_vecGetCols; // columns to be load
	Vector<PropertyInstance<T, SubBeanDef<T>>> m_vecSubBeans; // subbean declarations to be loaded
	Vector<PropertyInstance<T, SubListDef<T>>> m_vecSubLists; // sublist delcarations to be loaded

	/**
	 * Returns the field itself, so a caller that changes the vector changes what later executes
	 * load.
	 */
	public Vector<? extends PropertyInstance<T, SubBeanDef<T>>> getSubBeanDefInstances() {
		return m_vecSubBeans;
	}

	public Vector<? extends PropertyInstance<T, SubListDef<T>>> getSubListDefInstances() {
		return m_vecSubLists;
	}

	/**
	 * Construct method from the property definitions
	 */
	public XmlRetrieveMethod(Hashtable<String, ActionDef> htActionDefs, Vector<? extends PropertyDef<T>> vecPropDefs,
			PropDef<AdbData<T>> colTimestamp, String path, String filter, boolean forLoadMulti) throws AdbException {
		// Definitions are sorted by kind: plain columns go to the key or get lists by their
		// primary and retrieve flags, and other definitions go to the sub-bean or sub-list lists
		// when the retrieve flag for the chosen mode is set.
		super(htActionDefs, path, colTimestamp);
		m_strFilter = filter;
		m_vecKeyCols = new Vector<PropertyInstance<T, PropDef<?>>>();
		m_vecGetCols = new Vector<PropertyInstance<T, PropDef<?>>>();
		m_vecSubBeans = new Vector<PropertyInstance<T, SubBeanDef<T>>>();
		m_vecSubLists = new Vector<PropertyInstance<T, SubListDef<T>>>();
		Enumeration<? extends PropertyDef<T>> propDefEnum = vecPropDefs.elements();
		while (propDefEnum.hasMoreElements()) {
			PropertyDef<T> obj = propDefEnum.nextElement();
			if (obj instanceof PropDef) {
				PropDef<T> propDef = (PropDef<T>) obj;
				// In multi mode no key columns are collected, so every element under the path is a
				// candidate unless the filter rejects it.
				if (!forLoadMulti) {
					if (propDef.m_bPrimary)
						m_vecKeyCols.add(new PropertyInstance<T, PropDef<?>>(propDef));
					// A primary column that is also marked for default retrieval lands in both
					// lists.
					if (propDef.m_bDefaultRetrive)
						m_vecGetCols.add(new PropertyInstance<T, PropDef<?>>(propDef));
				} else {
					if (propDef.m_bDefaultRetriveMulti)
						m_vecGetCols.add(new PropertyInstance<T, PropDef<?>>(propDef));
				}
			} else if ((forLoadMulti && obj.m_bDefaultRetriveMulti)
					|| (!forLoadMulti && obj.m_bDefaultRetrive)) {
				// Any definition that is neither a plain column nor a sub-bean is cast to a
				// sub-list definition.
				if (obj instanceof SubBeanDef<?>)
					m_vecSubBeans.add(new PropertyInstance<T, SubBeanDef<T>>((SubBeanDef<T>) obj));
				else
					m_vecSubLists.add(new PropertyInstance<T, SubListDef<T>>((SubListDef<T>) obj));
			}
		}
		// The timestamp column is loaded on every retrieve, whatever its own flags.
		if (colTimestamp != null)
			m_vecGetCols.add(new PropertyInstance<T, PropDef<?>>(colTimestamp));
	}

	/**
	 * Construct method from the property definitions for single retrieve
	 */
	public XmlRetrieveMethod(Hashtable<String, ActionDef> htActionDefs, Vector<? extends PropertyDef<T>> vecPropDefs,
			PropDef<AdbData<T>> colTimestamp, String path, String filter) throws AdbException {
		this(htActionDefs, vecPropDefs, colTimestamp, path, filter, false);
	}

	/**
	 * Construct the method from xml file
	 */
	@SuppressWarnings("unchecked")
	public XmlRetrieveMethod(Element elmLoad, Hashtable<String, ? extends PropertyDef<T>> htPropDefs,
			Hashtable<String, ActionDef> htActionDefs, PropDef<AdbData<T>> colTimestamp,
			String path, String filter, XmlRetrieveMethod<T> defaultMethod)
			throws AdbException, BeanPropertyException, ExpFormatException {
		super(elmLoad, htActionDefs, path, colTimestamp);
		m_strFilter = elmLoad.getAttribute("filter");
		// DOM returns an empty string for a missing attribute, so the caller's filter attribute
		// name is used whenever the element gives none.
		if (m_strFilter == null || m_strFilter.equals(""))
			m_strFilter = filter;
		m_vecKeyCols = new Vector<PropertyInstance<T, PropDef<?>>>();
		m_vecGetCols = new Vector<PropertyInstance<T, PropDef<?>>>();
		m_vecSubBeans = new Vector<PropertyInstance<T, SubBeanDef<T>>>();
		m_vecSubLists = new Vector<PropertyInstance<T, SubListDef<T>>>();
		// With ondefault set to yes, the lists start from the default method's entries, and the
		// key and get elements below are then merged in through the same helper.
		if (elmLoad.getAttribute("ondefault").equals("yes")) {
			PropertyInstance.putToCollection(m_vecKeyCols, defaultMethod.m_vecKeyCols, false);
			PropertyInstance.putToCollection(m_vecGetCols, defaultMethod.m_vecGetCols, true);
			PropertyInstance.putToCollection(m_vecSubBeans, defaultMethod.m_vecSubBeans, true);
			PropertyInstance.putToCollection(m_vecSubLists, defaultMethod.m_vecSubLists, true);
		}
		// getElementsByTagName searches all descendants, so key and property elements at any depth
		// are taken, in document order.
		NodeList nodes = elmLoad.getElementsByTagName("key");
		int count = nodes.getLength();
		for (int i = 0; i < count; i++) {
			Element elm = (Element) nodes.item(i);
			NodeList propNodes = elm.getElementsByTagName("property");
			int propCount = propNodes.getLength();
			for (int j = 0; j < propCount; j++) {
				Element propElm = (Element) propNodes.item(j);
				PropertyDef<?> propDef = htPropDefs.get(propElm.getAttribute("name"));
				// Key entries may name only plain columns. A name resolving to a sub-bean or
				// sub-list definition is rejected; an unknown name is reported by PropertyInstance.
				if (propDef != null && !(propDef instanceof PropDef))
					throw new AdbException(m_msg.constructMessage("invalidLoadKey", propDef.getFullName()));
				PropertyInstance.putToCollection(
						new PropertyInstance<T, PropDef<?>>(propElm, (PropDef<T>) propDef), m_vecKeyCols, false);
			}
		}
		nodes = elmLoad.getElementsByTagName("get");
		count = nodes.getLength();
		for (int i = 0; i < count; i++) {
			Element elm = (Element) nodes.item(i);
			NodeList propNodes = elm.getElementsByTagName("property");
			int propCount = propNodes.getLength();
			for (int j = 0; j < propCount; j++) {
				Element propElm = (Element) propNodes.item(j);
				PropertyDef<T> propDef = htPropDefs.get(propElm.getAttribute("name"));
				// An unknown name fails both instanceof tests and reaches the sub-list branch with
				// a null definition.
				if (propDef instanceof PropDef)
					PropertyInstance.putToCollection(new PropertyInstance<T, PropDef<?>>(propElm, (PropDef<T>) propDef),
							m_vecGetCols, true);
				else if (propDef instanceof SubBeanDef)
					PropertyInstance.putToCollection(
							new PropertyInstance<T, SubBeanDef<T>>(propElm, (SubBeanDef<T>) propDef), m_vecSubBeans,
							true);
				else
					PropertyInstance.putToCollection(
							new PropertyInstance<T, SubListDef<T>>(propElm, (SubListDef<T>) propDef), m_vecSubLists,
							true);
			}
		}
		// The timestamp column is merged after the configured entries, so it is loaded even when
		// no get element names it.
		if (colTimestamp != null)
			PropertyInstance.putToCollection(new PropertyInstance<T, PropDef<?>>(colTimestamp), m_vecGetCols, true);
	}

	/**
	 * execute() load the bean of the specified primary values from adapter
	 * @param theAdapter indicates the xml adapter to be loaded from
	 * @param data carries the primary key columns
	 * @return the bean to be loaded or null if retrive failed
	 */
	public T execute(AdbAdapter theAdapter, T adb, AdbData<T> data, String order,
			boolean loadAssoc, boolean useCache) throws Exception {
		XmlAdapter adapter = (XmlAdapter) theAdapter;
		// A null enumeration means the path matched nothing, and the method returns before any
		// trigger fires.
		XMLElmEnum elmEnum = adapter.findElementsByPath(m_strPath);
		if (elmEnum == null)
			return null;
		executeTrigger(adapter, adb, "before", MT_RETRIVE);
		// The timestamp in data is cleared before matching, so it stays null unless a matched
		// element loads it.
		if (m_propTimestamp != null)
			m_propTimestamp.m_property.set(data, null);
		// Enabled sub-lists are emptied up front, even if no element ends up matching.
		if (loadAssoc) {
			Enumeration<PropertyInstance<T, SubListDef<T>>> subListEnum = m_vecSubLists.elements();
			while (subListEnum.hasMoreElements()) {
				PropertyInstance<T, SubListDef<T>> propInst = subListEnum.nextElement();
				if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag)
						&& !data.hasFlag(propInst.m_flag))
					continue;
				propInst.m_propertyDef.removeList(adb, data);
			}
		}
		// Sync time stays 0 when nothing is loaded; it gets the current time only after a full
		// load.
		data.m_lSyncTime = 0;
		Element elm = null;
		while (elmEnum.hasMoreElements()) {
			elm = (Element) elmEnum.nextElement();
			int i;
			// Key columns are scanned from last to first: a mismatch breaks with i at 0 or above,
			// and a full match ends with i at -1. Example: with two keys, if the second matches
			// and the first does not, the loop breaks at i 0 and the element is skipped.
			for (i = m_vecKeyCols.size() - 1; i >= 0; i--) {
				PropertyInstance<T, PropDef<?>> propInst = m_vecKeyCols.elementAt(i);
				// An entry carrying a flag is used only when the bean or its data has that flag
				// set.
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
					// A false result skips the element; any exception from the filter is wrapped
					// with the filter text and stops the whole retrieve.
					if (!adapter.runFilter(filter))
						continue;
				} catch (Exception e) {
					throw new AdbException(e, m_msg.constructMessage("filterError", filter));
				}
			}
			// A factory bean is replaced by the instance it builds for this element, and the
			// adapter retrieves that instance with m_strId while the element sits on the stack;
			// the finally pop keeps the stack balanced if that throws, and the rest of the method
			// is skipped.
			if (adb.isFactory()) {
				adb = TypeCast.cast(adb.newInstance(elm));
				if (adb == null)
					return null;
				adapter.getElementStack().push(elm);
				try {
					theAdapter.retrieve(adb, m_strId);
				} finally {
					adapter.getElementStack().pop();
				}
				return adb;
			}
			Enumeration<PropertyInstance<T, PropDef<?>>> getColsEnum = m_vecGetCols.elements();
			while (getColsEnum.hasMoreElements()) {
				PropertyInstance<T, PropDef<?>> propInst = getColsEnum.nextElement();
				if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag) && !data.hasFlag(propInst.m_flag))
					continue;
				PropDef<?> propDef = propInst.m_propertyDef;
				// Each get column reads its value from the element into the bean, with this method
				// and MT_RETRIVE passed along.
				propDef.get(adapter, adb, elm, this, MT_RETRIVE);
			}
			// Fires after the plain columns are set and before associated beans load, even when
			// loadAssoc is false.
			executeTrigger(adapter, adb, "before sub", MT_RETRIVE);
			if (loadAssoc) {
				// The matched element is pushed so sub-bean and sub-list retrieves resolve against
				// it; the finally pop keeps the stack balanced if one of them throws.
				adapter.getElementStack().push(elm);
				try {
					Enumeration<PropertyInstance<T, SubBeanDef<T>>> subBeanEnum = m_vecSubBeans.elements();
					while (subBeanEnum.hasMoreElements()) {
						PropertyInstance<T, SubBeanDef<T>> propInst = subBeanEnum.nextElement();
						if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag)
								&& !data.hasFlag(propInst.m_flag))
							continue;
						propInst.m_propertyDef.retrieve(adapter, adb, data, propInst.m_strMethodID);
					}
					Enumeration<PropertyInstance<T, SubListDef<T>>> subListEnum = m_vecSubLists.elements();
					while (subListEnum.hasMoreElements()) {
						PropertyInstance<T, SubListDef<T>> propInst = subListEnum.nextElement();
						if (propInst.m_flag != null && !adb.hasFlag(propInst.m_flag)
								&& !data.hasFlag(propInst.m_flag))
							continue;
						propInst.m_propertyDef.retrieve(adapter, adb, data,
								propInst.m_strMethodID, propInst.m_strOrderID);
					}
				} finally {
					adapter.getElementStack().pop();
				}
			}
			// Only a fully loaded element stamps the sync time and fires the after trigger.
			data.m_lSyncTime = System.currentTimeMillis();
			executeTrigger(adapter, adb, "after", MT_RETRIVE);
			return adb;
		}
		// Reached when no element passes the key and filter checks.
		return null;
	}

}
