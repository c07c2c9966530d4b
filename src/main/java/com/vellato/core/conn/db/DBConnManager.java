/*
 * Reads data source definitions from a configuration XML stream and hands out JDBC connections and
 * syntax labels, either by source id or from the default source. init builds each source object
 * from its element and fills the id table and default slot that every lookup reads. Static getters
 * resolve a manager for a class through ConfigManagerFactory, taking the given class or the caller
 * found by ClassStack. They record that class on the manager and delegate to the instance methods,
 * which pass it on to the data source.
 */
package com.vellato.core.conn.db;

import com.vellato.core.cfgmgr.ConfigManagerBase;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Const;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DBConnManager extends ConfigManagerBase implements Const
{
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();
	/**
	 * Shared counter that numbers monitored connections; DirectSource increments it before
	 * wrapping a connection.
	 */
	static long m_lConnID = 0;

	public void init(InputStream is) throws Exception
	{
		Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());

		// Each call starts from an empty table and no default, so a repeated init replaces the old
		// definitions instead of merging with them.
		m_htSources = new Hashtable<String, DataSourceDef>();
		m_defaultSource = null;
		try
		{
			log.debug(m_msg.getMessage("readInConfig"));
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(is));
			Element elmConfig = doc.getDocumentElement();
			// The two-argument form searches recursively, so source elements at any depth below
			// the root are read, in document order.
			XMLElmEnum enm = new XMLElmEnum(elmConfig, "source");

			while(enm.hasMoreElements())
			{
				Element elm = (Element)enm.nextElement();

				// The class attribute must name a DataSourceDef subclass with a public no-argument
				// constructor; otherwise the instantiation or the cast throws and init fails.
				DataSourceDef dsd = (DataSourceDef) Class.forName(elm.getAttribute("class")).newInstance();

				dsd.init(elm);

				// The first source becomes the default until one marked isdefault replaces it;
				// with sources A (not marked), B (yes) and C (yes), the default ends as C.
				if(m_defaultSource == null || dsd.m_bIsDefault)
					m_defaultSource = dsd;

				m_htSources.put(dsd.m_strID, dsd);
			}
		}
		catch(Exception e)
		{
			log.error(m_msg.getMessage("initFailed"), e);
			throw e;
		}
		log.debug(m_msg.getMessage("initSuccessfully"));
	}

	Hashtable<String, DataSourceDef> m_htSources;
	DataSourceDef m_defaultSource; // The default data source
	Class<?> m_cfgClass;  // Referenced back by 'getConnectionNotStatic()'

	public Connection getConnectionNotStatic() throws DBConnException
	{
		// There is no default when the configuration held no source element or init has not run,
		// and null is returned instead of an exception.
		if(m_defaultSource == null)
			return null;

		return m_defaultSource.getConnection(m_cfgClass);
	}

	public String getConnectionSyntaxNotStatic() throws DBConnException
	{
		if(m_defaultSource == null)
			return null;
		else
			return m_defaultSource.m_strSyntax;
    }

	public Connection getConnectionNotStatic(String dsID) throws DBConnException
	{
		// A null, empty or blank id falls back to the default source; an id with no definition
		// yields null.
		if (dsID == null || dsID.trim().equals(""))
			return getConnectionNotStatic();
		else
		{
			DataSourceDef ds = m_htSources.get(dsID);

			if(ds == null)
			  return null;

			return ds.getConnection(m_cfgClass);
		}
	}

    public String getConnectionSyntaxNotStatic(String dsID) throws DBConnException
    {
		if (dsID == null || dsID.trim().equals(""))
			return getConnectionSyntaxNotStatic();
		else
		{
			DataSourceDef ds = m_htSources.get(dsID);

			if(ds == null)
			  return null;

			return ds.m_strSyntax;
		}
    }

	/*--------------------------------------------------*/
	public static DBConnManager getManager(Class<?> c) throws ConfigManagerException
	{
		// Loads /CFG-INF/conn_db.xml as a DBConnManager and stores the requesting class on the
		// result, so later connection calls hand it to the data source.
		DBConnManager mgr = (DBConnManager)ConfigManagerFactory.getManager(c, "/CFG-INF/conn_db.xml", DBConnManager.class, true, true);
		if (mgr != null)
		    mgr.m_cfgClass = c;

		return mgr;
	}

    /**
	 * Get the ConfigManager object for the calling class
	 */
	public static DBConnManager getManager() throws ConfigManagerException
	{
        Class<?> c = ClassStack.getCallerClass();

		return getManager(c);
	}

/*--------------------------------------------------*/
    public static Connection getConnection(Class<?> c) throws ConfigManagerException, DBConnException
    {
        return getManager(c).getConnectionNotStatic();
    }

    public static String getConnectionSyntax(Class<?> c) throws ConfigManagerException, DBConnException
    {
        return getManager(c).getConnectionSyntaxNotStatic();
    }

	/**
	 * Although this is an instance method, it resolves the manager for c anew and does not read
	 * this object's sources.
	 */
	public Connection getConnection(Class<?> c, String dsID) throws ConfigManagerException, DBConnException
	{
		return getManager(c).getConnectionNotStatic(dsID);
	}

    public String getConnectionSyntax(Class<?> c, String dsID) throws ConfigManagerException, DBConnException
    {
        return getManager(c).getConnectionSyntaxNotStatic(dsID);
    }

	public static Connection getConnection() throws ConfigManagerException, DBConnException
	{
        Class<?> c = ClassStack.getCallerClass();

		return getManager(c).getConnectionNotStatic();
	}

	public static String getConnectionSyntax() throws ConfigManagerException, DBConnException
	{
		Class<?> c = ClassStack.getCallerClass();

		return getManager(c).getConnectionSyntaxNotStatic();
	}

	public static Connection getConnection(String dsID) throws ConfigManagerException, DBConnException
	{
        Class<?> c = ClassStack.getCallerClass();

		return getManager(c).getConnectionNotStatic(dsID);
	}

	public static String getConnectionSyntax(String dsID) throws ConfigManagerException, DBConnException
	{
		Class<?> c = ClassStack.getCallerClass();

		return getManager(c).getConnectionSyntaxNotStatic(dsID);
	}
/*--------------------------------------------------*/
}
