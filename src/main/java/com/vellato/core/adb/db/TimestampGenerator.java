/*
 * Reads the current time from the database itself, using a query chosen by the database product.
 * init parses the XML configuration and stores each when element's db pattern with its sql query
 * in m_htSQLs. getTimestampNotStatic then matches the connection's product name against those
 * patterns and runs the first query whose pattern matches. getGenerator returns the instance
 * ConfigManagerFactory provides for the adb_db_timestamp.xml resource, and getTimestamp looks that
 * instance up by caller class before delegating to it.
 */
package com.vellato.core.adb.db;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 提供数据库生成时间戳的方法。
 * 本类是一个静态管理器。
 * 如果使用本类中的方法请类初始化配置文件"/CFG-INF/adb_db_timestamp.xml"，文件格式为：<br>
 * <pre>
&lt;timestamper&gt;
  &lt;when db=&quot;ORACLE&quot; sql=&quot;select sysdate from dual&quot; /&gt;
  &lt;when db=&quot;IBM DB2&quot; sql=&quot;select current timestamp from sysibm.sysdummy1&quot; /&gt;
&lt;/timestamper&gt;
 * </pre>
 */
public class TimestampGenerator extends ConfigManagerBase implements Const {
	/** 资源绑定器。 */
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();
	/** 取时间戳查询的sql语句。 */
	Hashtable<String, String> m_htSQLs = new Hashtable<String, String>();

	/**
	 * 初始化时间戳生成器。
	 * 读入各数据库取时间戳的SQL语句。
	 * @param is 读入的参数输入流。
	 * @exception Exception 操作发生错误。
	 */
	@Override
	public void init(InputStream is) throws Exception {
		Category log = Log4jIniter.getCategory(
													ClassStack.getExternalCallerClass(),
													ClassStack.getCurrClass());
		try {
			log.debug(m_msg.getMessage("readInConfig"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(is));
			Element elmConfig = doc.getDocumentElement();
			XMLElmEnum enm = new XMLElmEnum(elmConfig, "when");
			while (enm.hasMoreElements()) {
				Element elm = (Element)enm.nextElement();
				// Each when element adds one entry keyed by its db attribute, and a repeated db
				// value replaces the earlier entry's query.
				m_htSQLs.put(elm.getAttribute("db"), elm.getAttribute("sql"));
			}
		} catch (Exception e) {
			// The error is logged and rethrown, so the caller sees the original exception.
			log.error(m_msg.getMessage("initFailed"), e);
			throw e;
		}

		log.debug(m_msg.getMessage("initSuccessfully"));
	}

	/**
	 * 取数据库的时间戳。
	 * 按数据库产品名匹配配置中的db（正则表达式），执行对应的SQL语句。
	 * @param conn 取时间戳时使用的数据库联接。
	 * @return 时间戳；没有匹配的配置时返回null。
	 * @exception SQLException 查询时间戳失败。
	 */
	public Timestamp getTimestampNotStatic(Connection conn) throws SQLException {
		PreparedStatement stmtSelect = null;
		ResultSet rs = null;
		try {
			String product = conn.getMetaData().getDatabaseProductName();
			Iterator<String> iterator = m_htSQLs.keySet().iterator();
			String db;
			while (iterator.hasNext()) {
				db = iterator.next();
				// Each key is a regular expression that must match the whole product name, case
				// included, so ORACLE does not match a product named Oracle. When several keys
				// match, the one reached first in the Hashtable's unspecified iteration order
				// wins.
				if (product.matches(db)) {
					stmtSelect = conn.prepareStatement(m_htSQLs.get(db));
					rs = stmtSelect.executeQuery();
					rs.next();
					// Only the first column of the first row is read, and finally closes the
					// result set and statement after the value has been taken.
					return rs.getTimestamp(1);
				}
			}
			// No pattern matched, which also happens when the configuration had no when elements.
			// The miss is logged and null is returned instead of an exception being thrown.
			Category log = Log4jIniter.getCategory(
														ClassStack.getExternalCallerClass(),
														ClassStack.getCurrClass());

			log.error("Unable to get timestamp for database \"" + product + "\".");
			return null;
		} finally {
			// Each close is wrapped on its own so a failing close neither replaces the returned
			// value or thrown exception nor skips the other close.
			try {
				if (rs != null) rs.close();
			} catch (Exception e) {}
			try {
				if (stmtSelect != null) stmtSelect.close();
			} catch (Exception e) {}
		}
	}
	/**
	 * 获取时间戳生成器。
	 * @param c 当前所在的类。
	 * @return TimestampGenerator的对象。
	 * @exception ConfigManagerException 获取TimestampGenerator生成器失败。
	 */
	public static TimestampGenerator getGenerator(Class<?> c) throws ConfigManagerException {
		// The instance is requested from ConfigManagerFactory with the given class and the
		// adb_db_timestamp.xml resource path.
		return (TimestampGenerator)ConfigManagerFactory.getManager(c,
											"/CFG-INF/adb_db_timestamp.xml",
											TimestampGenerator.class,
											true,
											true);
	}

	/**
	 * 获取时间戳生成器。
	 * 从类堆栈中获得当前所在的类来初始化时间戳生成器。
	 * @return TimestampGenerator的对象。
	 * @exception ConfigManagerException 获取TimestampGenerator生成器失败。
	 */
	public static TimestampGenerator getGenerator() throws ConfigManagerException {
		// The lookup uses the class that called this method, so the generator returned depends on
		// the caller.
		Class<?> c = ClassStack.getCallerClass();
		return getGenerator(c);
	}

	/**
	 * 取数据库的时间戳。
	 * @param conn 取时间戳时使用的数据库联接。
	 * @return 时间戳。
	 * @exception ConfigManagerException 装载配置文件失败。
	 * @exception SQLException 查询时间戳失败。
	 */
	public Timestamp getTimestamp(Connection conn) throws ConfigManagerException, SQLException {
		Class<?> c = ClassStack.getCallerClass();
		// Although this is an instance method, it does not use this object's queries; it looks up
		// the generator for the calling class and delegates to that one.
		return getGenerator(c).getTimestampNotStatic(conn);
	}
}
