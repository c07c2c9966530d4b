/*
 * Describes a named validator by its class name, the argument types it declares and a slot for an
 * IValidator instance. getArgs creates the argument vector on first use, and print writes a
 * validator element that encloses each declared argument.
 */
package com.vellato.core.validate.data;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbException;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class ValidatorDef extends ADB
{
	public String m_strName;
	public String m_strClass="";
	public Vector<ArgDef> m_vecArgs;
	public IValidator m_validator=null;
	
	public ValidatorDef() throws AdbException
	{
		m_strName="";
		m_validator=null;
	}
	public Collection<ArgDef> getArgs()
	{
		if(m_vecArgs==null) {
			m_vecArgs = new Vector<ArgDef>();
		}
		return m_vecArgs;
	}
	public void setArgs(Collection<ArgDef> col) {}
	
	public void print(String tab, PrintWriter pw)
	{
		pw.print(tab);		
		pw.print("<validator name=\"");	
		pw.print(m_strName);
		pw.print("\" class=\"");	
		pw.print(m_strClass);
		pw.println("\">");
		
		Enumeration<ArgDef> enm = m_vecArgs.elements();
		while(enm.hasMoreElements()) {
			// Arguments are printed with the same tab as the validator element, not one level
			// deeper, and the closing tag is written with no indent.
			enm.nextElement().print(tab, pw);
		}
		pw.println("</validator>");		
	}

}
