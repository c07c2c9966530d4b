/*
 * Hands out log4j loggers from separate Hierarchy instances, one per /CFG-INF/log4j.xml found
 * relative to a configuring class. Two tables cache the work: m_htClasses maps a configuring class
 * to its hierarchy and m_htHierarchies maps the file's URL to it, so classes resolving to the same
 * file share one hierarchy and each file is parsed once. The shorter overloads fill in the
 * caller's class through ClassStack and delegate to the two-argument getCategory.
 */
package com.vellato.core.common;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.spi.RootCategory;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 根据指定的类配置Log4j日志系统
 */
public final class Log4jIniter implements Const {
    static Hashtable<Class<?>, Hierarchy> m_htClasses = new Hashtable<Class<?>, Hierarchy>();

    static Hashtable<String, Hierarchy> m_htHierarchies = new Hashtable<String, Hierarchy>();

    /**
     * 取得Class和Hierarchy的对应
     * @return Class和Hierarchy的对应
     */
    static Hashtable<Class<?>, Hierarchy> getHTClasses() {
        if (m_htClasses == null) {
            m_htClasses = new Hashtable<Class<?>, Hierarchy>();
        }
        return m_htClasses;
    }

    /**
     * 取得配置文件位置和Hierarchy的对应关系
     * @return 配置文件位置和Hierarchy的对应关系
     */
    static Hashtable<String,Hierarchy> getHTHierarchies() {
        if (m_htHierarchies == null) {
            m_htHierarchies = new Hashtable<String, Hierarchy>();
        }
        return m_htHierarchies;
    }

    /**
     * 构造函数
     */
    protected Log4jIniter() {
    }
    /**
     * 根据指定的Class获取Category
     * @param cfgClass 要读取配置文件相对路径的类（读取/CFG-INF/log4j.xml文件），为null时使用调用者的类
     * @param forClass 要数据记录所代表的类
     * @return 生成的Category对象
     */
    public static Category getCategory(Class<?> cfgClass, Class<?> forClass) {
        if (cfgClass == null) {
            cfgClass = ClassStack.getCallerClass();
        }
        // A class seen before reuses its hierarchy without locating the file again.
        Hierarchy hierarchy = getHTClasses().get(cfgClass);
        if (hierarchy != null) {
            return hierarchy.getLogger(forClass.getName());
        } else {
            URL url = ResourceLocator.getResource(cfgClass, "/CFG-INF/log4j.xml");
            String strUrl;
            // With no file, the empty string becomes the key, so all such classes share one
            // hierarchy; url stays null, and the openStream call below throws, which leaves that
            // hierarchy unconfigured.
            if (url == null) {
                strUrl = "";
            } else {
                strUrl = url.toString();
            }
            hierarchy = getHTHierarchies().get(strUrl);
            if (hierarchy != null) {
                getHTClasses().put(cfgClass, hierarchy);
                return hierarchy.getLogger(forClass.getName());
            } else {
                // A new hierarchy starts with a DEBUG root, which is all that remains if
                // configuration fails.
                hierarchy = new Hierarchy(new RootCategory(Level.DEBUG));
                InputStream is = null;
                try {
                    is = url.openStream();
                    new DOMConfigurator().doConfigure(is, hierarchy);
                } catch (Throwable e) {
                    // 配置失败时使用未配置的Hierarchy
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }
                // Cached under both keys so later calls take one of the fast paths above.
                getHTClasses().put(cfgClass, hierarchy);
                getHTHierarchies().put(strUrl, hierarchy);
                return hierarchy.getLogger(forClass.getName());
            }
        }
    }
    /**
     * 根据指定的Class获取Category，
     * 该方法将以调用者的类寻找/CFG-INF/log4j.xml作为配置文件
     * @param forClass 要数据记录所代表的类
     * @return 生成的Category对象
     */
    public static Category getCategory(Class<?> forClass) {
        return getCategory(ClassStack.getCallerClass(), forClass);
    }

    /**
     * 返回调用本函数的类所对应的Category
     * @return 给定Log4j配置文件的Category
     */
    public static Category getCategory() {
        Class<?> c = ClassStack.getCallerClass();
        // The caller's class serves as both the configuration source and the logger name.
        return getCategory(c, c);
    }
}
