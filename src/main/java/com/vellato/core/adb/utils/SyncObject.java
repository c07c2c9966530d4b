/*
 * Describes one item to synchronize, either a single ADB or an ADBList, together with the adapter
 * type and parameters needed to open an adapter for it. It also decides whether two items may
 * share one open adapter.
 */
package com.vellato.core.adb.utils;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ADBList;

public class SyncObject<T extends ADB>
{
    int m_iAdapterType;
    Object[] m_adapterParams;
    ADB      m_adb;
    ADBList<T> m_adbl;

    public SyncObject(int adapterType, Object[] adapterParams, T adb, ADBList<T> adbl)
    {
        m_iAdapterType = adapterType;
        m_adapterParams = adapterParams;
        m_adb = adb;
        m_adbl = adbl;
    }

    public SyncObject(int adapterType, Object[] adapterParams, T adb)
    {
        this(adapterType, adapterParams, adb, null);
    }

    public SyncObject(int adapterType, Object[] adapterParams, ADBList<T> adbl)
    {
        this(adapterType, adapterParams, null, adbl);
    }

    boolean canReuseAdapter()
    {
        // Any nonzero reuse mode from AdapterFactory counts as reusable.
        if (AdapterFactory.getReuseMode(m_iAdapterType) != 0) return true;

        return false;
    }

    boolean canReuseAdapterWith(SyncObject<?> syncObject)
    {
        // Don't compare if the adapter of this object can't be reused.
        if (canReuseAdapter() == false) return false;

        // Items share an adapter only when their types are equal and their params are equal
        // element by element. For example, DB with {a, b} against DB with {a, c} fails at index 1.
        if (syncObject.m_iAdapterType != m_iAdapterType) return false;
        if (syncObject.m_adapterParams.length != m_adapterParams.length) return false;

        for (int i = m_adapterParams.length - 1; i >= 0; i--)
        {
            if (syncObject.m_adapterParams[i].equals(m_adapterParams[i]) == false) return false;
        }

        return true;
    }
}
