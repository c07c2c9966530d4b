/*
 * Runs DbAdapter against an H2 database that is rebuilt before every test, with AdbDept and AdbEmp
 * as beans. Each test retrieves, pages, writes or syncs beans through the adapter. It then checks
 * the tables directly with one(), so both the bean state and the stored rows are verified.
 */
package com.vellato.core.adb.db;

import static org.junit.Assert.*;

import com.vellato.core.adb.ADBList;
import com.vellato.core.adb.AdbAdapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * DbAdapter on H2 (standing in for Oracle/DB2) with the beans AdbDept and AdbEmp.
 */
public class DbAdapterTest
{
	DbAdapter m_db;

	/**
	 * Fresh tables DEPT (1 Sales, 2 Lab) and EMP (1 Ann, 2 Bob in 1; 3 Cy, 4 Di, 5 Ed in 2).
	 */
	public static void fill(Connection conn) throws Exception
	{
		// Drops EMP before DEPT and recreates both, so each test starts from the same two
		// departments and five employees. ADB_SEQ is created only when absent and is never
		// dropped, so its sequence rows survive a refill.
		sql(conn, "drop table if exists EMP", "drop table if exists DEPT",
			"create table if not exists ADB_SEQ(SEQ_NAME varchar(20), SEQ_CURRENT bigint)",
			"create table DEPT(ID int primary key, NAME varchar(20), TS timestamp default localtimestamp)",
			"create table EMP(ID int primary key, NAME varchar(20), DEPT_ID int, TS timestamp default localtimestamp)",
			"insert into DEPT(ID, NAME) values (1, 'Sales'), (2, 'Lab')",
			"insert into EMP(ID, NAME, DEPT_ID) values (1, 'Ann', 1), (2, 'Bob', 1), (3, 'Cy', 2), (4, 'Di', 2), (5, 'Ed', 2)");
	}

	public static void sql(Connection conn, String... sqls) throws Exception
	{
		Statement stmt = conn.createStatement();
		for (String sql : sqls)
			stmt.execute(sql);
		stmt.close();
	}

	Object one(String sql) throws Exception
	{
		// Reads the first column of the first row; every caller passes a query that returns
		// exactly one row.
		ResultSet rs = m_db.getConnection().createStatement().executeQuery(sql);
		rs.next();
		return rs.getObject(1);
	}

	static AdbEmp emp(String name, int deptId)
	{
		AdbEmp e = new AdbEmp();
		e.name = name;
		e.deptId = deptId;
		return e;
	}

	@Before
	public void setUp() throws Exception
	{
		m_db = new DbAdapter(new Object[] {"h2", DbAdapterTest.class});
		fill(m_db.getConnection());
	}

	@After
	public void tearDown() throws Exception
	{
		m_db.close();
	}

	@Test
	public void testRetrieveByKeyWithSubBeanAndSubList() throws Exception
	{
		AdbEmp e = new AdbEmp();
		e.id = 2;
		// retrieve fills the given bean in place and returns that same instance. It also loads the
		// dept sub-bean and the timestamp into the adapter's data for the bean.
		assertSame(e, m_db.retrieve(e));
		assertEquals("Bob", e.name);
		assertEquals("Sales", e.dept.name);
		assertNotNull(m_db.getData(e).m_timestamp);
		AdbDept d = new AdbDept();
		d.id = 2;
		m_db.retrieve(d);
		assertEquals(3, d.emps.size());
		assertEquals("Cy", d.emps.get(0).name);
		e.id = 9;
		assertNull(m_db.retrieve(e));
	}

	@Test
	public void testNamedQueryWithWhenGroupAndCache() throws Exception
	{
		AdbEmp bob = m_db.retrieve(emp("Bob", 0), "find");
		assertEquals(2, bob.id);
		// the nested group joins the condition: its SQL must not have been kept
		assertNull(m_db.retrieve(emp("Bob", 2), "find"));
		// The same template asked for again returns the cached bean itself, not a new copy.
		assertSame(bob, m_db.retrieve(emp("Bob", 0), "find"));
	}

	@Test
	public void testRootKeyFlagAndValLiteral() throws Exception
	{
		// without the flag the whole key is left out, in the SQL as in the parameters
		assertEquals(1, m_db.retrieve(emp("Ed", 0), "any").id);
		AdbEmp e = emp("Ed", 0);
		e.setFlag("key");
		// With the key flag set, the name condition applies, so Ed's row 5 is found instead of the
		// first row, 1.
		assertEquals(5, m_db.retrieve(e, "any").id);
		e = emp("Ann", 0);
		m_db.setFlag(e, "key");
		// The flag can also be set through the adapter; here it makes the lookup for Ann return
		// null.
		assertNull(m_db.retrieve(e, "any"));
	}

	@Test
	public void testExplicitQualifiedColumnUnderAlias() throws Exception
	{
		// column="e.NAME" under tablealias="e" is taken as written, not prefixed again
		assertEquals(4, m_db.retrieve(emp("Di", 0), "aliased").id);
	}

	@Test
	public void testRetrieveMulti() throws Exception
	{
		Vector<AdbEmp> v = m_db.retrieveMulti(emp(null, 2), "byDept", "desc");
		assertEquals(3, v.size());
		assertEquals("Ed", v.get(0).name);
		v = m_db.retrieveMulti(new AdbEmp(), "withDept", null);
		assertEquals(5, v.size());
		assertEquals("Lab", v.get(4).dept.name);
	}

	@Test
	public void testPages() throws Exception
	{
		// With page size 2 and page 1, the 5 rows make 3 pages, and the first page holds Ann and
		// Bob.
		ADBList<AdbEmp> l = m_db.retrieveMultiDbl(new AdbEmp(), "withDept", null, 2, 1, true);
		assertEquals(5, l.getTotalCount());
		assertEquals(3, l.getPageCount());
		assertEquals(2, l.getItemNum());
		l.nextPage(m_db);
		assertEquals(2, l.getPageNo());
		assertEquals("Cy", l.getItems().get(0).name);
		l.prevPage(m_db);
		assertEquals("Ann", l.getItems().get(0).name);
		// Asking for page 9 of 3 with the last argument true lands on page 3, which holds only Ed.
		l = m_db.retrieveMultiDbl(new AdbEmp(), "withDept", null, 2, 9, true);
		assertEquals(3, l.getPageNo());
		assertEquals(1, l.getItemNum());
		sql(m_db.getConnection(), "insert into EMP(ID, NAME, DEPT_ID) values (6, 'Flo', 1)");
		// reload reruns the same page, which now holds Ed and the new row Flo.
		l.reload(m_db);
		assertEquals(2, l.getItemNum());
		// With false, the page number 9 is kept as asked and the page is empty.
		l = m_db.retrieveMultiDbl(new AdbEmp(), "withDept", null, 2, 9, false);
		assertEquals(9, l.getPageNo());
		assertEquals(0, l.getItemNum());
	}

	@Test
	public void testCreateWithMasterAndSubList() throws Exception
	{
		AdbEmp e = emp("Gus", 0);
		e.dept.name = "Ops";
		m_db.create(e, "withDept");
		// The dept is created first and its new id is copied into deptId; both new ids are at
		// least 100.
		assertTrue(e.id >= 100 && e.dept.id >= 100);
		assertEquals(e.dept.id, e.deptId);
		assertEquals("Ops", one("select NAME from DEPT where ID = " + e.deptId));
		assertEquals(m_db.getData(e).m_timestamp, one("select TS from EMP where ID = " + e.id));
		AdbDept d = new AdbDept();
		d.name = "Hr";
		d.emps.add(emp("Ivy", 0));
		m_db.create(d);
		assertEquals(d.id, one("select DEPT_ID from EMP where NAME = 'Ivy'"));
	}

	@Test
	public void testSequenceBuffersItsRange() throws Exception
	{
		SequenceGenerator g = SequenceGenerator.getGenerator(DbAdapterTest.class);
		Connection conn = m_db.getConnection();
		// The first call reserves 100 to 102 and stores 103 as the next free value, so three calls
		// touch the table once. The fourth call reserves 103 to 105 and stores 106.
		assertEquals(100L, g.getNextSequenceNotStatic(conn, "rule"));
		assertEquals(101L, g.getNextSequenceNotStatic(conn, "rule"));
		assertEquals(102L, g.getNextSequenceNotStatic(conn, "rule"));
		assertEquals(103L, one("select SEQ_CURRENT from ADB_SEQ where SEQ_NAME = 'rule'"));
		assertEquals(103L, g.getNextSequenceNotStatic(conn, "rule"));
		assertEquals(106L, one("select SEQ_CURRENT from ADB_SEQ where SEQ_NAME = 'rule'"));
	}

	@Test
	public void testUpdateWithSubList() throws Exception
	{
		AdbDept d = new AdbDept();
		d.id = 1;
		m_db.retrieve(d);
		Object ts = m_db.getData(d).m_timestamp;
		d.name = "Sales2";
		d.emps.get(1).name = "Bobby";
		// update returns 1, also writes the changed item of the emps sublist, and stores a new
		// timestamp in the bean's data.
		assertEquals(1, m_db.update(d));
		assertEquals("Sales2", one("select NAME from DEPT where ID = 1"));
		assertEquals("Bobby", one("select NAME from EMP where ID = 2"));
		assertFalse(ts.equals(m_db.getData(d).m_timestamp));
	}

	@Test
	public void testDeleteCreateOrUpdateAndClear() throws Exception
	{
		AdbDept d = new AdbDept();
		d.id = 2;
		m_db.retrieve(d);
		// Deleting dept 2 also deletes its three employees, which leaves 2 rows, and it empties
		// the bean's emps list.
		assertEquals(1, m_db.delete(d));
		assertEquals(0, d.emps.size());
		assertEquals(2L, one("select count(*) from EMP"));
		d = new AdbDept();
		d.name = "New";
		m_db.createOrUpdate(d);
		d.name = "Newer";
		m_db.createOrUpdate(d);
		assertEquals("Newer", one("select NAME from DEPT where ID = " + d.id));
		// clear deletes every EMP row and returns the count of 2 that the delete above left.
		assertEquals(2, m_db.clear(new AdbEmp()));
	}

	@Test
	public void testProcBySyntaxAndAtom() throws Exception
	{
		AdbEmp e = new AdbEmp();
		e.id = 1;
		m_db.proc(e, "case");
		assertEquals("ANN", one("select NAME from EMP where ID = 1"));
		// An adapter over the same connection with syntax 'db2' runs another form of the 'case'
		// proc, one that lower-cases the name.
		new DbAdapter(m_db.getConnection(), "db2").proc(e, "case");
		assertEquals("ann", one("select NAME from EMP where ID = 1"));
		try
		{
			m_db.proc(e, "broken");
			fail();
		}
		catch (Exception ex)
		{
		}
		assertEquals("ann", one("select NAME from EMP where ID = 1"));
	}

	@Test
	public void testSyncBeanWithSubLists() throws Exception
	{
		AdbDept d = new AdbDept();
		d.id = 2;
		// A bean that was never retrieved gives -2. After a retrieve, sync gives 0 when nothing
		// changed, 1 when it reloaded and -1 once the row is gone.
		assertEquals(-2, m_db.sync(d, true));
		m_db.retrieve(d, "both");
		assertTrue(m_db.syncCheck(d, true, true));
		assertEquals(0, m_db.sync(d, true));
		// TS has only an insert default, so the update moves it forward by hand to give the row a
		// newer timestamp than the one that was read.
		sql(m_db.getConnection(), "update EMP set NAME = 'Cyd', TS = TS + interval '1' second where ID = 3");
		assertFalse(m_db.syncCheck(d, true, true));
		assertEquals(1, m_db.sync(d, true));
		// both sublists are reloaded, not only the first
		assertEquals("Cyd", ((AdbEmp) m_db.getData(d).m_htLists.get("staff").getItems().get(2)).name);
		// the bean's own collections hold the reloaded items, and so do those of a synced page
		assertEquals("Cyd", d.emps.get(0).name);
		ADBList<AdbDept> l = m_db.retrieveMultiDbl(new AdbDept(), "withEmps", null, 2, 1, true);
		sql(m_db.getConnection(), "update EMP set NAME = 'Ed!', TS = TS + interval '2' second where ID = 5");
		// Page 1 of size 2 holds depts 1 and 2. sync returns false when it had to reload, and Ed
		// is the third employee of the second dept.
		assertFalse(l.sync(m_db, true));
		assertEquals("Ed!", l.getItems().get(1).emps.get(2).name);
		sql(m_db.getConnection(), "delete from DEPT where ID = 2");
		assertEquals(-1, m_db.sync(d, true));
		assertEquals(0, d.emps.size());
	}

	@Test
	public void testSyncPageWithMasters() throws Exception
	{
		ADBList<AdbEmp> l = m_db.retrieveMultiDbl(new AdbEmp(), "withDept", null, 3, 1, true);
		assertTrue(l.syncCheck(m_db, true));
		sql(m_db.getConnection(), "update DEPT set NAME = NAME || '!', TS = TS + interval '1' second");
		assertFalse(l.syncCheck(m_db, true));
		assertFalse(l.sync(m_db, true));
		// every master is synced, not only the first
		assertEquals("Sales!", l.getItems().get(1).dept.name);
		assertEquals("Lab!", l.getItems().get(2).dept.name);
		// The first sync already reloaded the masters, so a second one finds nothing to do and
		// returns true.
		assertTrue(l.sync(m_db, true));
	}

	@Test
	public void testTriggersAndDump() throws Exception
	{
		AdbEmp e = new AdbEmp();
		e.id = 1;
		m_db.retrieve(e, "traced");
		assertEquals("before,sub,after,", e.events);
		assertTrue(AdbAdapter.dumpProperties(e, m_db.getData(e)).indexOf("Ann") >= 0);
	}
}
