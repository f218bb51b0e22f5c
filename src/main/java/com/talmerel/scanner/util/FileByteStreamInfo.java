/*
 * Bundles a byte stream, an integer offset and a charset name into one value whose fields cannot
 * be reassigned.
 */
package com.talmerel.scanner.util;

import java.io.ByteArrayInputStream;

public class FileByteStreamInfo {

	private final ByteArrayInputStream bomIn;
	private final int offset;
	private final String charset;
	
	public FileByteStreamInfo(ByteArrayInputStream bomIn, int offset, String charset) {
		this.bomIn = bomIn;
		this.offset = offset;
		// Storing "unknown" for null means getCharset never returns null.
		this.charset = charset == null ? "unknown" : charset; //$NON-NLS-1$
	}

	/**
	 * @return the bomIn
	 */
	public ByteArrayInputStream getBomIn() {
		return bomIn;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}
	
}
