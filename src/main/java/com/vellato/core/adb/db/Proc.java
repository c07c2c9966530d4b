package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.AdbMethod;
import com.vellato.core.adb.MethodType;
import com.vellato.core.adb.PropertyDef;
import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * Encapsulating the Proc operation.
 * 
 * <p>
 * A procedure is a list of &lt;sql .../&gt; statements executed in turn,
 * optionally as one atomic transaction.
 * </p>
 * 
 * <p>
 * Programmer should not invoke the content of this class directly.
 * </p>
 */

public class Proc<T extends ADB> extends AdbMethod<T>
		implements
			MethodType {

	static MessageBoundle m_msg = MessageManager
			.getMessageBoundleSilent();

	/**
	 * Should the whole procedure be atom?
	 */
	public boolean m_bAtom;

	/**
	 * The description.
	 */
	public String m_strDescription;
	
	/**
	 * The sql vector.
	 */
	Vector<ProcSql<T>> m_vecSqls;

	/**
	 * Constructor of Proc.
	 * 
	 * <p>
	 * Constructor of Procedure based on the Element node of the
	 * configuration XML file.
	 * </p>
	 * 
	 * @param elmProc
	 *            XML Element node of &lt;proc .../&gt; section.
	 * @param htPropDefs
	 *            Hashtable of property definitions.
	 * @param htTriggerDefs
	 *            Hashtable of trigger definitions.
	 * @throws AdbException
	 *             Throws if the configuration gets into trouble.
	 * @throws BeanPropertyException
	 *             Throws if there is a problem of invoking the getter.
	 */
	public Proc(Element elmProc,
			Hashtable<String, ? extends PropertyDef<T>> htPropDefs,
			Hashtable<String, ActionDef> htTriggerDefs) throws AdbException,
			BeanPropertyException {

		super(elmProc, htTriggerDefs, null);

		// 1. Construct the procdeure with string value of attribute.
		m_bAtom = elmProc.getAttribute("atom").equalsIgnoreCase("yes");
		m_strDescription = elmProc.getAttribute("desc");
		
		// 2. Construct the list of sql statements of the procedure
		m_vecSqls = new Vector<ProcSql<T>>();
		XMLElmEnum enm = new XMLElmEnum(elmProc, "sql");

		while (enm.hasMoreElements()) {
			Element elm = (Element) enm.nextElement();
			m_vecSqls.add(new ProcSql<T>(elm, htPropDefs));
		}
	}

	/**
	 * Execute the procedure.
	 * 
	 * <p>
	 * Execute all the contained sql command in turn.
	 * </p>
	 * 
	 * @param adapter
	 *            The DbAdapter object to be operated for the procedure.
	 * @param adb
	 *            ADB object to be used for the procedure replacing
	 *            variables.
	 * @param data
	 *            AdbData object.
	 * @throws Exception
	 *             Throws if there is any exception in the procedure.
	 */
	public void execute(DbAdapter adapter, T adb, AdbData<T> data)
			throws Exception {
		
		Category log = Log4jIniter.getCategory(adb.getClass(),
				ClassStack.getCurrClass());
		
		boolean bAutoCommit = true;
		
		Connection conn = adapter.getConnection();

		// Set AutoCommit off for an atomic procedure.
		if (this.m_bAtom) {
			bAutoCommit = conn.getAutoCommit();
			if (bAutoCommit)
				conn.setAutoCommit(false);
		}
				
		try {
			// 1. Execute the action of 'before' trigger ;
			executeTrigger(adapter, adb, "before", MT_PROC);
			
			// 2. Execute all the SQL statements.
			int i = 0;
			while (i < m_vecSqls.size()) {
				ProcSql<T> procSql = m_vecSqls.elementAt(i);
				try {
					procSql.execute(adapter, adb, data);
					i++;
				} catch (Exception e) {
					// Output the debug information.
					log.error(m_msg.constructMessage(
							"sqlExecutionFailed",
							m_strId, adb.toString(),
							procSql.m_strSQL), e);
					
					throw e;
				}
			}
		
			// 3. Execute the action of 'after' trigger ;
			executeTrigger(adapter, adb, "after", MT_PROC);
		
			// 4. Commit the changes.
			if (this.m_bAtom && bAutoCommit)
				conn.commit();
		} catch (Exception e) {
			if (this.m_bAtom && bAutoCommit) {
				try {
					conn.rollback();
				} catch (Exception ex) {
				} finally {
					log.error(m_msg.constructMessage(
							"atomProcExecutionFailed", m_strId,
							adb.toString()), e);
				}
			} else {
				log.error(m_msg.constructMessage(
						"procExecutionFailed", m_strId,
						adb.toString()), e);
			}
			throw e;
		} finally {
			if (this.m_bAtom && bAutoCommit)
				conn.setAutoCommit(bAutoCommit);
		}
	}
}
