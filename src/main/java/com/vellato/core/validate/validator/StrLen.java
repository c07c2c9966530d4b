/*
 * Passes only when the string property's length is exactly the number in the second argument. A
 * null value fails, so with length 0 only the empty string passes.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;

public class StrLen implements IValidator{
	public StrLen() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		Arg limitArg = args.elementAt(1);

		String value = (String)propArg.m_property.get(bean);
		int length = Integer.parseInt(limitArg.m_strValue);
		
		if(value==null || value.length()!=length)
			return false;
		else
			return true;
	}

}
