package com.vellato.core.parser;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines ended by CR LF or LF. The counter advances once per line returned.
 */
public class LineInputStream extends FilterInputStream {
	public static final int DEFAULT_MAX_LINE_LEN = 10240;
	int m_iLineNum = 1;
	String m_strEncoding;
	byte[] m_buf;

	public LineInputStream(InputStream is, int iMaxLineBufLen) {
		super(new BufferedInputStream(is));
		m_buf = new byte[iMaxLineBufLen];
		// This default maps each byte to exactly one char.
		m_strEncoding = "ISO8859_1";
	}
	public LineInputStream(InputStream is) {
		this(is, DEFAULT_MAX_LINE_LEN);
	}
	public void setEncoding(String strEncoding) {
		m_strEncoding = strEncoding;
	}
	public String getEncoding() {
		return m_strEncoding;
	}

	public int getNextLineNum() {
		return m_iLineNum;
	}

	public int readLine(byte[] b, int off, int len) throws IOException {
		int c;
		int i = 0;
		// Stops after len bytes, so a longer line continues in the next call.
		for (i = 0; i < len; i++) {
			c = in.read();
			if (c == '\r') {
				// Marks one byte so a CR not followed by LF can be pushed back. The
				// BufferedInputStream wrapper supports mark.
				in.mark(1);
				c = in.read();
				if (c == '\n') {
					break;
				}
				in.reset();
				// a lone CR is kept as part of the line
				c = '\r';
			} else if (c == '\n') {
				break;
			} else if (c == -1) {
				if (i == 0) {
					// -1 only when the stream ends before any byte. A last line without a
					// terminator is still returned.
					i = -1;
				}
				break;
			}
			b[off + i] = (byte) c;
		}
		if (i != -1)
			m_iLineNum++;
		return i;
	}

	// Lines longer than the internal buffer are split. Do not use this
	// buffered readline for inputs which accept extremely long lines.
	public synchronized String readLine() throws IOException {
		int len = readLine(m_buf, 0, m_buf.length);
		if (len == -1) {
			return null;
		} else {
			return new String(m_buf, 0, len, m_strEncoding);
		}
	}
}
