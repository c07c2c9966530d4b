package com.vellato.core.common;

import java.util.Hashtable;
import java.util.Map;

/**
 * Attributes of the current thread. An attribute set as inheritable is also seen by the threads
 * the current thread starts afterwards (each starts with a copy of its own, pushed values
 * included). A pushed attribute hides the previous value until it is popped.
 */
public class ThreadContext {
	static ThreadLocal<Hashtable<String, Object>> m_tlLocal = new ThreadLocal<Hashtable<String, Object>>() {
		@Override
		protected Hashtable<String, Object> initialValue() {
			return new Hashtable<String, Object>();
		}
	};

	static InheritableThreadLocal<Hashtable<String, Object>> m_tlInheritable = new InheritableThreadLocal<Hashtable<String, Object>>() {
		@Override
		protected Hashtable<String, Object> initialValue() {
			return new Hashtable<String, Object>();
		}

		@Override
		protected Hashtable<String, Object> childValue(Hashtable<String, Object> parent) {
			Hashtable<String, Object> child = new Hashtable<String, Object>(parent);
			for (Map.Entry<String, Object> entry : child.entrySet())
				if (entry.getValue() instanceof ThreadStack<?>)
					entry.setValue(((ThreadStack<?>) entry.getValue()).clone());
			return child;
		}
	};

	static Hashtable<String, Object> getTable(boolean bInheritable) {
		return bInheritable ? m_tlInheritable.get() : m_tlLocal.get();
	}

	/**
	 * @return the attribute of this thread, or the inheritable one when it has none; null when
	 *         neither is set
	 */
	public static Object getAttribute(String key) {
		return getAttribute(key, true);
	}

	/**
	 * @param bInheritable whether an inheritable attribute is read when this thread has none
	 */
	public static Object getAttribute(String key, boolean bInheritable) {
		Object value = m_tlLocal.get().get(key);
		if (value == null && bInheritable)
			value = m_tlInheritable.get().get(key);
		if (value instanceof ThreadStack<?>)
			value = ((ThreadStack<?>) value).peek();
		return value;
	}

	public static void setAttribute(String key, Object value) {
		setAttribute(key, value, false);
	}

	/**
	 * Sets the attribute; a null value removes it.
	 */
	public static void setAttribute(String key, Object value, boolean bInheritable) {
		removeAttribute(key);
		if (value != null)
			getTable(bInheritable).put(key, value);
	}

	public static void removeAttribute(String key) {
		m_tlLocal.get().remove(key);
		m_tlInheritable.get().remove(key);
	}

	/**
	 * Sets the attribute until the matching popAttribute, which brings back the value it hid.
	 */
	@SuppressWarnings("unchecked")
	public static void pushAttribute(String key, Object value, boolean bInheritable) {
		Hashtable<String, Object> table = getTable(bInheritable);
		Object old = table.get(key);
		ThreadStack<Object> stack;
		if (old instanceof ThreadStack<?>)
			stack = (ThreadStack<Object>) old;
		else {
			stack = new ThreadStack<Object>();
			stack.push(old);
			table.put(key, stack);
		}
		stack.push(value);
	}

	/**
	 * Brings back the value the last pushAttribute of the key hid. Does nothing when none was
	 * pushed.
	 */
	public static void popAttribute(String key) {
		for (int i = 0; i < 2; i++) {
			Hashtable<String, Object> table = getTable(i == 1);
			Object value = table.get(key);
			if (value instanceof ThreadStack<?>) {
				ThreadStack<?> stack = (ThreadStack<?>) value;
				stack.pop();
				if (stack.size() == 1) {
					if (stack.peek() == null)
						table.remove(key);
					else
						table.put(key, stack.peek());
				}
				return;
			}
		}
	}
}
