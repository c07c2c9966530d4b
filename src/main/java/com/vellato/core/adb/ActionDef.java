/*
 * Binds an action named in an XML element to a public method of an ADB class, found by reflection
 * from the element's method attribute. The constructor looks for the three-parameter
 * method-trigger signature first and falls back to the five-parameter property-trigger signature,
 * recording which one matched. The two execute overloads then invoke that method on a given ADB
 * with arguments in those orders.
 */
package com.vellato.core.adb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * 动作定义，由配置元素的name和method属性解析而来
 * <p>
 * 有两类动作：
 * <ul>
 * <li>method触发：method需要有如下形式的方法:public
 * 类型&nbsp;method(AdbAdapter,Integer,String)
 * <li>property触发：method需要有如下形式的方法:public
 * 类型&nbsp;method(AdbAdapter,Integer,String,String,Object)
 * </ul>
 */
public class ActionDef {
	public static Class<?>[] METHOD_TRIGGER_PARAMETERTYPES = { AdbAdapter.class,
			Integer.class, String.class };

	public static Class<?>[] PROPERTY_TRIGGER_PARAMETERTYPES = {
			AdbAdapter.class, Integer.class, String.class, String.class,
			Object.class };

	/**
	 * 动作所属的ADB类
	 */
	public Class<? extends ADB> m_c;

	/**
	 * 动作名称
	 */
	public String m_strName;

	/**
	 * 反射方法
	 */
	public Method m_method;

	/**
	 * True only when the method was found with the five-parameter signature.
	 */
	boolean m_bPropertyTrigger;

	public ActionDef(Element elmAction, Class<? extends ADB> c)
			throws NoSuchMethodException {
		m_c = c;
		m_strName = elmAction.getAttribute("name");
		try {
			m_method = c.getMethod(elmAction.getAttribute("method"),
					METHOD_TRIGGER_PARAMETERTYPES);
		} catch (Exception e) {
			// If this second lookup also fails, its NoSuchMethodException leaves the constructor.
			m_method = c.getMethod(elmAction.getAttribute("method"),
					PROPERTY_TRIGGER_PARAMETERTYPES);
			m_bPropertyTrigger = true;
		}
	}

	public boolean isForProperty() {
		return m_bPropertyTrigger;
	}

	public void execute(ADB obj, AdbAdapter ada, int cur,
			String propertyDefName) throws InvocationTargetException,
			IllegalAccessException {
		// cur is boxed to match the Integer parameter. The method's return value is discarded.
		Object[] params = { ada, new Integer(cur), propertyDefName };
		m_method.invoke(obj, params);
	}

	/**
	 * 触发方法
	 */
	public Object execute(ADB obj, AdbAdapter ada, int cur,
			String propertyDefName, String type, Object op)
			throws InvocationTargetException, IllegalAccessException {
		Object[] params = { ada, new Integer(cur), propertyDefName, type, op };
		// Exceptions thrown inside the target method arrive wrapped in InvocationTargetException.
		return m_method.invoke(obj, params);
	}
}
