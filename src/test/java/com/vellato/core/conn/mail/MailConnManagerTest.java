/*
 * Checks that mail sent through MailConnManager connections and a hand-built MailConnCfg reaches a
 * local GreenMail SMTP server. One server, with one authenticated user, is started for the whole
 * class. Each test starts with empty mailboxes because purge runs before it. received() then
 * checks that exactly one message came from the expected sender and returns its multipart content
 * for the body and attachment checks.
 */
package com.vellato.core.conn.mail;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mail sent through MailConnManager and MailConnCfg to an SMTP server (GreenMail) with
 * authentication on the address of /CFG-INF/conn_mail.xml.
 */
public class MailConnManagerTest {

	/**
	 * Shared by every test in the class. It is started in startServer and stopped in stopServer,
	 * so no test may stop it itself.
	 */
	static GreenMail m_mail;

	@BeforeClass
	public static void startServer() {
		// Port 13025 on the loopback address is what props() points at, so the two must change
		// together.
		m_mail = new GreenMail(new ServerSetup(13025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		m_mail.setUser("robot@example.com", "mailer", "secret");
		m_mail.start();
	}

	@AfterClass
	public static void stopServer() {
		m_mail.stop();
	}

	@Before
	public void purge() throws Exception {
		// Runs before each test and is called again inside sendTextAndHtml, so that received()
		// only ever sees the latest message.
		m_mail.purgeEmailFromAllMailboxes();
	}

	/** The body parts of the single message received. */
	static Multipart received(String from) throws Exception {
		MimeMessage[] msgs = m_mail.getReceivedMessages();
		// Fails on zero or on several messages, so a test that sends twice must purge between the
		// sends.
		assertEquals(1, msgs.length);
		assertEquals(from, msgs[0].getFrom()[0].toString());
		// The cast requires a multipart message, so this also asserts that a plain text mail is
		// sent as multipart.
		return (Multipart)msgs[0].getContent();
	}

	static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies byte by byte until read returns -1; the byte 0xff comes back as 255, so it is not
		// mistaken for end of stream.
		for (int c; (c = is.read()) >= 0;)
			out.write(c);
		return out.toByteArray();
	}

	/** The SMTP settings for MailConnCfg without a configuration file. */
	static Properties props() {
		Properties props = new Properties();
		// Host and port match the GreenMail setup, and mail.smtp.auth makes JavaMail log in with
		// the user and password given to MailConnCfg.
		props.put("mail.smtp.host", "127.0.0.1");
		props.put("mail.smtp.port", "13025");
		props.put("mail.smtp.auth", "true");
		return props;
	}

	@Test
	public void sendTextAndHtml() throws Exception {
		MailConnManager.getConnection().sendMail("horse@example.com", "马匹报告", "今天跑了十圈。", "GBK");
		MimeMessage msg = m_mail.getReceivedMessages()[0];
		assertEquals("马匹报告", msg.getSubject());
		// The raw header must be an encoded word in GBK, which shows that the charset argument
		// applies to the subject as well as the body.
		assertTrue(msg.getHeader("Subject")[0].startsWith("=?GBK?"));
		BodyPart part = received("robot@example.com").getBodyPart(0);
		assertEquals("text/plain; charset=GBK", part.getContentType());
		assertEquals("今天跑了十圈。", part.getContent());

		purge();
		// This form takes an explicit content type before the body, unlike the four-argument form
		// used above.
		new MailConnCfg("robot@example.com", "mailer", "secret", props()).getConnection()
			.sendMail("horse@example.com", "Report", "text/html; charset=UTF-8", "<b>十圈</b>", "UTF-8");
		part = received("robot@example.com").getBodyPart(0);
		assertTrue(part.isMimeType("text/html"));
		assertEquals("<b>十圈</b>", part.getContent());
	}

	@Test
	public void sendAttachments() throws Exception {
		File file = File.createTempFile("stable", ".bin");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] {0, 1, 2, (byte)0xff});
		out.close();
		MailConnManager.getConnection("spare").sendMail(null, new String[] {"horse@example.com"},
			"Logs", "见附件", "UTF-8", new String[] {file.getPath()});
		Multipart mp = received("spare@example.com");
		assertEquals("见附件", mp.getBodyPart(0).getContent());
		assertEquals(file.getName(), mp.getBodyPart(1).getFileName());
		// 0xff reads back as the signed byte -1, so all four bytes, including 0 and 0xff, survive
		// the attachment encoding unchanged.
		assertEquals("[0, 1, 2, -1]", Arrays.toString(read(mp.getBodyPart(1).getInputStream())));
	}

	@Test
	public void wrongPasswordAndUnknownId() throws Exception {
		try {
			// A refused login must surface as MailException with a nested cause in m_e, and the
			// server must then hold no message.
			new MailConnCfg("robot@example.com", "mailer", "wrong", props()).getConnection()
				.sendMail("horse@example.com", "Report", "text", "UTF-8");
			fail("sent with a wrong password");
		} catch (MailException e) {
			assertNotNull(e.m_e);
		}
		assertEquals(0, m_mail.getReceivedMessages().length);
		try {
			// An id absent from the configuration is expected to throw NullPointerException from
			// getConnection.
			MailConnManager.getConnection("nosuch");
			fail("no error for an unknown id");
		} catch (NullPointerException e) {
			// the manager has no such source
		}
	}
}
