/*
 * Holds a check's message text along with its type and lsid. print writes it as a msg element
 * whose body is the message text, placed after the given indent.
 */
package com.vellato.core.validate.data;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbException;

import java.io.PrintWriter;

public class Msg extends ADB
{
	public String m_strType;
	public String m_strLSID="";
	public String m_strMessage="";
	public Msg() throws AdbException 
	{
		m_strLSID="";
		m_strType="";
	}

	public void print(String tab, PrintWriter pw)
	{
		pw.print(tab);
		pw.print("<msg type=\"");
		pw.print(m_strType);
		pw.print("\" lsid=\"");
		pw.print(m_strLSID);
		pw.print("\">");
		pw.print(m_strMessage);
		pw.println("</msg>");
	}
}
