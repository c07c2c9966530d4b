package com.vellato.core.adb;

/**
 * Class contains the standard key string in <code>CommData</code> for special use by <code>AdbAdapter</code>.
 * 
 * @see CommData
 */
public interface ICommDataKey {
    /** sort info * */
    public final static String SORT = "SORT";
    /** page info * */
    public final static String PAGE = "PAGE";
    /** sequence info * */
    public final static String SEQUENCE = "SEQUENCE";
}
