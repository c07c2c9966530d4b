/*
 * Integer codes from one to seven, one for each kind of ADB method operation.
 */
package com.vellato.core.adb;

public interface MethodType {
    public static final int MT_RETRIVE = 1;
    public static final int MT_RETRIVEMULTI = 2;
    public static final int MT_UPDATE = 3;
    public static final int MT_CREATE = 4;
    public static final int MT_DELETE = 5;
    public static final int MT_CLEAR = 6;
    public static final int MT_PROC = 7;
}
