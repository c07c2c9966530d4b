/*
 * Passes when the database length of the string property, computed by StringUtils.getDBLength for
 * the type in the third argument, is at least the limit in the second. A null value passes.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.common.StringUtils;
import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;

public class DbStrMinLen implements IValidator{
	
	public DbStrMinLen() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		Arg limitArg = args.elementAt(1);
		Arg dbArg = args.elementAt(2);
		
		String value = (String)propArg.m_property.get(bean);
		int limit = Integer.parseInt(limitArg.m_strValue);
		int dbType = Integer.parseInt(dbArg.m_strValue);
		
		// Example: with limit 4, a computed length of 3 fails and a length of 4 passes.
		if(value!=null && StringUtils.getDBLength(value, dbType)<limit)
			return false;
		else
			return true;
	}
}
