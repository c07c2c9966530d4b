/*
 * Hands out the next number of a named sequence, choosing the method on each call. On an Oracle
 * connection it reads a database sequence with nextval. In DB2SEQ mode it reads a DB2 sequence
 * with nextval. Otherwise it reserves a block of numbers in a configured table and serves them
 * from an in-memory SequenceBuffer kept per sequence name. init parses the XML configuration and
 * builds the select, update and insert statements that table mode relies on, so it has to run
 * before any table-mode call. Callers reach an instance through getGenerator, which asks
 * ConfigManagerFactory for the one tied to the adb_db_seq.xml resource.
 */
package com.vellato.core.adb.db;

import com.vellato.core.cfgmgr.ConfigManagerBase;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Const;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLUtil;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 提供首先获得某个序列的下一个编号的方法。
 * 本类是一个静态管理器。
 * 如果使用本类中的方法请类初始化配置文件"/CFG-INF/adb_db_seq.xml"，文件格式为：<br>
 * <pre>
&lt;sequence tblname=&quot;sch_seq&quot; sncol=&quot;seq_name&quot; svcol=&quot;seq_current&quot; buffercount=&quot;100&quot;&gt;
&lt;/sequence&gt;
 * </pre>
 * <br>
 * 说明：<ol>
 * <li>tblname—存放序列编号的表名</li>
 * <li>sncol—存放序列名的列名</li>
 * <li>svcol—存放序列编号的列名</li>
 * <li>buffercount—每次更新数据表时缓冲的编号个数。设置buffercount可以节约获得编号的时间</li>
 * </ol>
 * 序列号从第100个开始。
 * 相同序列名之间是同步的。
 */
public class SequenceGenerator extends ConfigManagerBase implements Const {
	/**
	 * DB2 selects table-backed block reservation through SequenceBuffer, while DB2SEQ makes each
	 * non-Oracle call query a database sequence with nextval.
	 */
	enum SequenceType {DB2, DB2SEQ};
	/** 资源绑定器。 */
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	/**
	 * Chosen by init and read on every later call to pick how numbers are produced.
	 */
	SequenceType m_seqType = SequenceType.DB2;
	/** 存放序号的表名。 */
	String m_strTableName;
	/** 存放序号名的列名。 */
	String m_strSequenceNameColumn;
	/** 存放序号的列名。 */
	String m_strSequenceValueColumn;
	/** 查询当前编号的SQL语句。 */
	String m_strSqlSelect;
	/** 更新纪录的SQL语句。 */
	String m_strSqlUpdate;
	/** 插入新记录的SQL语句。 */
	String m_strSqlInsert;
	/** 每次更新数据表时缓冲的编号个数。 */
	int m_iBufferCount = 100;
	/** 存放已经被缓冲的编号段。 */
	Hashtable<String, SequenceBuffer> m_htBuffer = new Hashtable<String, SequenceBuffer>();
	/** 序列初始的编号。 */
	static final long START_SEQUENCE = 100;

	/**
	 * 实现序列编号缓冲机制的内部类。
	 * 这个内部需要当前序列名作为一个synchronized锁.
	 */
	protected class SequenceBuffer {
		/** 序列名。 */
		String m_strSeqName;
		/** 当前编号。 */
		long m_lCurrentSequence;
		/** 当前缓存的最大编号。 即已经缓存了m_lCurrentSequence到m_lMaxSequence之间的编号.*/
		long m_lMaxSequence;

		/**
		 * 构造函数，使当前编号大于最大编号，以便首次取号时从数据表获取。
		 * @param seqName 这个缓存对应的序列名。
		 */
		public SequenceBuffer(String seqName) {
			m_strSeqName = seqName;
			m_lCurrentSequence = 1;
			m_lMaxSequence = 0;
		}

		/**
		 * 从CURRENT的下一个编号缓存内取号.
		 * @param conn 访问序列表时使用的联接。
		 * @return 当CURRENT的下一个序列编号。
		 * @exception SQLException 因操作序列表失败。
		 */
		public long get(Connection conn) throws SQLException {
			PreparedStatement stmtSelect = null, stmtUpdate = null, stmtInsert = null;
			ResultSet rs = null;
			// The lock is the name string held by this buffer, so concurrent get calls on the same
			// buffer run one at a time and cannot hand out the same number twice from it.
			synchronized(m_strSeqName) {
				try {
					// The block is used up once current passes max. For example, with a buffer
					// count of 100 and a block starting at 300, the numbers 300 through 400 are
					// served and the 102nd call reserves a new block.
					if (m_lCurrentSequence > m_lMaxSequence) {
							// 从数据表获得一段新的编号。
						if (m_seqType == SequenceType.DB2) {
							stmtSelect = conn.prepareStatement(m_strSqlSelect);
							stmtSelect.setString(1, m_strSeqName);
							rs = stmtSelect.executeQuery();
							if (rs.next()) {
								// 仅当编号未被他人修改时更新成功，否则重新读取后重试
								while (true) {
									// The stored value is the first number nobody has reserved
									// yet, and it becomes the first number of this block.
									m_lCurrentSequence = rs.getLong(1);
									m_lMaxSequence = m_lCurrentSequence + m_iBufferCount;
									stmtUpdate = conn.prepareStatement(m_strSqlUpdate);
									// Adding buffer count plus one matches the block size, which
									// runs from current through current plus buffer count
									// inclusive, so with 100 the stored value moves from 300 to
									// 401.
									stmtUpdate.setInt(1, m_iBufferCount + 1);
									stmtUpdate.setString(2, m_strSeqName);
									// Binding the value just read turns the update into a
									// compare-and-set: if another process moved the row first,
									// zero rows change and the loop reads the row again.
									stmtUpdate.setLong(3, m_lCurrentSequence);
									if (stmtUpdate.executeUpdate() != 0) {
										break;
									}
									// The update is prepared again on each retry, so the failed
									// one is closed here, while the one that succeeded is closed
									// in finally.
									stmtUpdate.close();
									rs.close();
									rs = stmtSelect.executeQuery();
									rs.next();
								}
							} else {
								// No row exists yet for this name. The select is closed early and
								// nulled so finally skips it, then a row is inserted whose value
								// already lies past the first block.
								rs.close();
								rs = null;
								stmtSelect.close();
								stmtSelect = null;
								stmtInsert = conn.prepareStatement(m_strSqlInsert);
								stmtInsert.setString(1, m_strSeqName);
								// With the default buffer count of 100 this stores 201, while this
								// buffer serves 100 through 200.
								stmtInsert.setLong(2, START_SEQUENCE + m_iBufferCount + 1);
								stmtInsert.executeUpdate();
								m_lCurrentSequence = START_SEQUENCE;
								m_lMaxSequence = START_SEQUENCE + m_iBufferCount;
							}
						} else {
							stmtSelect = conn.prepareStatement("select nextval for " + checkSequenceName(m_strSeqName) + " from SYSIBM.SYSDUMMY1");
							rs = stmtSelect.executeQuery();
							rs.next();
							m_lCurrentSequence = rs.getLong(1);
							m_lMaxSequence = m_lCurrentSequence + m_iBufferCount;
						}
					}

					// Returns the current number and then advances it, so current 300 yields 300
					// and leaves 301 for the next call.
					return ++m_lCurrentSequence - 1;
				} finally {
					// Each close is wrapped on its own so a failing close neither replaces the
					// outcome of the try block nor skips the remaining closes.
					try {
						if (rs != null) rs.close();
					} catch (Exception e) {}
					try {
						if (stmtUpdate != null) stmtUpdate.close();
					} catch (Exception e) {}
					try {
						if (stmtSelect != null) stmtSelect.close();
					} catch (Exception e) {}
					try {
						if (stmtInsert != null) stmtInsert.close();
					} catch (Exception e) {}
				}
			}
		}
	}

	/**
	 * 初始化序列生成器。
	 * 初始化序存放编号的表的信息。
	 * @param is 读入的参数输入流。
	 * @exception Exception 操作发生错误。
	 */
	@Override
	public void init(InputStream is) throws Exception {
		Category log = Log4jIniter.getCategory(
													ClassStack.getExternalCallerClass(),
													ClassStack.getCurrClass());

		// Every name and statement is reset to empty first, so in DB2SEQ mode, where none of them
		// is read, they stay empty.
		m_strSqlInsert = m_strSqlUpdate = m_strSqlSelect = m_strSequenceValueColumn = m_strSequenceNameColumn = m_strTableName = "";
		try {
			log.debug(m_msg.getMessage("readInConfig"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(is));
			Element elmConfig = doc.getDocumentElement();
			String type = elmConfig.getAttribute("type");
			// The type attribute switches to DB2SEQ only when it equals db2seq, ignoring case, and
			// any other value keeps table mode.
			if (type != null && type.equalsIgnoreCase("db2seq")) {
				m_seqType = SequenceType.DB2SEQ;
			}
			if (m_seqType == SequenceType.DB2) {
				m_strTableName = elmConfig.getAttribute("tblname");
				m_strSequenceNameColumn = elmConfig.getAttribute("sncol");
				m_strSequenceValueColumn = elmConfig.getAttribute("svcol");
				// buffercount is read with 100 as the fallback. A negative value is clamped to 0,
				// which makes every table round trip reserve a single number.
				m_iBufferCount = XMLUtil.getAttribute(elmConfig, "buffercount", 100);
				if (m_iBufferCount < 0) {
					m_iBufferCount = 0;
				}
				m_strSqlSelect = "select " + m_strSequenceValueColumn + " from " + m_strTableName + " where " + m_strSequenceNameColumn + " = ?";
				// The third parameter repeats the value the select returned, which is what lets
				// get notice that another writer changed the row.
				m_strSqlUpdate = "update " + m_strTableName + " set " + m_strSequenceValueColumn + " = " + m_strSequenceValueColumn + " + ?" +
												" where " + m_strSequenceNameColumn + " = ? and " + m_strSequenceValueColumn + " = ?";
				m_strSqlInsert = "insert into " + m_strTableName + "(" + m_strSequenceNameColumn + ", " + m_strSequenceValueColumn + ") values (?, ?)";
			}
		} catch (Exception e) {
			// Failures are logged and then rethrown unchanged, so the caller sees the original
			// exception.
			log.error(m_msg.getMessage("initFailed"), e);
			throw e;
		}

		log.debug(m_msg.getMessage("initSuccessfully"));
	}

	/**
	 * 从序列表中获得指定序列的下一个编号。
	 * 该函数还管理内部的编号缓存。
	 * @param conn 访问序列表时使用的数据库联接。
	 * @param seqName 序列名。
	 * @return 该序列当前编号的下一个编号。
	 * @exception SQLException 操作序列表失败。
	 */
	public long getNextSequenceNotStatic(Connection conn, String seqName) throws SQLException {
		// An exact product name of Oracle bypasses both configured modes and the buffer, and each
		// call then reads the database sequence with nextval.
		if (conn.getMetaData().getDatabaseProductName().equals("Oracle")) {
			Statement stmt = conn.createStatement();
			try {
				// checkSequenceName throws for anything that is not a dotted identifier before the
				// name is concatenated into the query text.
				ResultSet rs = stmt.executeQuery("select " + checkSequenceName(seqName) + ".nextval from dual");
				rs.next();
				long seq = rs.getLong(1);
				rs.close();
				return seq;
			} finally {
				stmt.close();
			}
		} else {
			// DB2SEQ mode also skips the buffer, so every number costs one query.
			if (m_seqType == SequenceType.DB2SEQ) {
				Statement stmt = conn.createStatement();
				try {
					ResultSet rs = stmt.executeQuery("select " + checkSequenceName(seqName) + ".nextval from sysibm.sysdummy1");
					rs.next();
					long seq = rs.getLong(1);
					rs.close();
					return seq;
				} finally {
					stmt.close();
				}
			} else {
				// Buffers are created on first use, one per sequence name, and kept in m_htBuffer
				// so later calls for that name are served from memory.
				SequenceBuffer sBuffer = m_htBuffer.get(seqName);
				if (sBuffer == null) {
					sBuffer = new SequenceBuffer(seqName);
					m_htBuffer.put(seqName, sBuffer);
				}
				return sBuffer.get(conn);
			}
		}
	}

	/**
	 * 检查序列名是否为合法的（可带模式名的）SQL标识符。
	 * @param seqName 序列名。
	 * @return 序列名本身。
	 * @exception SQLException 序列名不是合法的标识符。
	 */
	private static String checkSequenceName(String seqName) throws SQLException {
		// A part is either an unquoted identifier that starts with a letter, underscore, @, # or $
		// and continues with letters, digits or those symbols, or any non-empty quoted text
		// without inner double quotes. Parts are joined by dots, so MYSCHEMA.ORDER_SEQ passes,
		// while null or an unquoted name holding a space or semicolon throws.
		String part = "(?:[\\p{L}_@#$][\\p{L}\\p{N}_@#$]*|\"[^\"]+\")";
		if (seqName == null || !seqName.matches(part + "(?:\\." + part + ")*")) {
			throw new SQLException("Invalid sequence name: " + seqName);
		}
		return seqName;
	}

	/**
	 * 获取序列生成器。
	 * @param c 当前所在的类。
	 * @return SequenceGenerator的对象。
	 * @exception ConfigManagerException 获取SequenceGenerator生成器失败。
	 */
	public static SequenceGenerator getGenerator(Class<?> c) throws ConfigManagerException {
		// The instance is requested from ConfigManagerFactory with the given class and the
		// adb_db_seq.xml resource path.
		return (SequenceGenerator)ConfigManagerFactory.getManager(c,
											"/CFG-INF/adb_db_seq.xml",
											SequenceGenerator.class,
											true,
											true);
	}

	/**
	 * 获取序列生成器。
	 * 从类堆栈中获得当前所在的类来初始化序列生成器。
	 * @return SequenceGenerator的对象。
	 * @exception ConfigManagerException 获取SequenceGenerator生成器失败。
	 */
	public static SequenceGenerator getGenerator() throws ConfigManagerException {
		// The lookup uses the class that called this method, so the generator returned depends on
		// the caller.
		Class<?> c = ClassStack.getCallerClass();
		return getGenerator(c);
	}

	/**
	 * 从序列表中获得指定序列的下一个编号。
	 * @param conn 访问序列表时使用的数据库联接。
	 * @param seqName 序列名。
	 * @return 该序列当前编号的下一个编号。
	 * @exception ConfigManagerException 装载配置文件失败。
	 * @exception SQLException 操作序列表失败。
	 */
	public static long getNextSequence(Connection conn, String seqName) throws ConfigManagerException, SQLException {
		Class<?> c = ClassStack.getCallerClass();
		// The generator is looked up again for the caller class on every call before delegating to
		// it.
		return getGenerator(c).getNextSequenceNotStatic(conn, seqName);
	}
}
