package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbAdapter;

/**
 * Test bean: an employee and its department, defined in AdbEmp.xml. The actions record the
 * events they ran on.
 */
public class AdbEmp extends ADB
{
	public int id;
	public String name;
	public int deptId;
	public AdbDept dept = new AdbDept();
	public String events = "";

	public void onBefore(AdbAdapter adapter, Integer type, String method) { events += "before,"; }
	public void onSub(AdbAdapter adapter, Integer type, String method) { events += "sub,"; }
	public void onAfter(AdbAdapter adapter, Integer type, String method) { events += "after,"; }
}
