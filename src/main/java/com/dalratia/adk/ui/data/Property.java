package com.dalratia.adk.ui.data;

/**
 * A readable property of a bean, as the UI validators see it.
 */
public interface Property {
	/**
	 * @param obj the bean
	 * @return the property's value in obj
	 */
	Object get(Object obj) throws Exception;

	/**
	 * @return the property's type code (see com.vellato.core.beanutil.PropertyTypeCode)
	 */
	int getTypeCode();
}
