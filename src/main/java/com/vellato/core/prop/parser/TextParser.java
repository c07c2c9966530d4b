/*
 * Parses line-based property text into a PropertyBoundle. Each line is split on spaces and tabs,
 * and a first token starting with # drops the line. A first token starting with @ sets the charset
 * used to decode later values. Any other token is a property name, and the rest of its line,
 * decoded and passed through Sample.reform, becomes its value.
 */
package com.vellato.core.prop.parser;

import com.vellato.core.parser.ByteArrayTokenizer;
import com.vellato.core.parser.LineInputStream;
import com.vellato.core.parser.ParserException;
import com.vellato.core.parser.Sample;
import com.vellato.core.prop.PropertyBoundle;

import java.io.InputStream;

public class TextParser {
	final static public int MAX_LINE_LEN = 10 * 1024;
	final static public byte[] WHITE_SPACES = new byte[]{' ', '\t'};
	
	/**
	 * 默认以UTF8编码读取，碰到以@开头的行时更换编码。
	 * 
	 * 注意使用完InputStream后需要自己关闭。
	 */
	static public PropertyBoundle parse(InputStream stream) throws ParserException {
		PropertyBoundle result = new PropertyBoundle();

		byte buf[] = new byte[MAX_LINE_LEN];
		String charset = "UTF-8";

		LineInputStream lineInput = new LineInputStream(stream);

		try {
			int len = lineInput.readLine(buf, 0, buf.length);
			while(len != -1) {
				ByteArrayTokenizer tk = new ByteArrayTokenizer(buf, 0, len, WHITE_SPACES);

				String prop = tk.getToken();
				if(prop != null && !prop.startsWith("#")) {
					if(prop.startsWith("@")) {
						// A bare "@" takes the charset from the next token, while "@GBK" takes it
						// from the same token after the sign.
						if(prop.length() == 1) {
							prop = tk.getToken();
						}
						else {
							prop = prop.substring(1);
						}
						if(prop != null) {
							charset = prop;
						}
						else {
							// The reader has already moved past this line, so one is subtracted to
							// report the current line.
							throw new ParserException("Encoding expected at line " + (lineInput.getNextLineNum() - 1) + ".");
						}
					}
					else {
						String value = tk.getLine(charset);
						result.addProperty(prop, Sample.reform(value));
					}
				}

				len = lineInput.readLine(buf, 0, buf.length);
			}
		}
		catch(ParserException pe) {
			// ParserException is rethrown as is so it is not wrapped a second time by the general
			// handler below.
			throw pe;
		}
		catch(Exception ex) {
			throw new ParserException(ex, "Error encounterd while parsing. Error message: " + ex.toString());
		}

		return result;
	}
}
