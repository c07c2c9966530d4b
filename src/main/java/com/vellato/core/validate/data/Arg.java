/*
 * Holds one argument of a check, a bean property name and a literal value. print writes it as a
 * single self-closed arg element after the given indent.
 */
package com.vellato.core.validate.data;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbException;
import com.vellato.core.beanutil.BeanProperty;

import java.io.PrintWriter;

public class Arg extends ADB
{
	public String m_strProperty="";
	public String m_strValue="";
	public BeanProperty m_property;
	
	public Arg() throws AdbException 
	{
	}
	public void print(String tab, PrintWriter pw)
	{
		pw.print(tab);
		pw.print("<arg property=\"");
		pw.print(m_strProperty);
		pw.print("\" value=\"");
		pw.print(m_strValue);
		pw.println("\"/>");
	}
}
