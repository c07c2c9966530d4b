/*
 * Builds temporary files and checks LineCount in two ways. One test filters a tree by extension
 * and exclude pattern, reading the total and the per-folder and per-file detail list. The other
 * counts a single file 50 times and checks that the open-descriptor count stays nearly flat.
 */
package com.vellato.core.util;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

import com.sun.management.UnixOperatingSystemMXBean;

public class LineCountTest {
	/**
	 * Creates any missing parent folders first, then writes the text in the platform charset.
	 */
	static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		FileWriter fw = new FileWriter(f);
		fw.write(text);
		fw.close();
		return f;
	}

	@Test
	public void countsByExtensionLessExcludesWithFileNames() throws Exception {
		File root = Files.createTempDirectory("lc").toFile();
		File a = write(root, "A.java", "1\n2\n3\n");
		File b = write(root, "sub/b.js", "1\n2");
		File skip = write(root, "sub/Skip.java", "1\n");
		write(root, "c.txt", "1\n");
		try {
			Vector<LineCount.FileCount> details = new Vector<LineCount.FileCount>();
			// an exclude naming one file by its path
			int total = LineCount.count(new String[] { root.getPath() }, new String[] { "java", ".js" },
					new Pattern[] { Pattern.compile("^" + Pattern.quote(skip.getPath()) + "$") }, details);
			// 5 is A.java's 3 lines plus b.js's 2, where "1\n2" counts its unterminated last line.
			// Skip.java is dropped by the pattern and c.txt by its extension, and "java" and ".js"
			// both match with or without a dot.
			Assert.assertEquals(5, total);
			// Three entries: the root folder first, then the two files. The order of the files is
			// not asserted, so they are compared as a set of "path: count" strings.
			Assert.assertEquals(3, details.size());
			Assert.assertTrue(details.get(0).isfolder);
			Assert.assertEquals(root.getPath(), details.get(0).filename);
			Assert.assertEquals(5, details.get(0).count);
			Vector<String> names = new Vector<String>();
			for (int i = 1; i < 3; i++)
				names.add(details.get(i).filename + ": " + details.get(i).count);
			Assert.assertTrue(names.toString(), names.contains(a.getPath() + ": 3"));
			Assert.assertTrue(names.toString(), names.contains(b.getPath() + ": 2"));
		} finally {
			new File(root, "sub/b.js").delete();
			skip.delete();
			new File(root, "sub").delete();
			a.delete();
			new File(root, "c.txt").delete();
			root.delete();
		}
	}

	@Test
	public void countClosesEachFile() throws Exception {
		File f = write(Files.createTempDirectory("lc").toFile(), "A.java", "1\n");
		// The cast ties this test to a Unix JVM; elsewhere it throws ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		try {
			long open = os.getOpenFileDescriptorCount();
			for (int i = 0; i < 50; i++)
				Assert.assertEquals(1, LineCount.count(f));
			// A margin under 10 tolerates unrelated descriptors, while 50 unclosed files would
			// exceed it.
			Assert.assertTrue(os.getOpenFileDescriptorCount() - open < 10);
		} finally {
			f.delete();
			f.getParentFile().delete();
		}
	}
}
