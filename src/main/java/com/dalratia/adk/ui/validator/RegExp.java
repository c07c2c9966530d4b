package com.dalratia.adk.ui.validator;

import com.dalratia.adk.ui.IUIValidator;
import com.dalratia.adk.ui.data.Property;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>标签 regexp 的参数个数：</b>
 * 
 * <pre>
 * 1：标准正则表达式，不需要有表示字符串开始和结束的“^”和“$”
 * 2：正则表达式解析的模式，可选
 * </pre>
 * 
 */
public class RegExp implements IUIValidator {
	/**
	 * Compiled patterns are cached by pattern text plus flags. For example, args ["a+", "2"] give
	 * the key "a+_2".
	 */
	static Hashtable<String, Pattern> PATTERNS = new Hashtable<String, Pattern>();

	static Pattern getPattern(Vector<String> args) {
		if (args == null || args.size() == 0)
			return null;

		String key = args.elementAt(0);

		if (args.size() > 1)
			key += "_" + args.elementAt(1);

		Pattern pat = PATTERNS.get(key);

		if (pat != null)
			return pat;

		if (args.size() == 1)
			pat = Pattern.compile(args.elementAt(0));
		else
			pat = Pattern.compile(args.elementAt(0),
					Integer.parseInt(args.elementAt(1)));

		PATTERNS.put(key, pat);

		return pat;
	}

	@Override
	public boolean validate(Object obj, Property prop, Vector<String> args)
			throws Exception {
		Object value = prop.get(obj);

		if (value == null)
			return false;

		// The pattern has to match the whole value, so it needs no "^" or "$". A null value has
		// already failed above.
		Pattern pat = getPattern(args);
		Matcher mat = pat.matcher(value.toString());

		return mat.matches();
	}
}
