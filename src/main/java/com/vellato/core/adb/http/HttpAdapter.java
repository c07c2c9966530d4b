/*
 * Supplies the HTTP kind of ADB adapter. It opens no connection. getData lazily attaches adapter
 * data to each ADB object, and the definition inside that data is built once per ADB class and
 * then shared through a static table.
 */
package com.vellato.core.adb.http;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbDef;
import com.vellato.core.adb.AdbException;
import com.vellato.core.common.TypeCast;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.util.Hashtable;

public class HttpAdapter extends AdbAdapter
{

    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();
    /**
     * Definitions are shared by every HttpAdapter instance and are keyed by the concrete ADB
     * class.
     */
    private static Hashtable<Class<? extends ADB>, AdbDef<? extends ADB>> m_htDefs = new Hashtable<Class<? extends ADB>, AdbDef<? extends ADB>>();

    public void close() throws Exception
    {
        // This adapter does not open any connection, thus this function does
        // nothing.
    }

    public <T extends ADB> AdbData<T> getData(T adb) throws AdbException
    {
        // Data already cached on the ADB under this adapter's class is returned as is, so each
        // object is set up only once.
        AdbData<T> data = TypeCast.cast(adb.getAdapterData(this.getClass()));

        if (data != null)
            return data;

        data = new AdbData<T>();
        Class<T> adbClass = TypeCast.cast(adb.getClass());
        data.m_def = TypeCast.cast(m_htDefs.get(adbClass));

        if (data.m_def == null)
        {
            data.m_def = new HttpDef<T>(adbClass);
            m_htDefs.put(adbClass, data.m_def);
        }

        adb.setAdapterData(this.getClass(), data);

        return data;
    }
}
