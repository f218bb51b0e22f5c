package com.talmerel.scanner.investigator;

import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

/**
 * Text walking helpers of the string analyzers. All indices are into the given content.
 * String literals end on their own line: a quote without a partner on its line is an ordinary character.
 */
public final class AnalyzerUtils
{
	private AnalyzerUtils()
	{
	}

	/**
	 * @return the index of the nearest statement terminator at or before index, string literals and inline
	 *         comments skipped; 0 if there is none
	 */
	public static int getStatementTerminatorBackward(String content, int index, String language,
			boolean useStatementDelims)
	{
		String terminators = getTerminators(language, useStatementDelims);
		String[] inlineComment;
		int i = Math.min(index, content.length() - 1);
		while (i > 0)
		{
			char ch = content.charAt(i);
			if (isQuote(language, ch))
			{
				i = skipStringLiteralBackward(content, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentBackward(language, content, i)) != null)
			{
				i = skipInlineCommentBackward(content, i, inlineComment, language);
			}
			else if (terminators.indexOf(ch) >= 0)
			{
				return i;
			}
			else
			{
				i--;
			}
		}
		return 0;
	}

	/**
	 * @return the index of the nearest statement terminator at or after index, string literals and inline
	 *         comments skipped; the last index of the content if there is none
	 */
	public static int getStatementTerminatorForward(String content, int index, String language,
			boolean useStatementDelims)
	{
		String terminators = getTerminators(language, useStatementDelims);
		int last = content.length() - 1;
		int i = Math.max(index, 0);
		while (i < last)
		{
			int next = skipLiteralOrCommentForward(content, i, language);
			if (next != -1)
			{
				i = next;
			}
			else if (terminators.indexOf(content.charAt(i)) >= 0)
			{
				return i;
			}
			else
			{
				i++;
			}
		}
		return last;
	}

	/**
	 * @return the number of closing parentheses in text that have no opening one before them, i.e. the number of
	 *         method calls the start of the text is an argument of
	 */
	public static int countParensForward(String text, String language)
	{
		int level = 0;
		int count = 0;
		int i = 0;
		while (i < text.length())
		{
			int next = skipLiteralOrCommentForward(text, i, language);
			if (next != -1)
			{
				i = next;
				continue;
			}
			char ch = text.charAt(i);
			if (ch == '(')
			{
				level++;
			}
			else if (ch == ')')
			{
				if (level > 0)
				{
					level--;
				}
				else
				{
					count++;
				}
			}
			i++;
		}
		return count;
	}

	/**
	 * @param index
	 *            the closing quote of a literal
	 * @return the index before the opening quote, or index - 1 when the quote has no partner on its line
	 */
	public static int skipStringLiteralBackward(String content, int index)
	{
		char quote = content.charAt(index);
		for (int i = index - 1; i >= 0; i--)
		{
			char ch = content.charAt(i);
			if (LineSeparatorRecognizer.isLineSeparator(ch))
			{
				break;
			}
			if (ch == quote && !isEscaped(content, i))
			{
				return i - 1;
			}
		}
		return index - 1;
	}

	/**
	 * @param index
	 *            the opening quote of a literal
	 * @return the index after the closing quote, or index + 1 when the quote has no partner on its line
	 */
	public static int skipStringLiteralForward(String content, int index)
	{
		char quote = content.charAt(index);
		for (int i = index + 1; i < content.length(); i++)
		{
			char ch = content.charAt(i);
			if (LineSeparatorRecognizer.isLineSeparator(ch))
			{
				break;
			}
			if (ch == quote && !isEscaped(content, i))
			{
				return i + 1;
			}
		}
		return index + 1;
	}

	/**
	 * @param index
	 *            the last character of the comment end marker inlineComment[1]
	 * @return the index before the start marker inlineComment[0], or the index before the end marker when there is
	 *         no start marker
	 */
	public static int skipInlineCommentBackward(String content, int index, String[] inlineComment, String language)
	{
		int endStart = index - inlineComment[1].length() + 1;
		int start = content.lastIndexOf(inlineComment[0], endStart - inlineComment[0].length());
		if (start < 0)
		{
			return endStart - 1;
		}
		return start - 1;
	}

	/**
	 * @param index
	 *            the first character of the comment start marker inlineComment[0]
	 * @return the index after the end marker inlineComment[1], or the length of the content when the comment is not
	 *         closed
	 */
	public static int skipInlineCommentForward(String content, int index, String[] inlineComment, String language)
	{
		int end = content.indexOf(inlineComment[1], index + inlineComment[0].length());
		if (end < 0)
		{
			return content.length();
		}
		return end + inlineComment[1].length();
	}

	/**
	 * @param index
	 *            the character before the '&gt;' that closes a list of generic types
	 * @return the index of the matching '&lt;', or the index after the '&gt;' when the text is no list of types
	 */
	public static int skipGenericTypesBackward(String content, int index, int terminatorIndex)
	{
		int level = 1;
		for (int i = index; i > terminatorIndex; i--)
		{
			char ch = content.charAt(i);
			if (ch == '>')
			{
				level++;
			}
			else if (ch == '<')
			{
				if (--level == 0)
				{
					return i;
				}
			}
			else if (!Character.isJavaIdentifierPart(ch) && !Character.isWhitespace(ch) && ".,[]?".indexOf(ch) < 0)
			{
				break;
			}
		}
		return index + 2;
	}

	/**
	 * @return the index after the identifier that starts at index, or -1 if none starts there
	 */
	public static int skipIdentifierForward(String content, int index)
	{
		if (index < 0 || index >= content.length() || !Character.isJavaIdentifierStart(content.charAt(index)))
		{
			return -1;
		}
		int i = index + 1;
		while (i < content.length() && Character.isJavaIdentifierPart(content.charAt(i)))
		{
			i++;
		}
		return i;
	}

	/**
	 * @return the first index at or after index that is not whitespace, or -1 if there is none
	 */
	public static int skipWhitespace(String content, int index)
	{
		if (index < 0)
		{
			return -1;
		}
		int i = index;
		while (i < content.length() && Character.isWhitespace(content.charAt(i)))
		{
			i++;
		}
		return i < content.length() ? i : -1;
	}

	/**
	 * @return the index of the '(' that follows index after whitespace, or -1
	 */
	public static int getMethodParen(String content, int index)
	{
		int i = skipWhitespace(content, index);
		return (i != -1 && content.charAt(i) == '(') ? i : -1;
	}

	/**
	 * @return the index of the ')' that closes the '(' at openIndex, string literals and inline comments skipped;
	 *         -1 if there is none
	 */
	public static int getClosingMethodParen(String content, int openIndex, String language)
	{
		int level = 0;
		int i = openIndex;
		while (i < content.length())
		{
			int next = skipLiteralOrCommentForward(content, i, language);
			if (next != -1)
			{
				i = next;
				continue;
			}
			char ch = content.charAt(i);
			if (ch == '(')
			{
				level++;
			}
			else if (ch == ')' && --level == 0)
			{
				return i;
			}
			i++;
		}
		return -1;
	}

	private static String getTerminators(String language, boolean useStatementDelims)
	{
		if (useStatementDelims)
		{
			String delims = GISupportedLanguages.getStatementDelims(language);
			if (delims != null && delims.length() > 0)
			{
				return delims;
			}
		}
		return GISupportedLanguages.getStatementTerminators(language);
	}

	// the index after the string literal or inline comment that starts at index, -1 if none starts there
	private static int skipLiteralOrCommentForward(String content, int index, String language)
	{
		if (isQuote(language, content.charAt(index)))
		{
			return skipStringLiteralForward(content, index);
		}
		String[] inlineComment = GISupportedLanguages.isInlineCommentForward(language, content, index);
		return inlineComment != null ? skipInlineCommentForward(content, index, inlineComment, language) : -1;
	}

	private static boolean isQuote(String language, char ch)
	{
		return GISupportedLanguages.isStringLiteralQuote(language, ch)
				|| GISupportedLanguages.isCharLiteralQuote(language, ch);
	}

	// a character is escaped when an odd number of backslashes stands before it
	private static boolean isEscaped(String content, int index)
	{
		int count = 0;
		for (int i = index - 1; i >= 0 && content.charAt(i) == '\\'; i--)
		{
			count++;
		}
		return count % 2 == 1;
	}
}
