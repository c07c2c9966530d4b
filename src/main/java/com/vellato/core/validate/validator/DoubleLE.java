/*
 * Passes when the Double property is less than or equal to the number parsed from the second
 * argument. With limit 5, the value 5.0 passes and 5.1 fails.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;

public class DoubleLE implements IValidator{
	public DoubleLE() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		Arg limitArg = args.elementAt(1);

		double val = (Double)propArg.m_property.get(bean);
		double limit = Double.parseDouble(limitArg.m_strValue);
		
		if(val<=limit)
			return true;
		else
			return false;
	}

}
