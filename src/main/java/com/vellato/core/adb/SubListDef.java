package com.vellato.core.adb;

import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.TypeCast;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class is used to do the CRUD operations, and do other operations on the
 * sub collection of the parent ADB which is indicated by the property
 * 
 */
public class SubListDef<T extends ADB> extends PropertyDef<T> {
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	protected String m_strType;

	protected String m_strRetriveMultiId;

	protected String m_strCreateId;

	protected String m_strUpdateId;

	protected String m_strDeleteId;

	protected String m_strOrderId; // the default order id

	protected boolean m_bKeepExisting;

	protected Vector<PropertyRef> m_vecReferences;

	protected Class<? extends ADB> m_cSub;

	/**
	 * constructor
	 */
	public SubListDef(Element elmTblMap, Class<T> c)
			throws BeanPropertyException, ClassNotFoundException,
			NoSuchFieldException, AdbException {
		super(elmTblMap, c);

		// The property must be a Collection, because retrieve, delete and clear work on it through
		// Collection methods.
		if (!Collection.class.isAssignableFrom(m_property.getType())) {
			throw new AdbException(m_msg.constructMessage(
					"collectionNotImplemented", m_property.getName(),
					c.getName()));
		}

		m_strType = "";
		m_strOrderId = "";
		m_strDeleteId = "";
		m_strUpdateId = "";
		m_strCreateId = "";
		m_strRetriveMultiId = "";
		m_vecReferences = new Vector<PropertyRef>();
		m_strType = elmTblMap.getAttribute("type");

		// a type without package is first looked up in the package of c
		m_cSub = null;
		// A type without a dot is first tried in the package of c, e.g. c = a.b.Order with type
		// "Line" tries "a.b.Line" and then "Line". A class in the default package skips the first
		// try.
		if (m_strType.indexOf(".") == -1) {
			String cName = c.getName();
			if (cName.indexOf(".") >= 0) {
				// The trailing dot is kept, so "a.b.Order" becomes "a.b.".
				cName = cName.substring(0, cName.lastIndexOf(".") + 1);
				try {
					m_cSub = TypeCast.cast(Class
							.forName(cName + m_strType));
				} catch (ClassNotFoundException e) {
				}
			}
		}
		// A lookup error here propagates; only the package-qualified attempt is allowed to fail
		// quietly.
		if (m_cSub == null) {
			m_cSub = TypeCast.cast(Class.forName(m_strType));
		}

		m_strRetriveMultiId = XMLUtil.getAttribute(elmTblMap, "rmid", ""); // retrieve
																			// multi
																			// id
		m_strCreateId = XMLUtil.getAttribute(elmTblMap, "cid", ""); // create id
		m_strUpdateId = XMLUtil.getAttribute(elmTblMap, "uid", ""); // update id
		m_strDeleteId = XMLUtil.getAttribute(elmTblMap, "did", ""); // delete id
		// Only "yes", in any case, turns keepexisting on. Any other value or a missing attribute
		// means no.
		m_strOrderId = XMLUtil.getAttribute(elmTblMap, "oid", ""); // order by
																	// id
		m_bKeepExisting = XMLUtil.getAttribute(elmTblMap, "keepexisting", "no")
				.equalsIgnoreCase("yes");

		XMLElmEnum enm = new XMLElmEnum(elmTblMap, "propref");
		while (enm.hasMoreElements()) {
			Element elm = (Element) enm.nextElement();
			PropertyRef propRef = new PropertyRef(elm, m_c);
			m_vecReferences.add(propRef);
		}
	}

	/**
	 * new an instance of the sub-ADB according to the reference relation.
	 */
	public ADB newSubInstance(AdbAdapter adapter, ADB adb) throws Exception {
		// Needs an accessible no-argument constructor. The master is linked before the reference
		// values are copied in.
		ADB adbSub = m_cSub.newInstance();

		adapter.getData(adbSub).m_objMaster = adb;
		for (int i = 0; i < m_vecReferences.size(); i++) {
			PropertyRef propRef = m_vecReferences.elementAt(i);
			propRef.assign(adb, adbSub);
		}

		return adbSub;
	}

	/**
	 * retrieve the ADBList into ADB after the subADB has been constructed with
	 * reference relation
	 * 
	 * @param <T2>
	 *            : subADB type
	 * @param mid
	 *            : retrieve multi id
	 * @param orderid
	 *            : order by id
	 * @param adbSub
	 *            : subADB
	 */
	@SuppressWarnings("unchecked") // casting
	<T2 extends ADB> void retrieve(AdbAdapter adapter, T adb,
			AdbData<T> data, String mid, String orderid, T2 adbSub)
			throws Exception {
		// A null mid or orderid falls back to the configured id. The list is stored under the
		// property name, replacing any earlier list.
		ADBList<T2> list = adapter.retrieveMultiDbl(adbSub, mid==null ? m_strRetriveMultiId : mid,
				orderid==null ? m_strOrderId : orderid);
		data.m_htLists.put(m_property.getName(), list);
		fillCollection(adb, list);
	}

	/**
	 * put the items of the list into the collection of the current ADB
	 */
	<T2 extends ADB> void fillCollection(ADB adb, ADBList<T2> list)
			throws BeanPropertyException, InvocationTargetException, IllegalAccessException {
		Collection<T2> collection = TypeCast.cast(m_property.get(adb));
		// With keepexisting the results are appended, so an item retrieved twice can appear twice.
		if (!m_bKeepExisting) {
			collection.clear();
		}
		collection.addAll(list.m_vecObjects);
	}

	/**
	 * retrieve sub collection indicated by the property
	 */
	public void retrieve(AdbAdapter adapter, T adb, AdbData<T> data, String mid, String orderid)
			throws Exception {
		// This instance is the template whose reference properties carry the parent's values into
		// the query.
		ADB adbSub = m_cSub.newInstance();

		adapter.getData(adbSub).m_objMaster = adb;
		for (int i = 0; i < m_vecReferences.size(); i++) {
			PropertyRef propRef = m_vecReferences.elementAt(i);
			propRef.assign(adb, adbSub);
		}
		retrieve(adapter, adb, data, mid, orderid, adbSub);
	}

	/**
	 * create the sub collection
	 */
	public void create(AdbAdapter adapter, T adb, AdbData<T> data, String mid)
			throws Exception {
		Collection<? extends ADB> collection = TypeCast.cast(m_property.get(adb));
		Iterator<? extends ADB> iter = collection.iterator();
		while (iter.hasNext()) {
			ADB adbSub = iter.next();
			// References are assigned before each create, so every child carries the parent's
			// current values.
			for (int i = 0; i < m_vecReferences.size(); i++) {
				PropertyRef propRef = m_vecReferences
						.elementAt(i);
				propRef.assign(adb, adbSub);
			}
			adapter.create(adbSub, mid==null ? m_strCreateId : mid);
		}
	}

	/**
	 * update the sub collection
	 */
	public void update(AdbAdapter adapter, ADB adb, String mid) throws Exception {
		Collection<? extends ADB> collection = getCollection(adb);
		Iterator<? extends ADB> iter = collection.iterator();
		while (iter.hasNext()) {
			ADB adbSub = iter.next();
			for (int i = 0; i < m_vecReferences.size(); i++) {
				PropertyRef propRef = m_vecReferences
						.elementAt(i);
				propRef.assign(adb, adbSub);
			}
			adapter.update(adbSub, mid==null ? m_strUpdateId : mid);
		}
	}

	/**
	 * delete the sub collection
	 */
	public void delete(AdbAdapter adapter, ADB adb, String mid) throws Exception {
		Collection<? extends ADB> collection = getCollection(adb);
		Iterator<? extends ADB> iter = collection.iterator();
		while (iter.hasNext()) {
			ADB adbSub = iter.next();
			adapter.delete(adbSub, mid==null ? m_strDeleteId : mid);
		}
		// Cleared only after every delete succeeds. If one delete throws, items already deleted
		// stay in the collection.
		collection.clear();
	}

	/**
	 * clear the sub collection
	 */
	public void clear(AdbAdapter adapter, ADB adb) throws Exception {
		ADB adbSub = m_cSub.newInstance();
		adapter.clear(adbSub);

		Collection<? extends ADB> collection = getCollection(adb);
		collection.clear();
	}

	/**
	 * remove the ADBList from the current ADB
	 */
	public void removeList(ADB adb, AdbData<? extends ADB> data)
			throws BeanPropertyException, InvocationTargetException,
			IllegalAccessException, NoSuchMethodException {
		data.m_htLists.remove(m_property.getName());
		// The cached list is always dropped, but the collection is only emptied when keepexisting
		// is off.
		if (!m_bKeepExisting) {
			Collection<? extends ADB> collection = getCollection(adb);
			collection.clear();
		}
	}

	/**
	 * get the list
	 */
	public ADBList<? extends ADB> getList(AdbData<? extends ADB> data) {
		return data.m_htLists.get(m_property.getName());
	}

	/**
	 * get the collection by the property of the current ADB
	 */
	public Collection<? extends ADB> getCollection(ADB adb)
			throws BeanPropertyException, InvocationTargetException,
			IllegalAccessException, NoSuchMethodException {
		return TypeCast.cast(m_property.get(adb));
	}

	/**
	 * check whether the ADBList matched the current ADB
	 */
	public boolean isMatched(T adb, AdbData<T> data)
			throws AdbException, IllegalAccessException,
			InvocationTargetException, BeanPropertyException, NoSuchMethodException {
		ADBList<? extends ADB> list = data.m_htLists.get(m_property.getName());
		// With no cached list there is nothing to compare, so it never counts as matched.
		if (list == null) {
			return false;
		}
		// Compared against the template the list was retrieved with, so a changed parent value
		// makes the cached list unmatched.
		ADB adbSub = list.getSource();
		for (int i = 0; i < m_vecReferences.size(); i++) {
			PropertyRef propRef = m_vecReferences.elementAt(i);
			if (!propRef.equals(adb, adbSub)) {
				return false;
			}
		}
		return true;
	}
}
