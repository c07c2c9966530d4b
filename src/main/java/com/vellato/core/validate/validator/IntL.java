/*
 * Passes only when the Integer property is strictly less than the integer in the second argument.
 * With limit 10, the value 9 passes and 10 fails.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;

public class IntL implements IValidator{
	public IntL() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		Arg limitArg = args.elementAt(1);

		int value = (Integer)propArg.m_property.get(bean);
		int limit = Integer.parseInt(limitArg.m_strValue);
		
		if(value<limit)
			return true;
		else
			return false;
	}

}
