package com.vellato.core.common;

/**
 * String helpers.
 */
public class StringUtils {
	/**
	 * Replaces every literal occurrence of strFrom in str with strTo.
	 * 
	 * @return the replaced string; null when str is null
	 */
	public static String replaceString(String str, String strFrom, String strTo) {
		if (str == null || strFrom == null || strFrom.length() == 0)
			return str;
		return str.replace(strFrom, strTo);
	}

	/**
	 * The length a string takes in a database column: a half-width (ASCII) character counts one,
	 * any other character counts iFullWidth.
	 * 
	 * @param str the string
	 * @param iFullWidth how many half-width characters one full-width character counts as
	 * @return the length
	 */
	public static int getDBLength(String str, int iFullWidth) {
		int len = 0;
		for (int i = 0; i < str.length(); i++)
			len += str.charAt(i) < 0x80 ? 1 : iFullWidth;
		return len;
	}
}
