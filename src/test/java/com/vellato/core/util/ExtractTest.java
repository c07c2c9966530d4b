/*
 * Writes 5,999,999 newlines followed by "a", "b" and "c" into a fixed-path input file, then runs
 * Extract.main. It expects the output to hold just those three lines, each ended by the platform
 * line separator. Both files are deleted afterward.
 */
package com.vellato.core.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Assert;
import org.junit.Test;

public class ExtractTest {
	@Test
	public void copiesFromLine6000000() throws Exception {
		// Extract's fixed Windows paths are plain file names in the working directory elsewhere
		if (File.separatorChar == '\\') return;
		File in = new File("c:\\temp\\catalina.out");
		File out = new File("c:\\temp\\c.out");
		try {
			// A 64 KiB buffer avoids one system call per newline byte.
			OutputStream os = new BufferedOutputStream(new FileOutputStream(in), 1 << 16);
			for (int i = 1; i < 6000000; i++)
				os.write('\n');
			os.write("a\nb\nc\n".getBytes());
			os.close();
			Extract.main(new String[0]);
			FileInputStream is = new FileInputStream(out);
			String s = new String(is.readAllBytes());
			is.close();
			String nl = System.getProperty("line.separator");
			Assert.assertEquals("a" + nl + "b" + nl + "c" + nl, s);
		} finally {
			in.delete();
			out.delete();
		}
	}
}
