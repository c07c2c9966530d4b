package com.vellato.core.adb;

/**
 * UpdateMethod is associated with an AdbData, and is used to update attributes
 * outside of database in database directly.
 * 
 */
public interface UpdateMethod<T extends ADB> {

	/**
	 * The int result is returned as it is; each implementation defines its meaning.
	 */
	public int execute(AdbAdapter adapter, T adb, AdbData<T> data) throws Exception;

}
