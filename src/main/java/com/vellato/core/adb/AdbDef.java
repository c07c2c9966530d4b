/*
 * Holds one channel's definition of an ADB type: sync timeouts, the timestamp property, property
 * definitions both by name and in declared order, action definitions, and the retrieve, create,
 * update, delete, clear and sync-check methods. The collections start empty, and nothing here
 * fills them. dumpProperties only reads them. Implementing Const makes its constants usable
 * without qualification.
 */
package com.vellato.core.adb;

import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.Const;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AdbDef用于保存ADB的某个通道的定义。
 * 
 */
public class AdbDef<T extends ADB> implements Const {
	/**
	 * 保存同步超时时间
	 */
	public long m_lSyncTimeout;

	/**
	 * 保存列表同步超时时间
	 */
	public long m_lListSyncTimeout;

	/**
	 * 时间戳属性定义
	 */
	public PropertyDef<AdbData<T>> m_colTimestamp;

	/**
	 * 按名称保存ADB的属性定义
	 */
	public Hashtable<String, PropertyDef<T>> m_htPropDefs = new Hashtable<String, PropertyDef<T>>();

	/**
	 * 按顺序保存ADB的属性定义
	 */
	public Vector<PropertyDef<T>> m_vecPropDefs = new Vector<PropertyDef<T>>();

	/**
	 * 保存ADB的动作定义
	 */
	public Hashtable<String, ActionDef> m_htActionDefs = new Hashtable<String, ActionDef>();

	/**
	 * 保存ADB的所有定义中的单体检索方法。
	 */
	public Hashtable<String, RetrieveMethod<T>> m_htRetrieveMethods = new Hashtable<String, RetrieveMethod<T>>();

	/**
	 * 保存ADB的所有定义中的多体检索方法。
	 */
	public Hashtable<String, RetrieveMultiMethod<T>> m_htRetrieveMultiMethods = new Hashtable<String, RetrieveMultiMethod<T>>();

	/**
	 * 保存ADB的所有定义中的创建方法。
	 */
	public Hashtable<String, CreateMethod<T>> m_htCreateMethods = new Hashtable<String, CreateMethod<T>>();

	/**
	 * 保存ADB的所有定义中的修改方法。
	 */
	public Hashtable<String, UpdateMethod<T>> m_htUpdateMethods = new Hashtable<String, UpdateMethod<T>>();

	/**
	 * 保存ADB的所有定义中的删除方法。
	 */
	public Hashtable<String, DeleteMethod<T>> m_htDeleteMethods = new Hashtable<String, DeleteMethod<T>>();

	/**
	 * 保存ADB的清理方法
	 */
	public ClearMethod<T> m_clearMethod = null;

	/**
	 * 保存ADB的同步检查方法
	 */
	public SyncCheckMethod<T> m_syncCheckMethod = null;

	/**
	 * The body is empty, although the constructor declares AdbException.
	 */
	public AdbDef() throws AdbException {
	}

	/**
	 * 输出所有属性的值，用于调试
	 */
	public void dumpProperties(PrintStream out, T src)
			throws IllegalAccessException, SQLException,
			InvocationTargetException, BeanPropertyException,
			NoSuchMethodException {
		// Walks the ordered vector rather than the hashtable, so the output follows definition
		// order. Example: properties a, b, c dump as a, b, c.
		Enumeration<? extends PropertyDef<T>> e = m_vecPropDefs.elements();
		while (e.hasMoreElements()) {
			// The first dump that throws stops the walk, and its exception passes to the caller.
			e.nextElement().dump(out, src);
		}
	}
}
