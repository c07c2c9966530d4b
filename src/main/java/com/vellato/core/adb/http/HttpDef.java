/*
 * HttpAdapter builds this definition type and caches one per ADB class; the constructor's body is
 * empty.
 */
package com.vellato.core.adb.http;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbDef;
import com.vellato.core.adb.AdbException;

public class HttpDef<T extends ADB> extends AdbDef<T>
{

    public HttpDef(Class<T> adbClass) throws AdbException
    {
        // Not implemented.
    }
}
