/*
 * Describes one argument a validator declares, as type and class name strings. print writes it as
 * a self-closed arg element after the given indent.
 */
package com.vellato.core.validate.data;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbException;

import java.io.PrintWriter;

public class ArgDef extends ADB
{
	public String m_strType="";
	public String m_strClass="";
	
	public ArgDef() throws AdbException
	{
	}
	public void print(String tab, PrintWriter pw)
	{
		pw.print(tab);
		pw.print("<arg type=\"");
		pw.print(m_strType);
		pw.print("\" class=\"");
		pw.print(m_strClass);
		pw.println("\"/>");
	}
}
