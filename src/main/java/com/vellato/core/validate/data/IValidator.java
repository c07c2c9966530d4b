/*
 * Contract for a validator: return whether the bean passes, given the check's ordered Arg list.
 */
package com.vellato.core.validate.data;

import java.util.Vector;

public interface IValidator
{
	public boolean validate(Object bean, Vector<Arg> vecArgs) throws Exception;
}
