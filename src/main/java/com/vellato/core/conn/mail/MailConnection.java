package com.vellato.core.conn.mail;

import com.vellato.core.msg.MessageBoundle;
import com.vellato.core.msg.MessageManager;

import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * <p>
 * Mail connection.
 */
public class MailConnection {
    /**
     * The message boundle which binds with this manager.
     */
    static MessageBoundle m_msg = MessageManager.getMessageBoundleSilent();

    /**
     * MailConnCfg instance which contain related configurations.
     */
    MailConnCfg m_cfg;

    /**
     * Session.
     */
    Session m_session;

    /**
     * Constructor.
     * 
     * @param cfg MailConnCfg instance
     */
    protected MailConnection(MailConnCfg cfg) {
        m_cfg = cfg;
        // getInstance creates a separate session each time, so every connection keeps its own
        // properties and authenticator.
        m_session = Session.getInstance(cfg.m_envs, new MailAuthenticator(
                cfg.m_strUser, cfg.m_strPassword));
    }

    /**
     * Send mail.
     * 
     * @param sender mail sender, if <code>null</code>, then the default sender
     *            will be used.
     * @param reciever mail reciever
     * @param subject subject
     * @param contentType if null, then encoding will be used instead
     * @param content content
     * @param encoding encoding
     * @throws MailException exceptions
     */
    public void sendMail(String sender, String[] reciever, String subject,
            String contentType, String content, String encoding)
            throws MailException {
        try {
            MimeMessage msg = new MimeMessage(m_session);
            // set sender
            if (sender == null)
                sender = m_cfg.m_strFrom;
            // A null sender falls back to the configured "from" address.
            msg.setFrom(new InternetAddress(sender));
            // set recievers
            InternetAddress[] address = new InternetAddress[reciever.length];
            for (int i = 0; i < reciever.length; i++) {
                address[i] = new InternetAddress(reciever[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);
            // set subject
            msg.setSubject(subject, encoding);
            // set mail content
            MimeBodyPart mbp1 = new MimeBodyPart();
            // contentType takes precedence; encoding is used for the body only when no contentType
            // is given.
            if (contentType != null) {
                mbp1.setContent(content, contentType);
            } else if (encoding != null) {
                mbp1.setText(content, encoding);
            } else {
                mbp1.setText(content);
            }
            // Even a single body is wrapped in a multipart message.
            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp1);
            msg.setContent(mp);
            msg.setSentDate(new Date());
            // send mail
            Transport.send(msg);
        } catch (MessagingException mex) {
            // AddressException is a MessagingException, so bad addresses also end up wrapped here.
            throw new MailException(mex,
                    m_msg.getMessage("sendFailed", "Mail send failed."));
        }
    }

    /**
     * Send mail.
     * 
     * @param reciever mail reciever
     * @param subject subject
     * @param content content
     * @param encoding encoding
     * @throws MailException exceptions
     */
    public void sendMail(String reciever, String subject, String content,
            String encoding) throws MailException {
        sendMail(null, new String[] { reciever }, subject, null, content,
                encoding);
    }

    /**
     * Send mail.
     * 
     * @param reciever mail reciever
     * @param subject subject
     * @param contentType content type
     * @param content content
     * @param encoding encoding
     * @throws MailException exceptions
     */
    public void sendMail(String reciever, String subject, String contentType,
            String content, String encoding) throws MailException {
        sendMail(null, new String[] { reciever }, subject, contentType,
                content, encoding);
    }

    /**
     * Send email with attachmennts.
     * 
     * @param sender email sender
     * @param reciever reciever
     * @param subject subject
     * @param content content
     * @param encoding encoding
     * @param fileName attached files
     * @throws MailException exceptions
     */
    public void sendMail(String sender, String[] reciever, String subject,
            String content, String encoding, String[] fileName)
            throws MailException {
        try {
            MimeMessage msg = new MimeMessage(m_session);
            // set sender
            if (sender == null)
                sender = m_cfg.m_strFrom;
            msg.setFrom(new InternetAddress(sender));
            // set recievers
            InternetAddress[] address = new InternetAddress[reciever.length];
            for (int i = 0; i < reciever.length; i++) {
                address[i] = new InternetAddress(reciever[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);
            // set subject
            msg.setSubject(subject, encoding);
            // create and fill the first message part
            Multipart mp = new MimeMultipart();
            MimeBodyPart mbp1 = new MimeBodyPart();
            // This overload always sends the text with the given encoding and has no content type
            // parameter.
            mbp1.setText(content, encoding);
            mp.addBodyPart(mbp1);
            // create the second message part
            FileDataSource fds = null;
            MimeBodyPart fileAttachment = null;
            // An empty array sends just the text part; a null array throws NullPointerException.
            for (int i = 0; i < fileName.length; i++) {
                fds = new FileDataSource(fileName[i]);
                fileAttachment = new MimeBodyPart();
                fileAttachment.setDataHandler(new DataHandler(fds));
                // The file name is stored after gbToUtf8, with one char per byte of the
                // platform-encoded name.
                fileAttachment.setFileName(gbToUtf8(fds.getName()));
                mp.addBodyPart(fileAttachment);
            }
            // add the Multipart to the message
            msg.setContent(mp);
            msg.setSentDate(new Date());
            // send mail
            Transport.send(msg);
        } catch (MessagingException mex) {
            throw new MailException(mex,
                    m_msg.getMessage("sendFailed", "Mail send failed."));
        }
    }

    /**
     * Converts the string to its bytes in the platform default encoding and
     * maps each byte to one char.
     * 
     * @param src param
     * @return result
     */
    public static String gbToUtf8(String src) {
        // getBytes uses the JVM default charset, so the result depends on that platform setting.
        byte[] b = src.getBytes();
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++)
            c[i] = (char) (b[i] & 0xff);
        return new String(c);
    }
}
