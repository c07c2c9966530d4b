package com.vellato.core.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import ro.isdc.wro.model.resource.processor.support.JSMin;

public class JSMinTask extends Task {
	String m_strSrc;
	String m_strDest;

	public void setSrc(String src) {
		m_strSrc = src;
	}

	public String getSrc() {
		return m_strSrc;
	}

	public void setDest(String dest) {
		m_strDest = dest;
	}

	public String getDest() {
		return m_strDest;
	}

	/**
	 * Src and dest must both already exist and be of the same kind: a file to a file, or a
	 * directory to a directory; otherwise nothing is written and the task fails.
	 */
	public void execute() throws BuildException {
		try {
			File src = new File(m_strSrc);
			File dest = new File(m_strDest);
			if (!src.exists()) {
				throw new Exception("Src doesn't exist.");
			}
			if (src.isFile()) {
				if (!dest.isFile()) {
					throw new Exception("Destination isn't file.");
				}
				new JSMin(new FileInputStream(m_strSrc), new FileOutputStream(m_strDest)).jsmin();
			} else if (src.isDirectory()) {
				if (!dest.isDirectory()) {
					throw new Exception("Destination isn't directory.");
				}
				String dir = dest.getAbsolutePath();
				// Only regular files ending in ".js" directly inside src are minified, keeping
				// their names in dest; subdirectories are not entered.
				for (File f : src.listFiles()) {
					if (f.isFile() && f.getName().endsWith(".js")) {
						new JSMin(new FileInputStream(f), new FileOutputStream(new StringBuilder(dir).append(File.separator).append(f.getName()).toString())).jsmin();
					}
				}
			}
		} catch (Exception e) {
			// Every failure fails the task, so the build stops.
			throw new BuildException(e);
		}
	}
}
