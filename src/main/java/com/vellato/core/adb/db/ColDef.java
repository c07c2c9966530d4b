package com.vellato.core.adb.db;

import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.beanutil.BeanProperty;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.beanutil.PropertyTypeCode;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;

import oracle.sql.TIMESTAMP;

import org.w3c.dom.Element;

/**
 * Database column definition
 * 
 * <p>
 * Database column definition. See {@link com.vellato.core.adb.db}.
 * 
 */
class ColDef<T> extends PropertyDef<T> implements PropertyTypeCode
    {
    /**
     * Message bundle that supplies the text of every AdbException thrown by column definitions.
     */
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    /**
     * One-byte buffer behind m_inputStreamNull. That stream is always bound with a length of 0, so
     * an empty blob is written.
     */
    static byte m_byteArrayNull[] = new byte[1];

    /**
     * Shared by all column definitions and bound in place of a blob when no file name is set or
     * the file does not exist.
     */
    static InputStream m_inputStreamNull = new ByteArrayInputStream(
        m_byteArrayNull);

    /**
     * Column text exactly as configured, alias included. For example, "t.name as n" stays as
     * written and is used in select lists.
     */
    protected String m_strSelectName;

    /** column name; */
    protected String m_strColumnName;

    /**
     * True only when the "primary" attribute is "yes". The two-argument constructors always leave
     * it false.
     */
    protected boolean m_bPrimary;

    /**
     * Sequence name. It is null when the attribute is absent or empty, never "".
     */
    protected String m_strSequence;

    /**
     * if it is InputStream, the length variable is a property of the same
     * object.
     */
    protected BeanProperty m_propLen;

    /**
     * A blob column's property holds a file name, not the data. The blob is copied from or to that
     * file.
     */
    protected boolean m_bBlob;

    /**
     * A clob column is read and written as a character stream of the property's string form.
     */
    protected boolean m_bClob;

    /**
     * Property text that is bound as SQL NULL instead of its value. It is null when no valid
     * "value@TYPE" was configured.
     */
    protected String m_strNullValue;

    /**
     * java.sql.Types code used for that NULL. It stays 0 when unset, and 0 makes set() use the
     * property's own null type code.
     */
    protected int m_iNullType;

    /**
     * get column name who's got an alias.
     * 
     * @param strColumn
     *            column define sring
     * 
     * @return
     *            column name
     */
    public static String getColumnName(String strColumn)
        {
        // The result is always upper case. "t.name as n" gives "N", "t.name n" gives "N", and
        // "name" gives "NAME". Only the first space is used, so "a b c" gives "B C".
        strColumn = strColumn.toUpperCase();
        int idx = strColumn.indexOf(" AS ");
        if (idx != -1)
            return strColumn.substring(idx + 4);

        idx = strColumn.indexOf(" ");
        if (idx != -1)
            return strColumn.substring(idx + 1);
        return strColumn;
        }

    /**
     * construct.
     * 
     * @param clAdb
     *            adb class
     * @param strPropName
     *            name of the property associated to this column
     * @param strColumn
     *            name of the column
     * @param clProperty
     *            class of the property mapped to this column
     * 
     * @exception BeanPropertyException
     *                if failed to retrieve/set property
     * @exception AdbException
     *                if failed to construct the definition
     */
    public ColDef(Class<T> clAdb, String strPropName, String strColumn,
        Class<?> clProperty) throws BeanPropertyException, AdbException
        {
        super(clAdb, strPropName, clProperty);

        m_strSelectName = strColumn;
        // The column name is used to read from result sets. The select name is used when building
        // SQL.
        m_strColumnName = getColumnName(strColumn);
        m_bPrimary = false;
        m_bClob = false;
        m_bBlob = false;
        m_strSequence = null;
        m_propLen = null;
        }

    /**
     * construct (by reflection). according to the definitions specified in
     * ADB class.
     * 
     * @param clAdb
     *            adb class
     * @param strPropName
     *            name of the property associated to this column
     * @param strColumn
     *            name of the column
     * 
     * @exception BeanPropertyException
     *                if failed to retrieve/set property
     * @exception AdbException
     *                if failed to construct the definition
     */
    public ColDef(Class<T> clAdb, String strPropName, String strColumn)
        throws BeanPropertyException, AdbException
        {
        // A null property class is passed on to the four-argument constructor.
        this(clAdb, strPropName, strColumn, null);
        }

    /**
     * construct (by reflection). according to the definitions specified in
     * ADB class.
     * 
     * @param elmColMap
     *            property mapping element
     * @param clAdb
     *            adb class
     * 
     * @exception BeanPropertyException
     *                if failed to retrieve/set property
     * @exception AdbException
     *                if a blob property is not a string, or the length of an
     *                input stream property is missing or not numeric
     */
    public ColDef(Element elmColMap, Class<T> clAdb)
        throws BeanPropertyException, AdbException
        {
        super(elmColMap, clAdb);

        m_propLen = null;

        // DOM getAttribute returns "" for an absent attribute, so the column falls back to the
        // property name.
        m_strSelectName = elmColMap.getAttribute("column");
        if (m_strSelectName == null || m_strSelectName.equals(""))
            m_strSelectName = m_strPropertyName;
        m_strColumnName = getColumnName(m_strSelectName);

        String strLengthName = elmColMap.getAttribute("length");

        // Absent attributes read as "", so these tests give false rather than failing.
        m_bPrimary = elmColMap.getAttribute("primary").equalsIgnoreCase("yes");
        m_bBlob = elmColMap.getAttribute("blob").equalsIgnoreCase("yes");
        m_bClob = elmColMap.getAttribute("clob").equalsIgnoreCase("yes");
        m_strSequence = elmColMap.getAttribute("sequence");
        if (m_strSequence.equals(""))
            m_strSequence = null;

        m_strNullValue = null;
        String strNullValue = elmColMap.getAttribute("null");
        String strType;
        if (!strNullValue.equals(""))
            {
            // Format is "value@TYPE", split at the last '@' so the value itself may contain '@'.
            // "-1@INTEGER" gives value "-1" and Types.INTEGER. Text without '@' is ignored, and an
            // unknown type name discards the value too.
            int i = strNullValue.lastIndexOf("@");
            if (i >= 0)
                {
                m_strNullValue = strNullValue.substring(0, i);
                strType = strNullValue.substring(i + 1);

                if (strType.equalsIgnoreCase("INTEGER"))
                    m_iNullType = Types.INTEGER;
                else if (strType.equalsIgnoreCase("BIGINT"))
                    m_iNullType = Types.BIGINT;
                else if (strType.equalsIgnoreCase("BIT"))
                    m_iNullType = Types.BIT;
                else if (strType.equalsIgnoreCase("BLOB"))
                    m_iNullType = Types.BLOB;
                else if (strType.equalsIgnoreCase("CHAR"))
                    m_iNullType = Types.CHAR;
                else if (strType.equalsIgnoreCase("VARCHAR"))
                    m_iNullType = Types.VARCHAR;
                else if (strType.equalsIgnoreCase("CLOB"))
                    m_iNullType = Types.CLOB;
                else if (strType.equalsIgnoreCase("DATE"))
                    m_iNullType = Types.DATE;
                else if (strType.equalsIgnoreCase("DECIMAL"))
                    m_iNullType = Types.DECIMAL;
                else if (strType.equalsIgnoreCase("DOUBLE"))
                    m_iNullType = Types.DOUBLE;
                else if (strType.equalsIgnoreCase("FLOAT"))
                    m_iNullType = Types.FLOAT;
                else if (strType.equalsIgnoreCase("TIME"))
                    m_iNullType = Types.TIME;
                else if (strType.equalsIgnoreCase("TIMESTAMP"))
                    m_iNullType = Types.TIMESTAMP;
                else if (strType.equalsIgnoreCase("SMALLINT"))
                    m_iNullType = Types.SMALLINT;
                else if (strType.equalsIgnoreCase("NUMERIC"))
                    m_iNullType = Types.NUMERIC;
                else
                    m_strNullValue = null;
                }
            }

        // A blob property must be a string, because it carries the file name.
        if (m_bBlob)
            {
            if (m_property.getTypeCode() != TYPE_STRING)
                throw new AdbException(m_msg.constructMessage("bolbShouldBeString",
                    m_property.getName(), clAdb.getName()));
            }
        else if (InputStream.class.isAssignableFrom(m_property.getType()))
            {
            // An InputStream property needs a "length" attribute naming a numeric property of the
            // same class. set() reads the stream length from that property.
            if (strLengthName.equals(""))
                throw new AdbException(m_msg.constructMessage(
                    "lengthNotSpecifiedForInputStream", m_property.getName(),
                    clAdb.getName()));
            m_propLen = new BeanProperty(clAdb, strLengthName, true, false);
            if (!m_propLen.isNum())
                throw new AdbException(m_msg.constructMessage("lengthNotNumeric",
                    m_property.getName(), clAdb.getName()));
            }
        }

    /**
     * retrieve property value from the result set, and set it to the property.
     * 
     * @param adb
     *            the target object.
     * @param rs
     *            result set.
     * @param strColumn
     *            the name of the column to retrieve the data from.
     * 
     * @exception AdbException
     *                when failed to get/set the value.
     */
    public void get(Object adb, ResultSet rs, String strColumn)
        throws AdbException
        {
        // A null column name means the mapped column.
        if (strColumn == null)
            strColumn = m_strColumnName;

        try
            {
            if (!m_bBlob)
                {
                if (m_bClob)
                    {
                    // A NULL clob sets the property to "", never to null.
                    Clob clob = rs.getClob(strColumn);
                    if (clob == null)
                        {
                        m_property.set(adb, "");
                        return;
                        }
                    Reader reader = clob.getCharacterStream();
                    StringBuffer sb = new StringBuffer();
                    try
                        {
                        // Reads 102400-char chunks until read() returns 0 or -1.
                        char[] buffer = new char[102400];
                        int len = reader.read(buffer);
                        while (len > 0)
                            {
                            sb.append(buffer, 0, len);
                            len = reader.read(buffer);
                            }
                        }
                    finally
                        {
                        reader.close();
                        }
                    m_property.set(adb, sb.toString());
                    }
                else
                    m_property.set(adb, rs.getObject(strColumn));
                }
            else
                {
                // A NULL blob leaves the property and any file untouched.
                Blob blob = rs.getBlob(strColumn);
                FileOutputStream fos = null;
                InputStream is = null;

                if (blob == null)
                    return;

                try
                    {
                    // the blob is written to the file named by the property;
                    // nothing is done if no file is specified.
                    String strFileName = (String) m_property.get(adb);
                    // The blob content overwrites the file named by the property. Without a file
                    // name the blob is not read.
                    if (strFileName != null && !strFileName.equals(""))
                        {
                        fos = new FileOutputStream(strFileName);
                        is = blob.getBinaryStream();
                        if (is != null)
                            {
                            byte[] bytes = new byte[20480];
                            int size = is.read(bytes);
                            while (size > 0)
                                {
                                fos.write(bytes, 0, size);
                                size = is.read(bytes);
                                }
                            }
                        }
                    }
                finally
                    {
                    // Close failures are swallowed so they cannot replace an exception already in
                    // flight.
                    if (fos != null)
                        {
                        try
                            {
                            fos.close();
                            }
                        catch(Exception e)
                            {}
                        }
                    if (is != null)
                        {
                        try
                            {
                            is.close();
                            }
                        catch(Exception e)
                            {}
                        }
                    }
                }
            }
        catch(Exception e)
            {
            // Every failure, including SQL and I/O errors, is reported as AdbException with the
            // object, the property name and the cause text.
            e.printStackTrace();
            throw new AdbException(m_msg.constructMessage("exception", adb.toString(),
                m_strPropertyName, e.toString()));
            }
        }

    /**
     * get value from sequence.
     * 
     * @param conn
     *            database connection
     * @param adb
     *            the target object.
     * @param strSeqField
     *            sequence field name
     */
    public void getFromSeq(Connection conn, Object adb, String strSeqField)
        throws AdbException
        {
        try
            {
            // Only numeric properties can take a sequence value.
            if (!m_property.isNum())
                throw new AdbException(m_msg.constructMessage(
                    "cannotBeAssignedBySequence", m_property.getName(),
                    adb.getClass().getName()));
            // The generator is chosen by the class of the target object, and the value is taken
            // from the field strSeqField.
            m_property.setNum(adb, SequenceGenerator.getGenerator(adb.getClass()).getNextSequenceNotStatic(
                conn, strSeqField));
            }
        catch(Exception e)
            {
            throw new AdbException(m_msg.constructMessage("exception", adb.toString(),
                m_strPropertyName, e.toString()));
            }
        }

    /**
     * set property value to prepared statement.
     * 
     * @param adb
     *            the target object.
     * @param ps
     *            prepared statement.
     * @param idx
     *            the parameter index holder, advanced for each parameter set.
     * 
     * @return the input stream set to the statement, or null if there isn't.
     * 
     * @exception AdbException
     *                when failed to get/set the value.
     */
    public InputStream set(Object adb, PreparedStatement ps, int[] idx)
        throws AdbException
        {
        // idx is a one-element holder, so the caller sees how far it advanced. A collection
        // property may take several indexes or none at all.
        try
            {
            if (m_bBlob)
                {
                String strFileName = (String) m_property.get(adb);
                // An empty or missing file name binds a zero-length stream rather than NULL.
                if (strFileName == null || strFileName.equals(""))
                    {
                    ps.setBinaryStream(idx[0]++, m_inputStreamNull, 0);
                    return null;
                    }
                else
                    {
                    FileInputStream fis;
                    try
                        {
                        // A file that does not exist is treated like an empty file name, not as an
                        // error.
                        fis = new FileInputStream(strFileName);
                        }
                    catch(FileNotFoundException e)
                        {
                        ps.setBinaryStream(idx[0]++, m_inputStreamNull, 0);
                        return null;
                        }
                    ps.setBinaryStream(idx[0]++, fis,
                        (int) (new File(strFileName)).length());
                    // The file stream is not closed here, because the statement reads it at
                    // execution. It is returned to the caller.
                    return fis;
                    }
                }
            else
                {
                if (m_property.getTypeCode() == TYPE_INPUTSTREAM)
                    {
                    InputStream is = (InputStream) m_property.get(adb);
                    // The bound length comes from the numeric property named by the "length"
                    // attribute.
                    ps.setBinaryStream(idx[0]++, is, (int) m_propLen.getNum(adb));
                    return is;
                    }
                else
                    {
                    Object val = m_property.get(adb);
                    if (m_bClob)
                        {
                        // A null clob value binds a NULL of type CLOB. Otherwise the full string
                        // is bound with its char length.
                        if (val == null)
                            ps.setNull(idx[0]++, Types.CLOB);
                        else
                            {
                            String str = val.toString();
                            ps.setCharacterStream(idx[0]++, new StringReader(str),
                                str.length());
                            }
                        }
                    else if (m_property.getTypeCode() == TYPE_COLLECTION)
                        {
                        // Each element takes the next index, in iteration order. A null collection
                        // binds nothing. ConditionConstructor skips such conditions and emits one
                        // '?' per element, so the counts match.
                        if (val != null)
                            {
                            Collection<?> c = (Collection<?>) val;
                            Iterator<?> iter = c.iterator();
                            while (iter.hasNext())
                                ps.setObject(idx[0]++, iter.next());
                            }
                        }
                    else
                        {
                        // Values whose string form equals the configured null text bind NULL. For
                        // example, with "-1@INTEGER" a value of -1 binds NULL of Types.INTEGER.
                        if (val == null
                            || (m_strNullValue != null && val.toString().equals(
                                m_strNullValue)))
                            {
                            ps.setNull(idx[0]++,
                                m_iNullType == 0 ? m_property.getNullTypeCode()
                                    : m_iNullType);
                            }
                        else
                            ps.setObject(idx[0]++, val);
                        }
                    }
                return null;
                }
            }
        catch(Exception e)
            {
            e.printStackTrace();
            throw new AdbException(m_msg.constructMessage("exception", adb.toString(),
                m_strPropertyName, e.toString()));
            }
        }

    /**
     * compare value of property and the one retrieved from result set.
     * 
     * @param adb
     *            the target object.
     * @param rs
     *            result set.
     * @param strColumn
     *            column name
     * 
     * @return true if they are the same.
     * 
     * @exception AdbException
     *                when failed to get/set the value.
     */
    public boolean equals(Object adb, ResultSet rs, String strColumn)
        throws AdbException
        {
        if (strColumn == null)
            strColumn = m_strColumnName;

        try
            {
            // A null property value causes an AdbException, because equals is called on it.
            Object comp = m_property.get(adb);
            Object val = rs.getObject(strColumn);
            // An Oracle TIMESTAMP read from the result set is converted to java.sql.Timestamp, so
            // it can equal a Timestamp property.
            if (val != null && val instanceof TIMESTAMP && comp instanceof java.sql.Timestamp)
                {
                val = new Timestamp(((TIMESTAMP)val).dateValue().getTime());
                }
            return comp.equals(val);
            }
        catch(Exception e) {
            e.printStackTrace();
            throw new AdbException(m_msg.constructMessage("exception", adb.toString(),
                m_strPropertyName, e.toString()));
            }
        }

    /**
     * get string representation of the property value
     * 
     * @param adb
     *            the target object.
     * 
     * @return String representation of the property value
     * 
     * @exception AdbException
     *                when failed to get/set the value.
     */
    public String getStringValue(Object adb) throws AdbException
        {
        try
            {
            // A null property value also ends in an AdbException.
            return m_property.get(adb).toString();
            }
        catch(Exception e)
            {
            throw new AdbException(m_msg.constructMessage("exception", adb.toString(),
                m_strPropertyName, e.toString()));
            }
        }
    }
