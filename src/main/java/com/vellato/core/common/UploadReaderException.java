/*
 * Checked exception UploadReader throws when it cannot parse the multipart input.
 */
package com.vellato.core.common;

public class UploadReaderException extends Exception {
	static final long serialVersionUID = 0L;
	public UploadReaderException() {
	}
	public UploadReaderException(String message) {
		super(message);
	}
}
