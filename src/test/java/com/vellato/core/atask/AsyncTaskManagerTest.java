/*
 * Runs AsyncTaskManager with a recording handler. Each init call and each handled task is stored
 * in static vectors that all tests share, and handle wakes the test thread waiting on
 * m_vecHandled. The tests check handler set-up, worker start, refused tasks and the default check
 * interval.
 */
package com.vellato.core.atask;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class AsyncTaskManagerTest {
	static Vector<String> m_vecHandled = new Vector<String>();
	static Vector<Hashtable<String, String>> m_vecInits = new Vector<Hashtable<String, String>>();

	public static class Recorder implements AsyncTaskHandler {
		String m_strPrefix;

		public void init(Hashtable<String, String> params) {
			m_vecInits.add(params);
			// The prefix comes from the queue's params and is put in front of every task that is
			// handled.
			m_strPrefix = params.get("prefix");
		}

		public void handle(Object taskData) {
			synchronized (m_vecHandled) {
				m_vecHandled.add(m_strPrefix + taskData);
				m_vecHandled.notifyAll();
			}
		}
	}

	@Test
	public void runsTasksOnNamedQueues() throws Exception {
		AsyncTaskManager mgr = AsyncTaskManager.getManager(AsyncTaskManagerTest.class);
		// each queue's handler is initialised once with its params; no worker before the first task
		Assert.assertEquals(3, m_vecInits.size());
		Assert.assertTrue(m_vecInits.contains(new Hashtable<String, String>()));
		TaskQueue work = mgr.m_htQueues.get("work");
		Assert.assertEquals(0, work.m_threadGroup.activeCount());

		Assert.assertTrue(AsyncTaskManager.addTask(AsyncTaskManagerTest.class, "work", "a"));
		Assert.assertTrue(AsyncTaskManager.addTask("work", "b"));
		// Two tasks on 'work' start two worker threads.
		Assert.assertEquals(2, work.m_threadGroup.activeCount());
		synchronized (m_vecHandled) {
			long end = System.currentTimeMillis() + 10000;
			// Waits at most ten seconds in one-second steps; the loop also guards against a
			// wake-up that comes before both tasks are done.
			while (m_vecHandled.size() < 2 && System.currentTimeMillis() < end)
				m_vecHandled.wait(1000);
		}
		Assert.assertTrue(m_vecHandled.contains("done:a"));
		Assert.assertTrue(m_vecHandled.contains("done:b"));
		Assert.assertEquals(3, m_vecInits.size());
	}

	@Test
	public void fullOrUnknownQueueRefusesTask() throws Exception {
		Assert.assertFalse(AsyncTaskManager.addTask(AsyncTaskManagerTest.class, "nosuch", "x"));
		Assert.assertTrue(AsyncTaskManager.addTask(AsyncTaskManagerTest.class, "tiny", "x"));
		// 'tiny' accepts one task and refuses the next, while an unknown queue refuses at once.
		Assert.assertFalse(AsyncTaskManager.addTask(AsyncTaskManagerTest.class, "tiny", "y"));
	}

	@Test
	public void queueWithoutCheckIntervalChecksEveryMinute() throws Exception {
		TaskQueue audit = AsyncTaskManager.getManager(AsyncTaskManagerTest.class).m_htQueues.get("audit");
		Assert.assertEquals(60000, audit.m_config.checkInterval);
		Assert.assertTrue(AsyncTaskManager.addTask(AsyncTaskManagerTest.class, "audit", "x"));
	}
}
