package com.vellato.core.adb;

import com.vellato.core.beanutil.BeanProperty;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Element;

/**
 * This class describes a property's definition. Usually it is used for: building sql query, get the property from, or set the property to the
 * ADB's instance.
 */
public class PropertyDef < T > {
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();
    public static Object[] EMPTYOBJECTARRAY = new Object[0];

    /** the ADB class the property in * */
    public Class < T > m_c;

    /** the property's name * */
    public String m_strPropertyName;

    /** the property's full name * */
    public String m_strPropertyFullName;

    /** default value for retrive method * */
    public boolean m_bDefaultRetrive;

    /** default value for ret multi method * */
    public boolean m_bDefaultRetriveMulti;

    /** default value for create method * */
    public boolean m_bDefaultCreate;

    /** default value for update method * */
    public boolean m_bDefaultUpdate;

    /** default value for delete method * */
    public boolean m_bDefaultDelete;

    /** Java Bean property accessor * */
    public BeanProperty m_property;

    /**
     * m_strPropertyFullName is not set here, so getFullName returns null for objects built this
     * way. All default method flags are false.
     */
    public PropertyDef(Class < T > c, String propName, Class < ? > propType) throws BeanPropertyException {
        m_c = c;
        m_strPropertyName = propName;
        m_bDefaultRetrive = false;
        m_bDefaultRetriveMulti = false;
        m_bDefaultCreate = false;
        m_bDefaultUpdate = false;
        m_bDefaultDelete = false;
        m_property = new BeanProperty(c, propName, true, true, propType, new Class < ? > [0]);
    }

    public PropertyDef(Class < T > c, String propName) throws BeanPropertyException {
        // The cast to Class selects the three-argument constructor and passes a null type.
        this(c, propName, ( Class < ? > ) null);
    }

    public PropertyDef(Element elmProperty, Class < T > c) throws BeanPropertyException {
        m_c = c;
        m_property = null;
        m_strPropertyName = elmProperty.getAttribute("property");
        // For example, class "com.x.User" with property "name" gives "com.x.User.name".
        m_strPropertyFullName = new StringBuilder(m_c.getName()).append(".").append(m_strPropertyName).toString();
        // Only "yes", in any case, sets a flag. An absent attribute reads as "" and gives false.
        m_bDefaultRetrive = elmProperty.getAttribute("r").equalsIgnoreCase("yes");
        m_bDefaultRetriveMulti = elmProperty.getAttribute("rm").equalsIgnoreCase("yes");
        m_bDefaultCreate = elmProperty.getAttribute("c").equalsIgnoreCase("yes");
        m_bDefaultUpdate = elmProperty.getAttribute("u").equalsIgnoreCase("yes");
        m_bDefaultDelete = elmProperty.getAttribute("d").equalsIgnoreCase("yes");
        m_property = new BeanProperty(c, m_strPropertyName, true, true);
    }

    /**
     * Gets the property name of this PropertyDef.
     * 
     * @return the property name
     */
    public String getPropertyName() {
        return m_strPropertyName;
    }

    /**
     * Gets the full name (incuding the class name) of the property.
     * 
     * @return the full name of the property
     */
    public String getFullName() {
        return m_strPropertyFullName;
    }

    /**
     * Dumps the property's value of the specified object to the PrintStream.
     * 
     * @param ps
     *            the stream
     * @param adb
     *            the object
     */
    public void dump(PrintStream ps, T adb) throws IllegalAccessException, InvocationTargetException, BeanPropertyException,
            NoSuchMethodException {
        Object obj = m_property.get(adb);
        // A null value is printed as the text "null".
        ps.println(m_msg.constructMessage("dump", m_property.getName(), obj == null ? "null" : obj.toString()));
    }
}
