/*
 * Runs LogBackup.main against a temporary log folder, a config dump naming that folder, and a
 * GreenMail server on a free loopback port. It then checks the resulting zip, which files remain,
 * and the mail with the zip attached. A second test passes too few arguments and captures the
 * printed message.
 */
package com.vellato.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * LogBackup run through main on a DB2 configuration dump (Chinese labels, read in the platform
 * charset, UTF-8 here), mailing to an SMTP server (GreenMail) with authentication.
 */
public class LogBackupTest {

	/**
	 * Writes the text as UTF-8, matching the platform charset noted above.
	 */
	static void write(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Reads byte by byte until -1, then closes the stream.
	 */
	static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = is.read()) >= 0;)
			out.write(c);
		is.close();
		return out.toByteArray();
	}

	/**
	 * Deletes depth-first, since a folder must be empty before delete succeeds; listFiles returns
	 * null for a plain file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		f.delete();
	}

	@Test
	public void archivesOldLogsAndMailsTheZip() throws Exception {
		File dir = Files.createTempDirectory("logbackup").toFile();
		File logs = new File(dir, "NODE0000");
		logs.mkdir();
		// Creates S0000001.LOG through S0000006.LOG, each holding "log " and its number.
		for (int i = 1; i <= 6; i++)
			write(new File(logs, "S000000" + i + ".LOG"), "log " + i);
		write(new File(logs, "SQLLPATH.TAG"), "tag");
		File cfg = new File(dir, "db.cfg");
		// The path line ends with a separator, and the first active log is S0000005.LOG. The test
		// expects S0000001 to S0000003 to be archived and S0000004 onward to stay.
		write(cfg, "       数据库 SAMPLE 的数据库配置\n\n"
			+ " 日志文件路径                                          = " + logs.getPath() + File.separator + "\n"
			+ " 首个活动日志文件                                      = S0000005.LOG\n");
		// Port 0 with dynamicPort lets GreenMail pick a free port, which is read back through
		// getSmtp().getPort().
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// The login "mailer" with password "secret" must match the credentials passed to main
		// below.
		mail.setUser("robot@example.com", "mailer", "secret");
		mail.start();
		try {
			// The last argument, "SAMPLE", appears later as the zip name prefix and as the mail
			// subject; the SMTP address is host:port.
			LogBackup.main(new String[] {cfg.getPath(), dir.getPath(), "127.0.0.1:" + mail.getSmtp().getPort(),
				"mailer", "secret", "robot@example.com", "dba@example.com", "SAMPLE"});

			// The 14 digits between "SAMPLE_" and ".z" vary per run, so the zip is found by
			// pattern.
			File[] zips = dir.listFiles((d, name) -> name.matches("SAMPLE_\\d{14}\\.z"));
			assertEquals(1, zips.length);
			ZipFile zip = new ZipFile(zips[0]);
			TreeSet<String> names = new TreeSet<String>();
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
				names.add(e.nextElement().getName());
			// The TreeSet sorts the entry names, so their order inside the zip does not matter;
			// log.txt is a run log stored beside the archived files.
			assertEquals("[S0000001.LOG, S0000002.LOG, S0000003.LOG, log.txt]", names.toString());
			assertEquals("log 2", new String(read(zip.getInputStream(zip.getEntry("S0000002.LOG")))));
			assertTrue(new String(read(zip.getInputStream(zip.getEntry("log.txt")))).contains("S0000003.LOG success."));
			zip.close();
			String[] left = logs.list();
			Arrays.sort(left);
			assertEquals("[S0000004.LOG, S0000005.LOG, S0000006.LOG, SQLLPATH.TAG]", Arrays.asList(left).toString());

			MimeMessage[] msgs = mail.getReceivedMessages();
			assertEquals(1, msgs.length);
			assertEquals("SAMPLE", msgs[0].getSubject());
			assertEquals("dba@example.com", msgs[0].getAllRecipients()[0].toString());
			Multipart mp = (Multipart)msgs[0].getContent();
			// Body part 1 is the attachment, and it must match the zip on disk byte for byte.
			assertEquals(zips[0].getName(), mp.getBodyPart(1).getFileName());
			assertTrue(Arrays.equals(Files.readAllBytes(zips[0].toPath()), read(mp.getBodyPart(1).getInputStream())));
		} finally {
			mail.stop();
			delete(dir);
		}
	}

	@Test
	public void wrongArgumentCount() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes sure the message reaches the buffer before stdout is restored.
		System.setOut(new PrintStream(out, true));
		try {
			LogBackup.main(new String[] {"db.cfg", "."});
		} finally {
			System.setOut(old);
		}
		// Two arguments make main print this message.
		assertEquals("Parameter number incorrect.", out.toString().trim());
	}
}
