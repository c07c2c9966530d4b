/*
 * Registers a retrieved bean and a page with SyncManager, changes their rows directly in H2, and
 * waits for the background sync to bring them up to date. The second test mixes entries whose
 * adapter opens with entries whose adapter cannot open.
 */
package com.vellato.core.adb.utils;

import static org.junit.Assert.*;

import com.vellato.core.adb.ADBList;
import com.vellato.core.adb.db.AdbEmp;
import com.vellato.core.adb.db.DbAdapter;
import com.vellato.core.adb.db.DbAdapterTest;

import org.junit.Test;

/**
 * Background sync of a bean and a page through SyncManager (/CFG-INF/adb_syncmgr.xml) on H2.
 */
public class SyncManagerTest
{
	@Test
	public void testBackgroundSync() throws Exception
	{
		Object[] params = new Object[] {"h2", SyncManagerTest.class};
		DbAdapter db = new DbAdapter(params);
		DbAdapterTest.fill(db.getConnection());
		AdbEmp e = new AdbEmp();
		e.id = 1;
		db.retrieve(e);
		// Each SyncObject carries the adapter type, the params for opening its own adapter and the
		// object to keep in sync; getObject returns that object.
		SyncManager.addObject("ann", new SyncObject<AdbEmp>(AdapterFactory.ADAPTER_DB, params, e));
		ADBList<AdbEmp> l = db.retrieveMultiDbl(new AdbEmp(), "", null, 9, 1, true);
		SyncManager.addObject("all", new SyncObject<AdbEmp>(AdapterFactory.ADAPTER_DB, params, l), 20);
		assertSame(e, SyncManager.getObject("ann"));
		assertSame(l, SyncManager.getObject("all"));
		DbAdapterTest.sql(db.getConnection(), "update EMP set NAME = 'Anna', TS = TS + interval '1' second where ID = 1",
			"insert into EMP(ID, NAME, DEPT_ID) values (6, 'Flo', 1)");
		// Polls every 20 ms for up to 100 rounds, about two seconds, until both the bean and the
		// page show the changes.
		for (int i = 0; i < 100 && (!"Anna".equals(e.name) || l.getItemNum() != 6); i++)
			Thread.sleep(20);
		assertEquals("Anna", e.name);
		assertEquals(6, l.getItemNum());
		SyncManager.removeObjectByKey("ann");
		// An entry can be removed by key or by the object it holds; either way, getObject then
		// returns null.
		SyncManager.removeObject(l);
		assertNull(SyncManager.getObject("ann"));
		assertNull(SyncManager.getObject("all"));
		db.close();
	}

	@Test
	public void testAdapterThatFailsToOpenIsNotReplacedByTheClosedOne() throws Exception
	{
		Object[] params = new Object[] {"h2", SyncManagerTest.class}, bad = new Object[] {"h2", "no class"};
		DbAdapter db = new DbAdapter(params);
		DbAdapterTest.fill(db.getConnection());
		AdbEmp[] e = new AdbEmp[3];
		for (int i = 0; i < 3; i++)
		{
			e[i] = new AdbEmp();
			e[i].id = i + 1;
			db.retrieve(e[i]);
			// Only k0 gets params that open an adapter; k1 and k2 pass a string where k0 passes a
			// class.
			SyncManager.addObject("k" + i, new SyncObject<AdbEmp>(AdapterFactory.ADAPTER_DB, i == 0 ? params : bad, e[i]), 30);
		}
		DbAdapterTest.sql(db.getConnection(), "update EMP set NAME = NAME || '!', TS = TS + interval '1' second");
		for (int i = 0; i < 100 && !"Ann!".equals(e[0].name); i++)
			Thread.sleep(20);
		SyncManager.getObject("k1");	// waits for the pass to end
		assertEquals("Ann!", e[0].name);
		assertEquals("Bob", e[1].name);
		assertEquals("Cy", e[2].name);
		for (int i = 0; i < 3; i++)
			SyncManager.removeObjectByKey("k" + i);
		db.close();
	}
}
