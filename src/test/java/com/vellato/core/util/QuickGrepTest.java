/*
 * Runs QuickGrep.main on a temporary file, once with a search text and once with the text omitted.
 * It captures stdout, discards stderr, and expects the two lines containing "alpha" followed by
 * the usage line.
 */
package com.vellato.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

public class QuickGrepTest {
	@Test
	public void printsMatchingLinesAndUsage() throws Exception {
		File f = File.createTempFile("grep", ".txt");
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			FileWriter fw = new FileWriter(f);
			// "alphabet" matches as a substring, while "beta" does not match.
			fw.write("alpha\nbeta\nalphabet\n");
			fw.close();
			System.setOut(new PrintStream(bo, true));
			System.setErr(new PrintStream(new ByteArrayOutputStream()));
			QuickGrep.main(new String[] { f.getPath(), "alpha" });
			QuickGrep.main(new String[] { f.getPath() });
		} finally {
			System.setOut(out);
			System.setErr(err);
			f.delete();
		}
		String nl = System.getProperty("line.separator");
		Assert.assertEquals("alpha" + nl + "alphabet" + nl + "Usage: QuickGreep filename texttosearch" + nl, bo.toString());
	}
}
