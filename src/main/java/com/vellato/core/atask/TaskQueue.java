/*
 * Holds a bounded FIFO list of task data for one configured queue, a single handler instance
 * shared by every worker, and a thread group that is topped up to threadNum daemon TaskThreads.
 * addTask first tops up the workers, then appends under the list's monitor and wakes one waiting
 * worker.
 */
package com.vellato.core.atask;

import com.vellato.core.atask.data.QueueConfig;
import com.vellato.core.common.Log4jIniter;

import java.util.LinkedList;

import org.apache.log4j.Category;

public class TaskQueue {

	Category m_loggerForSelf;
	Category m_loggerForHandler;
	QueueConfig m_config;
	long m_lLastCheckTime;
	AsyncTaskHandler m_handler;
	LinkedList<Object> m_queue;
	ThreadGroup m_threadGroup;

	TaskQueue(QueueConfig config) throws Exception {
		m_config = config;
		// The handler is created through its no-argument constructor and initialised once; every
		// worker thread calls handle on this one instance, so handle must tolerate concurrent
		// calls.
		m_handler = (AsyncTaskHandler) (Class.forName(m_config.handler.className).newInstance());
		m_handler.init(config.handler.getParams());
		m_queue = new LinkedList<Object>();
		m_threadGroup = new ThreadGroup(config.queueName);
		m_loggerForSelf = Log4jIniter.getCategory(m_handler.getClass(), this.getClass());
		m_loggerForHandler = Log4jIniter.getCategory(m_handler.getClass(), m_handler.getClass());
	}

	synchronized void checkThreads() {
		// m_lLastCheckTime starts at 0, so the first call always checks; it is only updated when
		// threads are started. With threadNum 3 and 1 active thread, two new threads are started.
		if ((System.currentTimeMillis() - m_lLastCheckTime) > m_config.checkInterval) {
			if (m_threadGroup.activeCount() < m_config.threadNum) {
				for (int i = m_threadGroup.activeCount(); i < m_config.threadNum; i++) {
					TaskThread thread = new TaskThread(m_threadGroup, m_config.queueName, m_handler, m_queue);
					thread.setDaemon(true);
					thread.start();
				}
				m_lLastCheckTime = System.currentTimeMillis();
			}
		}
	}

	boolean addTask(Object taskData) {
		checkThreads();
		synchronized (m_queue) {
			// A queueSize of 0 rejects every task.
			if (m_queue.size() >= m_config.queueSize) {
				m_loggerForHandler.error("Queue is full, request discarded");
				return false;
			}
			m_queue.add(taskData);
			m_queue.notify();
		}
		return true;
	}
}
