package com.vellato.core.adb;

import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.beanutil.PropertyTypeCode;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.strexp.ExpFormatException;
import com.vellato.core.strexp.FlagMatcher;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 *This class describes a equation which involves a property and a value. For instance, "User.isactived = 'Y'".
 *@see PropertyDef
 */
public class PropertyInstance < T extends ADB,E extends PropertyDef < ? > >
    implements PropertyTypeCode
{
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent( );
    
    /** the relative property define * */
    public E m_propertyDef;
    
    /** this property instance is used when add or not * */
    public boolean m_bIsAddMode;
    
    /** used when matching the flag * */
    public FlagMatcher m_flag;
    
    /** used when matching the condition * */
    public String m_strWhen;
    
    /** match method, default is "=" * */
    public String m_strMatch;

    /** escape character when compare a string, default is null * */
    public String m_strEscape;

    /** the property's value, it is prompted os string and DB will cast it to appropriate type, default is null, it means the value will be get
     * from ADB's instance indeed * */
    public String m_strVal;

    /** the method ID this property instance is used for, null if not given * */
    public String m_strMethodID;

    /** the order id number specially this property instance is used to order * */
    public String m_strOrderID;

    /** the related comments * */
    public String m_strDesc;
    
    /**
     * Defaults to add mode and " = ". The match is padded with spaces so it can be joined directly
     * between property and value.
     */
    public PropertyInstance( E propDef ) {
        m_propertyDef = propDef;
        m_bIsAddMode = true;
        m_strMatch = " = ";
        m_strEscape = null;
        m_flag = null;
        m_strWhen = null;
        m_strVal = null;
        m_strMethodID = null;
        m_strOrderID = null;
        m_strDesc = "";
    }
    
    public PropertyInstance( Element elmProp, E propertyDef )
        throws BeanPropertyException, AdbException, ExpFormatException {
        m_propertyDef = propertyDef;
        // A null def throws, and the message names the element's "name" attribute.
        if( m_propertyDef == null )
            throw new AdbException( m_msg.constructMessage("propertyNotDefined", elmProp.getAttribute( "name" ) ) );
        m_strMethodID = null;
        m_strOrderID = null;
        String str = elmProp.getAttribute( "flag" );
        // An empty attribute counts as absent. A non-empty flag is parsed and may throw
        // ExpFormatException.
        if( ( str != null ) && ( !str.equals( "" ) ) )
            m_flag = new FlagMatcher( str );
        else
            m_flag = null;
        str = elmProp.getAttribute( "when" );
        if( ( str != null ) && ( !str.equals( "" ) ) )
            m_strWhen = str;
        else
            m_strWhen = null;
        // Only the exact text "add" sets add mode. Absent or other text makes this instance remove
        // matching entries instead of adding.
        m_bIsAddMode = elmProp.getAttribute( "mode" ).equals( "add" );
        
        m_strMatch = elmProp.getAttribute( "match" );
        if( m_strMatch.equals( "" ) ) {
            if( m_propertyDef.m_property.getTypeCode( ) == TYPE_COLLECTION )
            {
                m_strMatch = " in ";
            }
            else
            {
                m_strMatch = " = ";     
            }
        }
        else
        {
            // A given match is padded, e.g. "like" becomes " like ".
            m_strMatch = " " + m_strMatch + " ";
        }
        m_strEscape = elmProp.getAttribute( "escape" );
        // An empty escape becomes null, so callers test only for null.
        if( ( m_strEscape != null ) && ( m_strEscape.equals( "" ) ) )
            m_strEscape = null;            
        
        m_strVal = elmProp.getAttribute( "val" );
        // An empty val becomes null, which means the value is taken from the object instance.
        if( m_strVal.equals( "" ) )
            m_strVal = null;
        // "mid" and "oid" stay null unless given non-empty.
        if( !elmProp.getAttribute( "mid" ).equals( "" ) )
            m_strMethodID = elmProp.getAttribute( "mid" );
        if( !elmProp.getAttribute( "oid" ).equals( "" ) )
            m_strOrderID = elmProp.getAttribute( "oid" );
        // desc is "" when absent, never null.
        m_strDesc = elmProp.getAttribute( "desc" );
    }

    /**
     * Puts a given object to a collection.
     * @param obj the object
     * @param col the collection
     * @param bMergeSameDef
     * whether this prop should merge with another
     * which is not this instance but owns the same prop def as this instance's
     */
    public static <F extends ADB, G extends PropertyDef<?>,
        H extends PropertyInstance<F,G>>
    void putToCollection( H obj, Collection < H > col, boolean bMergeSameDef )
    {
        // Same merge rule as ConditionGroup.addPropertyInstance, applied to a flat collection.
        // Only the first match is removed.
        if( ( bMergeSameDef ) || ( !obj.m_bIsAddMode ) )
        {
            Iterator < H > ite = col.iterator( );
            while( ite.hasNext( ) )
            {
                H prop = ite.next( );
                if( prop.m_propertyDef.equals( obj.m_propertyDef ) //if "obj"
                                                                   //and "prop"
                                                                   //reference
                                                                   //to the
                                                                   //same
                                                                   //property
                    //and if the flag are
                    //all null or all equal
                    && ( ( ( prop.m_flag == null ) && ( obj.m_flag == null ) )
                      ||
                         ( ( prop.m_flag != null ) && ( obj.m_flag != null ) &&
                           ( prop.m_flag.equals( obj.m_flag ) ) ) )
                    &&  //and if the when are all null or all equal
                    ( ( ( prop.m_strWhen == null ) && ( obj.m_strWhen == null ) )
                      ||
                         ( ( prop.m_strWhen != null ) && ( obj.m_strWhen != null ) &&
                           ( prop.m_strWhen.equals( obj.m_strWhen ) ) ) ) ) {
                    // Stopping right after the removal keeps the iterator from being advanced over
                    // a changed collection, which would throw ConcurrentModificationException.
                    col.remove( prop );
                    break;
                }
            }
        }
        if( obj.m_bIsAddMode )
            col.add( obj );
    }

    /**
     * Puts the elements int "colFrom" to the "colTo" collection
     * @param colTo "To" collection
     * @param colFrom "From" collection
     * @param bMergeSameDef
     * as putToCollection( PropertyInstance, Collection, boolean )
     * @see
     * PropertyInstance#putToCollection(PropertyInstance, Collection, boolean)
     */
    public static <F extends ADB, G extends PropertyDef<?>,
    H extends PropertyInstance<F,G>>
    void putToCollection(
      Collection < H > colTo, Collection < H > colFrom,
      boolean bMergeSameDef )
    {
        // Order in colFrom matters: a later non-add instance deletes a match added earlier in the
        // same call.
        Iterator < H > ite = colFrom.iterator( );
        while( ite.hasNext( ) ) {
            H obj = ite.next( );
            putToCollection( obj, colTo, bMergeSameDef );
        }
    }

    /**
     * Removes the equative Properties from a <code>Collection<PropertyInstance></code>.
     * @param col the <code>Collection<PropertyInstance></code>
     */
    public void removeFromCollection(Collection <? extends PropertyInstance<T,E> > col )
    {
        // Matching ignores add mode. Only the first match is removed.
        Iterator < ? extends PropertyInstance<T,E> > ite = col.iterator( );
        while( ite.hasNext( ) )
        {
            PropertyInstance<T,E> prop = ite.next( );
            if( ( prop.m_propertyDef.equals( m_propertyDef ) ) //refrence to the
                                                               // same property
              &&  //and the flags are same
                    (
                        (
                            ( prop.m_flag == null )
                            && ( m_flag == null )
                        )
                        ||
                        (
                            ( prop.m_flag != null ) && ( m_flag != null ) &&
                            ( prop.m_flag.equals( m_flag ) )
                        )
                    )
              &&  //and if the when are same
                  ( ( ( prop.m_strWhen == null ) && ( m_strWhen == null ) )
                    ||
                       ( ( prop.m_strWhen != null ) && ( m_strWhen != null ) &&
                         ( prop.m_strWhen.equals( m_strWhen ) ) ) ) )
            {
                col.remove( prop );
                break;
            }
        }
     }
}
