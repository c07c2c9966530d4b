package com.vellato.core.msg;

import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.res.ResourceManager;

import org.apache.log4j.Category;

/**
 * MessageManager manages all config objects of MessageBoundle, as well
 * as getting MessageBoundle objects from the manager.
 *
 */
public class MessageManager extends ResourceManager
{

  /**
   * Gets the MessageManager for the class specified, configured by
   * "/CFG-INF/messages_load.xml".
   *
   * @param c The caller class
   * @return MessageManager for the class
   * @exception ConfigManagerException Failed in getting manager
   */
  public static MessageManager getManager(Class<?> c)
    throws   ConfigManagerException
  {
    // The manager is obtained per caller class from the fixed configuration
    // "/CFG-INF/messages_load.xml".
    return (MessageManager)ConfigManagerFactory.getManager(c,
        "/CFG-INF/messages_load.xml", MessageManager.class, true, true);
  }
  
  
  /**
   * Gets the MessageBoundle with the boundle name specified for a class.
   *
   * @param c callerClass The object class to which MessageBoundle object should apply
   * @param boundleName The boundle name
   * @return Specific MessageBoundle for the callerClass
   * @exception MessageLoadException Any problem occurred when loading.
   */
  public MessageBoundle getMessageBoundleNotStatic(Class<?> c, String boundleName)
    throws   MessageLoadException
  {
    Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
    Object obj = null;
    try
    {
      // Any failure becomes a MessageLoadException carrying only the class name. The cause is
      // neither logged nor attached here.
      obj = loadResourceObject(c, boundleName);
    }
    catch( Exception e )
    {
      throw new MessageLoadException(c.getName());
    }
    // The configured loader may return an object of another type. That is logged and reported as a
    // load error, instead of surfacing as a ClassCastException in the caller.
    if (obj instanceof MessageBoundle)
    {
      return (MessageBoundle)obj;
    }
    else
    {
      log.error("Object return by message loader for class \"" + c.getName() + "\", boundle name \"" + boundleName
                + "\" is not a MessageBoundle.");
      throw new MessageLoadException(c.getName());
    }
  }

//  uses the simple class name as the boundle name
  public MessageBoundle getMessageBoundleNotStatic(Class<?> c)
    throws   MessageLoadException
  {
    // The boundle name is the part after the last '.', so "com.x.Order" gives "Order" and a nested
    // class gives "Outer$Inner". With no package, lastIndexOf is -1 and the whole name is used.
    return this.getMessageBoundleNotStatic( c, c.getName().substring( c.getName().lastIndexOf(".")+1 ) );
  }

  // -- The following is static interface
  

  /**
   * Static version of getting localer

   * @param c The caller class
   * @param boundleName The boundle name
   * @return Specific MessageBoundle for the callerClass
   * @exception ConfigManagerException Failed in getting manager
   * @exception MessageLoadException Failed in loading message
   */
  public static MessageBoundle getMessageBoundle(Class<?> c, String boundleName)
    throws   ConfigManagerException, MessageLoadException
  {
    return getManager(c).getMessageBoundleNotStatic(c, boundleName);
  }
  

  /**
   * Static version of gettign loader
   * @param c The caller class
   * @return Specific MessageBoundle for the callerClass
   * @exception ConfigManagerException Failed in getting manager
   * @exception MessageLoadException Failed in loading message
   */
  public static MessageBoundle getMessageBoundle(Class<?> c)
    throws   ConfigManagerException, MessageLoadException
  {
    return getManager(c).getMessageBoundleNotStatic(c);
  }
  
  
  /**
   * Get boundle using a slient mode: if there is exception, just trace it and
   * return an empty boundle.
   * @param c class
   * @return   MessageBoundle for the callerClass, an empty boundle if exception
   */
  public static MessageBoundle getMessageBoundleSilent(Class<?> c)
  {
    // Any exception, including a failure to get the manager, is logged as a warning instead of
    // being thrown.
    try
    {
      return getManager(c).getMessageBoundleNotStatic(c);
    }
    catch(Exception e)
    {
      Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
      log.warn("Exception encounter while getting message boundle(silent mode) for class \"" +
          c.getName() + "\". The exception is: " + e.toString(), e);
    }
    // The empty boundle is not cached, so every failing call retries the load and returns a new
    // object.
    return new MessageBoundle();
  }
  

  /**
   * Static version of getting localer for the caller class.
   * 
   * @param boundleName The boundle name
   * @return Specific MessageBoundle for the callerClass
   * @exception ConfigManagerException Failed in getting manager
   * @exception MessageLoadException Failed in loading message
   */
  public static MessageBoundle getMessageBoundle(String boundleName)
    throws   ConfigManagerException, MessageLoadException
  {
    Class<?> c = ClassStack.getCallerClass();
    return getMessageBoundle(c, boundleName);
  }
  
  
  /**
   * Static version of gettign boundle
   * @return Specific MessageBoundle for the callerClass
   * @exception ConfigManagerException Failed in getting manager
   * @exception MessageLoadException Failed in loading message
   */
  public static MessageBoundle getMessageBoundle()
    throws   ConfigManagerException, MessageLoadException
  {
    Class<?> c = ClassStack.getCallerClass();
    return getMessageBoundle(c);
  }
  
  
  /**
   * Get boundle using a slient mode: if there is exception, just trace it and
   * return an empty boundle.
   * @return   MessageBoundle for the callerClass, an empty boundle if exception
   */
  public static MessageBoundle getMessageBoundleSilent()
  {
    Class<?> c = ClassStack.getCallerClass();
    return getMessageBoundleSilent(c);
  }
  
}
