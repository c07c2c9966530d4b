/*
 * Holds line-length and whitespace constants and reform, which cuts a string at its first
 * unescaped '#' and turns backslash escapes into characters.
 */
package com.vellato.core.parser;

import java.io.File;

public class Sample {
	public static final int MAX_LINE_LEN = 10240;
	public static final byte[] WHITE_SPACES = {' ', '\t'};

	public static String reform(String str) {
		char[] cs = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] == '#')
				break;
			// A final backslash is kept as is, backslash-slash becomes File.separator, and an
			// unknown pair such as backslash-t keeps both characters.
			if ((cs[i] == '\\') && (i != cs.length - 1)) {
				i++;
				if (cs[i] == '\\')
					sb.append('\\');
				else if (cs[i] == 'n')
					sb.append('\n');
				else if (cs[i] == 'r')
					sb.append('\r');
				else if (cs[i] == '/')
					sb.append(File.separator);
				else if (cs[i] == ' ')
					sb.append(' ');
				else if (cs[i] == '#') {
					sb.append('#');
				} else {
					sb.append('\\');
					sb.append(cs[i]);
				}
			} else
				sb.append(cs[i]);
		}
		return sb.toString();
	}

}
