/*
 * Builds the definition of one bean class from the XML mapping that ResourceManager loads for it.
 * The root element supplies a default path and filter. Its children are read in a fixed order:
 * propdef, subbean, sublist, action, retrieve, retrievemulti. Property-like entries go into both a
 * name table and an ordered list. Actions come before methods because each method receives the
 * action table. Retrieve and retrieve-multi methods are each registered once under "" as the
 * default, built from all property entries, and once per element under its id with the default
 * passed along.
 */
package com.vellato.core.adb.xml;

import com.vellato.core.adb.ADB;
import com.vellato.core.adb.ADBEntityResolver;
import com.vellato.core.adb.ActionDef;
import com.vellato.core.adb.AdbDef;
import com.vellato.core.adb.AdbException;
import com.vellato.core.adb.SubBeanDef;
import com.vellato.core.adb.SubListDef;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.res.ResourceManager;

import java.io.InputStream;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

public class XmlDef<T extends ADB> extends AdbDef<T>
{
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();
	
	/**
	 * Default path handed to every method.
	 */
	String m_strPath;
	/**
	 * Kept null rather than empty, so methods receive null when no filter is set.
	 */
	String m_strFilter;

	public XmlDef(Class<T> adbClass)
			throws AdbException
	{
		Category log = Log4jIniter.getCategory(adbClass, this.getClass());

		Element elmAdo;

		InputStream is = null;

		log.debug(m_msg.constructMessage("startLoadDef", adbClass.getName()));
		try
		{
			log.debug(m_msg.getMessage("startLoadDefFile"));
			elmAdo = ResourceManager.getResourceManager(adbClass, "/CFG-INF/adb_xml_load.xml").loadXMLDocument(
					adbClass, ADBEntityResolver.getInstance())
					.getDocumentElement();
			log.debug(m_msg.getMessage("success"));

			log.debug(m_msg.getMessage("processADBTag"));
			m_strPath = elmAdo.getAttribute("path");
			m_strFilter = elmAdo.getAttribute("filter");
			// DOM returns "" for an absent attribute, which is turned into null here.
			if ( m_strFilter != null )
			{
				if ( m_strFilter.equals("") )
					m_strFilter = null;
			}

			log.debug(m_msg.getMessage("processPropDef"));
			XMLElmEnum enm = new XMLElmEnum(elmAdo, "propdef");
			while ( enm.hasMoreElements() )
			{
				Element elm = (Element) enm.nextElement();

				PropDef<T> propDef = new PropDef<T>(elm, adbClass);
				// A repeated name replaces the table entry, but both entries stay in the list.
				m_htPropDefs.put(propDef.getPropertyName(), propDef);
				m_vecPropDefs.add(propDef);
			}
			log.debug(m_msg.getMessage("success"));

			log.debug(m_msg.getMessage("processSubBean"));
			enm = new XMLElmEnum(elmAdo, "subbean");
			while ( enm.hasMoreElements() )
			{
				Element elm = (Element) enm.nextElement();

				SubBeanDef<T> masterTblDef = new SubBeanDef<T>(elm, adbClass);
				m_htPropDefs.put(masterTblDef.getPropertyName(), masterTblDef);
				m_vecPropDefs.add(masterTblDef);
			}
			log.debug(m_msg.getMessage("success"));

			log.debug(m_msg.getMessage("processSubList"));
			enm = new XMLElmEnum(elmAdo, "sublist");
			while ( enm.hasMoreElements() )
			{
				Element elm = (Element) enm.nextElement();

				SubListDef<T> subTblDef = new SubListDef<T>(elm, adbClass);
				m_htPropDefs.put(subTblDef.getPropertyName(), subTblDef);
				m_vecPropDefs.add(subTblDef);
			}
			log.debug(m_msg.getMessage("success"));

			log.debug(m_msg.getMessage("processAction"));
			enm = new XMLElmEnum(elmAdo, "action");
			while ( enm.hasMoreElements() )
			{
				Element elm = (Element) enm.nextElement();

				ActionDef actionDef = new ActionDef(elm, adbClass);
				// Keyed by action name, so a later action with the same name replaces an earlier
				// one.
				m_htActionDefs.put(actionDef.m_strName, actionDef);
			}
			log.debug(m_msg.getMessage("success"));

			log.debug(m_msg.getMessage("processRetrieve"));
			// Covers every entry in m_vecPropDefs in list order. The inherited m_colTimestamp is
			// cast to PropDef.
			XmlRetrieveMethod<T> loadMethodDefault = new XmlRetrieveMethod<T>(m_htActionDefs, m_vecPropDefs,
					(PropDef) m_colTimestamp, m_strPath, m_strFilter);
			m_htRetrieveMethods.put("", loadMethodDefault);
			enm = new XMLElmEnum(elmAdo, "retrieve");
			while ( enm.hasMoreElements() )
			{
				Element elm = (Element) enm.nextElement();
				// Named methods also receive the name table and the default method.
				XmlRetrieveMethod<T> loadMethod = new XmlRetrieveMethod<T>(elm, m_htPropDefs, m_htActionDefs,
						(PropDef) m_colTimestamp, m_strPath, m_strFilter, loadMethodDefault);
				m_htRetrieveMethods.put(loadMethod.m_strId, loadMethod);
			}
			log.debug(m_msg.getMessage("success"));

			log.debug(m_msg.getMessage("processRetrieveMulti"));
			XmlRetrieveMultiMethod<T> loadMultiMethodDefault = new XmlRetrieveMultiMethod<T>(m_htActionDefs,
					m_vecPropDefs, (PropDef) m_colTimestamp, m_strPath, m_strFilter);
			m_htRetrieveMultiMethods.put("", loadMultiMethodDefault);
			enm = new XMLElmEnum(elmAdo, "retrievemulti");
			while ( enm.hasMoreElements() )
			{
				Element elm = (Element) enm.nextElement();
				XmlRetrieveMultiMethod<T> loadMultiMethod = new XmlRetrieveMultiMethod<T>(elm, m_htPropDefs,
						m_htActionDefs, (PropDef) m_colTimestamp, m_strPath, m_strFilter,
						loadMultiMethodDefault);
				m_htRetrieveMultiMethods.put(loadMultiMethod.m_strId, loadMultiMethod);
			}
			log.debug(m_msg.getMessage("success"));

			m_syncCheckMethod = null;
			
			log.debug(m_msg.constructMessage("loadSuccess", adbClass.getName()));
		}
		catch (Exception e)
		{
			// Any step's failure is logged with the class name and wrapped, so first use of that
			// bean class fails with an AdbException carrying the cause.
			log.error(m_msg.constructMessage("loadFailed", adbClass.getName()), e);
			throw new AdbException(e);
		}
		finally
		{
			try
			{
				if ( is != null )
					is.close();
			}
			catch (Exception e)
			{
			};
		}
	}
}
