package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;

import java.util.Vector;

/**
 * Test bean: a department with its employees, defined in AdbDept.xml.
 */
public class AdbDept extends ADB
{
	public int id;
	public String name;
	public Vector<AdbEmp> emps = new Vector<AdbEmp>();
	public Vector<AdbEmp> staff = new Vector<AdbEmp>();
}
