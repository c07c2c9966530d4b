/*
 * Builds, for one method, a table from event name to the list of ActionDef objects to run, and
 * then runs those lists. The XML constructor reads each "trigger" element's "event" and "action"
 * attributes and looks the action up in the supplied table. Both constructors also file every
 * action whose isForProperty() is true under the fixed "property" key. executeTrigger runs one
 * event's actions in list order, while executePropertyTrigger passes a value through the property
 * actions one after another.
 */
package com.vellato.core.adb;

import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AdbMethod < T extends ADB > {
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();
    /**
     * Key under which property actions are stored in m_htTriggers; an XML trigger whose event
     * attribute has this same text goes into the same list.
     */
    final static String PROPERTY_TRIGGER_EVENT = "property";
    public String m_strId = "";
    protected PropertyDef < ? > m_propTimestamp = null;
    /**
     * Lists keep insertion order and allow duplicates, so an action that is listed twice for an
     * event runs twice.
     */
    protected Hashtable < String, Vector < ActionDef >> m_htTriggers = null;

    /**
     * With no XML element the id stays empty, and only property actions are registered.
     */
    public AdbMethod( Hashtable < String, ActionDef > htActionDefs,
            PropertyDef < ? > propTimestamp ) {
        this.m_propTimestamp = propTimestamp;
        this.m_strId = "";
        this.m_htTriggers = new Hashtable < String, Vector < ActionDef >> ( );
        for( ActionDef adef : htActionDefs.values( ) ) {
            if( adef.isForProperty( ) ) {
                Vector < ActionDef > vecTriggers = this.m_htTriggers
                        .get( PROPERTY_TRIGGER_EVENT );
                if( vecTriggers == null ) {
                    vecTriggers = new Vector < ActionDef > ( );
                    this.m_htTriggers.put( PROPERTY_TRIGGER_EVENT, vecTriggers );
                }
                vecTriggers.add( adef );
            }
        }
    }

    public AdbMethod( Element elmMethod,
            Hashtable < String, ActionDef > htActionDefs,
            PropertyDef < AdbData < T >> propTimestamp ) throws AdbException {
        this.m_propTimestamp = propTimestamp;
        this.m_strId = elmMethod.getAttribute( "id" );
        this.m_htTriggers = new Hashtable < String, Vector < ActionDef >> ( );
        // getElementsByTagName matches "trigger" elements at any depth below the method element,
        // not only its direct children.
        NodeList nl = elmMethod.getElementsByTagName( "trigger" );
        int count = nl.getLength( );
        for( int i = 0; i < count; i++ ) {
            Element elm = ( Element ) nl.item( i );
            ActionDef actionDef = htActionDefs.get( elm
                    .getAttribute( "action" ) );
            // An action name that is not in htActionDefs aborts construction with an AdbException.
            if( actionDef == null ) {
                throw new AdbException( m_msg.constructMessage(
                        "triggerNotDefined", elm.getAttribute( "action" ) ) );
            }
            Vector < ActionDef > vecTriggers = this.m_htTriggers.get( elm
                    .getAttribute( "event" ) );
            if( vecTriggers == null ) {
                vecTriggers = new Vector < ActionDef > ( );
                this.m_htTriggers.put( elm.getAttribute( "event" ), vecTriggers );
            }
            vecTriggers.add( actionDef );
        }
        // Property actions are appended after any XML triggers already filed under the "property"
        // key.
        for( ActionDef adef : htActionDefs.values( ) ) {
            if( adef.isForProperty( ) ) {
                Vector < ActionDef > vecTriggers = this.m_htTriggers
                        .get( PROPERTY_TRIGGER_EVENT );
                if( vecTriggers == null ) {
                    vecTriggers = new Vector < ActionDef > ( );
                    this.m_htTriggers.put( PROPERTY_TRIGGER_EVENT, vecTriggers );
                }
                vecTriggers.add( adef );
            }
        }
    }

    protected void executeTrigger( AdbAdapter adapter, T adb, String event,
            int type ) throws InvocationTargetException,
            IllegalAccessException {
        if( this.m_htTriggers.size( ) == 0 )
            return;
        Vector < ActionDef > vecTriggers = this.m_htTriggers.get( event );
        if( vecTriggers != null ) {
            for( int ii = 0; ii < vecTriggers.size( ); ii++ ) {
                ActionDef actionDef = vecTriggers.elementAt( ii );
                // Each action receives the adapter, the object, the type code and this method's
                // id.
                actionDef.execute( adb, adapter, type, this.m_strId );
            }
        } else {
            return;
        }
    }

    /**
     * Each action's result becomes the next action's input, so if the value is "a", the first
     * action returns "b" and the second returns "c", then "c" is returned. If there are no
     * property actions, the value comes back unchanged.
     */
    public Object executePropertyTrigger( AdbAdapter adapter, T adb, int type,
            String property, Object value ) throws InvocationTargetException,
            IllegalAccessException {
        if( this.m_htTriggers.size( ) == 0 )
            return value;
        Vector < ActionDef > vecTriggers = this.m_htTriggers
                .get( PROPERTY_TRIGGER_EVENT );
        if( vecTriggers != null ) {
            for( int ii = 0; ii < vecTriggers.size( ); ii++ ) {
                ActionDef actionDef = vecTriggers.elementAt( ii );
                value = actionDef.execute( adb, adapter, type, this.m_strId,
                        property, value );
            }
            return value;
        } else {
            return value;
        }
    }
}
