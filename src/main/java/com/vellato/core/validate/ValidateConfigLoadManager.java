/*
 * Resource manager that returns validate configurations for a caller class and turns every loading
 * failure into ValidateConfigLoadException. Instances come from ConfigManagerFactory using the
 * manager configuration "/CFG-INF/validate_cfg_load.xml". Lookups go through the inherited
 * loadResourceObject, and the result is type-checked before it is returned.
 */
package com.vellato.core.validate;

import com.vellato.core.cfgmgr.ConfigManagerException;
import com.vellato.core.cfgmgr.ConfigManagerFactory;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.res.ResourceManager;
import com.vellato.core.validate.data.ValidateConfig;

/**
 * <p>标题: ValidateConfigLoadManager Validate的配置管理器</p>
 * <p>功能描述: ValidateConfigLoadManager继承自ResourceManager。这里的
 * Manager用来加载配置好的XML文件，并完成基本的存取。
 * <p>使用范例:<br>
 * <pre>
 * <code>
 * ValidateConfigLoadManager valMgr = ValidateConfigLoadManager.getManager(caller);
 * ValidateConfig cfg = valMgr.getValidateConfig(caller, "cofig_file");
 * </code></pre></p>
*/
public class ValidateConfigLoadManager extends ResourceManager
{
    /** MessageBoundle。 */
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    /**
     * 返回该ValidateConfigLoadManager<br>
     * 
     * @param caller 生成Manager对象
     * @throws ConfigManagerException
     */
    public static ValidateConfigLoadManager getManager(Class<?> caller) throws ConfigManagerException
    {
        // The result is cast, so the factory must produce an instance of this class when given
        // this class as its argument.
        return (ValidateConfigLoadManager)
            ConfigManagerFactory.getManager(caller, "/CFG-INF/validate_cfg_load.xml",
                        ValidateConfigLoadManager.class, true, true);
    }

    /**
     * 加载配置文件。
     * 
     * @param caller 该配置的调用者的class
     * @param cfgName 配置的名称。
    */
    public ValidateConfig getValidateConfig(Class<?> caller, String cfgName) throws ValidateConfigLoadException
    {
        Object o = null;
        try
        {
            // Any exception from loading, checked or unchecked, is wrapped with the caller name,
            // the configuration name and the original message, and it is kept as the cause.
            o = loadResourceObject(caller, cfgName);
        }
        catch (Exception ex)
        {
            throw new ValidateConfigLoadException(ex, m_msg.constructMessage(
                    "loadError", caller.getName(), cfgName, ex.getMessage()));
        }

        /* 检查是否是validateConfig */
        if (!(o instanceof ValidateConfig))
        {
            // instanceof is false for null, so a null result lands here, as does any object that
            // is not a ValidateConfig.
            throw new ValidateConfigLoadException(m_msg.constructMessage(
                    "notValidateConfig", caller.getName(), cfgName));
        }
        return (ValidateConfig)o;
    }

    /**
     * 加载配置文件，配置名为caller的类名（不含包名）。<br>
     * @param caller Validator的类
    */
    public ValidateConfig getValidateConfig(Class<?> caller) throws ValidateConfigLoadException
    {
        // The name is the text after the last dot. "com.acme.Order" gives "Order"; a class in the
        // default package keeps its whole name because lastIndexOf returns -1; and a nested class
        // keeps its "$" part, as in "Outer$Inner".
        return getValidateConfig(caller,
            caller.getName().substring(caller.getName().lastIndexOf(".") + 1));
    }

}
