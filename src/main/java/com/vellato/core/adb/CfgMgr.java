package com.vellato.core.adb;

import com.vellato.core.cfgmgr.ConfigManagerBase;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * class to hold the config parameters. Each AdbAdapter may have a CfgMgr instance
 */
public class CfgMgr extends ConfigManagerBase {
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();
    /**
     * Stays null until init runs, so the instance getParam calls throw NullPointerException before
     * then.
     */
    Hashtable < String, String > m_htParams = null;

    /**
     * Stores each "param" element's name and value. A later duplicate name overwrites the earlier
     * one. A missing attribute is stored as "".
     */
    @Override
    public void init( InputStream is ) throws Exception {
        Category cat = Log4jIniter.getCategory(
                ClassStack.getExternalCallerClass( ),
                ClassStack.getCurrClass( ) );
        // Simple class name for log messages: "a.b.Foo" gives "Foo". A name with no dot gives
        // lastIndexOf -1, plus 1 is 0, so the whole name is kept.
        String strClassName = ClassStack.getExternalCallerClass( ).getName( );
        strClassName = strClassName.substring( strClassName
                .lastIndexOf( "." ) + 1 );
        cat.debug( m_msg.constructMessage( "loadingConfig", strClassName ) );
        // A new map on each call, so calling init again drops the old params. A parse failure can
        // leave this map empty or partly filled.
        m_htParams = new Hashtable < String, String > ( );
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance( );
            // do not resolve external entities of the config file
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            DocumentBuilder builder = factory.newDocumentBuilder( );
            Document doc = builder.parse( new InputSource( is ) );
            Element elmConfig = doc.getDocumentElement( );

            // find out all params
            XMLElmEnum enm = new XMLElmEnum( elmConfig, "param" );
            Element elm;
            while( enm.hasMoreElements( ) ) {
                elm = ( Element ) enm.nextElement( );
                String strName = elm.getAttribute( "name" );
                String strValue = elm.getAttribute( "value" );
                m_htParams.put( strName, strValue );
                cat.debug( m_msg.constructMessage( "paramLoaded", strName,
                        strValue ) );
            }
        } catch ( Exception e ) {
            // Logs the failure and rethrows the same exception, so the caller sees the original
            // cause. "loadSuccessfully" is logged only when no exception occurred.
            cat.error( m_msg.constructMessage( "loadFailed", strClassName ), e );
            throw e;
        }
        cat.debug( m_msg.constructMessage( "loadSuccessfully", strClassName ) );
    }

    /**
     * Gets the property param form parameter file
     * 
     * @param name
     *            param name
     * @param defaultValue
     *            default value if no this named prop
     * @return property param
     */
    public String getParam( String name, String defaultValue ) {
        String val = null;
        val = m_htParams.get( name );
        if( val != null ) {
            return val;
        }
        return defaultValue;
    }

    /**
     * Gets parameter. the default value is "".
     * 
     * @param name
     *            param name
     * @return param value the value must not be null.
     */
    public String getParam( String name ) {
        // Never returns null: an absent name yields "".
        return this.getParam( name, "" );
    }

    /**
     * Gets the parameter as short.
     * 
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as short therefore it could be returned value form params or be the default value of this param
     */
    public short getParam( String name, short defaultValue ) {
        // An absent param reads as "", which fails to parse and gives the default. Out-of-range
        // text gives the default too: "40000" overflows a short.
        try {
            return Short.parseShort( this.getParam( name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the parameter as int.
     * 
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as int
     */
    public int getParam( String name, int defaultValue ) {
        try {
            // Text such as "1.5" or " 5" fails integer parsing and returns the default.
            return Integer.parseInt( this.getParam( name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the parameter as long.
     * 
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as long
     */
    public long getParam( String name, long defaultValue ) {
        try {
            return Long.parseLong( this.getParam( name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the parameter as float.
     * 
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as float
     */
    public float getParam( String name, float defaultValue ) {
        // Float.parseFloat also accepts forms like "1e3" and "NaN", and trims surrounding
        // whitespace.
        try {
            return Float.parseFloat( this.getParam( name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the parameter as double.
     * 
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as double
     */
    public double getParam( String name, double defaultValue ) {
        try {
            return Double.parseDouble( this.getParam( name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the static CfgMgr of the given ADB Adapter.
     * 
     * @param c
     *            ADb Adapter class
     * @param cfgFile
     *            config file, could be null
     * @return the only CfgMgr of this Adapter
     * @throws ConfigManagerException
     */
    public static CfgMgr getManager( Class < ? > c, String cfgFile )
            throws ConfigManagerException {
        // The factory is given CfgMgr.class, so the manager it returns can be cast to this class.
        return ( CfgMgr ) ConfigManagerFactory.getManager( c, cfgFile,
                CfgMgr.class, true, true );
    }

    /**
     * Gets the property param form parameter file the CfgMgr of the ADB Adapter will be find as whose qualified name is cfgFile, if not, the
     * CfgMgr with c as its menaged class will be return.
     * 
     * @param c
     *            ADType class
     * @param name
     *            param name
     * @param defaultValue
     *            default value if no this named prop
     * @return property param
     */
    public static String getParam( Class < ? > c, String cfgFile, String name,
            String defaultValue ) {
        String val = null;
        try {
            // Any failure is swallowed, including a factory error or a manager whose params were
            // never loaded, and the default is returned.
            val = getManager( c, cfgFile ).m_htParams.get( name );
        } catch ( Exception e ) {
            val = null;
        }
        if( val != null ) {
            return val;
        }
        return defaultValue;
    }

    /**
     * Gets parameter. the default value is "".
     * 
     * @param c
     *            ADType class
     * @param name
     *            param name
     * @return param value the value must not be null.
     */
    public static String getParam( Class < ? > c, String cfgFile, String name ) {
        return getParam( c, cfgFile, name, "" );
    }

    /**
     * Gets the parameter as short.
     * 
     * @param c
     *            ADB Adapter class
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as short therefore it could be returned value form params or be the default value of this param
     */
    public static short getParam( Class < ? > c, String cfgFile, String name,
            short defaultValue ) {
        try {
            // Same as the instance overloads: a missing config, absent param or unparsable text
            // all give the default.
            return Short.parseShort( getParam( c, cfgFile, name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the parameter as int.
     * 
     * @param c
     *            ADB Adapter class
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as int
     */
    public static int getParam( Class < ? > c, String cfgFile, String name,
            int defaultValue ) {
        try {
            return Integer.parseInt( getParam( c, cfgFile, name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the parameter as long.
     * 
     * @param c
     *            ADB Adapter class
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as long
     */
    public static long getParam( Class < ? > c, String cfgFile, String name,
            long defaultValue ) {
        try {
            return Long.parseLong( getParam( c, cfgFile, name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the parameter as float.
     * 
     * @param c
     *            ADB Adapter class
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as float
     */
    public static float getParam( Class < ? > c, String cfgFile, String name,
            float defaultValue ) {
        try {
            return Float.parseFloat( getParam( c, cfgFile, name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Gets the parameter as double.
     * 
     * @param c
     *            ADB Adapter class
     * @param name
     *            param name
     * @param defaultValue
     *            default value if there is an exception occurred
     * @return param value as double
     */
    public static double getParam( Class < ? > c, String cfgFile, String name,
            double defaultValue ) {
        try {
            return Double.parseDouble( getParam( c, cfgFile, name ) );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }
}
