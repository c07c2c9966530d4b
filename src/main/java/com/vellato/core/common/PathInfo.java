/*
 * Splits a path string at its last separator into a directory part and a name, then splits the
 * name at its last dot into a base name and an extension; all parts are fixed at construction.
 */
package com.vellato.core.common;

public class PathInfo {
	protected String m_strPathSeperator, m_strFullPath, m_strPath, m_strFullName, m_strFileName, m_strFileExtension;
	protected boolean m_bIsFromRoot, m_bPathExist;
	public PathInfo(String fullPath, String pathSeperator) {
		m_strFullPath = fullPath;
		m_strPathSeperator = pathSeperator;
		if (fullPath.startsWith(pathSeperator)) {
			m_bIsFromRoot = true;
		} else {
			m_bIsFromRoot = false;
		}
		int i;
		// Example with "/": "/a/b.tar.gz" gives path "/a", name "b.tar.gz", file name "b.tar" and
		// extension "gz".
		i = fullPath.lastIndexOf(pathSeperator);
		// With no separator, the whole string is the name and the path is empty.
		if (i < 0) {
			m_bPathExist = false;
			m_strPath = "";
			m_strFullName = fullPath;
		} else {
			m_bPathExist = true;
			m_strPath = fullPath.substring(0, i);
			m_strFullName = fullPath.substring(i + 1);
		}
		i = m_strFullName.lastIndexOf(".");
		if (i < 0) {
			m_strFileName = m_strFullName;
			m_strFileExtension = "";
		} else {
			m_strFileName = m_strFullName.substring(0, i);
			m_strFileExtension = m_strFullName.substring(i + 1);
		}
	}
	public String getFullPath() { return m_strFullPath; }
	public boolean isFromRoot() { return m_bIsFromRoot; }
	public boolean isPathExist() { return m_bPathExist; }
	public String getPath() { return m_strPath; }
	public String getFullFileName() { return m_strFullName; }
	public String getFileName() { return m_strFileName; }
	public String getFileExtension() { return m_strFileExtension; }	
}
