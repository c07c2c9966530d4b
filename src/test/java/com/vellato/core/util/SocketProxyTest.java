/*
 * Starts a one-connection echo server, runs SocketProxy.main on a free port in a daemon thread,
 * and sends "hello" through the proxy. It checks the echoed reply, the main log's listen line, and
 * the hex dumps in the per-connection file, which is the log path plus "_0".
 */
package com.vellato.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assert;
import org.junit.Test;

public class SocketProxyTest {
	static String read(File f) throws Exception {
		FileInputStream is = new FileInputStream(f);
		// ISO-8859-1 maps each byte to exactly one char, so dumps compare byte for byte.
		String s = new String(is.readAllBytes(), "ISO-8859-1");
		is.close();
		return s;
	}

	@Test(timeout = 20000)
	public void forwardsBothWaysAndDumpsPerConnection() throws Exception {
		// Port 0 picks a free port; 5 is the backlog, and the server binds to loopback only.
		final ServerSocket echo = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread te = new Thread() {
			public void run() {
				try {
					Socket s = echo.accept();
					InputStream is = s.getInputStream();
					byte[] b = new byte[64];
					int n;
					// Each chunk read is sent back prefixed with "echo:" until the client closes
					// the connection; errors simply end the thread.
					while ((n = is.read(b)) > 0)
						s.getOutputStream().write(("echo:" + new String(b, 0, n, "ISO-8859-1")).getBytes("ISO-8859-1"));
					s.close();
				} catch (Exception e) {
				}
			}
		};
		te.setDaemon(true);
		te.start();
		// Binding to port 0 and closing at once yields a port number for the proxy to listen on.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		File log = File.createTempFile("proxy", ".log");
		File connLog = new File(log.getPath() + "_0");
		final String[] args = { Integer.toString(port), "127.0.0.1:" + echo.getLocalPort(), log.getPath() };
		// main never returns: a daemon thread (and the connection threads it starts) cannot block JVM exit
		Thread tp = new Thread() {
			public void run() {
				SocketProxy.main(args);
			}
		};
		tp.setDaemon(true);
		tp.start();
		try {
			Socket s = null;
			// Connects as soon as the proxy listens, retrying every 100 ms; after more than 100
			// failures the last exception is rethrown.
			for (int i = 0; s == null; i++) {
				try {
					s = new Socket("127.0.0.1", port);
				} catch (Exception e) {
					if (i > 100) throw e;
					Thread.sleep(100);
				}
			}
			// The 10-second read timeout keeps a stalled proxy from hanging past the test timeout.
			s.setSoTimeout(10000);
			s.getOutputStream().write("hello".getBytes("ISO-8859-1"));
			byte[] b = new byte[10];
			int n = 0;
			// Loops until all 10 bytes of "echo:hello" arrive, since one read may return only part
			// of them.
			while (n < 10)
				n += s.getInputStream().read(b, n, 10 - n);
			s.close();
			Assert.assertEquals("echo:hello", new String(b, "ISO-8859-1"));
			Assert.assertTrue(read(log).startsWith("[Main] Listen on port " + port + ", pass request to 127.0.0.1:" + echo.getLocalPort()));
			// each direction dumps its chunk before forwarding it, so both are logged by now
			String dump = read(connLog);
			// "I" carries the 5 bytes from the client and "O" the 10 reply bytes, both tagged 0
			// like the "_0" file.
			Assert.assertTrue(dump, dump.contains("[0 - I] Start Dump:5"));
			// Each dump line shows hex bytes padded to a fixed column, then "|" and the same bytes
			// as text.
			Assert.assertTrue(dump, dump.contains("68 65 6c 6c 6f                                  | hello"));
			Assert.assertTrue(dump, dump.contains("[0 - O] Start Dump:10"));
			Assert.assertTrue(dump, dump.contains("65 63 68 6f 3a 68 65 6c 6c 6f                   | echo:hello"));
		} finally {
			echo.close();
			log.delete();
			connLog.delete();
		}
	}
}
