/*
 * Validates a bean against one rule of its class's validate configuration and collects one message
 * for each failing check. The configuration is loaded by the bean's simple class name and the rule
 * is chosen by uri. Flagged checks are filtered by the types array, and the message for each
 * failing check is chosen by matching its locale against the configured LSIDs and its type against
 * types. Set-up problems throw ValidateException, while validation failures only add messages.
 */
package com.vellato.core.validate;

import com.vellato.core.locale.LocaleManager;
import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;
import com.vellato.core.validate.data.Check;
import com.vellato.core.validate.data.Msg;
import com.vellato.core.validate.data.Rule;
import com.vellato.core.validate.data.ValidateConfig;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>标题: Validator 校验</p>
 * <p>功能描述: 根据Bean所属类的Validate配置对Bean进行校验。
 * <p>使用范例:<br>
 * <pre>
 * <code>
 * Vector&lt;String&gt; vecMsgs = Validator.validate(bean, "ruleuri", null);
 * </code></pre></p>
*/
public class Validator
{
    /** MessageBoundle。 */
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    /**
     * 枚举传入的Bean所属类的配置中指定'ruleuri'的check，验证所有的validation.<br>
     * 
     * @param bean 要检验的bean 
     * @param ruleuri 规则的uri，请参照规则配置文件中的规定
     * @param types 验证的条件，请参照配置文件中的规定
     * 
     * @return 所有的错误的信息，没有错误时返回null
     * @throws Exception
    */
    public static Vector<String> validate(Object bean, String ruleuri, String[] types)
        throws Exception
    {
        /* 取得配置信息。 */
        Class<?> classDest = bean.getClass();
        // The runtime class is used, so a bean subclass looks for its own configuration file
        // rather than its parent's.
        ValidateConfig cfg = ValidateConfigLoadManager.getManager(classDest).getValidateConfig(classDest);
        Rule rule = cfg.m_htRules.get(ruleuri);
        // An unknown uri is a set-up error and throws, rather than counting as a pass.
        if (rule == null)
            throw new ValidateException(m_msg.constructMessage("ruleNotFound", ruleuri));
        Vector<String> vecMsgs = new Vector<String>();
        /* 取得所设置的Locale Identities。 */
        Vector<String> vecLSIDs = LocaleManager.getLSIDs(Validator.class, null);
        Enumeration<Check> enumCheck = rule.m_vecChecks.elements();
        while (enumCheck.hasMoreElements() == true)
        {
            Check check = enumCheck.nextElement();
            /* 如果check被标记，则仅当标记存在于types中时才执行。
             * 如果types为空，这个check将不被执行。 */
            if (check.m_strFlag.equals("") == false)
            {
                // A check with a non-empty flag runs only when that flag appears in types. Null
                // types skips every flagged check, while unflagged checks always run.
                if (types == null)
                    continue;
                int i;
                for (i = 0; i < types.length; i++)
                {
                    if (check.m_strFlag.equals(types[i]) == true)
                        break;
                }
                // Reaching the end of the loop without a break means the flag was not found.
                if (i == types.length)
                    continue;
            }
            /* 执行校验。 */
            if (!check.m_validator.m_validator.validate(bean, check.m_vecArgs))
            {/* 校验失败，开始找Message。 */
                Msg msg = null;
                Enumeration<Msg> enumMsg = check.m_vecMsgs.elements();
                // Each message scores 1 when its LSID is configured and 2 when its type is in
                // types. A score of 3 is taken at once, a score of 1 only while nothing has been
                // chosen yet, and a score of 2 replaces any earlier choice; a score of 0 is never
                // chosen. For example, A=1, B=2, C=1 yields B: A is taken first, B replaces it,
                // and C is ignored.
                while (enumMsg.hasMoreElements() == true )
                {
                    Msg tempMsg = enumMsg.nextElement();
                    /* 取得该msg的标记。*/
                    int nMsgMark = 0;
                    /* 如果该tempMsg的LSID存在于所设置的LSID中，
                     * 则认为比较合适，在标记上第1位。 */
                    if (vecLSIDs.contains(tempMsg.m_strLSID) == true)
                    {
                        nMsgMark += 1;
                    }
                    /* 如果tempMsg的type所指定的类型存在于types数组中，则认为比较合适，
                     * 在标记上第2位。 */
                    if (!tempMsg.m_strType.equals(""))
                    {
                        if (types != null)
                        {
                            /* 找出该tempMsg中的type是否在types中存在。 */
                            int i;
                            for (i = 0; i < types.length; i++)
                            {/* 找到后跳出。 */
                                if (tempMsg.m_strType.equals(types[i]) == true)
                                    break;
                            }
                            if (i < types.length)
                            {
                                nMsgMark += 2;
                            }
                        }
                    }
                    
                    /* 如果msgMark == 3 即二进制11，所有条件符合，则立即采用。 */
                    if (nMsgMark == 3)
                    {
                        msg = tempMsg;
                        break;
                    }
                    if (nMsgMark == 1 && msg == null)
                    {/* 如果所属语言符合 */
                        msg = tempMsg;
                    }
                    if (nMsgMark == 2)
                    {/* 如果Type满足。 */
                        msg = tempMsg;
                    }
                }
                
                /* 如果没有找到可用的Msg。 */
                if (msg == null)
                {
                    /* 组成typeFlags。 */
                    String typeFlags = "";
                    // The types are joined with "|" only to name them in the error message; for
                    // example, {"add","edit"} gives "add|edit", and null types gives an empty
                    // string.
                    if (types != null)
                    {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < types.length; i++)
                        {
                            if (i > 0)
                                sb.append("|");
                            sb.append(types[i]);
                        }
                        typeFlags = sb.toString();
                    }
                    // A failing check with no usable message aborts the whole validation, and any
                    // messages already collected are discarded.
                    throw new ValidateException(m_msg.constructMessage("messageNotFound",
                        ruleuri, check.m_strValidator, typeFlags));
                }
                /* 返回msg */
                vecMsgs.add(msg.m_strMessage);
            }
        }
        // An empty result comes back as null, so callers must test for null rather than for an
        // empty vector.
        if (vecMsgs.size() == 0)
            return null;
        else
            return vecMsgs;
    }

    /**
     * 使用名称为空的规则，不指定类型，验证传入的Bean。<br>
     * 
     * @param bean 要检验的bean 
     * 
     * @return 所有的错误的信息，没有错误时返回null
     * @throws Exception
    */
    public static Vector<String> validate(Object bean) throws Exception
    {
        // With null types, every flagged check is skipped, and a message can be chosen only when
        // its locale matches.
        return validate(bean, "", null);
    }
}
