package com.vellato.core.common;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class UploadReader {
	protected ServletInputStream m_is;
	protected boolean m_bEndOfIs = false;
	protected boolean m_bIsMultipart;
	protected String m_strBoundary;
	protected byte[] m_baBoundary;
	protected final static int
		BUFFER_STATUS_HEADER = 10,
		BUFFER_STATUS_BODY = 20,
		BUFFER_STATUS_FILE = 30,
		BUFFER_STATUS_VALUE = 40,
		BUFFER_STATUS_END = 50,
		BUFFER_STATUS_ERROR = 60,
		BUFFER_SIZE = 100*1024,
		BOUNDARY_SIZE = 1*1024,
		SAFE_SIZE = BUFFER_SIZE - BOUNDARY_SIZE,
		PARAM_VALUE_SIZE = 1024*1024,
		EOF = 300;
	protected byte[] m_baBuffer = new byte[BUFFER_SIZE];
	protected int m_iPtr = -1, m_iBufferStatus, m_iEndPtr = BUFFER_SIZE;
	protected byte[] m_baTemp = new byte[BOUNDARY_SIZE];
	protected byte[] m_baParam = new byte[PARAM_VALUE_SIZE];
	protected String m_strEncoding;
// Construct a UploadReader instance
	public UploadReader(HttpServletRequest request, String encoding)
		throws UploadReaderException, IOException {
		int i;
		m_strEncoding = encoding;
		m_is = request.getInputStream();
		if (request.getMethod().equals("POST") && request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
			m_bIsMultipart = true;
		} else {
			m_bIsMultipart = false;
		}
		if (m_bIsMultipart) {
			if ((i = request.getContentType().indexOf("boundary=")) < 0) {
				throw new UploadReaderException("Cannot get boundary.");
			}
			m_strBoundary = "--" + request.getContentType().substring(i+9);
			m_baBoundary = m_strBoundary.getBytes();
			readInBuffer();
		}
	}
// Test if the request is a multipart/form-data POST
	public static boolean isMultiPart(HttpServletRequest request) {
		if (request.getMethod().equals("POST") && request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
			return true;
		} else {
			return false;
		}
	}
	protected static int readInBuffer(InputStream is, byte[] ba, int iFrom) throws IOException {
		int iLen, iLeft;
		for (iLeft = ba.length-iFrom; iLeft != 0; iLeft -= iLen) {
			iLen = is.read(ba, iFrom, iLeft);
			if (iLen == -1) {
				break;
			} else {
				iFrom += iLen;
			}
		}
		return iFrom;
	}
// Reset ptr, read more data into buffer if necessary. Move boundary-length data to top of buffer if ptr > SAFE_SIZE
	protected boolean readInBuffer() throws IOException {
// Not multipart, exit.
		if (!isMultipart()) {
			return false;
// Input stream is at EOF.
		} else if (m_bEndOfIs) {
			return false;
// Buffer was read in once, need more data.
		} else if (m_iPtr >= 0) {
// Current section is at the safe range, which cannot contain a complete boundary
			if (m_iPtr < SAFE_SIZE) {
				return false;
			} else {
// Move boundary-length data to the top
				for (int i = 0, j = SAFE_SIZE; i < BOUNDARY_SIZE; i++, j++)
					m_baBuffer[i] = m_baBuffer[j];
// Reset offsets
				m_iPtr -= SAFE_SIZE;
// Current buffer is not full, input stream must be at EOF
				if (m_iEndPtr < BUFFER_SIZE) {
					m_iEndPtr -= SAFE_SIZE;
				} else if (m_bEndOfIs) {
					return false;
				} else {
// Read data into buffer from boundary.
					m_iEndPtr = readInBuffer(m_is, m_baBuffer, BOUNDARY_SIZE);
// Current buffer is not full, input stream must be at EOF
					if (m_iEndPtr < BUFFER_SIZE) {
						m_bEndOfIs = true;
					}
				}
				return true;
			}
		} else {
// Not read in buffer, read data into buffer
			m_iPtr = 0;
			m_iEndPtr = readInBuffer(m_is, m_baBuffer, 0);
			if (m_iEndPtr < BUFFER_SIZE) {
				m_bEndOfIs = true;
			}
			m_iBufferStatus = BUFFER_STATUS_HEADER;
		}
		return true;
	}
	protected boolean isEndOfBuffer() {
		if (m_iPtr >= m_iEndPtr) {
			return true;
		} else {
			return false;
		}
	}
// Read until cr-lf
	protected synchronized String readHeaderLine() throws UploadReaderException, IOException {
		int i;
// Check status.
		if (m_iBufferStatus != BUFFER_STATUS_HEADER) {
			throw new UploadReaderException("Not in header");
		}
// Reset ptr, read more data into buffer if necessary. Move boundary-length data to top of buffer if ptr > SAFE_SIZE
		readInBuffer();
// Error if current buffer is at its end.
		if (isEndOfBuffer()) {
			throw new UploadReaderException("Error in header");
		}
		for (i = 0; ;) {
// Get a cr-lf
			if (m_baBuffer[m_iPtr] == '\r' && m_baBuffer[m_iPtr+1] == '\n') {
// End of header line.
				break;
			}
// Error if header line does not fit in temp buffer.
			if (i >= m_baTemp.length - 1) {
				throw new UploadReaderException("Error in header.");
			}
			m_baTemp[i++] = m_baBuffer[m_iPtr++];
// Error if current buffer reaches its end.
			if (isEndOfBuffer()) {
				throw new UploadReaderException("Error in header.");
			}
		}
		m_baTemp[i] = 0;
		m_iPtr += 2;
// Get another cr-lf
		if( m_baBuffer[m_iPtr] == '\r' && m_baBuffer[m_iPtr+1] == '\n') {
// End of header section.
			m_iPtr += 2;
			m_iBufferStatus = BUFFER_STATUS_BODY;
		}
		return new String(m_baTemp, 0, i, m_strEncoding);
	}
// Read one byte from buffer or return EOF
	int getBodyByte() throws UploadReaderException, IOException {
		int i, j;
// Reset ptr, read more data into buffer if necessary. Move boundary-length data to top of buffer if ptr > SAFE_SIZE
		if (m_iPtr >= SAFE_SIZE) {
			readInBuffer();
		}
// Error if reach end of buffer
		if (m_iPtr >= m_iEndPtr) {
			throw new UploadReaderException("End of input stream.");
		}
		if (m_iBufferStatus != BUFFER_STATUS_VALUE && m_iBufferStatus != BUFFER_STATUS_FILE) {
			throw new UploadReaderException("Not in body");
		}
// detect if encounter a cr-lf
		if (m_baBuffer[m_iPtr] == '\r' && m_baBuffer[m_iPtr+1] == '\n') {
			for(i = 0, j = m_iPtr+2; i < m_baBoundary.length; i++, j++) {
				if (m_baBuffer[j] != m_baBoundary[i]) {
					break;
				}
			}
// detect if cr-lf is boundary, EOF if is but do not remove boundary
			if (i == m_baBoundary.length) {
				m_iPtr += 2;
				if (m_baBuffer[m_iPtr+m_baBoundary.length] == '-' && m_baBuffer[m_iPtr+m_baBoundary.length+1] == '-') {
					m_iBufferStatus = BUFFER_STATUS_END;
					m_iPtr += m_baBoundary.length+2;
				} else {
					m_iBufferStatus = BUFFER_STATUS_HEADER;
				}
				return EOF;
			}
		}
		return m_baBuffer[m_iPtr++];
	}
	public int getBodyChar() throws UploadReaderException, IOException {
		int i = getBodyByte();
		if (i == EOF) {
			i = -1;
		} else if (i < 0) {
			i += 256;
		}
		return i;
	}
// Get next parameter's header information
	public MultipartHeader getHeader() throws UploadReaderException, IOException {
		MultipartHeader multipartHeader;
		String strLine;
		int i, j;
// No more input data, return with null
		if (m_iBufferStatus == BUFFER_STATUS_END) {
			return null;
		}
// Check status.
		if (m_iBufferStatus != BUFFER_STATUS_HEADER) {
			throw new UploadReaderException("Not in header.");
		}
		multipartHeader = new MultipartHeader();
// Read until boundary
		strLine = readHeaderLine();
		while (strLine.compareTo(m_strBoundary) != 0) {
			strLine = readHeaderLine();
		}
// Read header line
		strLine = readHeaderLine();
		i = strLine.indexOf("name=");
		j = strLine.indexOf("\"", i + 6);
		multipartHeader.setParamName(strLine.substring(i + 6, j));
		i = strLine.indexOf("filename=");
// if filename exists, set as file-upload
		if (i > 0) {
			j = strLine.indexOf("\"", i + 10);
			multipartHeader.setFileName(strLine.substring(i + 10, j));
			multipartHeader.setIsFile(true);
			if (m_iBufferStatus == BUFFER_STATUS_HEADER) {
				strLine = readHeaderLine();
				if (!strLine.startsWith("Content-Type: ")) {
					throw new UploadReaderException("No content type.");
				}
				multipartHeader.setContentType(strLine.substring(14));
			}
		} else {
			multipartHeader.setIsFile(false);
		}
// Read to the end of header
		while (m_iBufferStatus == BUFFER_STATUS_HEADER) {
			strLine = readHeaderLine();
		}
		if (multipartHeader.isFile()) {
			m_iBufferStatus = BUFFER_STATUS_FILE;
		} else {
			m_iBufferStatus = BUFFER_STATUS_VALUE;
		}
		return multipartHeader;
	}
// Get parameter's value if it is not file-upload
	public String getParamValue() throws UploadReaderException, IOException {
		int i, j = 0;
// Check status.
		if (m_iBufferStatus != BUFFER_STATUS_VALUE) {
			throw new UploadReaderException("Not in value");
		}
		i = getBodyByte();
// Read until boundary
		while (i != EOF) {
			m_baParam[j++] = (byte) i;
			i = getBodyByte();
			if (j == PARAM_VALUE_SIZE) {
				skipFile();
				i = EOF;
			}
		}
		return new String(m_baParam, 0, j, m_strEncoding);
	}
	public String getParamValue(String defaultValue) {
		try {
			return getParamValue();
		} catch(Exception ex) {
			return defaultValue;
		}
	}
	public int getParamValue(int defaultValue) {
		try {
			return Integer.parseInt(getParamValue());
		} catch(Exception ex) {
			return defaultValue;
		}
	}
	public long getParamValue(long defaultValue) {
		try {
			return Long.parseLong(getParamValue());
		} catch(Exception ex) {
			return defaultValue;
		}
	}
	public boolean isMultipart() {
		return m_bIsMultipart;
	}
// Skip file or value if not read, otherwise reset status to header
	public void skipFile() throws UploadReaderException, IOException {
		while (m_iBufferStatus == BUFFER_STATUS_FILE || m_iBufferStatus == BUFFER_STATUS_VALUE) {
			getBodyByte();
		}
	}
// Input stream over the current body part
	class UploadReaderInputStream extends InputStream {
		UploadReader m_reader;
		public UploadReaderInputStream(UploadReader reader) {
			m_reader = reader;
		}
		public int read() throws IOException {
			try {
				int c = m_reader.getBodyByte();
				if (c == EOF) {
					c = -1;
				} else if (c < 0) {
					c += 256;
				}
				return c;
			} catch(UploadReaderException ex) {
				// Once the part's boundary is read the status leaves the body, and each further read is its end.
				if (m_reader.m_iBufferStatus != BUFFER_STATUS_VALUE && m_reader.m_iBufferStatus != BUFFER_STATUS_FILE) {
					return -1;
				}
				throw new IOException(ex.getMessage(), ex);
			}
		}
	}
	public InputStream getBodyInputStream() throws UploadReaderException {
		if (m_iBufferStatus != BUFFER_STATUS_VALUE && m_iBufferStatus != BUFFER_STATUS_FILE) {
			throw new UploadReaderException("Not in body");
		}
		return new UploadReaderInputStream(this);
	}
}
