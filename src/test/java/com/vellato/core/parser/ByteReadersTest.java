/*
 * Tests byte-level parsing helpers: LineInputStream with a line length cap and a charset,
 * ByteArrayTokenizer over a sub-range of a byte array, and the escape and comment handling of
 * Sample.reform.
 */
package com.vellato.core.parser;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Assert;
import org.junit.Test;

public class ByteReadersTest {
	@Test
	public void readsLinesWithMaxLengthAndEncoding() throws Exception {
		byte[] ba = "ab\r\ncd\ne\rf\n123456\nh\u00e9".getBytes("UTF-8");
		LineInputStream lis = new LineInputStream(new ByteArrayInputStream(ba), 4);
		lis.setEncoding("UTF-8");
		// Trace: CRLF and LF end lines, but a lone CR stays inside "e\rf". "123456" exceeds the
		// cap of 4 and splits into "1234" and "56". The two-byte é decodes as UTF-8, and null
		// marks end of stream.
		String[] lines = { "ab", "cd", "e\rf", "1234", "56", "h\u00e9", null };
		for (String line : lines)
			Assert.assertEquals(line, lis.readLine());
		// Six lines were read, so the next line number is 7.
		Assert.assertEquals(7, lis.getNextLineNum());
	}

	@Test
	public void tokenizesByteRange() throws Exception {
		byte[] ba = "xx GET  /\u00e9 a b \tyy".getBytes("UTF-8");
		// Offset 2 skips "xx" and length ba.length-4 drops the trailing "yy". The leading space
		// and the double space act as separators.
		ByteArrayTokenizer bat = new ByteArrayTokenizer(ba, 2, ba.length - 4, " \t".getBytes());
		Assert.assertEquals("GET", bat.getToken());
		Assert.assertEquals("/\u00e9", bat.getToken("UTF-8"));
		// getLine returns the rest of the range, trailing tab included; afterwards there is no
		// token and the line is empty.
		Assert.assertEquals("a b \t", bat.getLine());
		Assert.assertNull(bat.getToken());
		Assert.assertEquals("", bat.getLine());
	}

	@Test
	public void reformsCommentsAndEscapes() {
		// Trace: "\#" gives #, "\ " a space, "\/" File.separator, the unknown "\q" stays as it is,
		// and "\n" becomes a newline. The unescaped "# c" is dropped as a comment, but the space
		// before it is kept.
		Assert.assertEquals("a#b " + File.separator + "x\\q\n ", Sample.reform("a\\#b\\ \\/x\\q\\n # c"));
	}
}
