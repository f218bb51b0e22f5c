package com.talmerel.scanner.util;

/**
 * The text of a file and the number of characters dropped from its start (1 when a byte order mark was skipped).
 */
public class FileContentInfo {

	private final String content;
	private final int offset;

	public FileContentInfo(String content, int offset) {
		this.content = content;
		this.offset = offset;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

}
