/*
 * Exception type that MailConnection's send methods throw when a MessagingException occurs,
 * wrapping that cause with a message; the constructors forward to BaseException.
 */
package com.vellato.core.conn.mail;

import com.vellato.core.common.BaseException;

/**
 * <p>
 * Mail exception.
 */
public class MailException extends BaseException {
    static final long serialVersionUID = 0;

    public MailException() {
        // empty
    }

    public MailException(String aMessage) {
        super(aMessage);
    }

    public MailException(Exception aException) {
        super(aException);
    }

    public MailException(Exception aException, String aMessage) {
        super(aException, aMessage);
    }
}
