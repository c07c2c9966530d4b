/*
 * Worker loop that takes the oldest item from the shared list while holding its monitor, then
 * calls the handler outside the lock so that producers and other workers are not blocked. When the
 * list is empty it waits on the same monitor until TaskQueue.addTask notifies it.
 */
package com.vellato.core.atask;

import com.vellato.core.common.Log4jIniter;

import java.util.LinkedList;

import org.apache.log4j.Category;

public class TaskThread extends Thread {

	Category m_loggerForSelf;
	Category m_loggerForHandler;
	/**
	 * Unsynchronised static counter used only to number thread names, for example "TaskThread for
	 * mail 0".
	 */
	static int m_idx;
	AsyncTaskHandler m_handler;
	LinkedList<Object> m_queue;

	public TaskThread(ThreadGroup tg, String queueName, AsyncTaskHandler handler, LinkedList<Object> queue) {
		super(tg, "TaskThread for " + queueName + " " + (m_idx++));
		m_handler = handler;
		m_queue = queue;
		m_loggerForSelf = Log4jIniter.getCategory(handler.getClass(), this.getClass());
		m_loggerForHandler = Log4jIniter.getCategory(handler.getClass(), handler.getClass());
	}

	@Override
	public void run() {
		try {
			while (true) {
				Object taskData = null;
				synchronized (m_queue) {
					if (m_queue.size() != 0) {
						taskData = m_queue.getFirst();
						m_queue.removeFirst();
					}
				}
				// A null item that was added to the list is removed but never handled; it goes
				// down the same path as an empty list.
				if (taskData != null) {
					try {
						m_handler.handle(taskData);
					} catch (Exception e) {
						// Logged per task so the thread keeps running; if the loop ends through
						// the outer catch, the thread finishes and a later checkThreads sees fewer
						// active threads and starts a replacement.
						m_loggerForHandler.error("Error handling asynchronous task", e);
					}
				} else {
					synchronized (m_queue) {
						try {
							// a task may have been added since the queue was found empty
							if (m_queue.size() == 0) {
								m_queue.wait();
							}
						} catch (InterruptedException e) {
							// woken up early; the loop checks the queue again
						}
					}
				}
			}
		} catch (Exception e) {
			m_loggerForSelf.error("Error encountered in TaskThread", e);
		}
	}
}
