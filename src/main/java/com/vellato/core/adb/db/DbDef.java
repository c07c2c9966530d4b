/*
 * Loads the database mapping of an ADB class from the resource /CFG-INF/adb_db_load.xml and keeps
 * it for later operations. The root element gives the table name, the debug switch, an optional
 * timestamp column and the sync timeouts. Property definitions (propdef, subbean, sublist) and
 * actions are read next, because every method built afterwards resolves names against them. Each
 * operation then gets a default method, built from all definitions and stored under the key "",
 * plus one method per XML element keyed by its id, built with the default so it can extend it.
 * Procs, a clear method and, when a timestamp column exists, a sync-check method complete the
 * definition; any failure is logged and thrown as AdbException.
 */
package com.vellato.core.adb.db;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ADBEntityResolver;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbData;
import com.vellato.core.adb.AdbDef;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.CfgMgr;
import com.vellato.core.adb.SubBeanDef;
import com.vellato.core.adb.SubListDef;
import com.vellato.core.common.Const;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.res.ResourceManager;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * Stores the database definition of objects of an ADB class, loaded from
 * its configuration file.
 */
public class DbDef<T extends ADB> extends AdbDef<T> implements Const
{
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent(); 
	/**
	 * Taken from the table attribute; "" when the attribute is absent.
	 */
	String m_strTable;
	/**
	 * Procs keyed by their id.
	 */
	public Hashtable<String, Proc<T>> m_htProcs = new Hashtable<String, Proc<T>>();
	
	public DbDef(Class<T> adbClass, Class<AdbData<T>> dataClass)
		throws AdbException
	{
		Category log = Log4jIniter.getCategory(adbClass, getClass());
		InputStream is = null;
		log.debug(m_msg.constructMessage("startLoadDef", adbClass.getName()));
		try
		{
			log.debug(m_msg.getMessage("startLoadDefFile"));
			Element elmAdo = ResourceManager.getResourceManager(adbClass, "/CFG-INF/adb_db_load.xml").loadXMLDocument(adbClass, ADBEntityResolver.getInstance()).getDocumentElement();			
			log.debug(m_msg.getMessage("success"));
			log.debug(m_msg.getMessage("processADBTag"));
			m_strTable = elmAdo.getAttribute("table"); 
			String strDebug = elmAdo.getAttribute("debug");
			// Only "yes", in any case, turns debug on; the flag is passed to the default methods
			// only.
			boolean bDebug = strDebug != null && strDebug.equalsIgnoreCase("yes");
			m_colTimestamp = null;
			String strTimestamp = elmAdo.getAttribute("timestamp");
			// When present, maps the named column to the m_timestamp field of the data class as a
			// Timestamp.
			if (!strTimestamp.equals(""))
			{
				m_colTimestamp = new ColDef<AdbData<T>>(dataClass, "m_timestamp", strTimestamp, Timestamp.class);				
			}
			// Given in seconds and stored in milliseconds, e.g. "30" becomes 30000. Without the
			// attribute the synctimeout parameter from /CFG-INF/adb_db.xml is used, defaulting to
			// 5, i.e. 5000. A non-numeric value makes parseInt throw, and the catch below wraps it
			// in AdbException.
			if (!elmAdo.getAttribute("synctimeout").equals(""))
				m_lSyncTimeout = Integer.parseInt(elmAdo.getAttribute("synctimeout")) * 1000L;
			else
			{
				m_lSyncTimeout = CfgMgr.getParam(adbClass, "/CFG-INF/adb_db.xml", "synctimeout", 5) * 1000L;
			}
			// Same seconds-to-milliseconds rule for list syncs, with the same fallback and
			// default.
			if (!elmAdo.getAttribute("listsynctimeout").equals(""))
				m_lListSyncTimeout = Integer.parseInt(elmAdo.getAttribute("listsynctimeout")) * 1000L;
			else m_lListSyncTimeout = CfgMgr.getParam(adbClass, "/CFG-INF/adb_db.xml", "listsynctimeout", 5) * 1000L;
			log.debug(m_msg.getMessage("success"));
		
			log.debug(m_msg.getMessage("processPropDef"));
			XMLElmEnum enm = new XMLElmEnum(elmAdo, "propdef");
			while (enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();
				ColDef<T> colDef = new ColDef<T>(elm, adbClass);
				// A later definition with the same name replaces the earlier one in the table, but
				// both remain in the vector that the default methods use.
				m_htPropDefs.put(colDef.getPropertyName(),colDef);
				m_vecPropDefs.add(colDef);
			}			
			log.debug(m_msg.getMessage("success"));
			
			log.debug(m_msg.getMessage("processSubBean"));
			enm = new XMLElmEnum(elmAdo, "subbean");
			while (enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();
				SubBeanDef<T> masterTblDef = new SubBeanDef<T>(elm, adbClass);
				m_htPropDefs.put(masterTblDef.getPropertyName(),masterTblDef);
				m_vecPropDefs.add(masterTblDef);
			}
			log.debug(m_msg.getMessage("success"));
			
			log.debug(m_msg.getMessage("processSubList"));
			enm = new XMLElmEnum(elmAdo, "sublist");
			while (enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();
				SubListDef<T> subTblDef = new SubListDef<T>(elm, adbClass);
				m_htPropDefs.put(subTblDef.getPropertyName(),subTblDef);
				m_vecPropDefs.add(subTblDef);
			}
			log.debug(m_msg.getMessage("success"));
			
			log.debug(m_msg.getMessage("processAction"));
			enm = new XMLElmEnum(elmAdo, "action");
			while (enm.hasMoreElements())
			{
				Element elm = (Element) enm.nextElement();
				ActionDef actionDef = new ActionDef(elm, adbClass);
				// Actions are keyed by name and act as the triggers that the methods run.
				this.m_htActionDefs.put(actionDef.m_strName,actionDef);
			}
			log.debug(m_msg.getMessage("success"));
			
			log.debug(m_msg.getMessage("processRetrieve"));
			// Built before the named retrieve elements, which receive it as their default.
			DbRetrieveMethod<T> loadMethodDefault = new DbRetrieveMethod<T>(m_htActionDefs, m_vecPropDefs, (ColDef)m_colTimestamp, m_strTable, bDebug);
			m_htRetrieveMethods.put("",loadMethodDefault);
			enm = new XMLElmEnum(elmAdo, "retrieve");
			while (enm.hasMoreElements())
			{				
				Element elm = (Element)enm.nextElement();
				DbRetrieveMethod<T> loadMethod = new DbRetrieveMethod<T>(elm, m_htPropDefs, m_htActionDefs, (ColDef)m_colTimestamp, m_strTable, loadMethodDefault);
				m_htRetrieveMethods.put(loadMethod.m_strId,loadMethod);
			}
			log.debug(m_msg.getMessage("success"));

			log.debug(m_msg.getMessage("processRetrieveMulti"));
			DbRetrieveMultiMethod<T> loadMultiMethodDefault = new DbRetrieveMultiMethod<T>(m_htActionDefs, m_vecPropDefs, (ColDef)m_colTimestamp, m_strTable, bDebug);
			m_htRetrieveMultiMethods.put("",loadMultiMethodDefault);
			enm = new XMLElmEnum(elmAdo, "retrievemulti");
			while (enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();
				DbRetrieveMultiMethod<T> loadMultiMethod = new DbRetrieveMultiMethod<T>(elm, m_htPropDefs, m_htActionDefs, (ColDef)m_colTimestamp, m_strTable, loadMultiMethodDefault);
				m_htRetrieveMultiMethods.put(loadMultiMethod.m_strId,loadMultiMethod);	
			}
			log.debug(m_msg.getMessage("success"));

			log.debug(m_msg.getMessage("processCreate"));
			// The default create uses every definition marked for default create; create elements
			// with ondefault="yes" start from its column, bean and list sets.
			DbCreateMethod<T> insertMethodDefault = new DbCreateMethod<T>(m_htActionDefs, m_vecPropDefs, (ColDef)m_colTimestamp, m_strTable, bDebug);
			m_htCreateMethods.put("",insertMethodDefault);
			enm = new XMLElmEnum(elmAdo, "create");
			while (enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();
				DbCreateMethod<T> insertMethod = new DbCreateMethod<T>(elm, m_htPropDefs, m_htActionDefs, (ColDef)m_colTimestamp, m_strTable, insertMethodDefault);				
				m_htCreateMethods.put(insertMethod.m_strId,insertMethod);
			}
			log.debug(m_msg.getMessage("success"));
			
			log.debug(m_msg.getMessage("processUpdate"));
			DbUpdateMethod<T> updateMethodDefault = new DbUpdateMethod<T>(m_htActionDefs, m_vecPropDefs, (ColDef)m_colTimestamp, m_strTable, bDebug);
			m_htUpdateMethods.put("",updateMethodDefault);
			enm = new XMLElmEnum(elmAdo, "update");
			while (enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();
				DbUpdateMethod<T> updateMethod = new DbUpdateMethod<T>(elm, m_htPropDefs, m_htActionDefs, (ColDef)m_colTimestamp, m_strTable, updateMethodDefault);				
				m_htUpdateMethods.put(updateMethod.m_strId,updateMethod);
			}		
			log.debug(m_msg.getMessage("success"));
			
			log.debug(m_msg.getMessage("processDelete"));
			// Delete methods take no timestamp column.
			DbDeleteMethod<T> deleteMethodDefault = new DbDeleteMethod<T>(m_htActionDefs, m_vecPropDefs, m_strTable, bDebug);
			m_htDeleteMethods.put("",deleteMethodDefault);
			enm = new XMLElmEnum(elmAdo, "delete");
			while (enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();
				DbDeleteMethod<T> deleteMethod = new DbDeleteMethod<T>(elm, m_htPropDefs, m_htActionDefs, m_strTable, deleteMethodDefault);				
				m_htDeleteMethods.put(deleteMethod.m_strId,deleteMethod);
			}		
			log.debug(m_msg.getMessage("success"));
			
			// A single clear method; it is not read from the XML.
			m_clearMethod = new DbClearMethod<T>(m_htActionDefs, m_strTable, bDebug);
			
			log.debug(m_msg.getMessage("processProc"));
			enm = new XMLElmEnum(elmAdo, "proc");
			while (enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();
				Proc<T> proc = new Proc<T>(elm, m_htPropDefs, m_htActionDefs);
				m_htProcs.put(proc.m_strId, proc);
			}
			log.debug(m_msg.getMessage("success"));
			
			// Sync checking needs the timestamp column; without one it stays null.
			if (m_colTimestamp != null)
				m_syncCheckMethod = new DbSyncCheckMethod<T>(m_htPropDefs, (ColDef)m_colTimestamp, m_strTable);
			else m_syncCheckMethod = null;
			log.debug(m_msg.constructMessage("loadSuccess", adbClass.getName()));
		}
		catch (AdbException e)
		{			
			// Logs the wrapped cause e.m_e and rethrows the same exception; any other exception is
			// wrapped in a new AdbException below.
			log.error(m_msg.constructMessage("loadFailed", adbClass.getName()), e.m_e);
			throw e;			
		}		
		catch (Exception e)
		{			
			log.error(m_msg.constructMessage("loadFailed", adbClass.getName()), e);
			throw new AdbException(e);
		}
		finally
		{
			try { if (is != null) is.close(); } catch (Exception e) {}
		}		
	}
			
	/**
	 * The table from the root element's table attribute, "" when unset.
	 */
	public String getTableName() { return m_strTable; }	
}
