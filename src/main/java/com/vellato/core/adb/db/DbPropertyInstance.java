/*
 * Binds a property definition to one use inside a statement, with its own sequence, select
 * expression, column name and table alias. Values come from the column definition, but in the XML
 * form element attributes override them, and getSelectName then decides whether a table alias is
 * placed before the select expression.
 */
package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.adb.PropertyInstance;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.strexp.ExpFormatException;

import org.w3c.dom.Element;

public class DbPropertyInstance<T extends ADB, E extends PropertyDef<?>> extends PropertyInstance<T, E> {

	protected String m_strSequence;
	private String m_strSelectName;
	protected String m_strColumnName;
 public String m_strTableAlias;
 public boolean m_bCanApplyAlias;
 public DbPropertyInstance(E i_propertyDef){
	 super(i_propertyDef);
	 // Only column definitions carry sequence and column names; for other definitions they stay
	 // null.
	 if(i_propertyDef instanceof ColDef<?>){
		 		m_strSequence = ((ColDef<?>)i_propertyDef).m_strSequence;
		 		m_strSelectName = ((ColDef<?>)i_propertyDef).m_strSelectName;
		 		m_strColumnName=((ColDef<?>)i_propertyDef).m_strColumnName;
	}else
	m_strSequence = null;
	m_bCanApplyAlias = true;
 }
 
 /*
  * from XML
  */
 public DbPropertyInstance(Element i_element, E i_propertyDef)
			throws BeanPropertyException, AdbException, ExpFormatException {
		super(i_element, i_propertyDef);
		//sequence
		m_strSequence = i_element.getAttribute("seq");
		// An empty "seq" attribute falls back to the column's own sequence.
		if (m_strSequence.equals("")) {
		 if (m_propertyDef instanceof ColDef<?>)
				m_strSequence = ((ColDef<?>) m_propertyDef).m_strSequence;
		 else
		 m_strSequence = null;
		}
		// normal property
		//only explicitly name supplied then using the column to override the default
		m_strSelectName = i_element.getAttribute("column");
		m_strTableAlias = i_element.getAttribute("tablealias");
		if (m_strTableAlias != null && m_strTableAlias.equals(""))
			m_strTableAlias = null;
		
		// Without a "column" attribute the column's default names are used and the caller's alias
		// may be applied.
		if (m_strSelectName.equals("")) {
			if (m_propertyDef instanceof ColDef<?>) {
				m_strSelectName = ((ColDef<?>) m_propertyDef).m_strSelectName;
				m_strColumnName=((ColDef<?>)m_propertyDef).m_strColumnName;
			} else {
				m_strSelectName = "";
				m_strColumnName = "";
			}
			m_bCanApplyAlias = true;
		} else {
			// derive the column name from the supplied select expression; it is taken as written,
			// prefixed only by this element's own "tablealias"
			m_strColumnName = ColDef.getColumnName(m_strSelectName);
			m_bCanApplyAlias = m_strTableAlias != null;
		}
	}
	
 /**
  * Returns the select expression with a prefix: the element's own alias first, otherwise the
  * caller's alias when not empty; for example "AMOUNT" with caller alias "o" gives "o.AMOUNT",
  * while an explicit column without its own alias is returned unchanged.
  */
 public String getSelectName(String i_tableAlias){
	 if(!m_bCanApplyAlias)
		 return m_strSelectName;
	 if(m_strTableAlias!=null)
		 return m_strTableAlias + "." + m_strSelectName;
	 if(i_tableAlias==null || i_tableAlias.equals(""))
		 return m_strSelectName;
	 else return i_tableAlias + "." + m_strSelectName;
 }
}
