/*
 * Checks that Log4jIniter gives each location a caller's class was loaded from its own log4j
 * hierarchy, configured from that location's /CFG-INF/log4j.xml when the file exists. Probe's
 * class file is copied into temp folders and loaded through separate class loaders, so the calls
 * come from classes in different folders.
 */
package com.vellato.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.junit.Test;

public class Log4jIniterTest {
	/** Loaded again from a folder of its own, as a caller's class is from its jar or folder. */
	public static class Probe {
	}

	/** A folder holding a copy of Probe and, when log4j is given, its /CFG-INF/log4j.xml. */
	static File folder(String log4j) throws Exception {
		File dir = Files.createTempDirectory("log4jiniter").toFile();
		// The class file must sit under its package path for a URL class loader to find it by
		// name.
		File cls = new File(dir, Probe.class.getName().replace('.', '/') + ".class");
		cls.getParentFile().mkdirs();
		// Reads the compiled nested class from the test's own classpath; its file name uses $ for
		// the nesting.
		InputStream is = Probe.class.getResourceAsStream("Log4jIniterTest$Probe.class");
		Files.copy(is, cls.toPath());
		is.close();
		if (log4j != null) {
			new File(dir, "CFG-INF").mkdir();
			FileWriter w = new FileWriter(new File(dir, "CFG-INF/log4j.xml"));
			w.write(log4j);
			w.close();
		}
		return dir;
	}

	static Class<?> probe(File dir) throws Exception {
		// A null parent stops delegation to the application class path, so Probe is loaded from
		// dir. Each call makes a new loader and so a distinct Class object.
		return new URLClassLoader(new URL[] { dir.toURI().toURL() }, null).loadClass(Probe.class.getName());
	}

	@Test
	public void oneHierarchyPerConfigLocationAndUnconfiguredWithoutOne() throws Exception {
		File dir = folder("<!DOCTYPE log4j:configuration SYSTEM 'log4j.dtd'><log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
				+ "<category name='" + Log4jIniterTest.class.getName() + "'><priority value='ERROR'/></category>"
				+ "<root><priority value='WARN'/></root></log4j:configuration>");
		// The config sets ERROR for this test's category and WARN for the root. String has no
		// entry, so it inherits WARN.
		Category cat = Log4jIniter.getCategory(probe(dir), Log4jIniterTest.class);
		assertEquals(Level.ERROR, cat.getEffectiveLevel());
		assertEquals(Level.WARN, Log4jIniter.getCategory(probe(dir), String.class).getEffectiveLevel());
		// A new loader on the same folder yields the same Category, so hierarchies are keyed by
		// location rather than by Class object.
		assertSame(cat, Log4jIniter.getCategory(probe(dir), Log4jIniterTest.class));

		// A folder with no log4j.xml gets its own hierarchy with a DEBUG effective level and no
		// root appenders.
		Category bare = Log4jIniter.getCategory(probe(folder(null)), Log4jIniterTest.class);
		assertNotSame(cat.getLoggerRepository(), bare.getLoggerRepository());
		assertEquals(Level.DEBUG, bare.getEffectiveLevel());
		assertFalse(bare.getLoggerRepository().getRootLogger().getAllAppenders().hasMoreElements());
	}
}
