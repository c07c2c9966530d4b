/*
 * Dispatches create, retrieve, update, delete and list loads for ADB beans to method objects
 * registered by string id in each bean's definition, which is reached through the per-bean AdbData
 * that subclasses return from getData. Each dispatch looks the method up, throws AdbException when
 * the id is not registered, runs it, and on failure logs a property dump and any nested
 * BaseException cause before rethrowing. AdbData also carries a sync time and the id and order of
 * the last retrieve. The sync methods use these to decide whether a cached bean or ADBList is
 * still current, and reload it and its master beans and sublists when it is not. Sync therefore
 * depends on an earlier retrieve having recorded that id.
 */
package com.vellato.core.adb;

import com.vellato.core.beanutil.BeanPropertyException;
import com.vellato.core.common.BaseException;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Subclasses supply close and getData. Every operation below reaches the bean's definition and
 * state only through getData.
 */
public abstract class AdbAdapter
{
	/**
	 * Shared bundle from which every error and debug text here is built by key.
	 */
	public static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent ();
	
	/**
	 * Default page size for the short retrieveMultiDbl overloads, which always ask for page 1.
	 */
	public static int getMaxObjectsPerPage () {return 99999;} 
	
	/**
	 * Every capability flag returns false and getReuseMode returns 0 at this level.
	 */
	public static boolean supportCreate () {return false;} 
	public static boolean supportRetrieve () {return false;} 
	public static boolean supportRetrieveMulti () {return false;} 
	public static boolean supportRetrieveMultiDbl () {return false;} 
	public static boolean supportUpdate () {return false;}
	public static boolean supportDelete () {return false;}
	public static boolean supportClear () {return false;}
	
	public static boolean supportSync () {return false;}
	public static int getReuseMode () {return 0;}

	/**
	 * Both constructors do nothing here; the ads array is not read.
	 */
	public AdbAdapter (Object[] ads) {}
	public AdbAdapter () {}

	public abstract void close () throws Exception;

	/**
	 * The returned AdbData supplies m_def (the method tables and timeouts), m_lSyncTime, the
	 * recorded retrieve id and order, and the flags.
	 */
	public abstract <T extends ADB> AdbData<T> getData (T adb) throws AdbException;
	
	/**
	 * A sync time of 0 is the shared marker for never loaded, reset or deleted, so a bean reads as
	 * new in each of those cases.
	 */
	public boolean isNew (ADB adb) throws AdbException
	{
		AdbData<?> data = this.getData (adb);
		if (data.m_lSyncTime == 0)
			return true;
			
		return false;
	}
	
	/**
	 * Zeroing the sync time makes isNew true, so createOrUpdate will create. It also makes sync
	 * return -2 and syncCheck return false for this bean.
	 */
	public void setNew (ADB adb) throws AdbException
	{
		AdbData<?> data = this.getData (adb);
		data.m_lSyncTime = 0;
	}
	
	public <T extends ADB>void setFlag (T adb, String flag) throws AdbException
	{
		AdbData<T> data = this.getData (adb);
		data.setFlag (flag);
	}
	
	public <T extends ADB> void clearFlag (T adb, String flag) throws AdbException
	{
		AdbData<T> data = this.getData (adb);
		data.clearFlag (flag);
	}

	/**
	 * Calls clearFlag(null) on the target's data, then calls setFlag with the source's flags on
	 * the object that clearFlag returns.
	 */
	public <T extends ADB> void copyFlags (T adbFrom, T adbTo) throws AdbException
	{
		this.getData (adbTo).clearFlag (null).setFlag (this.getData (adbFrom).getFlags ());
	}	
	
	public void create (ADB adb) throws Exception 
	{
		// The default id is the empty string, so a definition needs a create method registered
		// under "" for this overload to work.
		this.create (adb, "");
	}	
	
	public <T extends ADB> void create (T adb, String id) throws Exception 
	{
		AdbData<T> data = getData (adb);
		// Clearing the recorded retrieve id makes syncCheck return false and sync return -2 for
		// this bean until it is retrieved again.
		data.m_strRetriveMethodId = null;
		
		CreateMethod<T> insertMethod = data.m_def.m_htCreateMethods.get (id);
		if (insertMethod == null)
			throw new AdbException (m_msg.constructMessage ("invokeNotDefinedInsertMethod", id, adb.getClass ().getName ()));
		try
		{
			insertMethod.execute (this, adb, data);
		}
		catch (Exception e)
		{
			// The logger category is chosen from the bean class and the calling class. The
			// original exception is rethrown unchanged after the dump and any nested m_e are
			// logged.
			Category log = Log4jIniter.getCategory (adb.getClass (), ClassStack.getCurrClass ());
			log.error ("Error encounter while executing insert method # " + id + " (" + insertMethod.toString () + ") on: \r\n" + dumpProperties (adb, data) + ", the exception is:", e);
			if (e instanceof BaseException)
				if (((BaseException) e).m_e != null)
					log.error ("The nested exception is: ", ((BaseException) e).m_e);
			throw e;
		}
	}
	
	public <T extends ADB> T retrieve (T adb) throws Exception 
	{
		// The overload chain fills defaults: id "", no order, associations loaded and cache used.
		return this.retrieve (adb, "");
	}
	
	public <T extends ADB> T retrieve (T adb, String id) throws Exception 
	{
		return this.retrieve (adb, id, true);
	}
	
	public <T extends ADB> T retrieve (T adb, String id, String order) throws Exception 
	{
		return this.retrieve (adb, id, order, true, true);
	}
	
	protected <T extends ADB> T retrieve (T adb, String id, boolean loadAssoc) throws Exception 
	{
		return this.retrieve (adb, id, null, loadAssoc, true);
	}
		
	protected <T extends ADB> T retrieve (T adb, String id, String order, boolean loadAssoc, boolean useCache) throws Exception 
	{
		AdbData<T> data = getData (adb);

		// Retrieve ids are looked up in a separate table from the multi-load ids used by
		// retrieveMulti.
		RetrieveMethod<T> retrieveMethod = data.m_def.m_htRetrieveMethods.get (id);
		if (retrieveMethod == null)
			throw new AdbException (m_msg.constructMessage ("invokeNotDefinedLoadMethod", id, adb.getClass ().getName ()));

		// The id and order are recorded before execution so that sync can later repeat the same
		// retrieve. They stay recorded even if execute throws.
		data.m_strRetriveMethodId = id;
		data.m_strRetriveOrder = order;
	
		try
		{
			return retrieveMethod.execute (this, adb, data, order, loadAssoc, useCache);
		}
		catch (Exception e)
		{
			Category log = Log4jIniter.getCategory (adb.getClass (), ClassStack.getCurrClass ());
			log.error ("Error encounter while executing load method #" + id + " (" + retrieveMethod.toString () + ") on: \r\n" + dumpProperties (adb, data) + ", the exception is:", e);
			if (e instanceof BaseException)
				if (((BaseException) e).m_e != null)
					log.error ("The nested exception is: ", ((BaseException) e).m_e);
			throw e;
		}
	}
	
	public <T extends ADB> Vector<T> retrieveMulti (T adb) throws Exception 
	{
		// Defaults are id "", group "" and a null order.
		return this.retrieveMulti (adb, "", "", null);
	}

	public <T extends ADB> Vector<T> retrieveMulti (T adb, String id, String order) throws Exception 
	{
		return this.retrieveMulti (adb, id, "", order);
	}

	/**
	 * Unlike retrieve, this records nothing on the template bean's data. The group and order are
	 * passed straight to executeMulti.
	 */
	public <T extends ADB> Vector<T> retrieveMulti (T adb, String id, String group, String order) throws Exception 
	{
		AdbData<T> data = this.getData (adb);
	
		RetrieveMultiMethod<T> retrieveMultiMethod = data.m_def.m_htRetrieveMultiMethods.get (id);
		if (retrieveMultiMethod == null)
			throw new AdbException (m_msg.constructMessage ("invokeNotDefinedLoadMultiMethod", id, adb.getClass ().getName ()));

		try
		{
			return retrieveMultiMethod.executeMulti (this, adb, data, group, order);
		}
		catch (Exception e)
		{
			Category log = Log4jIniter.getCategory (adb.getClass (), ClassStack.getCurrClass ());
			log.error ("Error encounter while executing loadMulti method # " + id + " (" + retrieveMultiMethod.toString () + ") on: \r\n" + dumpProperties (adb, data) + ", the exception is:", e);
			if (e instanceof BaseException)
				if (((BaseException) e).m_e != null)
					log.error ("The nested exception is: ", ((BaseException) e).m_e);
			throw e;
		}
	}

	public <T extends ADB> ADBList<T> retrieveMultiDbl (T adb) throws Exception 
	{
		// For example, this asks for page 1 with up to 99999 items per page, with fixPageNo set to
		// true.
		return this.retrieveMultiDbl (adb, "", null, this.getMaxObjectsPerPage (), 1, true);
	}	

	public <T extends ADB> ADBList<T> retrieveMultiDbl (T adb, String id) throws Exception 
	{
		return this.retrieveMultiDbl (adb, id, null, this.getMaxObjectsPerPage (), 1, true);
	}	
	
	public <T extends ADB> ADBList<T> retrieveMultiDbl (T adb, String id, String order) throws Exception 
	{
		return this.retrieveMultiDbl (adb, id, order, this.getMaxObjectsPerPage (), 1, true);
	}	
	
	/**
	 * Paging values go through unchanged; for instance, itemsPerPage 20 with pageNo 3 is
	 * interpreted entirely by executeMulti.
	 */
	public <T extends ADB> ADBList<T> retrieveMultiDbl (T adb, String id, String order, int itemsPerPage, int pageNo, boolean fixPageNo) throws Exception 
	{
		AdbData<T> data = this.getData (adb);
	
		RetrieveMultiMethod<T> retrieveMultiMethod = data.m_def.m_htRetrieveMultiMethods.get (id);
		if (retrieveMultiMethod == null)
			throw new AdbException (m_msg.constructMessage ("invokeNotDefinedLoadMultiMethod", id, adb.getClass ().getName ()));
		try
		{
			return retrieveMultiMethod.executeMulti (this, adb, data, order, itemsPerPage, pageNo, fixPageNo);
		}
		catch (Exception e)
		{
			Category log = Log4jIniter.getCategory (adb.getClass (), ClassStack.getCurrClass ());
			log.error ("Error encounter while executing loadMultiDbl method # " + id + " (" + retrieveMultiMethod.toString () + ") on: \r\n" + dumpProperties (adb, data) + ", the exception is:", e);
			if (e instanceof BaseException)
				if (((BaseException) e).m_e != null)
					log.error ("The nested exception is: ", ((BaseException) e).m_e);
			throw e;
		}
	}
	
	public int update (ADB adb) throws Exception 
	{
		return this.update (adb, "");
	}
	
	public <T extends ADB> int update (T adb, String id) throws Exception 
	{
		AdbData<T> data = getData (adb);
		// As with create and delete, the recorded retrieve id is dropped, so the next sync treats
		// the bean as not loaded (-2).
		data.m_strRetriveMethodId = null;
		
		UpdateMethod<T> updateMethod = data.m_def.m_htUpdateMethods.get (id);
		if (updateMethod == null)
			throw new AdbException (m_msg.constructMessage ("invokeNotDefinedUpdateMethod", id.toString (), adb.getClass ().getName ()));

		try
		{
			// The returned int is whatever the update method reports, passed back as is.
			return updateMethod.execute (this, adb, data);
		}
		catch (Exception e)
		{
			Category log = Log4jIniter.getCategory (adb.getClass (), ClassStack.getCurrClass ());
			log.error ("Error encounter while executing update method # " + id + " (" + updateMethod.toString () + ") on: \r\n" + dumpProperties (adb, data) + ", the exception is:", e);
			if (e instanceof BaseException)
				if (((BaseException) e).m_e != null)
					log.error ("The nested exception is: ", ((BaseException) e).m_e);
			throw e;
		}
	}
	
	public int delete (ADB adb) throws Exception 
	{
		return this.delete (adb, "");
	}
	
	public <T extends ADB> int delete (T adb, String id) throws Exception 
	{
		AdbData<T> data = getData (adb);
		data.m_strRetriveMethodId = null;
		
		DeleteMethod<T> deleteMethod = data.m_def.m_htDeleteMethods.get (id);
		if (deleteMethod == null)
			throw new AdbException (m_msg.constructMessage ("invokeNotDefinedDeleteMethod", id, adb.getClass ().getName ()));

		try
		{
			return deleteMethod.execute (this, adb, data);
		}
		catch (Exception e)
		{
			Category log = Log4jIniter.getCategory (adb.getClass (), ClassStack.getCurrClass ());
			log.error ("Error encounter while executing delete method # " + id + " (" + deleteMethod.toString () + ") on: \r\n" + dumpProperties (adb, data) + ", the exception is:", e);
			if (e instanceof BaseException)
				if (((BaseException) e).m_e != null)
					log.error ("The nested exception is: ", ((BaseException) e).m_e);
			throw e;
		}
	}	
	
	/**
	 * clear takes no id and uses the single m_clearMethod. It has no lookup check and no logging
	 * wrapper, so its exceptions propagate without a dump.
	 */
	public <T extends ADB> int clear (T adb) throws Exception 
	{
		AdbData<T> data = getData (adb);
		
		return data.m_def.m_clearMethod.execute (this, adb, data);
	}

	/**
	 * Only checks and never reloads. Each master bean is checked with checkAssoc true, which
	 * recurses into that master's own associations. A sublist that is missing from the cache, or
	 * that fails its own syncCheck, makes the whole result false.
	 */
	protected <T extends ADB>boolean syncCheckAssoc (RetrieveMethod<T> retrieveMethod, T adb, AdbData<T> data, boolean forceCheck) throws Exception
	{
		Vector<? extends PropertyInstance<T, SubBeanDef<T>>> vecSubBeanDefInsts = retrieveMethod.getSubBeanDefInstances ();
		Vector<? extends PropertyInstance<T, SubListDef<T>>> vecSubListDefInsts = retrieveMethod.getSubListDefInstances ();
		
		for (int i=0; i<vecSubBeanDefInsts.size (); i++)
			if (!this.syncCheck (vecSubBeanDefInsts.elementAt (i).m_propertyDef.getMaster (adb), forceCheck, true)) return false;

		for (int i=0; i<vecSubListDefInsts.size (); i++)
		{
			ADBList<? extends ADB> adbList = (vecSubListDefInsts.elementAt (i).m_propertyDef.getList (data));
			if (adbList == null) return false;
			if (!adbList.syncCheck (this, forceCheck))  return false;
		}
		
		return true;
	}	
	
	/**
	 * Returns true only when nothing had to be reloaded. Any master or sublist that is reloaded or
	 * refilled makes it return false.
	 */
	protected <T extends ADB> boolean syncAssoc (RetrieveMethod<T> retrieveMethod, T adb, AdbData<T> data, boolean adbChanged, boolean forceCheck) throws Exception
	{
		boolean bReloaded = false;
		Vector<? extends PropertyInstance<T, SubBeanDef<T>>> vecSubBeanDefInsts = retrieveMethod.getSubBeanDefInstances ();
		Vector<? extends PropertyInstance<T, SubListDef<T>>> vecSubListDefInsts = retrieveMethod.getSubListDefInstances ();
		Category log = Log4jIniter.getCategory (adb.getClass (), ClassStack.getCurrClass ());
		
		// A bean that has been reset or deleted propagates the reset. Its masters get sync time 0
		// and its cached sublists are removed, so the next access reloads them.
		if (data.m_lSyncTime == 0)	// not synced: mark the masters as unsynced and drop the cached sublists
		{
			for (int i=0; i<vecSubBeanDefInsts.size (); i++)
				getData (vecSubBeanDefInsts.elementAt (i).m_propertyDef.getMaster (adb)).m_lSyncTime = 0;
			
			for (int i=0; i<vecSubListDefInsts.size (); i++)
				vecSubListDefInsts.elementAt (i).m_propertyDef.removeList (adb, data);
				
			return false;
		}		
					
		for (int i=0; i<vecSubBeanDefInsts.size (); i++)
		{
			PropertyInstance<T, SubBeanDef<T>> propInst = vecSubBeanDefInsts.elementAt (i);
			SubBeanDef<T> masterTblDef = propInst.m_propertyDef;

			// The isMatched test only runs when the bean itself was just reloaded (adbChanged).
			// Otherwise the master is trusted to still be the right one.
			if (adbChanged && !masterTblDef.isMatched (adb))	// adb's master no longer matches bean, need to reload it from database
			{
				log.debug (m_msg.constructMessage ("masterTableNeedReload", masterTblDef.getFullName ()));
				log.debug (dumpProperties (adb, data));
				masterTblDef.retrieve (this, adb, data, propInst.m_strMethodID);
				log.debug (m_msg.getMessage ("reloadSuccessfully"));
				bReloaded = true;
			}
			else
			{
				ADB adbMaster = masterTblDef.getMaster (adb);
				// A master that was never synced or was deleted cannot be synced in place, so it
				// is retrieved through the recorded method id instead.
				if (getData (adbMaster).m_lSyncTime == 0)
				{
					masterTblDef.retrieve (this, adb, data, propInst.m_strMethodID);
					bReloaded = true;
				}
				else
				{
					// Any nonzero sync code (1 reloaded, -1 deleted, -2 not loaded) counts as a
					// reload. The OR keeps a reload already seen for an earlier master.
					bReloaded = (this.sync (adbMaster, forceCheck) != 0) || bReloaded; 
				}
			}
		}
		
		for (int i=0; i<vecSubListDefInsts.size (); i++)
		{
			PropertyInstance<T, SubListDef<T>> propInst = vecSubListDefInsts.elementAt (i);
			SubListDef<T> subTblDef = propInst.m_propertyDef;
		
			if (adbChanged && !subTblDef.isMatched (adb, data))	// adb's sublist no longer matches bean, meaning one or more sublist-items is deleted/modified
																// so we reload the sublist from database
			{
				log.debug (m_msg.constructMessage ("subTableNeedReload", subTblDef.getFullName ()));
				log.debug (dumpProperties (adb, data));
				subTblDef.retrieve (this, adb, data, propInst.m_strMethodID, propInst.m_strOrderID);
				log.debug (m_msg.getMessage ("reloadSuccessfully"));
				bReloaded = true;
			}
			else
			{
				ADBList<? extends ADB> adbList = subTblDef.getList (data);
				// With no cached list there is nothing to sync, so the sublist is loaded fresh
				// using the recorded method and order ids.
				if (adbList == null)
				{
					subTblDef.retrieve (this, adb, data, propInst.m_strMethodID, propInst.m_strOrderID);
					bReloaded = true;
				}
				else if (!adbList.sync (this, forceCheck))
				{
					// the reloaded items replace the bean's own collection, as a retrieve would
					subTblDef.fillCollection (adb, adbList);
					bReloaded = true;
				}
			}
		}
		
		return !bReloaded;
	}

	/**
	 * Checks in order: definition support, recorded retrieve id, nonzero sync time, timeout,
	 * storage check, then the optional association check. For example, with m_lSyncTime 5000 ms
	 * and a sync 3000 ms ago, it returns true without touching storage; at 6000 ms the check runs.
	 */
	public <T extends ADB> boolean syncCheck (T adb, boolean forceCheck, boolean checkAssoc) throws Exception 
	{
		// Locks the bean so that concurrent sync and syncCheck calls on it serialize. The nested
		// call from sync re-enters the same monitor.
		synchronized (adb)
		{
			AdbData<T> data = this.getData (adb);
			
			if (data.m_def.m_syncCheckMethod == null)
				throw new AdbException (m_msg.constructMessage ("syncCheckNotSupported", adb.getClass ().getName ()));
			
			if (data.m_strRetriveMethodId == null)
				return false;
			
			if (data.m_lSyncTime == 0)	// cache not synched yet
				return false;
				
			if (!forceCheck && ((System.currentTimeMillis () - data.m_lSyncTime) < data.m_def.m_lSyncTimeout))
				return true;
				
			if (!data.m_def.m_syncCheckMethod.check (this, adb, data))
				return false;
				
			if (checkAssoc)
			{
				RetrieveMethod<T> retrieveMethod = data.m_def.m_htRetrieveMethods.get (data.m_strRetriveMethodId);
				if (retrieveMethod == null)
					throw new AdbException (m_msg.constructMessage ("invokeNotDefinedLoadMethod", data.m_strRetriveMethodId, adb.getClass ().getName ()));

				if (!this.syncCheckAssoc (retrieveMethod, adb, data, forceCheck)) return false;			
				
			}
			
			// The timestamp is refreshed only after every check has passed, which restarts the
			// timeout window.
			data.m_lSyncTime = System.currentTimeMillis ();
			return true;
		}
	}	

	/**
	 * Return codes: -2 means not loaded or no recorded retrieve, -1 means reloaded and found
	 * deleted, 1 means the bean or an association was reloaded, and 0 means everything was
	 * current.
	 */
	public <T extends ADB> int sync (T adb, boolean forceCheck) throws Exception 
	{
		synchronized (adb)
		{
			AdbData<T> data = this.getData (adb);

			if (data.m_def.m_syncCheckMethod == null)
				throw new AdbException (m_msg.constructMessage ("syncCheckNotSupported", adb.getClass ().getName ()));
			
			if (data.m_lSyncTime == 0 || data.m_strRetriveMethodId == null)
				return -2;
				
			RetrieveMethod<T> retrieveMethod = data.m_def.m_htRetrieveMethods.get (data.m_strRetriveMethodId);
			if (retrieveMethod == null)
				throw new AdbException (m_msg.constructMessage ("invokeNotDefinedLoadMethod", data.m_strRetriveMethodId, adb.getClass ().getName ()));
									
			// checkAssoc is false here because the associations are handled by syncAssoc in both
			// branches below.
			if (!syncCheck (adb, forceCheck, false))
			{
				Category log = Log4jIniter.getCategory (adb.getClass (), ClassStack.getCurrClass ());
				log.debug (m_msg.getMessage ("adbNeedReload"));
				log.debug (dumpProperties (adb, data));
				// The reload skips associations and bypasses the cache, reusing the recorded id
				// and order. The associations are then reconciled by syncAssoc.
				this.retrieve (adb, data.m_strRetriveMethodId, data.m_strRetriveOrder, false, false);	// reload the object, but not cached.
				log.debug (m_msg.getMessage ("reloadSuccessfully"));
				
				if (data.m_lSyncTime == 0)		// data.syncTime set to 0 to indicate the item has been removed
												// the syncAssoc method will delete the remaining asssociations from cache
				{
					log.debug (m_msg.getMessage ("adbDeleted"));
					data.m_lSyncTime = 0;
					// Because the sync time is 0, syncAssoc takes its reset branch and drops this
					// bean's masters and sublists from cache.
					syncAssoc (retrieveMethod, adb, data, true, forceCheck);
					return -1;	// found changes but the object is deleted, so no longer usable
				}
				
				// The bean itself changed, so the result is 1 whatever syncAssoc reports.
				syncAssoc (retrieveMethod, adb, data, true, forceCheck);
				return 1;
			}
			else 
			{
				// The bean is current, so only the associations decide: 0 if none were reloaded,
				// otherwise 1.
				return syncAssoc (retrieveMethod, adb, data, false, forceCheck) ? 0 : 1;
			}
		}
	}
	
	/**
	 * Checks every object in the list against the multi-load method's associations. It returns
	 * false at the first stale master or sublist, and returns true immediately when no
	 * associations are defined.
	 */
	protected <T extends ADB>boolean syncCheckAssoc (RetrieveMultiMethod<T> retrieveMultiMethod, ADBList<T> adbl, boolean forceCheck) throws Exception
	{
		Vector<? extends PropertyInstance<T, SubBeanDef<T>>> vecSubBeans = retrieveMultiMethod.getSubBeanDefInstances ();
		Vector<? extends PropertyInstance<T, SubListDef<T>>> vecSubLists = retrieveMultiMethod.getSubListDefInstances ();
		
		if ((vecSubBeans.size () == 0) && (vecSubLists.size () == 0)) return true;
		
		for (int j=0; j<adbl.m_vecObjects.size (); j++)
		{
			AdbData<T> adbData;
			T adb = adbl.m_vecObjects.elementAt (j);
			adbData = getData (adb);
			
			for (int i=0; i<vecSubBeans.size (); i++)
				if (!this.syncCheck (vecSubBeans.elementAt (i).m_propertyDef.getMaster (adb), forceCheck, true)) return false;

			for (int i=0; i<vecSubLists.size (); i++)
			{
				ADBList<? extends ADB> adbList = (vecSubLists.elementAt (i).m_propertyDef.getList (adbData));
				if (adbList == null) return false;
				if (!adbList.syncCheck (this, forceCheck)) return false;
			}
			
		}
		
		return true;
	}	
	
	/**
	 * The list counterpart of syncAssoc. It has no isMatched tests, because the list's objects
	 * were not just reloaded, and it returns true when nothing was reloaded or refilled.
	 */
	protected <T extends ADB>boolean syncAssoc (RetrieveMultiMethod<T> retrieveMultiMethod, ADBList<T> adbl, boolean forceCheck) throws Exception
	{
		boolean bReloaded = false;
		Vector<? extends PropertyInstance<T, SubBeanDef<T>>> vecSubBeans = retrieveMultiMethod.getSubBeanDefInstances ();
		Vector<? extends PropertyInstance<T, SubListDef<T>>> vecSubLists = retrieveMultiMethod.getSubListDefInstances ();
		
		if ((vecSubBeans.size () == 0) && (vecSubLists.size () == 0)) return true;
		
		for (int j=0; j<adbl.m_vecObjects.size (); j++)
		{
			AdbData<T> adbData;
			T adb = adbl.m_vecObjects.elementAt (j);
			adbData = getData (adb);
			
			for (int i=0; i<vecSubBeans.size (); i++)
			{
				PropertyInstance<T, SubBeanDef<T>> propInst = vecSubBeans.elementAt (i);
				SubBeanDef<T> masterTblDef = propInst.m_propertyDef;
				ADB adbMaster = masterTblDef.getMaster (adb);
				if (getData (adbMaster).m_lSyncTime == 0)
				{
					masterTblDef.retrieve (this, adb, adbData, propInst.m_strMethodID);
					bReloaded = true;
				}
				else
				{
					bReloaded = (this.sync (adbMaster, forceCheck) != 0) || bReloaded; 
				}
			}
			
			for (int i=0; i<vecSubLists.size (); i++)
			{
				PropertyInstance<T, SubListDef<T>> propInst = vecSubLists.elementAt (i);
				SubListDef<T> subTblDef = propInst.m_propertyDef;
			
				ADBList<? extends ADB> adbList = subTblDef.getList (adbData);
				if (adbList == null)
				{
					subTblDef.retrieve (this, adb, adbData, propInst.m_strMethodID, propInst.m_strOrderID);
					bReloaded = true;
				}
				else if (!adbList.sync (this, forceCheck))
				{
					// the reloaded items replace the bean's own collection, as a retrieve would
					subTblDef.fillCollection (adb, adbList);
					bReloaded = true;
				}
			}
		}
		
		return !bReloaded;
	}
	
	/**
	 * Uses the list's own sync time with the source bean's definition and its m_lListSyncTimeout.
	 * The definition must still have m_syncCheckMethod set, even though the actual check is done
	 * by the multi-load method.
	 */
	protected <T extends ADB> boolean syncCheckList (ADBList<T> dbl, boolean forceCheck) throws Exception 
	{
		synchronized (dbl)
		{
			AdbData<T> adbData = getData (dbl.m_adbSource);
			if (adbData.m_def.m_syncCheckMethod == null)
				throw new AdbException (m_msg.constructMessage ("syncCheckNotSupported", dbl.m_adbSource.getClass ().getName ()));

			// A list that was never synced is reported stale without any check.
			if (dbl.m_lSyncTime == 0) return false;
			if (!forceCheck)
			{
				if (System.currentTimeMillis () - dbl.m_lSyncTime < adbData.m_def.m_lListSyncTimeout) return true;
			}
			
			RetrieveMultiMethod<T> retrieveMultiMethod = adbData.m_def.m_htRetrieveMultiMethods.get (dbl.m_strRetriveMethodId);
			if (retrieveMultiMethod == null)
				throw new AdbException (m_msg.constructMessage ("invokeNotDefinedLoadMultiMethod", dbl.m_strRetriveMethodId, dbl.m_adbSource.getClass ().getName ()));

			if (!retrieveMultiMethod.syncCheck (this, dbl))
				return false;
			
			if (!syncCheckAssoc (retrieveMultiMethod, dbl, forceCheck))
				return false;
				
			dbl.m_lSyncTime = System.currentTimeMillis ();		// most up-to-date
			
			return true;
		}
	}
	
	/**
	 * Returns false whenever the list was reloaded. It returns true within the timeout, or when
	 * the list check passes and syncAssoc finds every association current.
	 */
	public <T extends ADB> boolean syncList (ADBList<T> dbl, boolean forceCheck) throws Exception 
	{
		synchronized (dbl)
		{
			AdbData<T> adbData = getData (dbl.m_adbSource);
			if (adbData.m_def.m_syncCheckMethod == null)
				throw new AdbException (m_msg.constructMessage ("syncCheckNotSupported", dbl.m_adbSource.getClass ().getName ()));

			if (dbl.m_lSyncTime == 0) 
			{
				// A zero list sync time means no usable snapshot exists, so the list reloads
				// before returning.
				dbl.reload (this);	// not synced yet, need to reload
				return false;
			}
			if (!forceCheck)
			{
				if ((System.currentTimeMillis () - dbl.m_lSyncTime) < adbData.m_def.m_lListSyncTimeout) return true;
			}
			
			RetrieveMultiMethod<T> retrieveMultiMethod = adbData.m_def.m_htRetrieveMultiMethods.get (dbl.m_strRetriveMethodId);
			if (retrieveMultiMethod == null)
				throw new AdbException (m_msg.constructMessage ("invokeNotDefinedLoadMultiMethod", dbl.m_strRetriveMethodId, dbl.m_adbSource.getClass ().getName ()));

			if (!retrieveMultiMethod.syncCheck (this, dbl))
			{
				Category log = Log4jIniter.getCategory (dbl.m_adbSource.getClass (), ClassStack.getCurrClass ());
				log.debug (m_msg.getMessage ("adbListNeedReload"));
				log.debug (dumpProperties (dbl.m_adbSource, getData (dbl.m_adbSource)));
				dbl.reload (this);
				log.debug (m_msg.getMessage ("reloadSuccessfully"));
				return false;
			}

			// The list is stamped before the associations are synced, so a reload inside syncAssoc
			// does not undo the list's fresh timestamp.
			dbl.m_lSyncTime = System.currentTimeMillis ();		// most up-to-date

			return syncAssoc (retrieveMultiMethod, dbl, forceCheck);
		}
	}	

	public void createOrUpdate (ADB adb) throws Exception
	{
		// The choice rests on the zero sync-time marker, so a bean reset by setNew or found
		// deleted is created again rather than updated.
		if (this.isNew (adb))
			this.create (adb);
		else
			this.update (adb);
	}	

	/**
	 * Writes start and end marker lines around the definition's own property dump for the bean.
	 */
	public static <T extends ADB> void dumpProperties (T adb, AdbData<T> data, PrintStream os) throws IllegalAccessException, SQLException, InvocationTargetException, BeanPropertyException, AdbException, NoSuchMethodException
	{
		String strName = adb.toString ();
		os.println (m_msg.constructMessage ("startDumpADB", strName));
		data.m_def.dumpProperties (os, adb);
		os.println (m_msg.constructMessage ("endDumpADB", strName));
	}

	public static <T extends ADB> String dumpProperties (T adb, AdbData<T> data) throws IllegalAccessException, SQLException, InvocationTargetException, BeanPropertyException, AdbException, NoSuchMethodException
	{
		// The dump goes to a PrintStream over an in-memory buffer and is read back with the
		// platform default charset.
		ByteArrayOutputStream bao = new ByteArrayOutputStream ();
		dumpProperties (adb, data, new PrintStream (bao));
		return bao.toString ();
	}
}
