package com.talmerel.database.hibernate.util;

import org.apache.commons.lang.StringUtils;

/**
 * Compares two lines of text.
 */
public final class StringSimilarity {

	private StringSimilarity() {
	}

	/**
	 * Convention: the result is a similarity ratio from 0 (nothing in common) to 1 (identical), because the
	 * callers take a value above .75 as "at least 75% the same". It is 1 less the Levenshtein edit distance
	 * divided by the length of the longer text.
	 */
	public static double compareStrings(String s1, String s2) {
		int longer = Math.max(s1.length(), s2.length());
		if (longer == 0) {
			return 1.0;
		}
		return 1.0 - (double) StringUtils.getLevenshteinDistance(s1, s2) / longer;
	}
}
