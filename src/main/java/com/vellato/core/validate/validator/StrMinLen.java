/*
 * Fails only when a non-null string is shorter than the limit, so a null value passes. With limit
 * 2, "a" fails and "ab" passes.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;

public class StrMinLen implements IValidator{
	
	public StrMinLen() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		Arg limitArg = args.elementAt(1);

		String value = (String)propArg.m_property.get(bean);
		int limit = Integer.parseInt(limitArg.m_strValue);
		
		if(value!=null && value.length()<limit)
			return false;
		else
			return true;
	}
}
