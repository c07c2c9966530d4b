/*
 * Root of the validation configuration. It keeps the loaded rules in order and, once loading is
 * done, indexes them by name for lookup. print writes every rule inside an adb element, one tab
 * in.
 */
package com.vellato.core.validate.data;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbException;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ValidateConfig extends ADB 
{
	public Vector<Rule> m_vecRules = new Vector<Rule>();
	public Hashtable<String,Rule> m_htRules = new Hashtable<String,Rule>();
	public ValidateConfig() throws AdbException {
	}
	/**
	 * Builds the name index from the ordered list. If two rules share a name, the one later in the
	 * list replaces the earlier one.
	 */
	public void afterLoad(AdbAdapter adapter, Integer methodType, String methodId)
	{
		Enumeration<Rule> enm = m_vecRules.elements();
		while(enm.hasMoreElements()) {
			Rule rule = enm.nextElement();
			m_htRules.put(rule.m_strName, rule);
		}
	}
	public void print(PrintWriter pw)
	{
		pw.println("<adb>");
		
		String tab="\t";
		Enumeration<Rule> enm = m_vecRules.elements();
		while(enm.hasMoreElements()) {
			enm.nextElement().print(tab, pw);
		}
		pw.println("</adb>");
	}
}
