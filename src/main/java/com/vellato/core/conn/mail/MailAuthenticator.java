/*
 * Supplies JavaMail with one fixed user name and password whenever a session asks for
 * authentication.
 */
package com.vellato.core.conn.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {
    String bindingUser = "";
    String bindingPassword = "";

    public MailAuthenticator(String user, String password) {
        super();
        bindingUser = user;
        bindingPassword = password;
    }

    /**
     * Builds a new PasswordAuthentication on each call from the values given to the constructor.
     */
    public PasswordAuthentication getPasswordAuthentication() {
        return (new PasswordAuthentication(bindingUser, bindingPassword));
    }

}
