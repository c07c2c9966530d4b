package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * Encapsulating one SQL statement of a procedure.
 * 
 * <p>
 * Several &lt;stmt .../&gt; elements with different syntax attributes may be
 * given; the one matching the syntax of the adapter is used, otherwise the
 * last one.
 * </p>
 * 
 * <p>
 * Each '$' in the statement is replaced in sequence by the value of a
 * &lt;replace .../&gt; property. The &lt;key .../&gt; properties are bound in
 * sequence to the '?' placeholders of the statement.
 * </p>
 * 
 * <p>
 * Programmer should not invoke the content of this class directly.
 * </p>
 */

public class ProcSql<T extends ADB> {
	
	static MessageBoundle m_msg = MessageManager
			.getMessageBoundleSilent();

	/**
	 * The full SQL string.
	 */
	String m_strSQL;

	/**
	 * Array of syntaxes to identify SQL to be used.
	 */
	String[] m_arrSyntaxes;

	/**
	 * the String[] of SQLs of real use.
	 */
	String[] m_arrSQLs;

	/**
	 * Columns whose values replace the '$' place holders in sequence.
	 */
	Vector<ColDef<?>> m_vecReplaceCols = new Vector<ColDef<?>>();

	/**
	 * Key columns bound in sequence to the parameters of the statement.
	 */
	Vector<ColDef<?>> m_vecKeyCols = new Vector<ColDef<?>>();

	/**
	 * Constructor of ProcSql.
	 * <p>
	 * Constructor of ProcSql based on the Element node of the configuration
	 * XML file.
	 * </p>
	 * 
	 * @param elmSQL
	 *            XML Element node of &lt;sql .../&gt; section.
	 * @param htPropDefs
	 *            Hashtable of property definitions.
	 * @throws AdbException
	 *             Throws if the configuration gets into trouble.
	 * @throws BeanPropertyException
	 *             Throws if there is a problem of invoking the getter.
	 */
	public ProcSql(Element elmSQL,
			Hashtable<String, ? extends PropertyDef<T>> htPropDefs)
			throws AdbException, BeanPropertyException {

		PropertyDef<T> propDef;
		String strTemp;
		
		// declare vectors for syntax and SQL
		Vector<String> vecSyntaxes = new Vector<String>();
		Vector<String> vecSQLs = new Vector<String>();

		// 1. Fetch SQL string(s)
		XMLElmEnum enm = new XMLElmEnum(elmSQL, "stmt");
		while (enm.hasMoreElements()) {
			Element elm = (Element) enm.nextElement();

			strTemp = elm.getAttribute("syntax");
			if (strTemp == null)
				vecSyntaxes.add("");
			else
				vecSyntaxes.add(strTemp);

			// Parse the SQL.
			strTemp = XMLUtil.getElementText(elm, "").trim();

			vecSQLs.add(strTemp);
		}

		// Assign SQL according to the number of instances.
		if (vecSQLs.size() != 1) {

			m_strSQL = null;

			m_arrSyntaxes = new String[vecSQLs.size()];
			m_arrSQLs = new String[vecSQLs.size()];

			for (int i = 0; i < vecSQLs.size(); i++) {
				m_arrSyntaxes[i] = vecSyntaxes.elementAt(i);
				m_arrSQLs[i] = vecSQLs.elementAt(i);
			}
		} else {
			m_strSQL = vecSQLs.elementAt(0);
			m_arrSyntaxes = null;
			m_arrSQLs = null;
		}

		// 2. Fetch replacement parameters.
		// 2.1 For all the <replace/> elements.
		enm = new XMLElmEnum(elmSQL, "replace");
		while (enm.hasMoreElements()) {
			Element elm = (Element) enm.nextElement();

			XMLElmEnum enum1 = new XMLElmEnum(elm, "property");
			while (enum1.hasMoreElements()) {
				Element elm1 = (Element) enum1.nextElement();

				propDef = htPropDefs.get(elm1
						.getAttribute("name"));

				// Register this property instance to part collection for fast
				// construction of corresponding SQL.
				if (!(propDef instanceof ColDef<?>)) {
					throw new AdbException(
							m_msg.constructMessage("invalidReplaceProperty", propDef == null ? elm1
									.getAttribute("name") : propDef.getFullName()));
					
				} else {
					m_vecReplaceCols.add((ColDef<?>) propDef);
				}
			}
		}

		// 2.2 For all the <key/> elements.
		enm = new XMLElmEnum(elmSQL, "key");
		while (enm.hasMoreElements()) {
			Element elm = (Element) enm.nextElement();

			XMLElmEnum enum1 = new XMLElmEnum(elm, "property");
			while (enum1.hasMoreElements()) {
				Element elm1 = (Element) enum1.nextElement();

				propDef = htPropDefs.get(elm1
						.getAttribute("name"));

				// Register this property instance to part collection for fast
				// construction of corresponding SQL.
				if (!(propDef instanceof ColDef<?>)) {
					throw new AdbException(
							m_msg.constructMessage(
									"invalidKeyProperty", propDef == null ? elm1
											.getAttribute("name") : propDef.getFullName()));
					
				} else {
					m_vecKeyCols.add((ColDef<?>) propDef);
				}
			}
		}
	}

	/**
	 * Execute the statement.
	 * 
	 * @param adapter
	 *            The DbAdapter object to be operated for the procedure.
	 * @param adb
	 *            Bean object to be for replacing variables.
	 * @param data
	 *            AdbData object.
	 * @throws Exception
	 *             Throws if there is any exception in the procedure.
	 */
	public void execute(DbAdapter adapter, T adb, AdbData<T> data)
			throws Exception {

		Category log = Log4jIniter.getCategory(adb.getClass(),
				ClassStack.getCurrClass());

		String strSQL = "";

		// Determine the SQL String.
		String strStmt = m_strSQL;
		if (m_arrSyntaxes != null) {
			strStmt = null;

			for (int i = 0; i < m_arrSyntaxes.length; i++) {
				if (m_arrSyntaxes[i].equalsIgnoreCase(adapter.getSyntax())) {
					strStmt = m_arrSQLs[i];
					break;
				}
			}

			if (strStmt == null)
				strStmt = m_arrSQLs[m_arrSQLs.length - 1];
		}

		if (strStmt.indexOf("$") >= 0) {
			StringBuffer sb = new StringBuffer();

			int c = 0;
			int i = 0;
			int p;

			while ((p = strStmt.indexOf("$", i)) >= 0) {
				sb.append(strStmt.substring(i, p));

				// Replace the replacement place holder with the value of
				// ColDef.
				if (m_vecReplaceCols.size() > c) {
					ColDef<?> colDef = m_vecReplaceCols.elementAt(c);

					sb.append(colDef.getStringValue(adb));

					i = p + 1;
					c++;
				} else {
					// Output the debug information.
					log.error(m_msg.constructMessage(
							"replacePropertyNotEnough", adb.getClass()
									.getName()));
					
					throw new AdbException(
							m_msg.constructMessage(
									"replacePropertyNotEnough", adb.getClass()
											.getName()));
				}
			}

			if ((i < strStmt.length()))
				sb.append(strStmt.substring(i));

			strSQL = sb.toString();

		} else {
			strSQL = strStmt;
		}

		// Prepare the statement.
		PreparedStatement pstmt = adapter.getConnection().prepareStatement(
				strSQL);
		try {
			int[] idx = new int[1];
			idx[0] = 1;

			ColDef<?> colDef;

			// Bind the key column values.
			for (Enumeration<ColDef<?>> enm = m_vecKeyCols.elements(); enm
					.hasMoreElements();) {
				colDef = enm.nextElement();

				colDef.set(adb, pstmt, idx);
			}

			// Execute the update SQL.
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Return the SQL string for the statement.
	 * 
	 * @return The SQL string of the statement.
	 */
	@Override
	public String toString() {

		return m_strSQL;
	}
}
