/*
 * Checked exception, built on BaseException, for failures while obtaining a validate
 * configuration; it can carry a message and optionally the exception that caused it.
 */
package com.vellato.core.validate;

import com.vellato.core.common.BaseException;

/**
 * <p>标题: ValidateConfigLoadException</p>
 * <p>功能描述: 取得Validate配置信息时可能发生的Exception。</p>
*/
public class ValidateConfigLoadException extends BaseException
{
    static final long serialVersionUID = 0;

    public ValidateConfigLoadException()
    {
    }

    public ValidateConfigLoadException(String strMsg)
    {
        super(strMsg);
    }

    /**
     * The cause is passed to BaseException together with the message.
     */
    public ValidateConfigLoadException(Exception ex, String strMsg)
    {
        super(ex, strMsg);
    }

}
