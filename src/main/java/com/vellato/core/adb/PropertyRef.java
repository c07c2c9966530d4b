package com.vellato.core.adb;

import com.vellato.core.beanutil.BeanProperty;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Property Reference contains a "this" property and a "reference" property. To
 * retrieve a child ADB from the database, the "reference" property of the new
 * created master ADB will be assigned the value of the "this" property of
 * current ADB first; To create an new child ADB, the "this" property of the
 * current ADB will be assigned the value of the "reference" property of the
 * master ADB;
 * 
 */
public class PropertyRef {
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	protected String m_strThisName;

	protected String m_strRefName;

	protected BeanProperty m_bpThis;

	protected BeanProperty m_bpRef;

	/**
	 * Construct PropertyReference according to reference defined in the
	 * Property ("this" and "reference")
	 */
	public PropertyRef(Element elmSubTblColMap,
			Class<? extends ADB> cThis) throws BeanPropertyException {
		m_bpRef = null;
		m_bpThis = null;

		// A missing attribute comes back from DOM as an empty string, not null. The "this"
		// property is bound now because its class is known, while the "ref" property waits for the
		// first referenced ADB.
		m_strThisName = elmSubTblColMap.getAttribute("this"); // get "this"
																// property
		m_strRefName = elmSubTblColMap.getAttribute("ref"); // get reference
															// property

		m_bpThis = new BeanProperty(cThis, m_strThisName, true, false);
	}

	/**
	 * build bean property for the reference property
	 */
	protected void buildBeanPropertyForSubADB(ADB adbThis, ADB adbRef)
			throws AdbException, BeanPropertyException {
		// Built once and cached, so every later call assumes the same referenced class. The "ref"
		// type must accept the "this" type. On a mismatch the cache is reset, so each later call
		// checks again and throws again.
		if (m_bpRef == null) {
			m_bpRef = new BeanProperty(adbRef.getClass(), m_strRefName, true,
					true);
			if (!m_bpRef.getType().isAssignableFrom(m_bpThis.getType())) {
				m_bpRef = null;
				throw new AdbException(m_msg.constructMessage("typeNotMatch",
						m_bpThis.getName(), adbThis.getClass().getName(),
						m_strRefName, adbRef.getClass().getName()));
			}
		}
	}

	/**
	 * assign the value of the "this" property of the current ADB to the
	 * "reference" property of the new ADB
	 */
	public void assign(ADB adbThis, ADB adbRef) throws AdbException,
			IllegalAccessException, InvocationTargetException,
			BeanPropertyException, SQLException, NoSuchMethodException {
		buildBeanPropertyForSubADB(adbThis, adbRef);
		// Copies this to ref, the reverse of get(). Child lookups use this direction, so the child
		// carries the parent's key before retrieval.
		m_bpRef.set(adbRef, m_bpThis.get(adbThis));
	}

	/**
	 * assign the value of the "reference" property of the master ADB to the
	 * "this" property of the current ADB
	 */
	public void get(ADB adbThis, ADB adbRef) throws AdbException,
			IllegalAccessException, InvocationTargetException,
			BeanPropertyException, SQLException, NoSuchMethodException {
		buildBeanPropertyForSubADB(adbThis, adbRef);
		// Copies ref to this, for values the master holds after it was created or updated.
		m_bpThis.set(adbThis, m_bpRef.get(adbRef));
	}

	/**
	 * check whether "this" property of current ADB matches the "reference"
	 * property of the master ADB
	 */
	public boolean equals(ADB adbThis, ADB adbRef) throws AdbException,
			IllegalAccessException, InvocationTargetException,
			BeanPropertyException, NoSuchMethodException {
		buildBeanPropertyForSubADB(adbThis, adbRef);
		// A null referenced value counts as a mismatch.
		Object objRef = m_bpRef.get(adbRef);
		return (objRef != null) && objRef.equals(m_bpThis.get(adbThis));
	}
}
