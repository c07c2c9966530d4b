/*
 * Builds one TaskQueue per QueueConfig read from the given XML stream, keyed by queue name, and
 * passes task data to the queue named by the caller. The static getManager and addTask methods get
 * the instance from ConfigManagerFactory using the "/CFG-INF/asynctask.xml" path, so callers
 * normally reach the queues through them. init must complete before addTaskNotStatic is used,
 * because m_htQueues stays null until init runs.
 */
package com.vellato.core.atask;

import com.vellato.core.adb.xml.XmlAdapter;
import com.vellato.core.atask.data.QueueConfig;
import com.vellato.core.cfgmgr.ConfigManagerBase;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

public class AsyncTaskManager extends ConfigManagerBase {

	/**
	 * Queues by name; if two configs share a name, put keeps the later queue, but both queues'
	 * handlers were still created and initialised.
	 */
	Hashtable<String, TaskQueue> m_htQueues;
	static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

	public void init(InputStream is) throws Exception {
		Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
		m_htQueues = new Hashtable<String, TaskQueue>();
		try {
			XmlAdapter adapter = new XmlAdapter(is);
			QueueConfig queue = new QueueConfig();
			Vector<QueueConfig> vec = adapter.retrieveMulti(queue);
			Enumeration<QueueConfig> enu = vec.elements();
			while (enu.hasMoreElements()) {
				queue = enu.nextElement();
				// Constructing the TaskQueue loads and initialises its handler, so a bad handler
				// class or a failing handler init aborts the whole init here; the exception is
				// logged and rethrown.
				m_htQueues.put(queue.queueName, new TaskQueue(queue));
			}
		} catch (Exception e) {
			log.error(m_msg.getMessage("initFailed"), e);
			throw e;
		}
		log.debug(m_msg.getMessage("initSuccessfully"));
	}

	public static AsyncTaskManager getManager(Class<?> c) throws ConfigManagerException {
		return (AsyncTaskManager) ConfigManagerFactory.getManager(c, "/CFG-INF/asynctask.xml", AsyncTaskManager.class, true, true);
	}

	public static AsyncTaskManager getManager() throws ConfigManagerException {
		return getManager(ClassStack.getCallerClass());
	}

	/**
	 * Returns false with a warning for an unknown queue name; otherwise returns the queue's own
	 * result, which is false when that queue is full.
	 */
	public boolean addTaskNotStatic(String queueName, Object taskData) {
		TaskQueue queue = m_htQueues.get(queueName);
		if (queue == null) {
			Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), this.getClass());
			log.warn("Asynchronous task queue \"" + queueName + "\" does not exists.");
			return false;
		}
		return queue.addTask(taskData);
	}

	public static boolean addTask(Class<?> c, String queueName, Object taskData) throws ConfigManagerException {
		return getManager(c).addTaskNotStatic(queueName, taskData);
	}

	/**
	 * Same as addTask(Class, ...), but the manager is resolved for the class that
	 * ClassStack.getCallerClass reports.
	 */
	public static boolean addTask(String queueName, Object taskData) throws ConfigManagerException {
		return getManager(ClassStack.getCallerClass()).addTaskNotStatic(queueName, taskData);
	}

}
