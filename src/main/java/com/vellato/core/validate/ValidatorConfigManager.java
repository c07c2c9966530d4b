/*
 * Loads validator definitions from an XML stream into a table keyed by validator name, creating an
 * instance of each definition's class as it is read. Each init call replaces the table with a new
 * one. getManager obtains the manager for a class from ConfigManagerFactory under
 * VALIDATOR_CFG_FILE.
 */
package com.vellato.core.validate;

import com.vellato.core.adb.xml.XmlAdapter;
import com.vellato.core.cfgmgr.ConfigManagerBase;
import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Const;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.validate.data.IValidator;
import com.vellato.core.validate.data.ValidatorDef;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * <p>标题: ValidatorConfigManager Validator的注册表</p>
 * <p>功能描述: 读取/CFG-INF/validator.xml，按名称保存所登记的validator及其参数定义，
 * 每个ValidatorDef的m_validator为其m_strClass的实例。</p>
*/
public class ValidatorConfigManager extends ConfigManagerBase implements Const
{
    /** MessageBoundle。 */
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    /** 以validator名称为主键的ValidatorDef。 */
    public Hashtable<String, ValidatorDef> m_htValidators;

    public void init(InputStream is) throws Exception
    {
        Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
        // The table is created before parsing, so after a failure it still holds the definitions
        // registered before the failing one.
        m_htValidators = new Hashtable<String, ValidatorDef>();
        try
        {
            XmlAdapter adapter = new XmlAdapter(is);
            Vector<ValidatorDef> vec = adapter.retrieveMulti(new ValidatorDef());
            Enumeration<ValidatorDef> enu = vec.elements();
            while (enu.hasMoreElements())
            {
                ValidatorDef def = enu.nextElement();
                // The class needs a no-argument constructor the reflective call can reach. A class
                // that does not implement IValidator throws ClassCastException here, which the
                // catch logs and rethrows.
                def.m_validator = (IValidator) Class.forName(def.m_strClass).newInstance();
                // A later definition with the same name replaces the earlier one.
                m_htValidators.put(def.m_strName, def);
            }
        }
        catch (Exception e)
        {
            log.error(m_msg.getMessage("initFailed"), e);
            // The original exception is rethrown, so the success message below is logged only when
            // every definition has loaded.
            throw e;
        }
        log.debug(m_msg.getMessage("initSuccessfully"));
    }

    /**
     * 返回调用者的ValidatorConfigManager。
     *
     * @param c 调用者的class
     * @throws ConfigManagerException
     */
    public static ValidatorConfigManager getManager(Class<?> c) throws ConfigManagerException
    {
        return (ValidatorConfigManager) ConfigManagerFactory.getManager(c, VALIDATOR_CFG_FILE,
                ValidatorConfigManager.class, true, true);
    }
}
