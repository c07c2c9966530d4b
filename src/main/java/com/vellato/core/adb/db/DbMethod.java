/*
 * Holds the database settings shared by the table-level methods: table name, extra where clause,
 * literal SQL, count SQL, table alias and debug switch. The XML constructors read these from the
 * element's attributes and turn empty values into null so that subclasses only test for null.
 * initConditionGroupFromXMLConfig recursively turns an XML element tree into nested condition
 * groups whose leaves are column properties.
 */
package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.AdbMethod;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.strexp.ExpFormatException;
import com.vellato.core.strexp.FlagMatcher;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  base class of database level methods
*/
public abstract class DbMethod<T extends ADB> extends AdbMethod<T> {
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	public String m_strTable;
	/**
	 * Extra where clause, kept wrapped in parentheses so it can be safely joined with " and ".
	 */
	String m_strWhere;
	/**
	 * Literal statement that replaces the generated SQL when not null.
	 */
	String m_strSQL;
	String m_strSQLCount;
	public String m_strTableAlias;
	public boolean m_bDebug;
	/**
	 * constructor
	 * @param i_htActionDefs
	 * @param i_strTable
	 * @param i_colTimestamp
	 * @param i_bDebug
	 */
	public DbMethod(
			Hashtable<String,ActionDef> i_htActionDefs,
			String i_strTable,
			ColDef<?> i_colTimestamp,
			boolean i_bDebug){
			super(i_htActionDefs, i_colTimestamp);
			m_strTable = i_strTable;
			m_strTableAlias = null;
			m_strSQLCount = null;
			m_strSQL = null;
			m_strWhere = null;
			m_bDebug = i_bDebug;
	}
	
	/**
	 * constructor
	 * @param i_htActionDefs
	 * @param i_strTable
	 * @param i_bDebug
	 */
	public DbMethod(Hashtable<String,ActionDef> i_htActionDefs,
								String i_strTable,
								boolean i_bDebug){
		// Delegates with no timestamp column.
		this(i_htActionDefs, i_strTable,null,i_bDebug); 
	}

	/**
	 * Construct Db level method.
	 * 
	 * @param i_elmMethod
	 *            XML level element
	 * @param i_htActionDefs
	 *            ActionDef collection
	 * @param i_strTable
	 *            table name
	 * @param i_timestampDef
	 *            timestamp column definition
	 * @throws AdbException
	 */
	public DbMethod(Element i_elmMethod,
								  Hashtable<String,ActionDef> i_htActionDefs, 
								  String i_strTable,ColDef<AdbData<T>> i_timestampDef) throws AdbException {
		super(i_elmMethod, i_htActionDefs,i_timestampDef);
		m_strTable = i_strTable;
		String strDebug;

		//TABLE
		m_strTable = i_elmMethod.getAttribute("table");
		// A missing or empty table attribute falls back to the table passed by the caller.
		if (m_strTable.equals(""))
			m_strTable = i_strTable;

		// WHERE
		m_strWhere = i_elmMethod.getAttribute("where");
		// Empty means no extra clause; otherwise the text is wrapped unless it already starts with
		// "(", so "A or B" becomes "(A or B)".
		if (m_strWhere == null)
			m_strWhere = null;
		else if (m_strWhere.equals(""))
			m_strWhere = null;
		else if (!m_strWhere.trim().startsWith("("))
			m_strWhere = "(" + m_strWhere + ")";

		// SQL
		m_strSQL = i_elmMethod.getAttribute("sql");
		// DOM returns an empty string for a missing attribute, so empty is treated the same as
		// absent.
		if (m_strSQL != null && m_strSQL.equals(""))
			m_strSQL = null;

		//COUNT
		m_strSQLCount = i_elmMethod.getAttribute("count");
		if (m_strSQLCount != null && m_strSQLCount.equals(""))
			m_strSQLCount = null;

		//TABLE ALIAS
		m_strTableAlias = i_elmMethod.getAttribute("tablealias");
		if (m_strTableAlias != null && m_strTableAlias.equals(""))
			m_strTableAlias = null;

		//DEBUG MODE
		strDebug = i_elmMethod.getAttribute("debug");
		// Debug is on only for "yes" in any letter case; any other value turns it off.
		if (strDebug != null && strDebug.equalsIgnoreCase("yes"))
			m_bDebug = true;
		else
			m_bDebug = false;
	}
	
	public DbMethod(Element i_elmMethod,
								  Hashtable<String,ActionDef> i_htActionDefs, 
								  String i_strTable) throws AdbException{
		this(i_elmMethod, i_htActionDefs, i_strTable, null);
	}

	public void initConditionGroupFromXMLConfig(Hashtable<String,? extends PropertyDef<T>> i_htPropDefs,
	DbConditionGroup<T> i_cg,
	Element i_element)
			throws AdbException, BeanPropertyException, ExpFormatException {
				// Flag and "when" are overwritten on every call, and an absent attribute resets
				// them to null.
				String str = i_element.getAttribute("flag");
				if (str != null && !str.equals(""))
					i_cg.m_flag = new FlagMatcher(str);
				else
					i_cg.m_flag = null;
				str = i_element.getAttribute("when");
				if (str != null && !str.equals(""))
					i_cg.m_strWhen = str;
				else
					i_cg.m_strWhen = null;

				// Exists and not-exists groups also take their own table and where text from the
				// element.
				if (i_cg.m_iMode == DbConditionGroup.CONDITION_EXISTS || i_cg.m_iMode == DbConditionGroup.CONDITION_NOT_EXISTS) {
					i_cg.m_strTable = i_element.getAttribute("table");
					i_cg.m_strWhere = i_element.getAttribute("where");
				}

				// child elements
				Element elmTemp;
				// Child elements with other tag names are skipped without error.
				Enumeration<Node> e = new XMLElmEnum(i_element, false);
				for (; e.hasMoreElements();) {
				elmTemp = (Element)e.nextElement();
					if (elmTemp.getTagName().equals("property")) {
						PropertyDef<T> propDef = i_htPropDefs.get(elmTemp.getAttribute("name"));
						// An unknown property name, and a property that is not a column, both
						// abort with an AdbException.
						if (propDef == null)
							throw new AdbException(m_msg.constructMessage("propertyNotDefined", elmTemp.getAttribute("name")));
						if (propDef instanceof ColDef<?>) {
							i_cg.addPropertyInstance(new DbPropertyInstance<T, ColDef<?>>(elmTemp, (ColDef<T>) propDef), false);
						} else
							throw new AdbException(m_msg.constructMessage("invalidConditionKey",  propDef.getFullName()));
					} else if (elmTemp.getTagName().equals("exists")) {
						// Each logical child builds a nested group of the matching mode by
						// recursion and adds it to the parent.
						DbConditionGroup<T> cg1 = new DbConditionGroup<T>(DbConditionGroup.CONDITION_EXISTS);
						initConditionGroupFromXMLConfig(i_htPropDefs, cg1, elmTemp);
						i_cg.addConditionGroup(cg1);
					} else if (elmTemp.getTagName().equals("notexists")) {
						DbConditionGroup<T> cg1 = new DbConditionGroup<T>(DbConditionGroup.CONDITION_NOT_EXISTS);
						initConditionGroupFromXMLConfig(i_htPropDefs, cg1, elmTemp);
						i_cg.addConditionGroup(cg1);
					} else if (elmTemp.getTagName().equals("and")) {
						DbConditionGroup<T> cg1 = new DbConditionGroup<T>(DbConditionGroup.CONDITION_AND);
						initConditionGroupFromXMLConfig(i_htPropDefs, cg1, elmTemp);
						i_cg.addConditionGroup(cg1);
					} else if (elmTemp.getTagName().equals("or")) {
						DbConditionGroup<T> cg1 = new DbConditionGroup<T>(DbConditionGroup.CONDITION_OR);
						initConditionGroupFromXMLConfig(i_htPropDefs, cg1, elmTemp);
						i_cg.addConditionGroup(cg1);
					} else if (elmTemp.getTagName().equals("not")) {
						DbConditionGroup<T> cg1 = new DbConditionGroup<T>(DbConditionGroup.CONDITION_NOT);
						initConditionGroupFromXMLConfig(i_htPropDefs, cg1, elmTemp);
						i_cg.addConditionGroup(cg1);
					}
				}
}
}
