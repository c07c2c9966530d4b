package com.vellato.core.adb;

/**
 * something to do when create object, for use in AdbAdapter
 */
public interface CreateMethod < T extends ADB > {
    /**
     * Returns nothing, unlike ClearMethod and DeleteMethod, which return an int.
     */
    void execute( AdbAdapter adapter, T adb, AdbData < T > data ) throws Exception;
}
