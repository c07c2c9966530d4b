package com.dalratia.adk.ui;

import com.dalratia.adk.ui.data.Property;

import java.util.Vector;

/**
 * Checks one property of a UI bean against the arguments of a validation tag.
 */
public interface IUIValidator {
	/**
	 * @param obj the bean
	 * @param prop the property to check
	 * @param args the tag's arguments
	 * @return true when the value passes
	 */
	boolean validate(Object obj, Property prop, Vector<String> args) throws Exception;
}
