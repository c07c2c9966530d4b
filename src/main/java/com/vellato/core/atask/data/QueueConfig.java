/*
 * Settings for one task queue: checkInterval defaults to 60000 ms, while queueSize and threadNum
 * default to zero.
 */
package com.vellato.core.atask.data;

import com.vellato.core.adb.ADB;

public class QueueConfig extends ADB {
	public String queueName = "";
	public int checkInterval = 60000;
	public int queueSize;
	public int threadNum;
	public HandlerConfig handler = new HandlerConfig();
}
