/*
 * Splits a byte range into strings, treating any byte in a delimiter set as a separator. Reading
 * moves forward from the shared cursor m_posi and stops after m_maxPosi. getToken skips leading
 * delimiters and collects bytes up to the next delimiter. getLine skips them too, then takes every
 * remaining byte. Both decode the collected bytes from the scratch buffer m_buf, using UTF-8
 * unless told otherwise.
 */
package com.vellato.core.parser;

import java.io.UnsupportedEncodingException;

public class ByteArrayTokenizer {
	byte[] m_ba;
	int m_posi;
	byte[] m_baDelim;
	int m_maxPosi;
	byte[] m_buf;
	/**
	 * @param bKeepCopy : whether copy ba & delim to private buf
	 */
	public ByteArrayTokenizer(byte[] ba, int offset, int len, byte[] delim,
			boolean bKeepCopy) {
		m_posi = offset;
		// Inclusive last index: offset 2 and len 3 give 4, so bytes 2, 3 and 4 are read.
		m_maxPosi = offset + len - 1;
		m_buf = new byte[ba.length];
		if (bKeepCopy) {
			m_ba = new byte[ba.length];
			m_baDelim = new byte[delim.length];
			for (int i = 0; i < ba.length; i++)
				m_ba[i] = ba[i];
			for (int i = 0; i < delim.length; i++)
				m_baDelim[i] = delim[i];
		} else {
			m_ba = ba;
			m_baDelim = delim;
		}
	}
	public ByteArrayTokenizer(byte[] ba, int offset, int len, byte[] delim) {
		this(ba, offset, len, delim, true);
	}
	public ByteArrayTokenizer(byte[] ba, byte[] delim) {
		this(ba, 0, ba.length, delim, true);
	}
	boolean isDelim() {
		for (int i = 0; i < m_baDelim.length; i++) {
			// Any single matching byte counts, since the set is checked byte by byte and not as a
			// sequence.
			if (m_baDelim[i] == m_ba[m_posi])
				return true;
		}
		return false;
	}
	public void skipDelim() {
		while (true) {
			if (m_posi > m_maxPosi) 
				break;
			if (isDelim()) 
				m_posi++;
			else
				break;
		}
	}
	public String getToken(String strEncoding) throws UnsupportedEncodingException {
		int i = 0;
		skipDelim();
		while (true) {
			if (m_posi > m_maxPosi) 
				break;
			if (!isDelim()) {
				m_buf[i] = m_ba[m_posi];
				i++;
				m_posi++;
			} else 
				break;
		}
		// null means no token is left, while getLine returns an empty string in that case.
		if (i == 0) {
			return null;
		} else {
			return new String(m_buf, 0, i, strEncoding);
		}
	}
	public String getToken() throws UnsupportedEncodingException{
		return getToken("UTF-8");
	}
	public String getLine(String strEncoding)  throws UnsupportedEncodingException {
		int i = 0;
		skipDelim();
		while (true) {
			if (m_posi > m_maxPosi) 
				break;
			m_buf[i] = m_ba[m_posi];
			i++;
			m_posi++;
		}
		if (i == 0) {
			return "";
		} else {
			return new String(m_buf, 0, i, strEncoding);
		}
	}
	public String getLine() throws UnsupportedEncodingException {
		return getLine("UTF-8");
	}
}
