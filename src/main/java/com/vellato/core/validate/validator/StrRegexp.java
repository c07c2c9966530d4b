/*
 * Passes when the pattern in the second argument matches anywhere in the string property, because
 * find is used rather than a full match. For example, the pattern "[0-9]" accepts "ab1".
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrRegexp implements IValidator{

	public StrRegexp() {
	}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception{
		Arg propArg = args.elementAt(0);
		Arg patternArg = args.elementAt(1);
		
		try{
			Pattern pattern = Pattern.compile(patternArg.m_strValue);
			Matcher matcher = pattern.matcher((String)propArg.m_property.get(bean));
			if(!matcher.find())
				return false;
			else
				return true;
		}
		catch (Exception e) {
			// Any exception, such as an invalid pattern or a null property value handed to
			// matcher, is reported as a failed check rather than passed on to the caller.
			return false;
		}
	}
}
