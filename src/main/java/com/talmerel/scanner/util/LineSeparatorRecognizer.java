package com.talmerel.scanner.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the line separators of a text: "\r\n", "\r" and "\n", where "\r\n" counts as one separator.
 * Lines are numbered from 1; a line list holds one {@link LineSeparatorInfo} per line.
 */
public final class LineSeparatorRecognizer {

	private static final String LINE_SEPARATOR_CHARS = "\r\n"; //$NON-NLS-1$

	private static final String LINE_SEPARATOR_PATTERN_STRING = "\\r\\n|\\r|\\n"; //$NON-NLS-1$

	private static final Pattern LINE_SEPARATOR_PATTERN = Pattern.compile(LINE_SEPARATOR_PATTERN_STRING);

	private static final Pattern CONTINUATION_PATTERN = Pattern.compile("\\\\(" + LINE_SEPARATOR_PATTERN_STRING + ")"); //$NON-NLS-1$ //$NON-NLS-2$

	private LineSeparatorRecognizer() {
	}

	/**
	 * @return one entry per line: separatorStart is the index of the line's separator and separatorEnd the index
	 *         after it; the last line ends at the length of the text.
	 */
	public static LineSeparatorInfo[] buildLineSeparatorList(String s) {
		Matcher m = getLineMatcher(s);
		List<LineSeparatorInfo> list = new ArrayList<LineSeparatorInfo>();
		while (m.find()) {
			LineSeparatorInfo info = new LineSeparatorInfo(m.start());
			info.setSeparatorEnd(m.end());
			list.add(info);
		}
		LineSeparatorInfo last = new LineSeparatorInfo(s.length());
		last.setSeparatorEnd(s.length());
		list.add(last);
		return list.toArray(new LineSeparatorInfo[list.size()]);
	}

	/**
	 * @return the 0-based line that holds the index; an index inside a separator belongs to the line it ends.
	 */
	private static int getLineIndex(LineSeparatorInfo[] list, int index) {
		for (int i = 0; i < list.length - 1; i++) {
			if (index < list[i].separatorEnd) {
				return i;
			}
		}
		return list.length - 1;
	}

	/**
	 * @param next false for the index of the separator that ends the line holding the index, true for the start
	 *            of the next line
	 * @return that index, or -1 when there is no next line
	 */
	public static int getEndOfLineFromIndex(LineSeparatorInfo[] list, int index, boolean next) {
		int line = getLineIndex(list, index);
		if (!next) {
			return list[line].separatorStart;
		}
		return line < list.length - 1 ? list[line].separatorEnd : -1;
	}

	public static int getStartOfLineFromIndex(LineSeparatorInfo[] list, int index) {
		int line = getLineIndex(list, index);
		return line == 0 ? 0 : list[line - 1].separatorEnd;
	}

	public static int getStartOfLineFromLine(LineSeparatorInfo[] list, int lineNumber) {
		int line = Math.min(lineNumber, list.length);
		return line <= 1 ? 0 : list[line - 2].separatorEnd;
	}

	public static int getLineNumberFromIndex(LineSeparatorInfo[] list, int index) {
		return getLineIndex(list, index) + 1;
	}

	/**
	 * @return the number of line separators between the two indexes
	 */
	public static int getLineCountBetween(LineSeparatorInfo[] list, int fromIndex, int toIndex) {
		return getLineIndex(list, toIndex) - getLineIndex(list, fromIndex);
	}

	/**
	 * @return the text of the line before the one holding the index, or null on the first line
	 */
	public static String getPreviousLine(LineSeparatorInfo[] list, String content, int index) {
		int line = getLineIndex(list, index);
		if (line == 0) {
			return null;
		}
		int start = line == 1 ? 0 : list[line - 2].separatorEnd;
		return content.substring(start, list[line - 1].separatorStart);
	}

	public static boolean isLineSeparator(char c) {
		return LINE_SEPARATOR_CHARS.indexOf(c) != -1;
	}

	public static boolean isLineSeparator(String s) {
		return "\r\n".equals(s) || (s.length() == 1 && isLineSeparator(s.charAt(0))); //$NON-NLS-1$
	}

	/**
	 * @return every character that can be part of a line separator
	 */
	public static String getLineSeparatorListString() {
		return LINE_SEPARATOR_CHARS;
	}

	public static String getLineSeparatorPatternString() {
		return LINE_SEPARATOR_PATTERN_STRING;
	}

	public static Matcher getLineMatcher(String s) {
		return LINE_SEPARATOR_PATTERN.matcher(s);
	}

	/**
	 * @return the number of line separators in the text
	 */
	public static int getLineCount(String s) {
		int count = 0;
		Matcher m = getLineMatcher(s);
		while (m.find()) {
			count++;
		}
		return count;
	}

	public static String getDefaultSeparator() {
		return System.getProperty("line.separator"); //$NON-NLS-1$
	}

	/**
	 * @return the first line separator of the text, or the default one when it has none
	 */
	public static String getStringLineSep(String s) {
		Matcher m = getLineMatcher(s);
		return m.find() ? m.group() : getDefaultSeparator();
	}

	/**
	 * @param newLineType 0 for "\r\n", 1 for "\n", 2 for "\r"
	 * @return that separator, or the default one for any other type
	 */
	public static String getSeparator(int newLineType) {
		switch (newLineType) {
			case 0:
				return "\r\n"; //$NON-NLS-1$
			case 1:
				return "\n"; //$NON-NLS-1$
			case 2:
				return "\r"; //$NON-NLS-1$
			default:
				return getDefaultSeparator();
		}
	}

	/**
	 * @return the text with every "\r\n" made one "\n", and the number of separators changed
	 */
	public static LineSeparatorNormalized normalizeLineSeparators(String s) {
		String normalized = s.replace("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return new LineSeparatorNormalized(normalized, s.length() - normalized.length());
	}

	/**
	 * @param replacement a regular expression replacement (as in {@link String#replaceAll})
	 */
	public static String escapeLineSeparators(String s, String replacement) {
		return getLineMatcher(s).replaceAll(replacement);
	}

	/**
	 * @param separator the literal text that takes the place of each line separator
	 */
	public static String replaceLineSeparators(String s, String separator) {
		return getLineMatcher(s).replaceAll(Matcher.quoteReplacement(separator));
	}

	/**
	 * @return the text without its line continuations (a backslash at the end of a line)
	 */
	public static String stripContinuationLines(String s) {
		return CONTINUATION_PATTERN.matcher(s).replaceAll(""); //$NON-NLS-1$
	}

	/**
	 * @return the lines of the text from the index on; the first is the rest of the line holding the index
	 */
	public static String[] getLines(String s, int fromIndex) {
		return LINE_SEPARATOR_PATTERN.split(s.substring(fromIndex), -1);
	}
}
