/*
 * Passes when a property's string form is no longer than the first argument. An optional second
 * argument makes the length come from StringUtils.getDBLength with that integer.
 */
package com.dalratia.adk.ui.validator;

import com.dalratia.adk.ui.IUIValidator;
import com.dalratia.adk.ui.data.Property;
import com.vellato.core.common.StringUtils;

import java.util.Vector;

/**
 * 标签 maxlen 的参数个数：
 * 
 * <pre>
 * 1：字符串最大长度
 * 2：用于计算字符串长度，参数值代表全角字母替换为几个半角字母，可选
 * </pre>
 * 
 */
public class MaxLen implements IUIValidator {
	@Override
	public boolean validate(Object obj, Property prop, Vector<String> args)
			throws Exception {
		// A null value keeps length 0, so it passes any non-negative maximum. Example: maxlen 3
		// with "abcd" gives 4, which fails.
		int len = 0;
		Object val = prop.get(obj);

		if (val != null) {
			if (args.size() > 1)
				len = StringUtils.getDBLength(val.toString(),
						Integer.parseInt(args.elementAt(1)));
			else
				len = val.toString().length();
		}

		if (len <= Integer.parseInt(args.elementAt(0)))
			return true;
		else
			return false;
	}
}
