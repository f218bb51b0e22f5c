package com.talmerel.scanner.util;

/**
 * Hold line separator information normalized.  In the normalized version
 * all line separators are one character long.
 *
 */
public class LineSeparatorNormalized {

	private String normalizedString;
	private int normalizedCount;

	/**
	 * Both values are kept as passed; nothing checks the count against the string.
	 */
	public LineSeparatorNormalized(String s, int count) {
		normalizedString = s;
		normalizedCount = count;
	}

	public String getNormalizedString() {
		return normalizedString;
	}

	public int getNormalizedCount() {
		return normalizedCount;
	}
}
