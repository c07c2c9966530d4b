/*
 * Loads validate configurations through the inherited resource-loading mechanism with the "vld"
 * extension, and hands parsing, checking and caching to ValidateConfigFactory. The cache table is
 * created once in the constructor and passed to the factory on every call, so cached entries last
 * as long as this loader instance.
 */
package com.vellato.core.validate;

import com.vellato.core.res.ResourceLoadException;
import com.vellato.core.res.ResourceLoaderDefaultImpl;
import com.vellato.core.validate.data.ValidateConfig;

import java.util.Hashtable;

/**
 * <p>标题: 使用缺省方法加载Validate配置的ConfigLoader</p>
 * <p>功能描述: 该类根据{@link com.vellato.core.res.ResourceLoaderDefaultImpl}的原理加载Validate的配置，
 * 这里为了避免描述的重复累述，请参照该类的javadoc来阅读本类。</p>
*/
public class ConfigLoaderDefaultImpl extends ResourceLoaderDefaultImpl
{
    /** Hashtable, 该缓存ConfigLoad提供Cache功能，主键为调用者的类。 */
    Hashtable<Class<?>, Hashtable<String, ValidateConfig>> m_htConfigs = null;

    public ConfigLoaderDefaultImpl()
    {
        // The superclass constructor runs first, so the name and extension assigned after it
        // replace whatever defaults it set.
        super();
        /* 设置该ConfigLoader使用的缺省的Validate配置的路径和扩展名。 */
        m_strName = "";
        m_strExtension = "vld";
        m_htConfigs = new Hashtable<Class<?>, Hashtable<String, ValidateConfig>>();
    }

    /**
     * 返回Validate的配置信息，Validate的配置可以缓存。
     * 
     * @param classCaller 调用者的classCaller
     * @param cfgName 配置名，加载ValidateConfig的文件名为此+".vld"。
    */
    public Object loadConfigObject(Class<?> classCaller, String cfgName) throws ResourceLoadException
    {
        // The cache is keyed first by caller class and then by configuration name, so two caller
        // classes asking for the same name are loaded and cached separately.
        return ValidateConfigFactory.loadValidateConfig(this, m_htConfigs, classCaller, cfgName);
    }
}
