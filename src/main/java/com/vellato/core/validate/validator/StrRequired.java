/*
 * Passes only when the string property is neither null nor empty. A value of only spaces still
 * passes, since the value is not trimmed.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;

public class StrRequired implements IValidator{

	public StrRequired() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		
		String value = (String)propArg.m_property.get(bean);
		if(value==null || value.equals(""))
			return false;
		else
			return true;
	}

}
