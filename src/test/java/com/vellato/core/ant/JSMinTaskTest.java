/*
 * Runs JSMinTask from an Ant build file written into a temporary folder, once on a single file and
 * once on a source folder, and compares the minified output with fixed strings. The second test
 * calls the task directly with a source file that does not exist.
 */
package com.vellato.core.ant;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Assert;
import org.junit.Test;

public class JSMinTaskTest {
	/**
	 * Creates the parent folders first, so a path such as src/one.js can be written into a fresh
	 * temp folder.
	 */
	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter fw = new FileWriter(f);
		fw.write(text);
		fw.close();
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void minifiesFileAndFolderFromBuildFile() throws Exception {
		File dir = Files.createTempDirectory("jsmin").toFile();
		String js = "// note\nfunction add( a, b )\n{\n    return a + b;\n}\n";
		write(new File(dir, "src/one.js"), js);
		write(new File(dir, "src/two.js"), "var  x = 1 ;\n");
		write(new File(dir, "src/three.txt"), js);
		write(new File(dir, "one.min.js"), "");
		new File(dir, "out").mkdirs();
		// src and dest are plain strings, which Ant does not resolve against basedir
		File build = write(new File(dir, "build.xml"), "<project default=\"min\">"
				+ "<taskdef name=\"jsmin\" classname=\"com.vellato.core.ant.JSMinTask\"/>"
				+ "<target name=\"min\">"
				+ "<jsmin src=\"${basedir}/src/one.js\" dest=\"${basedir}/one.min.js\"/>"
				+ "<jsmin src=\"${basedir}/src\" dest=\"${basedir}/out\"/>"
				+ "</target></project>");
		try {
			Project p = new Project();
			p.init();
			// surefire's "basedir" system property would win over the build file's folder
			p.setBaseDir(dir);
			ProjectHelper.configureProject(p, build);
			p.executeTarget(p.getDefaultTarget());
			// The line comment becomes a leading newline, and the spaces around names and
			// operators are dropped.
			Assert.assertEquals("\nfunction add(a,b)\n{return a+b;}", read(new File(dir, "one.min.js")));
			Assert.assertEquals("\nfunction add(a,b)\n{return a+b;}", read(new File(dir, "out/one.js")));
			Assert.assertEquals("\nvar x=1;", read(new File(dir, "out/two.js")));
			// Folder mode writes output only for .js files, so three.txt, with the same text, gets
			// none.
			Assert.assertFalse(new File(dir, "out/three.txt").exists());
		} finally {
			// Files are deleted first, then their folders, and the temp folder itself last, since
			// File.delete removes only empty folders.
			for (String f : new String[] { "src/one.js", "src/two.js", "src/three.txt", "src", "one.min.js",
					"out/one.js", "out/two.js", "out", "build.xml", "" })
				new File(dir, f).delete();
		}
	}

	@Test(expected = BuildException.class)
	public void missingSourceFailsTheBuild() throws Exception {
		File dir = Files.createTempDirectory("jsmin").toFile();
		JSMinTask task = new JSMinTask();
		task.setSrc(new File(dir, "none.js").getPath());
		task.setDest(new File(dir, "none.min.js").getPath());
		try {
			task.execute();
		} finally {
			dir.delete();
		}
	}
}
