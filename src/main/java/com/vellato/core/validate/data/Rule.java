/*
 * Groups the ordered checks under one rule name. getChecks creates the vector on first use, and
 * print wraps each check, indented one tab deeper, in a rule element.
 */
package com.vellato.core.validate.data;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbException;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class Rule extends ADB
{
	public String m_strName="";
	public Vector<Check> m_vecChecks=null;

	public Rule() throws AdbException
	{
	}
	public Collection<Check> getChecks()
	{
		if(m_vecChecks==null) {
			m_vecChecks = new Vector<Check>();
		}
		return m_vecChecks;
	}
	public void setChecks(Collection<Check> col)
	{
	}
	public void print(String tab, PrintWriter pw)
	{
		pw.print(tab);		
		pw.print("<rule name=\"");	
		pw.print(m_strName);
		pw.println("\">");
		
		// m_vecChecks is read directly and stays null until getChecks has been called.
		Enumeration<Check> enm = m_vecChecks.elements();
		while(enm.hasMoreElements()) {
			enm.nextElement().print(tab+"\t", pw);
		}
		pw.print(tab);		
		pw.println("</rule>");		
	}
}
