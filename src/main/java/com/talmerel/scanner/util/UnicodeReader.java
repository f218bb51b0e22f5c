package com.talmerel.scanner.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

/**
 * Reads a text stream, the reading twin of {@link UnicodeWriter}: a UTF-8, UTF-16 or UTF-32 byte order mark
 * is skipped and chooses the charset; without one the default encoding is used ("systemDefault" or null
 * meaning the platform's).
 */
public class UnicodeReader extends Reader {

	private final InputStreamReader reader;
	private final String bomEncoding;

	public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
		BOMInputStream bomIn = BOMInputStream.builder().setInputStream(in).setByteOrderMarks(ByteOrderMark.UTF_8,
				ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE).get();
		bomEncoding = bomIn.getBOMCharsetName();
		reader = new InputStreamReader(bomIn,
				bomEncoding != null ? bomEncoding : EncodingUtilities.getEncoding(defaultEncoding));
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

	/**
	 * @return the charset named by the stream's byte order mark ("UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE",
	 *         "UTF-32LE"), or null when it has none
	 */
	public String getBomEncoding() {
		return bomEncoding;
	}
}
