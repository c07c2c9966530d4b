/*
 * Passes when the Short property named by the first argument equals one of the values listed in
 * the second argument.
 */
package com.vellato.core.validate.validator;

import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.IValidator;

import java.util.StringTokenizer;
import java.util.Vector;

public class ShortIn implements IValidator{

	public ShortIn() {}

	@Override
	public boolean validate(Object bean, Vector<Arg> args) throws Exception {
		Arg propArg = args.elementAt(0);
		Arg listArg = args.elementAt(1);
		
		short value = (Short)propArg.m_property.get(bean);

		// Comma and space both split the list, so "1, 2,3" gives 1, 2 and 3. A token outside the
		// short range, such as 70000, makes parseShort throw and is skipped.
		StringTokenizer st = new StringTokenizer(listArg.m_strValue, ", ");
		boolean bMatched = false;
		String token=null;
		while(st.hasMoreTokens()) {
			try{
				token = st.nextToken();
				if(Short.parseShort(token)==value) {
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
