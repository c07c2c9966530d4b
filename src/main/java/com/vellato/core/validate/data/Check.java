/*
 * Models one check inside a rule: a flag, a validator name, the Arg list passed to that validator
 * and the Msg entries attached to it. getArgs and getMsgs create their vectors on first use. print
 * writes an opening check element, then each arg and each msg one tab deeper, then the closing
 * tag.
 */
package com.vellato.core.validate.data;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbException;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class Check extends ADB
{
	public String m_strFlag="";	
	public String m_strValidator="";
	public Vector<Arg> m_vecArgs=null;
	public Vector<Msg> m_vecMsgs=null;
	public ValidatorDef m_validator=null;

	public Check() throws AdbException
	{	
	}

	public Collection<Arg> getArgs()
	{
		if(m_vecArgs==null) {
			m_vecArgs = new Vector<Arg>();
		}
		return m_vecArgs;
	}
	public void setArgs(Collection<Arg> col){}
	public Collection<Msg> getMsgs()
	{
		if(m_vecMsgs==null) {
			m_vecMsgs = new Vector<Msg>();
		}
		return m_vecMsgs;
	}
	public void setMsgs(Collection<Msg> col){}
	
	public void print(String tab, PrintWriter pw)
	{
		pw.print(tab);		
		pw.print("<check type=\"");	
		pw.print(m_strFlag);
		pw.print("\" validator=\"");	
		pw.print(m_strValidator);
		pw.println("\">");
		
		// The vectors are read directly here, so getArgs and getMsgs must have run at least once
		// before print, since both fields start as null.
		Enumeration<Arg> enm = m_vecArgs.elements();
		while(enm.hasMoreElements()) {
			enm.nextElement().print(tab+"\t", pw);
		}
		Enumeration<Msg> enmMsgs = m_vecMsgs.elements();
		while(enmMsgs.hasMoreElements()) {
			enmMsgs.nextElement().print(tab+"\t", pw);
		}

		pw.print(tab);
		pw.println("</check>");		
	}	
}
