/*
 * Configuration for a task handler: the class to instantiate and the key/value parameters passed
 * to its init.
 */
package com.vellato.core.atask.data;

import com.vellato.core.adb.ADB;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HandlerConfig extends ADB {
	public String className;
	public Vector<ParamConfig> params = new Vector<ParamConfig>();

	/**
	 * Builds a new table on each call. For a duplicate key the last value wins, and a null key or
	 * value throws NullPointerException, because Hashtable rejects nulls.
	 */
	public Hashtable<String, String> getParams() {
		Hashtable<String, String> ps = new Hashtable<String, String>();
		Enumeration<ParamConfig> enu = params.elements();
		while (enu.hasMoreElements()) {
			ParamConfig param = enu.nextElement();
			ps.put(param.key, param.value);
		}
		return ps;
	}
}
