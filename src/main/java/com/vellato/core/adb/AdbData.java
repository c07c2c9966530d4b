/*
 * Per-channel record for one ADB instance. It holds the channel definition, last sync time, lazy
 * retrieval details, timestamp and related lists by name, plus a flag set kept apart from the
 * ADB's own flags. The flag setters return this, so calls can be chained.
 */
package com.vellato.core.adb;

import com.vellato.core.strexp.FlagMatcher;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 该类用于保存特定ADB实例在特定通道上的私有数据
 * <p>
 * 主要数据成员：所属通道的数据定义引用，retrieve方法相关的lazy检索信息，同步状态，与该ADB有关的List集合。
 * 
 */
public class AdbData<T extends ADB> {
	/**
	 * 保存通道所对应的数据的定义的引用
	 */
	public AdbDef<T> m_def = null;

	/**
	 * 保存通道所对应的对象的源
	 */
	public T m_objCreator = null;

	/**
	 * 保存ADB对象上一次该通道上同步操作的时间
	 */
	public long m_lSyncTime = 0;

	/**
	 * 记录retrieval方法的ID，用于lazy机制
	 */
	public String m_strRetriveMethodId = null;

	/**
	 * 记录查询的排序，用于lazy机制
	 */
	public String m_strRetriveOrder = null;

	/**
	 * 保存重载函数的对象的引用，用于lazy机制
	 */
	public T m_objMaster = null;

	/**
	 * 保存时间戳对象
	 */
	public Object m_timestamp = null;

	/**
	 * 保存与该ADB有关的所有ADBList
	 */
	public Hashtable<String, ADBList<? extends ADB>> m_htLists = new Hashtable<String, ADBList<? extends ADB>>();

	/**
	 * Null until the first setFlag call, and reset to null by clearFlag(null).
	 */
	private HashSet<String> m_hsFlags = null;

	public boolean hasFlag(FlagMatcher matcher) {
		// A null matcher always matches. A record with no flags fails any non-null matcher.
		if (matcher == null)
			return true;

		if (m_hsFlags == null)
			return false;

		return matcher.match(m_hsFlags);
	}

	public AdbData<T> setFlag(String flag) {
		// The set is created lazily under this object's lock, and the inner null check keeps a
		// second thread from replacing a set already made.
		if (m_hsFlags == null)
			synchronized (this) {
				if (m_hsFlags == null)
					m_hsFlags = new HashSet<String>();
			}

		m_hsFlags.add(flag);

		return this;
	}

	/**
	 * Each element's toString is added, so a null collection or element throws
	 * NullPointerException.
	 */
	public AdbData<T> setFlag(Collection<?> cflag) {
		Iterator<?> iter = cflag.iterator();
		while (iter.hasNext()) {
			setFlag(iter.next().toString());
		}

		return this;
	}

	public AdbData<T> clearFlag(String flag) {
		if (m_hsFlags == null)
			return this;

		if (flag == null) {
			m_hsFlags = null;
			return this;
		}

		m_hsFlags.remove(flag);

		return this;
	}

	/**
	 * Returns null when no flag has been set, so callers must check before iterating.
	 */
	public Collection<String> getFlags() {
		return m_hsFlags;
	}
}
