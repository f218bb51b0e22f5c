package com.talmerel.scanner.util;

/**
 * Track the line Separators of the file.
 *
 */
public class LineSeparatorInfo {

	public int separatorStart;	// number of characters before line separator.
	public int separatorEnd;	//  whether the line separator is one or two characters

	/**
	 * separatorEnd stays 0 until setSeparatorEnd is called.
	 */
	public LineSeparatorInfo(int start) {
		separatorStart = start;
	}

	public void setSeparatorStart(int separatorStart) {
		this.separatorStart = separatorStart;
	}

	public void setSeparatorEnd(int separatorEnd) {
		this.separatorEnd = separatorEnd;
	}
}
