/*
 * Exception carrying a message for validation set-up errors, thrown by Validator when a rule or a
 * matching message is missing.
 */
package com.vellato.core.validate;

import com.vellato.core.common.BaseException;

/**
 * <p>标题: ValidateException</p>
 * <p>功能描述: validate时如果发生错误进行规则等设置错误时，返回的Exception，一般将错误信息
 * 返回给调用者。</p>
*/
public class ValidateException extends BaseException
{
    static final long serialVersionUID = 0;

    public ValidateException(String strMessage)
    {
        super(strMessage);
    }

}
