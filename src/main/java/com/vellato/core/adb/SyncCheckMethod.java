package com.vellato.core.adb;

/**
 * SyncCheckMethod is associated with an AdbData, and is used to check whether
 * an ADB is still synced with the database.
 * 
 */
public interface SyncCheckMethod<T extends ADB> {
	/**
	 * Any failure is thrown to the caller instead of being reported as false.
	 */
	public boolean check(AdbAdapter adapter, T adb, AdbData<T> data) throws Exception;
}
