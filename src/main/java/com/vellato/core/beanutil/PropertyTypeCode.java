package com.vellato.core.beanutil;

/**
 * The codes BeanProperty.getTypeCode gives for a property's type. Primitives and their wrappers
 * share a code; any other type gives TYPE_OTHER.
 */
public interface PropertyTypeCode {
	int TYPE_OTHER = 0;
	int TYPE_SHORT = 1;
	int TYPE_INT = 2;
	int TYPE_LONG = 3;
	int TYPE_FLOAT = 4;
	int TYPE_DOUBLE = 5;
	int TYPE_STRING = 20;
	int TYPE_INPUTSTREAM = 40;
	int TYPE_COLLECTION = 60;
}
