/*
 * Builds a ValidateConfig from a caller's XML validate file, links each check to its validator
 * definition, verifies every argument against that definition, and caches the result per caller
 * class and name. Control flows from a cache lookup, to XML loading through the supplied
 * ResourceLoader, and then through nested loops over rules, checks and paired arguments. Any
 * mismatch raises ResourceLoadException with a localized message, and a configuration is cached
 * only when all of it passes. Other failures are logged with the caller's class name and rethrown
 * as a ResourceLoadException.
 */
package com.vellato.core.validate;

import com.vellato.core.adb.xml.XmlAdapter;
import com.vellato.core.beanutil.BeanProperty;
import com.vellato.core.beanutil.PropertyTypeCode;
import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.res.ResourceLoadException;
import com.vellato.core.res.ResourceLoader;
import com.vellato.core.validate.data.Arg;
import com.vellato.core.validate.data.ArgDef;
import com.vellato.core.validate.data.Check;
import com.vellato.core.validate.data.Rule;
import com.vellato.core.validate.data.ValidateConfig;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * <p>标题: 加载ValidateConfig的Factory</p>
 * <p>功能描述: 加载ValidateConfig的Factory，本类为ConfigLoader根据缺省
 * 方式提供加载ValidateConfig功能。</p>
*/
public class ValidateConfigFactory
{
    /** MessageBoundle。 */
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    /**
     * 加载Validate的配置信息，Validate的配置可以缓存。<br>
     * 本方法返回的是ValidateConfig的实例。
     * 
     * @param loader 调用的ResourceLoader
     * @param htCacheConfigs hashtable，用来存放Cache数据。
     * @param classCaller 调用者的classCaller
     * @param cfgName 配置名，加载ValidateConfig的文件名为此+".vld"
    */
    protected static Object loadValidateConfig(ResourceLoader loader,
            Hashtable<Class<?>, Hashtable<String, ValidateConfig>> htCacheConfigs,
            Class<?> classCaller, String cfgName) throws ResourceLoadException
    {
        /* Category 的初始化为本代码的调用者。 */
        Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(),
                ClassStack.getCurrClass());
        /* 为方便，调用者类名。 */
        String strClassName = classCaller.getName();

        /* 按照调用者的类将配置缓存至Hashtable中，已缓存时直接返回。 */
        Hashtable<String, ValidateConfig> htCallerConfigs = null;
        // A cache hit returns the stored object without reading the XML or checking it again; a
        // caller class seen before but lacking this name falls through to a fresh load.
        htCallerConfigs = htCacheConfigs.get(classCaller);
        if(htCallerConfigs != null)
        {
            // Only fully checked configurations are ever put into this table, so a hit needs no
            // further validation.
            if(htCallerConfigs.containsKey(cfgName) == true)
                return htCallerConfigs.get(cfgName);
        }
        else
        {
            // The per-caller table is registered before loading, so a failed load leaves an empty
            // table for the class; a later call finds that table, misses the name and tries the
            // load again.
            htCallerConfigs = new Hashtable<String, ValidateConfig>();
            htCacheConfigs.put(classCaller, htCallerConfigs);
        }

        try
        {
            // The loader resolves the XML document from the caller class and the configuration
            // name; the third argument is passed as null.
            XmlAdapter xa = new XmlAdapter(loader.loadXMLDocumentNotStatic(
                    classCaller, cfgName, null));
            ValidateConfig oValidate = new ValidateConfig();
            // The adapter fills the new ValidateConfig using the retrieval named "loadAll"; the
            // rule, check and argument vectors walked below are read from the object after this
            // call.
            xa.retrieve(oValidate, "loadAll");

            /* 转换为内部使用的数据结构，并检查Validate配置的合法性。 */
            ValidatorConfigManager cfgMgr = ValidatorConfigManager.getManager(classCaller);
            // Rules, and the checks inside each rule, are visited in vector order, so the first
            // failing check in that order decides which error is reported.
            Enumeration<Rule> enumRule = oValidate.m_vecRules.elements();
            while (enumRule.hasMoreElements() == true)
            {
                Rule rule = enumRule.nextElement();
                Enumeration<Check> enumCheck = rule.m_vecChecks.elements();
                while (enumCheck.hasMoreElements() == true)
                {
                    Check check = enumCheck.nextElement();
                    /* 填充check的validator */
                    check.m_validator = cfgMgr.m_htValidators.get(check.m_strValidator);
                    // Each check names its validator by string, and the name is looked up in the
                    // caller's ValidatorConfigManager; an unknown name aborts the whole load
                    // instead of skipping the check. Storing the resolved definition on the check
                    // lets Validator call it later without another lookup.
                    if (check.m_validator == null)
                        throw new ResourceLoadException(null,
                                m_msg.constructMessage("validatorNotFound",
                                        check.m_strValidator, strClassName));

                    /* check中指定的Args。 */
                    Enumeration<Arg> enumArg = check.m_vecArgs.elements();
                    /* 根据validator的要求，检查check的arguments是否匹配。 */
                    Enumeration<ArgDef> enumArgDef = check.m_validator.m_vecArgs.elements();
                    // Arguments are numbered from 1 in error messages, and the counter advances
                    // only after an argument passes all of its checks.
                    int nArgNo = 1;
                    // Arguments and definitions are paired by position, and the loop stops at the
                    // shorter list; the leftover side is examined after the loop. For example,
                    // three arguments against two definitions checks two pairs and then fails with
                    // tooMuchArg.
                    while (enumArg.hasMoreElements() && enumArgDef.hasMoreElements())
                    {
                        Arg arg = enumArg.nextElement();
                        ArgDef argDef = enumArgDef.nextElement();
                        /* 获得Property */
                        if (arg.m_strProperty.equals("") == false)
                        {
                            // A named property is resolved against the caller class itself, so
                            // property arguments refer to properties of the class being validated.
                            arg.m_property = new BeanProperty(classCaller, arg.m_strProperty, true, false);
                        }

                        /* 如果要求是property，但是arg中并没有指定property。 */
                        if (argDef.m_strType.equals("property") == true && arg.m_property == null)
                            throw new ResourceLoadException(null, m_msg.constructMessage(
                                            "mustBeProperty", Integer.toString(nArgNo),
                                            rule.m_strName, check.m_strValidator,
                                            strClassName));

                        /* 如果argDef的class为any，表示该argument没必要检查 。 */
                        if (argDef.m_strClass.equalsIgnoreCase("any") == true)
                        { /* 什么都不做 。 */ }

                        /* 判断类型，并检查是否与指定的类型符合。这里支持string、short、int
                         * long、float、double。 */
                        else if (argDef.m_strClass.equalsIgnoreCase("String") == true)
                        {
                            /* 类型代码20为String */
                            if (arg.m_property != null)
                                if (arg.m_property.getTypeCode() != PropertyTypeCode.TYPE_STRING)
                                    throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeString",
                                                Integer.toString(nArgNo), rule.m_strName,
                                                check.m_strValidator, strClassName));
                        }

                        else if (argDef.m_strClass.equalsIgnoreCase("int") == true)
                        {
                            // When the argument names a property, its declared type must match
                            // exactly; otherwise the literal value must parse as an int. For
                            // example, "12" passes and "12.5" fails with mustBeInt. The String
                            // branch above, by contrast, tests only properties and accepts any
                            // literal.
                            if (arg.m_property != null)
                            {
                                /* 类型代码2为int */
                                if (arg.m_property.getTypeCode() != PropertyTypeCode.TYPE_INT)
                                    throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeInt",
                                                    Integer.toString(nArgNo), rule.m_strName,
                                                    check.m_strValidator, strClassName));
                            }
                            else
                            {
                                // The parsed number is discarded; parsing here only proves that
                                // the literal is a valid int.
                                try
                                {
                                    // Integer.parseInt accepts an optional sign and decimal digits
                                    // within the int range, so "3000000000" fails even though it
                                    // is numeric.
                                    Integer.parseInt(arg.m_strValue);
                                }
                                catch (NumberFormatException ex)
                                {
                                        throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeInt",
                                                Integer.toString(nArgNo), rule.m_strName,
                                                check.m_strValidator, strClassName));
                                }
                            }
                        }

                        else if (argDef.m_strClass.equalsIgnoreCase("short") == true)
                        {
                            // Follows the int pattern but against the short range:
                            // Short.parseShort rejects "40000" because it exceeds 32767.
                            if (arg.m_property != null)
                            {
                                /* 类型代码1为short */
                                if (arg.m_property.getTypeCode() != PropertyTypeCode.TYPE_SHORT)
                                    throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeShort",
                                                    Integer.toString(nArgNo), rule.m_strName,
                                                    check.m_strValidator, strClassName));
                            }
                            else
                            {
                                try
                                {
                                    Short.parseShort(arg.m_strValue);
                                }
                                catch (NumberFormatException ex)
                                {
                                        throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeShort",
                                                Integer.toString(nArgNo), rule.m_strName,
                                                check.m_strValidator, strClassName));
                                }
                            }
                        }

                        else if (argDef.m_strClass.equalsIgnoreCase("long") == true)
                        {
                            // Follows the same pattern for long; a literal such as "5L" fails
                            // because Long.parseLong does not accept a type suffix.
                            if (arg.m_property != null)
                            {
                                /* 类型代码3为long */
                                if (arg.m_property.getTypeCode() != PropertyTypeCode.TYPE_LONG)
                                    throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeLong",
                                                    Integer.toString(nArgNo), rule.m_strName,
                                                    check.m_strValidator, strClassName));
                            }
                            else
                            {
                                try
                                {
                                    Long.parseLong(arg.m_strValue);
                                }
                                catch (NumberFormatException ex)
                                {
                                        throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeLong",
                                                Integer.toString(nArgNo), rule.m_strName,
                                                check.m_strValidator, strClassName));
                                }
                            }
                        }

                        else if (argDef.m_strClass.equalsIgnoreCase("float") == true)
                        {
                            // A property must be declared exactly as float, so a double property
                            // is rejected here even though its type code is numeric.
                            if (arg.m_property != null)
                            {
                                /* 类型代码4为float */
                                if (arg.m_property.getTypeCode() != PropertyTypeCode.TYPE_FLOAT)
                                    throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeFloat",
                                                    Integer.toString(nArgNo), rule.m_strName,
                                                    check.m_strValidator, strClassName));
                            }
                            else
                            {
                                try
                                {
                                    // Float.parseFloat trims whitespace and accepts forms like
                                    // "1e3" and a trailing "f", so float literals are looser than
                                    // integer ones.
                                    Float.parseFloat(arg.m_strValue);
                                }
                                catch (NumberFormatException ex)
                                {
                                    throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeFloat",
                                                    Integer.toString(nArgNo), rule.m_strName,
                                                    check.m_strValidator, strClassName));
                                }
                            }
                        }

                        else if (argDef.m_strClass.equalsIgnoreCase("double") == true)
                        {
                            // A float property does not satisfy a double definition, because type
                            // codes are compared for exact equality.
                            if (arg.m_property != null)
                            {
                                /* 类型代码5为double */
                                if (arg.m_property.getTypeCode() != PropertyTypeCode.TYPE_DOUBLE)
                                    throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeDouble",
                                                    Integer.toString(nArgNo), rule.m_strName,
                                                    check.m_strValidator, strClassName));
                            }
                            else
                            {
                                try
                                {
                                    // Double.parseDouble accepts the same forms as
                                    // Float.parseFloat, including "NaN" and "Infinity".
                                    Double.parseDouble(arg.m_strValue);
                                }
                                catch (NumberFormatException ex)
                                {
                                    throw new ResourceLoadException(null,
                                            m_msg.constructMessage("mustBeDouble",
                                                    Integer.toString(nArgNo), rule.m_strName,
                                                    check.m_strValidator, strClassName));
                                }
                            }
                        }

                        else
                        {
                            // A class name outside "any", "String" and the five numeric types
                            // fails the load; the message names the argument number, the validator
                            // and the unrecognised class.
                            throw new ResourceLoadException(null,
                                    m_msg.constructMessage("unknowType",
                                            Integer.toString(nArgNo),check.m_strValidator,
                                            argDef.m_strClass));
                        }
                        /* 当match完一个参数后，argument的序号加1。 */
                        nArgNo++;
                    }
                    // Leftover arguments after pairing mean the check supplies more values than
                    // the validator defines.
                    if(enumArg.hasMoreElements() == true)
                    {/* check中的参数多于validator的定义 */
                        throw new ResourceLoadException(null,
                                m_msg.constructMessage("tooMuchArg", rule.m_strName,
                                        check.m_strValidator, strClassName));
                    }
                    // Leftover definitions mean the check supplies too few, so the counts must
                    // match exactly. For example, a validator defining two arguments with a check
                    // giving one fails with notEnoughArg.
                    if(enumArgDef.hasMoreElements())
                    {/* check中的参数少于validator的定义 */
                        throw new ResourceLoadException(null,
                                m_msg.constructMessage("notEnoughArg", rule.m_strName,
                                        check.m_strValidator, strClassName));
                    }
                }
            }

            /* 缓存配置。 */
            htCallerConfigs.put(cfgName, oValidate);
            // The configuration is stored only after every rule and check has passed, so each
            // cached entry is fully linked and verified.
            return oValidate;
        }
        catch (ResourceLoadException ex)
        {
            // Validation errors already carry a specific localized message, so they pass through
            // unchanged instead of being wrapped in the generic load error below.
            throw ex;
        }
        catch (Exception ex)
        {
            // Any other exception, including those from XML loading, retrieval or property
            // resolution, is logged with its stack trace and replaced by an exception that carries
            // only the caller class name.
            log.error(m_msg.constructMessage("loadConfigError", strClassName), ex);
            throw new ResourceLoadException(strClassName);
        }
    }
}
