/*
 * Passes when a numeric property is less than or equal to the single argument, which is parsed as
 * the property's type.
 */
package com.dalratia.adk.ui.validator;

import com.dalratia.adk.ui.IUIValidator;
import com.dalratia.adk.ui.data.Property;
import com.vellato.core.beanutil.PropertyTypeCode;

import java.util.Vector;

/**
 * 标签 lte 的参数必须有且仅有一个，为所比较的值
 */
public class LowerThanEqualTo implements IUIValidator, PropertyTypeCode {
	@Override
	public boolean validate(Object obj, Property prop, Vector<String> args)
			throws Exception {
		// Example: a long property holding 10 with argument "10" passes, and 11 fails. Parse
		// errors in the argument reach the caller as NumberFormatException.
		switch (prop.getTypeCode()) {
		case TYPE_SHORT:
			return ((Short) prop.get(obj)).intValue() <= Integer
					.parseInt(args.elementAt(0));
		case TYPE_INT:
			return ((Integer) prop.get(obj)).intValue() <= Integer
					.parseInt(args.elementAt(0));
		case TYPE_LONG:
			return ((Long) prop.get(obj)).longValue() <= Long
					.parseLong(args.elementAt(0));
		case TYPE_FLOAT:
			return ((Float) prop.get(obj)).floatValue() <= Float
					.parseFloat(args.elementAt(0));
		case TYPE_DOUBLE:
			return ((Double) prop.get(obj)).doubleValue() <= Double
					.parseDouble(args.elementAt(0));
		}

		// Type codes outside the five numeric cases return false.
		return false;
	}
}
