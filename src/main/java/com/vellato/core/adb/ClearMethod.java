package com.vellato.core.adb;

/**
 * something to do when clear; for use in AdbAdapter
 */
public interface ClearMethod < T extends ADB > {
    /**
     * The int result and any thrown exception go back to the calling adapter.
     */
    int execute( AdbAdapter adapter, T adb, AdbData < T > data )
            throws Exception;
}
