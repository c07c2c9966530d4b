/*
 * Exception type for the mail connection manager; each constructor hands its message, cause or
 * both straight to BaseException.
 */
package com.vellato.core.conn.mail;

import com.vellato.core.common.BaseException;

/**
 * <p>
 * Mail connection manager exception.
 */
public class MailConnManagerException extends BaseException {
    /**
     * Fixed serialization version; changing it breaks reading earlier serialized instances.
     */
    static final long serialVersionUID = 0;

    public MailConnManagerException() {
        // empty
    }

    public MailConnManagerException(String msg) {
        super(msg);
    }

    public MailConnManagerException(Exception src) {
        super(src);
    }

    public MailConnManagerException(Exception src, String msg) {
        super(src, msg);
    }
}
