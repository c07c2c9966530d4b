package com.vellato.core.adb;

/**
 * something do when delete object; for use in AdbAdapter
 */
public interface DeleteMethod < T extends ADB > {
    /**
     * The int result goes back to the calling adapter, as in ClearMethod.
     */
    int execute( AdbAdapter adapter, T adb, AdbData < T > data ) throws Exception;
}
