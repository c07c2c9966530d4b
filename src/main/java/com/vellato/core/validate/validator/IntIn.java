/*
 * Passes when the Integer property named by the first argument equals one of the numbers listed in
 * the second argument.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.StringTokenizer;
import java.util.Vector;

public class IntIn implements IValidator{

	public IntIn() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception {
		Arg propArg = args.elementAt(0);
		Arg listArg = args.elementAt(1);
		
		int value = (Integer)propArg.m_property.get(bean);

		// Both comma and space act as delimiters, so "1, 2,3" gives the tokens 1, 2 and 3. An
		// empty list matches nothing and the check returns false.
		StringTokenizer st = new StringTokenizer(listArg.m_strValue, ", ");
		boolean bMatched = false;
		String token=null;
		while(st.hasMoreTokens()) {
			try{
				token = st.nextToken();
				if(Integer.parseInt(token)==value) {
					bMatched = true;
					break;
				}
			}
			catch(Exception e) {
				// tokens that are not numbers are skipped
			}
		}
		return bMatched;
	}

}
