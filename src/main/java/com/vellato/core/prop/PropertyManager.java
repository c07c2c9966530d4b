package com.vellato.core.prop;

import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.res.ResourceLoadException;
import com.vellato.core.res.ResourceManager;

import org.apache.log4j.Category;

/**
 * Manager for property boundles.
 * The static methods that do not take a config file use the resource
 * "/CFG-INF/properties_load.xml" to create the manager, so it needs to be
 * available to the loader.
 * 
 * <p>summary:
 * <pre>
 * PropertyManager.getPropertyBoundle         () throws ConfigManagerException, ResourceLoadException
 * PropertyManager.getPropertyBoundle         (Class<?>) -> throws same as above
 * PropertyManager.getPropertyBoundle         (String) -> throws same as above
 * PropertyManager.getPropertyBoundle         (Class<?>, String) -> throws same as above
 * PropertyManager.getPropertyBoundleSilent   -> throws no exception but may return an empty boundle
 * PropertyManager.getPropertyBoundleNotStatic -> throws ResourceLoadException
 * </pre>
 * 
 * Without a boundle name the simple class name is used as boundle name.
 */
public class PropertyManager extends ResourceManager {
	/**
	 * @param c
	 *            Keyword for a specific resource manager
	 * @param cfgFile
	 *            Config file used when creating the manager
	 * @return Resouce Manager typeof PropertyManager
	 * @throws ConfigManagerException
	 */
	public static PropertyManager getManager(Class<?> c, String cfgFile)
			throws ConfigManagerException {
		// The manager is obtained for class c from the given config file.
		return (PropertyManager) ConfigManagerFactory.getManager(c, cfgFile,
				PropertyManager.class, true, true);
	}

	public static PropertyManager getManager(Class<?> c)
			throws ConfigManagerException {
		// Uses the default load config, which must be reachable by the loader.
		return getManager(c, "/CFG-INF/properties_load.xml");
	}

	/**
	 * NOTE: the manager is looked up for the calling class, so a nested call
	 * may pick the wrong caller.
	 */
	public static PropertyManager getManager() throws ConfigManagerException {
		Class<?> c = ClassStack.getCallerClass();
		return getManager(c);
	}

	/**
	 * Loads the property boundle of the given name for a class.
	 * 
	 * @param c
	 *            Source belongs class
	 * @throws ResourceLoadException
	 */
	public PropertyBoundle getPropertyBoundleNotStatic(Class<?> c,
			String boundleName) throws ResourceLoadException {
		Category log = Log4jIniter.getCategory(ClassStack
				.getExternalCallerClass(), ClassStack.getCurrClass());
		Object obj = null;
		// Any failure becomes a ResourceLoadException carrying only the class name. The cause is
		// not attached.
		try {
			obj = loadResourceObject(c, boundleName);
		} catch (Exception e) {
			throw new ResourceLoadException(c.getName());
		}
		PropertyBoundle boundle;
		// A null result also fails here, since instanceof is false for null.
		if (!(obj instanceof PropertyBoundle)) {
			log.warn("Object return by property loader for class \""
					+ c.getName() + "\", boundle name \"" + boundleName
					+ "\" is not a PropertyBoundle.");
			throw new ResourceLoadException(c.getName());
		} else
			boundle = (PropertyBoundle) obj;
		return boundle;
	}

	public PropertyBoundle getPropertyBoundleNotStatic(Class<?> c)
			throws ResourceLoadException {
		// The boundle name is the text after the last dot: "a.b.Foo" gives "Foo" and
		// "a.b.Outer$In" gives "Outer$In". A class without a package keeps its whole name, since
		// -1 + 1 = 0.
		return getPropertyBoundleNotStatic(c, c.getName().substring(
				c.getName().lastIndexOf(".") + 1));
	}

	/**
	 * 
	 * @param c
	 * @param boundleName
	 * @throws ConfigManagerException
	 * @throws ResourceLoadException
	 */
	public static PropertyBoundle getPropertyBoundle(Class<?> c,
			String boundleName) throws ConfigManagerException,
			ResourceLoadException {
		// The manager is looked up with the same class whose boundle is loaded.
		return getManager(c).getPropertyBoundleNotStatic(c, boundleName);
	}

	public static PropertyBoundle getPropertyBoundle(Class<?> c)
			throws ConfigManagerException, ResourceLoadException {
		return getManager(c).getPropertyBoundleNotStatic(c);
	}

	/**
	 * Never throws for load or manager errors. It logs a warning and returns a new empty boundle,
	 * which is not cached, so each failed call tries again.
	 */
	public static PropertyBoundle getPropertyBoundleSilent(Class<?> c) {
		Category log = Log4jIniter.getCategory(ClassStack
				.getExternalCallerClass(), ClassStack.getCurrClass());
		try {
			return getManager(c).getPropertyBoundleNotStatic(c);
		} catch (Exception e) {
			log
					.warn(
							"Exception encounter while getting property boundle(silent mode) for class \""
									+ c.getName() + "\".", e);
			return new PropertyBoundle();
		}
	}

	// without class name. load by callerClass
	public static PropertyBoundle getPropertyBoundle(String boundleName)
			throws ConfigManagerException, ResourceLoadException {
		// The class comes from ClassStack.getCallerClass, so the result depends on where this is
		// called from.
		Class<?> c = ClassStack.getCallerClass();
		return getPropertyBoundle(c, boundleName);
	}

	// -- without class name or boundle name. load by callerClass
	public static PropertyBoundle getPropertyBoundle()
			throws ConfigManagerException, ResourceLoadException {
		// As above, the boundle name then defaults to the caller's simple class name.
		Class<?> c = ClassStack.getCallerClass();
		return getPropertyBoundle(c);
	}

	public static PropertyBoundle getPropertyBoundleSilent() {
		// Same caller lookup as the other no-class overloads, with the silent fallback to an empty
		// boundle.
		Class<?> c = ClassStack.getCallerClass();
		return getPropertyBoundleSilent(c);
	}
}
