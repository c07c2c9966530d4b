/*
 * Base business object holding per-instance state shared across data channels: adapter data keyed
 * by adapter class, attachments keyed by any class, lazily created named common data and a lazily
 * created flag set. Objects made through newInstance record their maker, which getCreator returns.
 * Flags can be tested one at a time or through a FlagMatcher. matchWhen runs a BeanShell script
 * against the object and the database metadata to decide whether an operation applies.
 */
package com.vellato.core.adb;

import bsh.Interpreter;

import com.vellato.core.common.Log4jIniter;
import com.vellato.core.strexp.FlagMatcher;

import java.sql.DatabaseMetaData;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * 抽象的基础业务对象类
 * 
 */
public abstract class ADB {
	/**
	 * Set by newInstance to the object that made this one. It stays null for objects built
	 * directly.
	 */
	public ADB m_objCreator = null;

	/**
	 * 保存该实例对象用于实现不同通道的数据，用于保存特定通道的数据，该信息在通道间传递
	 */
	Hashtable<Class<? extends AdbAdapter>, AdbData<? extends ADB>> m_htAdapterData = new Hashtable<Class<? extends AdbAdapter>, AdbData<? extends ADB>>();

	/**
	 * 允许外部程序通过Class作为key保存任意对象，用于页面和其它程序间数据交换
	 */
	Hashtable<Class<?>, Object> m_htAttachedData = new Hashtable<Class<?>, Object>();

	/**
	 * 保存跨通道读写的数据
	 */
	Hashtable<String, Object> m_htCommonData;

	/**
	 * 保存该实例对象的标记，可以通过setFlag()进行设置
	 */
	HashSet<String> m_hsCommonFlag;

	/**
	 * 通过调用本对象的默认构造函数，构造一个全新状态的实例，并把本对象记录为其创建者
	 */
	public ADB newInstance() throws IllegalAccessException,
			InstantiationException {
		// Class.newInstance needs an accessible no-argument constructor in the runtime subclass;
		// otherwise it throws one of the declared exceptions.
		ADB adb = getClass().newInstance();
		adb.m_objCreator = this;
		return adb;
	}

	/**
	 * 如果返回true，代表这个ADB是一个Factory对象
	 */
	public boolean isFactory() {
		return false;
	}

	/**
	 * 构造一个新的实例，并把本对象记录为其创建者
	 * 
	 * @param elm
	 *            含有属性定义的XML元素
	 */
	public ADB newInstance(Element elm) throws IllegalAccessException,
			InstantiationException {
		// The element is not read here, so the result matches the no-argument form.
		ADB adb = getClass().newInstance();
		adb.m_objCreator = this;
		return adb;
	}

	public ADB getCreator() {
		return m_objCreator;
	}

	public AdbData<? extends ADB> getAdapterData(Class<? extends AdbAdapter> cad) {
		return m_htAdapterData.get(cad);
	}

	public Object getAttachedData(Class<?> cad) {
		return m_htAttachedData.get(cad);
	}

	public void setAdapterData(Class<? extends AdbAdapter> cad,
			AdbData<? extends ADB> data) {
		m_htAdapterData.put(cad, data);
	}

	public void attachData(Class<?> cad, Object obj) {
		m_htAttachedData.put(cad, obj);
	}

	public Object getCommonData(String name) {
		// The table is only created by the first setCommonData call, so a null table means no
		// entry exists yet.
		if (m_htCommonData == null)
			return null;

		return m_htCommonData.get(name);
	}

	/**
	 * 通过名称，来设置该对象的跨通道数据，如果数据已存在，则覆盖原有数据
	 */
	public void setCommonData(String name, Object value) {
		// The second null check inside the lock stops two threads that both saw null from each
		// installing their own table and losing one's entries.
		if (m_htCommonData == null)
			synchronized (this) {
				if (m_htCommonData == null)
					m_htCommonData = new Hashtable<String, Object>();
			}

		m_htCommonData.put(name, value);
	}

	/**
	 * 返回该实例对象的Flag集合
	 */
	public HashSet<String> getFlags() {
		return m_hsCommonFlag;
	}

	public boolean hasFlag(FlagMatcher matcher) {
		// A null matcher counts as a match, while an object with no flags fails any non-null
		// matcher.
		if (matcher == null)
			return true;

		if (m_hsCommonFlag == null)
			return false;

		return matcher.match(m_hsCommonFlag);
	}

	public boolean hasFlag(String flag) {
		// A null flag passes. When no flag set exists yet, the result is false.
		if (flag == null)
			return true;

		if (m_hsCommonFlag == null)
			return false;

		return m_hsCommonFlag.contains(flag);
	}

	public void setFlag(String flag) {
		if (m_hsCommonFlag == null)
			synchronized (this) {
				if (m_hsCommonFlag == null)
					m_hsCommonFlag = new HashSet<String>();
			}

		m_hsCommonFlag.add(flag);
	}

	public void setFlags(Collection<?> cflag) {
		// Each element is stored through toString, so a null element throws NullPointerException.
		Iterator<?> iter = cflag.iterator();
		while (iter.hasNext()) {
			setFlag(iter.next().toString());
		}
	}

	public void clearFlag(String flag) {
		if (m_hsCommonFlag == null)
			return;

		// A null argument removes every flag by dropping the whole set, and setFlag recreates the
		// set on demand.
		if (flag == null) {
			m_hsCommonFlag = null;
			return;
		}

		m_hsCommonFlag.remove(flag);
	}

	public void clearFlagStartsWith(String flag) {
		if (m_hsCommonFlag == null)
			return;

		if (flag == null) {
			m_hsCommonFlag = null;
			return;
		}

		// Matches are collected first and removed afterwards, because removing from the set while
		// iterating it would throw ConcurrentModificationException. Example: prefix "st" with
		// flags st1, st2 and x leaves only x.
		HashSet<String> toRemove = new HashSet<String>();
		for (String s : m_hsCommonFlag)
			if (s.startsWith(flag))
				toRemove.add(s);

		m_hsCommonFlag.removeAll(toRemove);
	}

	/**
	 * 用于确定该实例是否满足某些条件（能否在数据库上执行某些操作）
	 * 
	 * <pre>
	 * Interpreter i = new Interpreter();
	 * i.set(&quot;adb&quot;, this);
	 * i.set(&quot;meta&quot;, meta);
	 * 
	 * Boolean res = (Boolean)i.eval(script);
	 * if(res != null &amp;&amp; res.booleanValue())
	 * 	return true;
	 * else
	 * 	return false;
	 * </pre>
	 */
	public boolean matchWhen(DatabaseMetaData meta, String script) {
		try {
			Interpreter inter = new Interpreter();

			inter.set("adb", this);
			inter.set("meta", meta);

			// The script sees this object as adb and the metadata as meta. A non-Boolean result
			// throws ClassCastException and lands in the catch block.
			Boolean res = (Boolean) inter.eval(script);

			// A null result counts as false.
			if (res != null && res.booleanValue())
				return true;
			else
				return false;
		} catch (Exception e) {
			// Any script failure is logged with the script text and class name, then reported as
			// false instead of being thrown.
			Log4jIniter.getCategory(getClass(), getClass())
					.error(new StringBuilder(
							"Error executing beanshell script \"")
							.append(script).append("\" in ADB \"")
							.append(getClass().getName()).append("\"")
							.toString(), e);

			return false;
		}
	}
}
