/*
 * Passes when the string property is non-empty and contains an @ after at least one character.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;

public class StrEmail implements IValidator{

	public StrEmail() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		
		String value = (String)propArg.m_property.get(bean);

		if(value==null || value.equals(""))
			return false;
		// "@x" fails because indexOf returns 0, and "x" fails because indexOf returns -1.
		if(value.indexOf("@")<=0)
			return false;
		return true;
	}

}
