package com.vellato.core.adb;

import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Contain methods to set, get and change properties that are instances of ADB.
 * 
 */
public class SubBeanDef<T extends ADB> extends PropertyDef<T> {
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	protected String m_strRetriveId;

	protected String m_strCreateId;

	protected String m_strUpdateId;

	protected String m_strDeleteId;

	protected Vector<PropertyRef> m_vecReferences;

	/**
	 * Construct SubBeanDef using xml elements and bean class
	 */
	public SubBeanDef(Element elmTblMap, Class<T> c)
			throws BeanPropertyException, ClassNotFoundException,
			NoSuchFieldException, AdbException {
		super(elmTblMap, c);

		// The property must hold an ADB subclass, and this is checked once here rather than on
		// every operation.
		if (!ADB.class.isAssignableFrom(m_property.getType())) {
			throw new AdbException(m_msg.constructMessage(
					"shouldBeSubClassOfADB", m_property.getName(),
					c.getName()));
		}

		m_strDeleteId = "";
		m_strUpdateId = "";
		m_strCreateId = "";
		m_strRetriveId = "";
		m_vecReferences = new Vector<PropertyRef>();
		// An attribute left out gives an empty id, never null.
		m_strRetriveId = XMLUtil.getAttribute(elmTblMap, "rid", ""); // retrieve
																		// id
		m_strCreateId = XMLUtil.getAttribute(elmTblMap, "cid", ""); // create id
		m_strUpdateId = XMLUtil.getAttribute(elmTblMap, "uid", ""); // update id
		m_strDeleteId = XMLUtil.getAttribute(elmTblMap, "did", ""); // delete id

		/*
		 * Construct relations between attributes in this ADB and its parent
		 * ADB, which will be used when sub-ADB is created or retrieved
		 */
		XMLElmEnum enm = new XMLElmEnum(elmTblMap, "propref");
		// Each "propref" child adds one this/ref pair. All pairs are applied, in document order.
		while (enm.hasMoreElements()) {
			Element elm = (Element) enm.nextElement();
			PropertyRef propRef = new PropertyRef(elm, m_c);
			m_vecReferences.add(propRef);
		}
	}

	/**
	 * use a method defined by user to retrieve an ADB
	 */
	public void retrieve(AdbAdapter adapter, T adb, AdbData<T> data,String mid)
			throws Exception {
		// Reference values are pushed into the master before the retrieve, so the adapter sees the
		// keys taken from this ADB.
		ADB adbMaster = (ADB) m_property.get(adb);

		for (int i = 0; i < m_vecReferences.size(); i++) {
			PropertyRef propRef = m_vecReferences.elementAt(i);
			propRef.assign(adb, adbMaster);
		}

		// Only a null mid falls back to the configured "rid". An empty mid is passed on as it is.
		ADB newADB = adapter.retrieve(adbMaster, mid==null ? m_strRetriveId : mid);
		// The adapter may fill the given master or return another object. Only a different object
		// is stored back into the property.
		if (newADB != adbMaster) {
			m_property.set(adb, newADB);
		}
	}

	/**
	 * create sub-ADB using defined method
	 */
	public void create(AdbAdapter adapter, T adb, AdbData<T> data,String mid)
			throws Exception {
		ADB adbMaster = (ADB) m_property.get(adb);
		// Create runs first, then values are copied back, so anything the master gained during
		// create reaches this ADB.
		adapter.create(adbMaster, mid==null ? m_strCreateId : mid);

		for (int i = 0; i < m_vecReferences.size(); i++) {
			PropertyRef propRef = m_vecReferences.elementAt(i);
			propRef.get(adb, adbMaster);
		}
	}

	/**
	 * update sub-ADB using defined method
	 */
	public void update(AdbAdapter adapter, T adb, AdbData<T> data,String mid)
			throws Exception {
		ADB adbMaster = (ADB) m_property.get(adb);
		adapter.update(adbMaster, mid==null ? m_strUpdateId : mid);

		for (int i = 0; i < m_vecReferences.size(); i++) {
			PropertyRef propRef = m_vecReferences.elementAt(i);
			propRef.get(adb, adbMaster);
		}
	}

	/**
	 * delete sub-ADB using defined method
	 */
	public void delete(AdbAdapter adapter, T adb, AdbData<T> data,String mid)
			throws Exception {
		ADB adbMaster = (ADB) m_property.get(adb);
		// The property keeps its value after the delete, and no reference values are copied.
		adapter.delete(adbMaster, mid==null ? m_strDeleteId : mid);
	}

	/**
	 * get the value of this property
	 */
	public ADB getMaster(ADB adb) throws BeanPropertyException,
			InvocationTargetException, IllegalAccessException,
			NoSuchMethodException {
		return (ADB) m_property.get(adb);
	}

	/**
	 * check match of the beanproperty with master ADB
	 * 
	 * @return true if match, false otherwise
	 */
	public boolean isMatched(ADB adb) throws AdbException,
			IllegalAccessException, InvocationTargetException,
			BeanPropertyException, NoSuchMethodException {
		// With no "propref" entries this always returns true.
		ADB adbMaster = (ADB) m_property.get(adb);
		for (int i = 0; i < m_vecReferences.size(); i++) {
			PropertyRef propRef = m_vecReferences.elementAt(i);
			if (!propRef.equals(adb, adbMaster)) {
				return false;
			}
		}

		return true;
	}
}
