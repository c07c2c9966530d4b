package com.vellato.core.beanutil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.Collection;

import com.dalratia.adk.ui.data.Property;

/**
 * Reads and writes one property of a bean class: through its getter (getX or isX) and setter
 * (setX), or else through a public field of the property's name. Values are converted to the
 * property's type on set.
 */
public class BeanProperty implements Property, PropertyTypeCode {
	protected Class<?> m_class;
	protected String m_strName;
	protected Class<?> m_type;
	protected Method m_getter;
	protected Method m_setter;
	protected Field m_field;

	/**
	 * @param c the bean class
	 * @param strName the property name
	 * @param bGet whether the property must be readable
	 * @param bSet whether the property must be writable
	 */
	public BeanProperty(Class<?> c, String strName, boolean bGet, boolean bSet) throws BeanPropertyException {
		this(c, strName, bGet, bSet, null, new Class<?>[0]);
	}

	/**
	 * @param type the property type; null takes it from the getter or field
	 * @param argTypes the parameter types of the getter
	 */
	public BeanProperty(Class<?> c, String strName, boolean bGet, boolean bSet, Class<?> type, Class<?>[] argTypes)
			throws BeanPropertyException {
		m_class = c;
		m_strName = strName;
		m_type = type;
		String strSuffix = strName.length() == 0 ? "" : Character.toUpperCase(strName.charAt(0)) + strName.substring(1);
		m_getter = findMethod(c, "get" + strSuffix, argTypes);
		if (m_getter == null)
			m_getter = findMethod(c, "is" + strSuffix, argTypes);
		if (m_getter != null && m_type == null)
			m_type = m_getter.getReturnType();
		for (Method m : c.getMethods())
			if (m.getName().equals("set" + strSuffix) && m.getParameterTypes().length == 1
					&& (m_type == null || m.getParameterTypes()[0].isAssignableFrom(m_type))) {
				m_setter = m;
				if (m_type == null)
					m_type = m.getParameterTypes()[0];
				break;
			}
		if ((bGet && m_getter == null) || (bSet && m_setter == null)) {
			try {
				m_field = c.getField(strName);
			} catch (NoSuchFieldException e) {
				throw new BeanPropertyException(e, "No property \"" + strName + "\" in " + c.getName());
			}
			if (Modifier.isStatic(m_field.getModifiers()) || (type != null && !m_field.getType().isAssignableFrom(type)))
				throw new BeanPropertyException("No property \"" + strName + "\" in " + c.getName());
			// a getter or setter of another type than the field is not this property's: use the field
			if (m_type != null && m_type != m_field.getType()) {
				m_getter = null;
				m_setter = null;
			}
			// a requested type the field can hold stays the property's type
			m_type = type != null ? type : m_field.getType();
		}
	}

	static Method findMethod(Class<?> c, String strName, Class<?>[] argTypes) {
		try {
			return c.getMethod(strName, argTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public String getName() {
		return m_strName;
	}

	public Class<?> getType() {
		return m_type;
	}

	public Object get(Object obj) throws BeanPropertyException, IllegalAccessException, InvocationTargetException {
		if (m_field != null && m_getter == null)
			return m_field.get(obj);
		if (m_getter == null)
			throw new BeanPropertyException("Property \"" + m_strName + "\" of " + m_class.getName() + " can't be read");
		return m_getter.invoke(obj);
	}

	/**
	 * Sets the value, converted to the property's type: numbers to other numbers, strings
	 * parsed to numbers and booleans, dates to other date types, anything to its string. A null
	 * value sets a primitive to 0 or false. A blank string, as an absent XML attribute reads, sets
	 * no number, boolean, char or date: the property keeps its value.
	 */
	public void set(Object obj, Object value) throws BeanPropertyException, IllegalAccessException,
			InvocationTargetException {
		if (value instanceof String && ((String) value).trim().length() == 0 && !boxedType().isInstance(value))
			return;
		Object converted = convert(value);
		if (m_field != null && m_setter == null)
			m_field.set(obj, converted);
		else if (m_setter == null)
			throw new BeanPropertyException("Property \"" + m_strName + "\" of " + m_class.getName() + " can't be written");
		else
			m_setter.invoke(obj, converted);
	}

	protected Object convert(Object value) throws BeanPropertyException {
		Class<?> type = boxedType();
		if (value == null)
			return m_type.isPrimitive() ? convert(m_type == boolean.class ? Boolean.FALSE : Integer.valueOf(0)) : null;
		if (type.isInstance(value))
			return value;
		try {
			if (type == String.class)
				return value.toString();
			if (Number.class.isAssignableFrom(type) && value instanceof Boolean)
				value = ((Boolean) value).booleanValue() ? 1 : 0;
			if (Number.class.isAssignableFrom(type)) {
				BigDecimal num = value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(value.toString().trim());
				if (type == Short.class)
					return num.shortValue();
				if (type == Integer.class)
					return num.intValue();
				if (type == Long.class)
					return num.longValue();
				if (type == Float.class)
					return num.floatValue();
				if (type == Double.class)
					return num.doubleValue();
				if (type == Byte.class)
					return num.byteValue();
				if (type == BigInteger.class)
					return num.toBigInteger();
				if (type == BigDecimal.class)
					return num;
			}
			if (type == Boolean.class)
				return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(value.toString().trim());
			if (type == Character.class && value.toString().length() > 0)
				return value.toString().charAt(0);
			if (java.util.Date.class.isAssignableFrom(type) && value instanceof java.util.Date)
				return type.getConstructor(long.class).newInstance(((java.util.Date) value).getTime());
			if (type == java.sql.Timestamp.class)
				return java.sql.Timestamp.valueOf(value.toString().trim());
			if (type == java.sql.Date.class)
				return java.sql.Date.valueOf(value.toString().trim());
		} catch (Exception e) {
			throw new BeanPropertyException(e, "Can't convert \"" + value + "\" to " + m_type.getName() + " for property \""
					+ m_strName + "\"");
		}
		throw new BeanPropertyException("Can't convert " + value.getClass().getName() + " to " + m_type.getName()
				+ " for property \"" + m_strName + "\"");
	}

	/**
	 * @return the property's type, primitives as their wrapper class
	 */
	Class<?> boxedType() {
		return m_type.isPrimitive() ? wrapper(m_type) : m_type;
	}

	static Class<?> wrapper(Class<?> c) {
		if (c == int.class)
			return Integer.class;
		if (c == long.class)
			return Long.class;
		if (c == short.class)
			return Short.class;
		if (c == float.class)
			return Float.class;
		if (c == double.class)
			return Double.class;
		if (c == boolean.class)
			return Boolean.class;
		if (c == byte.class)
			return Byte.class;
		return Character.class;
	}

	public int getTypeCode() {
		Class<?> type = boxedType();
		if (type == Short.class)
			return TYPE_SHORT;
		if (type == Integer.class)
			return TYPE_INT;
		if (type == Long.class)
			return TYPE_LONG;
		if (type == Float.class)
			return TYPE_FLOAT;
		if (type == Double.class)
			return TYPE_DOUBLE;
		if (type == String.class)
			return TYPE_STRING;
		if (InputStream.class.isAssignableFrom(type))
			return TYPE_INPUTSTREAM;
		if (Collection.class.isAssignableFrom(type) || type.isArray())
			return TYPE_COLLECTION;
		return TYPE_OTHER;
	}

	/**
	 * @return the java.sql.Types code to bind a null of this property's type
	 */
	public int getNullTypeCode() {
		Class<?> type = boxedType();
		if (type == Short.class)
			return Types.SMALLINT;
		if (type == Integer.class)
			return Types.INTEGER;
		if (type == Long.class || type == BigInteger.class)
			return Types.BIGINT;
		if (type == Float.class)
			return Types.REAL;
		if (type == Double.class)
			return Types.DOUBLE;
		if (type == BigDecimal.class)
			return Types.DECIMAL;
		if (type == String.class)
			return Types.VARCHAR;
		if (type == Boolean.class)
			return Types.BOOLEAN;
		if (type == java.sql.Date.class)
			return Types.DATE;
		if (type == java.sql.Time.class)
			return Types.TIME;
		if (java.util.Date.class.isAssignableFrom(type))
			return Types.TIMESTAMP;
		if (type == byte[].class)
			return Types.VARBINARY;
		if (InputStream.class.isAssignableFrom(type))
			return Types.LONGVARBINARY;
		return Types.NULL;
	}

	/**
	 * @return whether the property holds a number
	 */
	public boolean isNum() {
		return Number.class.isAssignableFrom(boxedType());
	}

	/**
	 * @return the numeric value, 0 for null
	 */
	public long getNum(Object obj) throws BeanPropertyException, IllegalAccessException, InvocationTargetException {
		Object value = get(obj);
		return value == null ? 0 : ((Number) value).longValue();
	}

	public void setNum(Object obj, long value) throws BeanPropertyException, IllegalAccessException,
			InvocationTargetException {
		set(obj, Long.valueOf(value));
	}
}
