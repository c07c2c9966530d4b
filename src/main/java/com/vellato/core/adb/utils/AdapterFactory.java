/*
 * Maps the integer adapter type codes to adapter instances and to each adapter class's reuse mode.
 * SyncObject and the sync check threads use the reuse mode to decide whether consecutive objects
 * can share one open adapter.
 */
package com.vellato.core.adb.utils;

import com.vellato.core.adb.AdbAdapter;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.db.DbAdapter;
import com.vellato.core.adb.http.HttpAdapter;
import com.vellato.core.adb.xml.XmlAdapter;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

public class AdapterFactory
{
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent(); 
    
    public static final int ADAPTER_DB   = 1;
    public static final int ADAPTER_XML  = 2;
    public static final int ADAPTER_HTTP = 3;
    
    /**
     * The params array goes unchanged to the chosen adapter's constructor. The HTTP code and any
     * unknown code raise an AdbException with a message from the bundle instead of returning an
     * adapter.
     */
    public static final AdbAdapter getAdapter(int iType, Object[] params) throws Exception
    {
        switch (iType)
        {
        case ADAPTER_DB :
            return new DbAdapter(params);

        case ADAPTER_XML :
            return new XmlAdapter(params);
        
        case ADAPTER_HTTP :
            throw new AdbException(m_msg.constructMessage("cannotBeConstruct", HttpAdapter.class.getName()));
            
        default :
            throw new AdbException(m_msg.constructMessage("adapterTypeNotDefined", String.valueOf(iType)));
        }
    }
    
    public static int getReuseMode(int iAdapterType)
    {
        switch (iAdapterType) 
        {
        case ADAPTER_DB :
            return DbAdapter.getReuseMode(); 
            
        case ADAPTER_HTTP :
            return HttpAdapter.getReuseMode();
            
        case ADAPTER_XML :
            return XmlAdapter.getReuseMode(); 
        
        default :
            // Unknown codes report 0, which SyncObject reads as no reuse.
            return 0;
        }
    } 
}
