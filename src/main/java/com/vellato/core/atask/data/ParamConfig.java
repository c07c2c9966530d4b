/*
 * One key/value pair that HandlerConfig.getParams passes to a handler.
 */
package com.vellato.core.atask.data;

import com.vellato.core.adb.ADB;

public class ParamConfig extends ADB {
	public String key;
	public String value;
}
