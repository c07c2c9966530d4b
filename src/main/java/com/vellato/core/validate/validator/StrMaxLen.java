/*
 * Passes when the string property is null or has no more characters than the limit. With limit 3,
 * "abc" passes and "abcd" fails.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;

public class StrMaxLen implements IValidator{

	public StrMaxLen() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		Arg limitArg = args.elementAt(1);

		String value = (String)propArg.m_property.get(bean);
		int limit = Integer.parseInt(limitArg.m_strValue);
		
		if(value!=null && value.length()>limit)
			return false;
		else
			return true;
	}

}
