/*
 * Decides whether string literals found in scanned source files should be filtered out, kept, or
 * tied to a method, operand, array index, annotation or concatenation. The constructor compiles
 * every regex list from the scan controller into tables keyed by the pattern's source text, then
 * opens the dictionary reader. Subclasses pass a literal's start offset and the whole file text to
 * the filter methods. These methods walk backward and forward from that offset, stopping at
 * statement terminators from AnalyzerUtils and skipping other literals and inline comments. The
 * surrounding text is then matched against a table through findLast, findFirst or findMatch. Each
 * filter returns the source of the first pattern that matched, or a fixed reason string, or null
 * when nothing matched.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.FileParseException;
import com.talmerel.database.hibernate.util.ScanPriorityType;
import com.talmerel.scanner.antlr.EmbeddedStringToken;
import com.talmerel.scanner.antlr.ParsedFileInfo;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.MethodCallType;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.index.IndexReader;

/**
 * 
 * Base class which gets filled out by implementing classes. Used to get a list of strings that are not within
 * blocked lists and match the accepted patterns.
 * 
 * 
 */

public class StringAnalyzer extends Analyzer
{
	// custom filtering:
	private static final int MAX_LINE_LENGTH_TO_FILTER = 1000;

	/**
	 * filterLiteralRules counts repeats after the first character of a run, so a run is rejected
	 * only at 22 identical consecutive characters (count 21 > 20).
	 */
	private static final int MAX_REPEATED_CHARS_FILTER = 20;

	/**
	 * Returned by filterStringIndex in place of a pattern source, so callers get a non-null reason
	 * just as from the other filters.
	 */
	private static final String ARRAY_INDEX_REASON = "Array Index";

	// Literal Filter patterns (from configuration file):
	protected Hashtable<String, Pattern> m_stringMethodFilters;

	/**
	 * Holds the method filters whose source text contains an escaped dot (no dot means
	 * NoVariables); m_stringMethodFilters holds both groups.
	 */
	protected Hashtable<String, Pattern> m_stringMethodFiltersNoVariables;

	/**
	 * Holds the method filters whose source text contains the two characters backslash-dot.
	 */
	protected Hashtable<String, Pattern> m_stringMethodFiltersWithVariables;

	/**
	 * Compiled operand filters, keyed by source text, for use by filterStringOperand.
	 */
	protected Hashtable<String, Pattern> m_stringOperandFilters;

	/**
	 * Keyed by the same strings that filterLiteral reads from the controller's literal filter
	 * list, so it can look each one up. A source that failed to compile is absent, and
	 * filterLiteral then skips it.
	 */
	protected Hashtable<String, Pattern> m_stringFilterPatterns;

	/**
	 * Looked up by filterStringLine, using the strings from the controller's line filter list.
	 */
	protected Hashtable<String, Pattern> m_stringLineFilterPatterns;

	/**
	 * Table of compiled statement filters, matched anywhere in the statement through
	 * matchStatement.
	 */
	protected Hashtable<String, Pattern> m_stringStatementFilterPatterns;

	/**
	 * Looked up by retainLiteral; a match keeps a literal that other filters would drop.
	 */
	protected Hashtable<String, Pattern> m_stringRetentionPatterns;

	/**
	 * Holds all method patterns, whether or not their source has an escaped dot.
	 */
	protected Hashtable<String, Pattern> m_stringMethodPatterns;

	/**
	 * Same backslash-dot split as the method filters, applied to the method patterns.
	 */
	protected Hashtable<String, Pattern> m_stringMethodPatternsNoVariables;

	/**
	 * Method patterns whose source text contains backslash-dot.
	 */
	protected Hashtable<String, Pattern> m_stringMethodPatternsWithVariables;

	/**
	 * Compiled operand patterns, keyed by source text.
	 */
	protected Hashtable<String, Pattern> m_stringOperandPatterns;

	/**
	 * Passed by subclasses to concatenationLiteral; matched against the whole line with separators
	 * removed.
	 */
	protected Hashtable<String, Pattern> m_stringConcatenationPatterns;

	/**
	 * Only locale-sensitive method patterns whose priority is PRIORITY_C are kept here. They are
	 * compiled without DOTALL or MULTILINE, and checkForConcat uses them as its last check.
	 */
	protected Hashtable<String, Pattern> m_localeSensitiveMethodPatternsWithPriorityZero;

	/**
	 * Stays null when the configuration yields no pattern or the pattern fails to compile;
	 * checkResolved then always returns false.
	 */
	protected Pattern retrievalMethodPattern = null;

	/**
	 * Assigned in the constructor's finally block, so it is set even when building the pattern
	 * tables fails.
	 */
	protected IndexReader dictionaryReader = null;

	/**
	 * Constructor
	 * Should (and does) catch any thrown error so that the caller does not stall.
	 */
	public StringAnalyzer(ScanController scannerController)
	{
		// Every step below reads m_config, which the superclass provides.
		super(scannerController);
		String matchPatternStr = null;
		try
		{
			// This inner try means a bad retrieval pattern only logs a warning, and the filter
			// tables below are still built.
			try
			{
				matchPatternStr = GIUtilities.createRetrievalMethodPattern(null, m_config.getStringRetrievalMethod());
				if (matchPatternStr != null)
				{
					retrievalMethodPattern = Pattern.compile(matchPatternStr);
				}
			}
			catch (Exception e)
			{
				GyzrLogger.getLogger(getClass()).warn(
						CoreMessages.getString("com.talmerel.scanner.investigator.StringAnalyzer.STRINGA_362")
								+ matchPatternStr);
			}

			// create hash with regular expressions for filtering
			// string literals
			m_stringFilterPatterns = new Hashtable<String, Pattern>();
			// Each list entry is compiled with DOTALL and MULTILINE and stored under its own
			// source text. An entry that does not compile is reported as an ERROR status, passing
			// false as the last argument, and is left out of the table.
			Enumeration enumeration = scannerController.getStringLiteralFilters().elements();
			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();
				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringFilterPatterns.put(pattern, exp);
				}
				catch (Exception e)
				{
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// string line filters
			m_stringLineFilterPatterns = new Hashtable<String, Pattern>();
			// Same compile-and-store loop for line filters; a bad entry is also logged as a
			// warning before the status report.
			enumeration = scannerController.getStringLineFilters().elements();
			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();
				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringLineFilterPatterns.put(pattern, exp);
				}
				catch (Exception e)
				{
					GyzrLogger.getLogger(getClass())
							.warn(
									CoreMessages
											.getString("com.talmerel.scanner.investigator.StringAnalyzer.STRINGA_364")
											+ pattern);
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// string statement filters
			m_stringStatementFilterPatterns = new Hashtable<String, Pattern>();
			// Statement filters are compiled the same way and read by filterStringStatement
			// through matchStatement.
			enumeration = scannerController.getStringStatementFilters().elements();
			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();
				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringStatementFilterPatterns.put(pattern, exp);
				}
				catch (Exception e)
				{
					GyzrLogger.getLogger(getClass())
							.warn(
									CoreMessages
											.getString("com.talmerel.scanner.investigator.StringAnalyzer.STRINGA_364")
											+ pattern);
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// create hash of reg expressions to use to retain
			// strings that may get filtered out.
			m_stringRetentionPatterns = new Hashtable<String, Pattern>();
			// Retention patterns; a failed entry is missing from the table, and retainLiteral
			// silently skips it.
			enumeration = scannerController.getStringRetentionPatterns().elements();

			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();

				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringRetentionPatterns.put(pattern, exp);
				}
				catch (Exception e)
				{
					GyzrLogger.getLogger(getClass())
							.warn(
									CoreMessages
											.getString("com.talmerel.scanner.investigator.StringAnalyzer.STRINGA_365")
											+ pattern);
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// methodParameter filters
			m_stringMethodPatterns = new Hashtable<String, Pattern>();
			m_stringMethodPatternsNoVariables = new Hashtable<String, Pattern>();
			m_stringMethodPatternsWithVariables = new Hashtable<String, Pattern>();
			// Each method pattern goes into the full table and into exactly one of the two split
			// tables.
			enumeration = scannerController.getStringMethodPatterns().elements();
			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();

				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringMethodPatterns.put(pattern, exp);
					// "\\." is backslash followed by a dot, so only sources that contain an
					// escaped dot (for example a regex like obj\.call) go into the WithVariables
					// table.
					if (pattern.indexOf("\\.") >= 0)
					{
						m_stringMethodPatternsWithVariables.put(pattern, exp);
					}
					else
					{
						m_stringMethodPatternsNoVariables.put(pattern, exp);
					}
				}
				catch (Exception e)
				{
					GyzrLogger.getLogger(getClass())
							.warn(
									CoreMessages
											.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
											+ pattern);
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// operand filters
			m_stringOperandPatterns = new Hashtable<String, Pattern>();
			// Operand patterns, compiled and stored the same way.
			enumeration = scannerController.getStringOperandPatterns().elements();
			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();

				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringOperandPatterns.put(pattern, exp);
				}
				catch (Exception e)
				{
					GyzrLogger.getLogger(getClass())
							.warn(
									CoreMessages
											.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
											+ pattern);
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// concatenation filters
			m_stringConcatenationPatterns = new Hashtable<String, Pattern>();
			// Concatenation patterns, compiled and stored the same way.
			enumeration = scannerController.getStringConcatenationPatterns().elements();
			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();

				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringConcatenationPatterns.put(pattern, exp);
				}
				catch (Exception e)
				{
					GyzrLogger.getLogger(getClass())
							.warn(
									CoreMessages
											.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
											+ pattern);
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// create hash table of reg expressions to use for
			// filtering blocked strings.
			m_stringMethodFilters = new Hashtable<String, Pattern>();
			m_stringMethodFiltersNoVariables = new Hashtable<String, Pattern>();
			m_stringMethodFiltersWithVariables = new Hashtable<String, Pattern>();
			// Method filters use the same split on backslash-dot as the method patterns above.
			enumeration = scannerController.getStringMethodFilters().elements();
			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();

				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringMethodFilters.put(pattern, exp);
					if (pattern.indexOf("\\.") >= 0)
					{
						m_stringMethodFiltersWithVariables.put(pattern, exp);
					}
					else
					{
						m_stringMethodFiltersNoVariables.put(pattern, exp);
					}
				}
				catch (Exception e)
				{
					GyzrLogger.getLogger(getClass())
							.warn(
									CoreMessages
											.getString("com.talmerel.scanner.investigator.StringAnalyzer.STRINGA_366")
											+ pattern);
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// create hash table of reg expressions to use for
			// filtering blocked operands.
			m_stringOperandFilters = new Hashtable<String, Pattern>();
			// Operand filters; a bad entry is logged with its raw source text and reported as an
			// ERROR status.
			enumeration = scannerController.getStringOperandFilters().elements();
			while (enumeration.hasMoreElements())
			{
				String pattern = (String) enumeration.nextElement();

				try
				{
					Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
					m_stringOperandFilters.put(pattern, exp);
				}
				catch (Exception e)
				{
					GyzrLogger.getLogger(getClass()).warn(
							"StringAnalyzer bad string operand filter pattern=" + pattern);
					scannerController.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
									+ pattern, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
							false);
				}
			}

			// create hash table of reg expressions to use for reporting
			// possible problems with concatenation, if there a locale-sensitive
			// method on the same line
			m_localeSensitiveMethodPatternsWithPriorityZero = new Hashtable<String, Pattern>();

			// Only the keys of the locale-sensitive map are used here. The priority check comes
			// before compiling, so patterns of other priorities are never compiled or reported
			// even if they are invalid.
			for (String p : scannerController.getLocaleSensitiveMethodPatterns().keySet())
			{
				if (getLSMPatternPriority(p) == ScanPriorityType.PRIORITY_C)
				{
					try
					{
						Pattern exp = Pattern.compile(p);
						m_localeSensitiveMethodPatternsWithPriorityZero.put(p, exp);
					}
					catch (Exception e)
					{
						GyzrLogger.getLogger(getClass()).warn(
								"StringAnalyzer bad locale-sensitive method pattern=" + p);
						scannerController.reportStatus(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.ERRORDU_363")
										+ p, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR,
								false);
					}
				}
			}
		}
		catch (Throwable e)
		{
			// Any other failure is reported with true as the last argument. Tables not yet
			// assigned stay null.
			scannerController
					.reportStatus(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.THESCAN_367"),
							m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, true);
			// ThreadDeath is raised again as a new instance so the thread still stops; every other
			// Throwable is absorbed.
			if (e instanceof ThreadDeath)
			{
				throw new ThreadDeath();
			}
			return;
		}
		finally
		{
			// Runs on both the normal path and the early return above.
			dictionaryReader = StringSearcher.openDictionaryReader();
		}
	}

	/**
	 * analyzeType
	 * Shouldn't be here. All implementing classes should override. Only logs an error message if called.
	 * 
	 * @param info
	 * @throws FileParseException
	 * @throws Exception
	 */
	@Override
	public void analyzeType(AnalyzerInfo info) throws FileParseException,
			Exception
	{
		// Reaching this means a subclass did not override it; nothing is analyzed and no exception
		// is thrown.
		GyzrLogger.getLogger(getClass()).error(
				CoreMessages.getString("com.talmerel.scanner.investigator.StringAnalyzer.THISMET_368"));
	}

	/**
	 * The result comes from StringSearcher. Without the dictionary, UNDEFINED becomes LOWEST, so
	 * every literal gets a defined priority. With the dictionary, UNDEFINED is returned unchanged.
	 */
	protected ScanPriorityType calculatePriority(IndexReader reader, boolean useDictionary, String string)
	{
		ScanPriorityType priority = StringSearcher.calculatePriority(reader, useDictionary, string);
		if (!useDictionary && priority == ScanPriorityType.UNDEFINED)
		{
			priority = ScanPriorityType.LOWEST;
		}
		return priority;
	}

	/**
	 * Returns true when some match of the retrieval pattern, moved into file coordinates by
	 * startOfLine, covers the whole span startIndex..endIndex. Example: startOfLine 100 and a
	 * match at 5..30 cover file offsets 105..130, so a literal at 110..120 is resolved and one at
	 * 120..140 is not.
	 */
	protected boolean checkResolved(String theLine, int startOfLine, int startIndex, int endIndex)
	{
		if (retrievalMethodPattern != null && theLine != null)
		{
			Matcher m = retrievalMethodPattern.matcher(theLine);
			while (m.find())
			{
				if (startOfLine + m.start() <= startIndex && startOfLine + m.end() >= endIndex)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * filterLiteral
	 * Will try to match the literal with each of the blocked filters.
	 * Returns immediately if the literal was matched.
	 * 
	 * @param string
	 *            (string to match with blocked)
	 * @return the matching filter if a literal matches a blocked filter
	 * @return null if no match found.
	 */
	protected String filterLiteral(String string)
	{
		// Tracks which regex is being tried, so an error message can name it.
		String lastTriedRegex = "";
		// check string literal filters
		Enumeration filters = scannerController.getStringLiteralFilters().elements();
		// Filters are tried in the controller's list order, not the table's, and the first match
		// wins.
		while (filters.hasMoreElements())
		{
			String filterString = filters.nextElement().toString();
			lastTriedRegex = filterString;
			Pattern filterExp = m_stringFilterPatterns.get(filterString);

			// Sources that failed to compile in the constructor have no entry and are skipped.
			if (filterExp != null)
			{
				Matcher filterMatch = null;
				filterMatch = filterExp.matcher(string);
				try
				{
					if (filterMatch.find())
					{
						return lastTriedRegex;
					}
				}
				catch (Throwable e)
				{
					String error = CoreMessages
							.format(
									CoreMessages
											.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_369"),
									lastTriedRegex);
					// A matching error is reported as a WARNING and logged with the input string.
					reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
					GyzrLogger.getLogger(getClass()).error(error);
					GyzrLogger.getLogger(getClass()).error(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_370")
									+ string);
					if (e instanceof ThreadDeath)
					{
						throw new ThreadDeath();
					}
					else
					{
						// After a matching error, the remaining filters are not tried, and the
						// literal counts as not filtered.
						return null;
					}
				}
			}
		}

		return null;
	}

	/**
	 * filterLiteralRules
	 * Checks the custom rules for filtering string literals.
	 * 
	 * @param literal
	 *            (string to match with blocked)
	 * @return CoreMessages.getString("com.talmerel.scanner.investigator.StringAnalyzer.STRINGF_371") if a literal repeats
	 *         the same character more than MAX_REPEATED_CHARS_FILTER times in a row
	 * @return null otherwise.
	 */
	private String filterLiteralRules(String literal)
	{
		// Finds a run of the same non-separator character. count is the run length minus one, so
		// "aaa" reaches count 2. Whitespace and the single listed character reset the run, so 11
		// x's, a space, then 11 x's never trip the limit.
		int len = literal.length();
		char prevChar = 0;
		int count = 0;
		for (int i = 0; i < len; i++)
		{
			char ch = literal.charAt(i);
			// Whitespace and this one listed character are both treated as separators.
			if (!Character.isWhitespace(ch) && ch != '\u16aa')
			{
				if (prevChar == ch)
				{
					count++;
					if (count > MAX_REPEATED_CHARS_FILTER)
					{
						// Returns a fixed message instead of a pattern source, which callers treat
						// as a filter reason.
						return CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.STRINGF_371");
					}
				}
				else
				{
					count = 0;
					prevChar = ch;
				}
			}
			else
			{
				// Separators should be considered separate "words" for this rule
				count = 0;
				prevChar = 0;
			}
		}
		return null;
	}

	/**
	 * filterStringStatement
	 * Checks if a string declaration matches with the statement filter patterns
	 * 
	 * @param patterns
	 *            Hashtable of patterns to check on the statement
	 * @param startIndex
	 *            Index where to find the beginning of the statement
	 * @param fileContent
	 *            Whole file contents, used to perform upward checks
	 * @return Pattern that was matched in a statement, or null if none match
	 */
	protected String filterStringStatement(Hashtable<String, Pattern> patterns, int startIndex,
			String fileContent)
	{
		// Both terminator searches pass true as the last argument, unlike the other filters in
		// this class, which pass false.
		String language = m_config.getProjectProgrammingLanguage();
		int backwardDeliminatorIdx = AnalyzerUtils.getStatementTerminatorBackward(fileContent, startIndex - 1,
				language, true);
		int forwardDeliminatorIdx = AnalyzerUtils.getStatementTerminatorForward(fileContent, startIndex,
				language, true);
		// The text runs from just after the backward terminator up to, but not including, the
		// forward terminator. Any pattern that matches anywhere inside it filters the literal.
		String pattern = matchStatement(patterns, fileContent.substring(backwardDeliminatorIdx + 1,
				forwardDeliminatorIdx));
		return pattern;
	}

	protected String filterStringLine(String theLine)
	{
		// Null lines and lines longer than 1000 characters are never filtered by line patterns.
		if (theLine == null || theLine.length() > MAX_LINE_LENGTH_TO_FILTER)
		{
			return null;
		}
		// Line separators are removed so that patterns see a statement split across lines as one
		// line.
		String lastTriedRegex = "";
		// remove line separators
		String line = theLine.replaceAll(LineSeparatorRecognizer.getLineSeparatorPatternString(), "");
		// check string line filters
		Enumeration lineExpressions = scannerController.getStringLineFilters().elements();
		// Line filters are tried in the controller's list order; the first find() hit wins.
		while (lineExpressions.hasMoreElements())
		{
			String filterString = lineExpressions.nextElement().toString();
			lastTriedRegex = filterString;
			Pattern filterExp = m_stringLineFilterPatterns.get(filterString);
			// A source with no compiled entry produces a null matcher and is passed over.
			Matcher filterMatch = filterExp == null ? null : filterExp.matcher(line);

			try
			{
				if (filterMatch != null && filterMatch.find())
				{
					return lastTriedRegex;
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_372"),
								lastTriedRegex);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
				GyzrLogger.getLogger(getClass()).error(error);
				GyzrLogger.getLogger(getClass()).error(
						CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_373")
								+ theLine);
				// Unlike filterLiteral, a matching error here moves on to the next filter instead
				// of returning.
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}
		}

		return null;
	}

	/**
	 * Tells whether the literal is used as an array index or inside an array initializer. Example:
	 * for map["key"], the backward scan meets '[' and records its closing form. The forward scan
	 * skips the literal "key" itself, meets ']' and returns ARRAY_INDEX_REASON.
	 */
	protected String filterStringIndex(int startIndex, String fileContent)
	{
		String language = m_config.getProjectProgrammingLanguage();
		String arrayCloseString = null;
		char ch;
		int i, terminatorIdx;

		// Backwards Check for indexing array
		i = startIndex - 1;
		terminatorIdx = AnalyzerUtils
				.getStatementTerminatorBackward(fileContent, i, language, false);
		// Only whitespace is skipped going back, and the first other character decides the case.
		while (i > terminatorIdx)
		{
			ch = fileContent.charAt(i);
			if (Character.isWhitespace(ch))
			{
				i--;
			}
			else if ((arrayCloseString = GISupportedLanguages.isArrayOpen(language, fileContent, i)) == null)
			{
				// A '?' or a case label right before the literal means it is not an index, so no
				// array check is done at all.
				if (ch == '?')
				{
					return null;
				}
				if (GISupportedLanguages.isCaseStatementBackward(language, fileContent, i))
				{
					return null;
				}
				// Any other character leaves arrayCloseString null; only the array initializer
				// check can still succeed going forward.
				break;
			}
			else
			{
				break;
			}
		}

		// Forwards Check for indexing array
		i = startIndex;
		terminatorIdx = AnalyzerUtils.getStatementTerminatorForward(fileContent, i, language, false);
		// The scan starts on the literal's own opening quote, so the first literal skipped is the
		// one being checked.
		while (i < terminatorIdx)
		{
			ch = fileContent.charAt(i);
			// An Objective-C literal starts with '@', which is stepped over only at startIndex.
			if (i == startIndex && "objectivec".equals(language) && ch == '@')
			{
				i++;
			}
			else if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralForward(fileContent, i);
			}
			else if (Character.isWhitespace(ch))
			{
				i++;
			}
			else
			{
				// The first significant character after the literal decides the result.
				if (arrayCloseString != null
						&& GISupportedLanguages.isArrayClose(fileContent, i, arrayCloseString))
				{
					return ARRAY_INDEX_REASON;
				}
				if (GISupportedLanguages.isArrayInitializerForward(language, fileContent, i))
				{
					return ARRAY_INDEX_REASON;
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns true when a concatenation operator comes right before or right after the literal,
	 * ignoring whitespace, other literals and inline comments. Otherwise it returns whether a
	 * PRIORITY_C locale-sensitive method encloses the literal. The result is never null.
	 */
	protected Boolean checkForConcat(int startIndex, String fileContent)
	{
		String language = m_config.getProjectProgrammingLanguage();
		char ch;
		String[] inlineComment;
		int i, terminatorIdx;

		// Check for concatentation
		i = startIndex - 1;
		terminatorIdx = AnalyzerUtils
				.getStatementTerminatorBackward(fileContent, i, language, false);
		while (i > terminatorIdx)
		{
			ch = fileContent.charAt(i);
			// Language specific string literal prefixes
			if (i == startIndex - 1 && "objectivec".equals(language) && ch == '@')
			{
				i--;
			}
			else if (i == startIndex - 1 && "c++".equals(language) && ch == 'L')
			{
				i--;
			}
			else if (i == startIndex - 1 && "sql".equals(language) && ch == 'N')
			{
				i--;

			}
			else if (Character.isWhitespace(ch))
			{
				i--;
			}
			else if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralBackward(fileContent, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentBackward(language, fileContent, i)) != null)
			{
				i = AnalyzerUtils.skipInlineCommentBackward(fileContent, i, inlineComment, language);
			}
			else if (GISupportedLanguages.isConcatBackward(language, fileContent, i))
			{
				return true;
			}
			else
			{
				break;
			}
		}

		// Check for concatentation
		i = startIndex;
		terminatorIdx = AnalyzerUtils.getStatementTerminatorForward(fileContent, i, language, false);
		while (i < terminatorIdx)
		{
			ch = fileContent.charAt(i);
			if (Character.isWhitespace(ch))
			{
				i++;
			}
			else if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralForward(fileContent, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentForward(language, fileContent, i)) != null)
			{
				i = AnalyzerUtils.skipInlineCommentForward(fileContent, i, inlineComment, language);
			}
			else if (GISupportedLanguages.isConcatForward(language, fileContent, i))
			{
				return true;
			}
			else
			{
				break;
			}
		}

		// check if the line (statement) includes a local sensitive method
		String result = filterStringMethod(m_localeSensitiveMethodPatternsWithPriorityZero,
				startIndex, fileContent);

		if (result == null)
		{
			// this will only come up if there is a pattern to be checked for
			// and it was not matched
			return false;
		}

		return true;
	}

	/**
	 * Tries the table's patterns in the Hashtable's key order, which is not fixed, against the
	 * line with separators removed. The first pattern that find() hits is returned.
	 */
	protected String filterStringConcatenation(Hashtable<String, Pattern> patterns,
			String theLine)
	{
		String language = m_config.getProjectProgrammingLanguage();
		if (theLine == null)
		{
			return null;
		}
		String lastTriedRegex = "";
		// remove line separators
		String line = theLine.replaceAll(LineSeparatorRecognizer.getLineSeparatorPatternString(), "");
		// check concatenation patterns
		for (String patternStr : patterns.keySet())
		{
			Pattern pattern = patterns.get(patternStr);
			lastTriedRegex = patternStr;
			Matcher patternMatch = pattern.matcher(line);

			try
			{
				if (patternMatch.find())
				{
					return lastTriedRegex;
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_372"),
								lastTriedRegex);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
				GyzrLogger.getLogger(getClass()).error(error);
				GyzrLogger.getLogger(getClass()).error(
						CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_373")
								+ theLine);
				// A matching error is reported and then the next pattern is tried.
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}

		}

		return null;
	}

	/**
	 * Finds a string comparison-style operator next to the literal and matches the operand on the
	 * other side. Example: in if (code == "OK"), when isStringOperatorBackward reports "==", the
	 * text "if (code" is checked with findLast, so a pattern "code" at its end after '(' filters
	 * the literal.
	 */
	protected String filterStringOperand(Hashtable<String, Pattern> patterns, int startIndex,
			String fileContent)
	{
		String language = m_config.getProjectProgrammingLanguage();
		char ch;
		String[] inlineComment;
		int i, terminatorIdx;
		String operator;

		// Check for spaces, concatentation, operators
		i = startIndex - 1;
		terminatorIdx = AnalyzerUtils
				.getStatementTerminatorBackward(fileContent, i, language, false);
		// Commas, '[', whitespace, other literals, comments and pure concatenation are skipped, so
		// the scan passes over earlier parts of a concatenated expression.
		while (i > terminatorIdx)
		{
			ch = fileContent.charAt(i);
			// Language specific string literal prefixes
			if (i == startIndex - 1 && "objectivec".equals(language) && ch == '@')
			{
				i--;
			}
			else if (i == startIndex - 1 && "c++".equals(language) && ch == 'L')
			{
				i--;
			}
			else if (i == startIndex - 1 && "sql".equals(language) && ch == 'N')
			{
				i--;
			}
			else if (Character.isWhitespace(ch))
			{
				i--;
			}
			else if (ch == ',' || ch == '[')
			{
				i--;
			}
			else if (GISupportedLanguages.isConcatAndNotOperandBackward(language, fileContent, i))
			{
				i--;
			}
			else if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralBackward(fileContent, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentBackward(language, fileContent, i)) != null)
			{
				i = AnalyzerUtils.skipInlineCommentBackward(fileContent, i, inlineComment, language);
			}
			else if ((operator = GISupportedLanguages.isStringOperatorBackward(language,
					fileContent, i)) != null)
			{
				// The operator is reported at its last character, so i moves back to its first
				// character. The operand is the trimmed text from the backward terminator up to
				// there.
				i = i - operator.length() + 1;
				String pattern = matchOperandBackward(patterns, fileContent
						.substring(terminatorIdx, i).trim());
				if (pattern != null)
				{
					return pattern;
				}
				// Only the first operator found going back is checked; if its operand does not
				// match, the scan moves on to the forward direction.
				break;
			}
			else
			{
				break;
			}
		}

		// Check for spaces, concatentation, operators
		i = startIndex;
		terminatorIdx = AnalyzerUtils.getStatementTerminatorForward(fileContent, i, language, false);
		while (i < terminatorIdx)
		{
			ch = fileContent.charAt(i);
			if (Character.isWhitespace(ch))
			{
				i++;
			}
			else if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralForward(fileContent, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentForward(language, fileContent, i)) != null)
			{
				i = AnalyzerUtils.skipInlineCommentForward(fileContent, i, inlineComment, language);
			}
			else if ((operator = GISupportedLanguages.isStringOperatorForward(language, fileContent, i)) != null)
			{
				// Going forward, the operand is the trimmed text after the operator, through the
				// forward terminator, and it is matched with findFirst.
				i = i + operator.length();
				String pattern = matchOperandForward(patterns, fileContent.substring(i, terminatorIdx + 1)
						.trim());
				// The forward result is returned even when it is null, so nothing after the first
				// forward operator is checked.
				return pattern;
			}
			else
			{
				break;
			}
		}
		return null;
	}

	protected String filterStringAnnotation(int startIndex, String fileContent)
	{
		String language = m_config.getProjectProgrammingLanguage();
		char ch;
		int i, terminatorIdx, forwardTerminatorIdx, parenLevel, numMethods;
		String pattern;
		String[] inlineComment;
		i = startIndex - 1;
		parenLevel = 0;
		// Annotations are only checked in Java
		if (!"java".equals(language))
		{
			return null;
		}

		// Check for methods
		terminatorIdx = AnalyzerUtils
				.getStatementTerminatorBackward(fileContent, i, language, false);
		forwardTerminatorIdx = AnalyzerUtils.getStatementTerminatorForward(fileContent, startIndex,
				language, false);
		// numMethods bounds how many enclosing '(' the backward loop may examine; each unmatched
		// '(' that does not match uses up one.
		numMethods = AnalyzerUtils.countParensForward(
				fileContent.substring(startIndex, forwardTerminatorIdx + 1), language);
		while (i > terminatorIdx && numMethods > 0)
		{
			ch = fileContent.charAt(i);
			if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralBackward(fileContent, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentBackward(language, fileContent, i)) != null)
			{
				i = AnalyzerUtils.skipInlineCommentBackward(fileContent, i, inlineComment, language);
			}
			else if (ch == ')')
			{
				parenLevel++;
				i--;
			}
			else if (ch == '(')
			{
				parenLevel--;
				if (parenLevel < 0)
				{
					pattern = matchAnnotation(fileContent.substring(terminatorIdx, i).trim());
					if (pattern != null)
					{
						return "Annotation";
					}
					numMethods--;
					// Brings the depth back to zero so the next enclosing call can be detected the
					// same way.
					parenLevel++;
				}
				i--;
			}
			else
			{
				i--;
			}
		}

		return null;
	}

	/**
	 * Picks how to find the method a literal is passed to, from the language's call syntax.
	 * Combined kinds try parentheses first and fall back to whitespace calls or Objective-C
	 * messages only when that finds nothing.
	 */
	protected String filterStringMethod(Hashtable<String, Pattern> patterns, int startIndex,
			String theFile)
	{
		String language = m_config.getProjectProgrammingLanguage();
		String filter;
		MethodCallType type = GISupportedLanguages.getMethodCallType(language);
		switch (type)
		{
			case PARENTHESES:
			{
				filter = filterStringMethodParen(patterns, language, startIndex, theFile);
				return filter;
			}
			case WHITESPACE:
			{
				filter = filterStringMethodWS(patterns, language, startIndex, theFile);
				return filter;
			}
			case PARENTHESES_AND_WHITESPACE:
			{
				filter = filterStringMethodParen(patterns, language, startIndex, theFile);
				if (filter == null)
				{
					filter = filterStringMethodWS(patterns, language, startIndex, theFile);
				}
				return filter;
			}
			case PARENTHESES_AND_MSG:
			{
				filter = filterStringMethodParen(patterns, language, startIndex, theFile);
				if (filter == null)
				{
					filter = filterStringMethodMsg(patterns, language, startIndex, theFile);
				}
				return filter;
			}
			case NOT_APPLICABLE:
			{
				return null;
			}
			default:
			{
				return null;
			}
		}
	}

	/**
	 * Uses the parser's method-to-variable-type map instead of scanning text. filter selects
	 * filter or pattern variable types. The first method name that matches decides the result: it
	 * matches if no types are configured, fails if the variable type is unknown, and otherwise
	 * needs one of the configured types to match.
	 */
	protected String filterStringMethodP(Hashtable<String, Pattern> patterns, ParsedFileInfo parsedFileInfo,
			EmbeddedStringToken est,
			Boolean filter)
	{
		Enumeration<String> enumKey = est.getMethods().keys();
		while (enumKey.hasMoreElements())
		{
			String methodName = enumKey.nextElement();
			String methodVarType = (String) est.getMethods().get(methodName);
			String pattern = matchMethodP(patterns, methodName);
			if (pattern != null)
			{
				String configuredVarTypes;
				if (filter)
				{
					configuredVarTypes = getFilterVarTypes(pattern);
				}
				else
				{
					configuredVarTypes = getPatternVarTypes(pattern);
				}
				if (configuredVarTypes == null || configuredVarTypes.length() == 0)
				{
					// if no configured var types
					return pattern;
				}
				if (methodVarType == null || methodVarType.length() == 0)
				{
					// if no var type (can't determine it from the file)
					// and it's a method pattern with var type, will have to assume it's not matching
					return null;
				}
				// Configured types are comma separated and trimmed. Example: with "java.util.Date,
				// Foo" and variable type Date, an import "java.util.Date" or a wildcard import
				// entry "java.util" gives a match.
				List<String> varTypesList = Arrays.asList(configuredVarTypes.split(","));
				for (int i = 0; i < varTypesList.size(); i++)
				{
					String cvt = varTypesList.get(i);
					cvt = cvt.trim();
					if (cvt.equals(methodVarType))
					{
						return pattern;
					}
					for (String s : parsedFileInfo.getImportList())
					{
						if (s.endsWith(methodVarType) && cvt.equals(s))
						{
							return pattern;
						}
					}
					for (String s : parsedFileInfo.getImportWildCardList())
					{
						if (cvt.equals(s + "." + methodVarType))
						{
							return pattern;
						}
					}

				}
				// Once a method name has matched a pattern, a type mismatch returns null right
				// away; later methods in the token are not tried.
				return null;
			}
		}
		return null;
	}

	/**
	 * Handles Objective-C style messages. Example: in [label setText:@"Hi"], the first '[' found
	 * going back is followed by the receiver "label", the selector "setText" and a ':', so
	 * "setText" is matched against the patterns.
	 */
	private String filterStringMethodMsg(Hashtable<String, Pattern> patterns, String language,
			int startIndex,
			String fileContent)
	{
		char ch;
		int i, terminatorIdx, start, end;
		String pattern;
		String[] inlineComment;
		i = startIndex - 1;
		boolean isInMessage = false;// For Message nesting

		// Check for message tokens method
		terminatorIdx = AnalyzerUtils
				.getStatementTerminatorBackward(fileContent, i, language, false);
		// Literals and inline comments are skipped; any other character just moves the scan back
		// one place.
		while (i > terminatorIdx)
		{
			ch = fileContent.charAt(i);
			if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralBackward(fileContent, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentBackward(language, fileContent, i)) != null)
			{
				i = AnalyzerUtils.skipInlineCommentBackward(fileContent, i, inlineComment, language);
			}
			else if (!isInMessage && ch == '[')
			{
				// Check to see if we are indexing an array.
				// First hit ':' is a message.
				start = AnalyzerUtils.skipWhitespace(fileContent, i + 1);
				// The identifier after '[' is the receiver, and the one after it is the selector
				// that gets matched. If either cannot be read (-1), the bracket is not a message.
				start = AnalyzerUtils.skipIdentifierForward(fileContent, start);
				if (start == -1)
				{
					return null;
				}
				start = AnalyzerUtils.skipWhitespace(fileContent, start);
				end = AnalyzerUtils.skipIdentifierForward(fileContent, start);
				if (end == -1)
				{
					return null;
				}
				i = AnalyzerUtils.skipWhitespace(fileContent, end);
				// A ':' after the selector marks a message send; anything else is taken as array
				// indexing.
				if (fileContent.charAt(i) == ':')
				{
					pattern = matchMethod(patterns, fileContent.substring(start, end));
					return pattern;
				}
				return null;// First hit ':' is array index
			}
			else if (!isInMessage && ch == ']')
			{
				return null;// First hit ']' is array index
			}
			else
			{
				i--;
			}
		}
		return null;
	}

	/**
	 * Walks back over the enclosing calls of a parenthesized call syntax and matches the name
	 * before each unmatched '('. Example: for foo(bar("x")), "bar" is tested first; if it fails,
	 * numMethods is reduced and "foo" is tested at the next '('.
	 */
	private String filterStringMethodParen(Hashtable<String, Pattern> patterns, String language,
			int startIndex,
			String fileContent)
	{
		char ch;
		String[] inlineComment;
		int i, parenLevel, tempi;
		int terminatorIdx, forwardTerminatorIdx, numMethods;
		String pattern;

		i = startIndex - 1;
		parenLevel = 0;

		// Check for PHP indexed array pattern
		terminatorIdx = AnalyzerUtils
				.getStatementTerminatorBackward(fileContent, i, language, false);
		// For PHP, the first non-whitespace character before the literal is found first. If
		// isArrayInitializerBackward reports an array initializer there, the literal is not a
		// method argument.
		if (language.equals("php"))
		{
			for (tempi = i; tempi > terminatorIdx; tempi--)
			{
				ch = fileContent.charAt(tempi);
				if (!Character.isWhitespace(ch))
				{
					break;
				}
			}
			// Looking for the first real character in PHP when checking to see if its an indexed array
			if (GISupportedLanguages.isArrayInitializerBackward(language, fileContent, tempi))
			{
				return null;
			}
		}

		// Check for parenthesis and brackets:
		forwardTerminatorIdx = AnalyzerUtils.getStatementTerminatorForward(fileContent, startIndex,
				language, false);
		numMethods = AnalyzerUtils.countParensForward(
				fileContent.substring(startIndex, forwardTerminatorIdx + 1), language);
		while (i > terminatorIdx && numMethods > 0)
		{
			ch = fileContent.charAt(i);
			if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralBackward(fileContent, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentBackward(language, fileContent, i)) != null)
			{
				i = AnalyzerUtils.skipInlineCommentBackward(fileContent, i, inlineComment, language);
			}
			else if (ch == ')')
			{
				parenLevel++;
				i--;
			}
			else if (ch == '(')
			{
				parenLevel--;
				if (parenLevel < 0)
				{
					// In C#, generic arguments between the name and '(' are skipped so that the
					// method name itself ends the text.
					if ("c#".equals(language))
					{
						// check for generic types (e.g. Method<T>(string apstr...) )
						for (tempi = i - 1; tempi > terminatorIdx; tempi--)
						{
							ch = fileContent.charAt(tempi);
							if (!Character.isWhitespace(ch))
							{
								break;
							}
						}
						if (tempi > terminatorIdx && fileContent.charAt(tempi) == '>')
						{
							i = AnalyzerUtils.skipGenericTypesBackward(fileContent, tempi - 1,
									terminatorIdx);
						}
					}
					// The text from the backward terminator up to the '(' is handed to
					// matchMethod, which requires the name at its end.
					pattern = matchMethod(patterns, fileContent.substring(terminatorIdx, i).trim());
					if (pattern != null)
					{
						return pattern;
					}
					numMethods--;
					parenLevel++;
				}
				i--;
			}
			// C++ cout <<
			else if ("c++".equals(language)
					&& ((ch == '<' && i > 0 && fileContent.charAt(i - 1) == '<') || (ch == '>' && i > 0 && fileContent
							.charAt(i - 1) == '>')))
			{
				pattern = matchMethod(patterns, fileContent.substring(terminatorIdx, i - 1).trim());
				if (pattern != null)
				{
					return pattern;
				}
				i--;
			}
			else
			{
				i--;
			}
		}

		return null;
	}

	/**
	 * Returns the first key in table order whose pattern covers the end of the parsed method name,
	 * as checked by findLast.
	 */
	private String matchMethodP(Hashtable<String, Pattern> patterns, String method)
	{
		for (String patternStr : patterns.keySet())
		{
			Pattern pattern = patterns.get(patternStr);
			try
			{
				if (findLast(method, pattern))
				{
					return patternStr;
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_374"),
								patternStr);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
				GyzrLogger.getLogger(getClass()).error(error);
				GyzrLogger.getLogger(getClass()).error(
						CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_370")
								+ method);
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}
		}
		return null;
	}

	/**
	 * Returns null unless the last non-whitespace character is an identifier character, so text
	 * ending in ')' or an operator never matches. Trailing whitespace is then removed; for example
	 * "print  " becomes "print" before findLast is tried with each pattern.
	 */
	private String matchMethod(Hashtable<String, Pattern> patterns, String method)
	{
		boolean isIdent;
		int j, l;
		Pattern pattern;
		isIdent = false;
		for (l = method.length() - 1; l >= 0; l--)
		{
			if (Character.isJavaIdentifierPart(method.charAt(l)))
			{
				isIdent = true;
				break;
			}
			else if (!Character.isWhitespace(method.charAt(l)))
			{
				break;
			}
		}
		if (!isIdent)
		{
			return null;
		}
		// After the check above, only whitespace can follow the last identifier character, so this
		// cut removes just that whitespace.
		for (j = method.length() - 1; j >= 0; j--)
		{
			if (Character.isJavaIdentifierPart(method.charAt(j)))
			{
				break;
			}
		}
		if (j < method.length() - 1)
		{
			method = method.substring(0, j + 1);
		}
		for (String patternStr : patterns.keySet())
		{
			pattern = patterns.get(patternStr);
			try
			{
				if (findLast(method, pattern))
				{
					return patternStr;
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_374"),
								patternStr);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
				GyzrLogger.getLogger(getClass()).error(error);
				GyzrLogger.getLogger(getClass()).error(
						CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_370")
								+ method);
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}
		}

		return null;
	}

	/**
	 * Prepares the text the same way as matchMethod, then tests the fixed pattern @\w+ at its end,
	 * so only an annotation name right before '(' counts.
	 */
	private String matchAnnotation(String method)
	{
		boolean isIdent;
		int j, l;
		String patternStr;
		Pattern pattern;
		isIdent = false;
		for (l = method.length() - 1; l >= 0; l--)
		{
			if (Character.isJavaIdentifierPart(method.charAt(l)))
			{
				isIdent = true;
				break;
			}
			else if (!Character.isWhitespace(method.charAt(l)))
			{
				break;
			}
		}
		if (!isIdent)
		{
			return null;
		}
		for (j = method.length() - 1; j >= 0; j--)
		{
			if (Character.isJavaIdentifierPart(method.charAt(j)))
			{
				break;
			}
		}
		if (j < method.length() - 1)
		{
			method = method.substring(0, j + 1);
		}
		patternStr = "@\\w+";
		pattern = Pattern.compile(patternStr, Pattern.DOTALL | Pattern.MULTILINE);
		try
		{
			if (findLast(method, pattern))
			{
				return patternStr;
			}
		}
		catch (Throwable e)
		{
			String error = CoreMessages
					.format(
							CoreMessages
									.getString("com.talmerel.scanner.investigator.StringAnalyzer.NOTABLE_375"),
							patternStr);
			reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
			GyzrLogger.getLogger(getClass()).error(error);
			GyzrLogger.getLogger(getClass()).error(
					CoreMessages
							.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_370")
							+ method);
			if (e instanceof ThreadDeath)
			{
				throw new ThreadDeath();
			}
		}
		return null;
	}

	/**
	 * A statement pattern may match anywhere in the statement. Matching errors here are reported
	 * as ERROR, not WARNING.
	 */
	private String matchStatement(Hashtable<String, Pattern> patterns, String statement)
	{
		for (String patternStr : patterns.keySet())
		{
			Pattern pattern = patterns.get(patternStr);
			try
			{
				if (findMatch(statement, pattern))
				{
					return patternStr;
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_374"),
								patternStr);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
				GyzrLogger.getLogger(getClass()).error(error);
				GyzrLogger.getLogger(getClass()).error(
						CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_370")
								+ statement);
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}
		}

		return null;
	}

	/**
	 * The operand before an operator must end with the pattern, as checked by findLast.
	 */
	private String matchOperandBackward(Hashtable<String, Pattern> patterns, String method)
	{
		for (String patternStr : patterns.keySet())
		{
			Pattern pattern = patterns.get(patternStr);
			try
			{
				if (findLast(method, pattern))
				{
					return patternStr;
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_374"),
								patternStr);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
				GyzrLogger.getLogger(getClass()).error(error);
				GyzrLogger.getLogger(getClass()).error(
						CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_370")
								+ method);
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}
		}

		return null;
	}

	/**
	 * The operand after an operator must start with the pattern, as checked by findFirst.
	 */
	private String matchOperandForward(Hashtable<String, Pattern> patterns, String method)
	{
		for (String patternStr : patterns.keySet())
		{
			Pattern pattern = patterns.get(patternStr);
			try
			{
				if (findFirst(method, pattern))
				{
					return patternStr;
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_374"),
								patternStr);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
				GyzrLogger.getLogger(getClass()).error(error);
				GyzrLogger.getLogger(getClass()).error(
						CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_370")
								+ method);
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}
		}

		return null;
	}

	/**
	 * Wraps the pattern in a group and accepts a find() anywhere. If the wrapped source fails to
	 * compile, the original compiled pattern is used.
	 */
	private boolean findMatch(String statement, Pattern origPattern)
	{
		Pattern pattern = null;
		try
		{
			pattern = Pattern.compile("(" + origPattern.pattern() + ")", Pattern.DOTALL
					| Pattern.MULTILINE);
		}
		catch (Exception e)
		{
			pattern = origPattern;
		}
		Matcher matcher = pattern.matcher(statement);
		if (matcher.find())
		{
			return true;
		}
		return false;
	}

	/**
	 * Accepts only when the pattern ends the text and is preceded by a non-word character, or
	 * failing that by a word boundary. Example with pattern getText: "obj.getText" matches through
	 * '.', and "getText" matches through \b at the start, but "mygetText" matches neither.
	 */
	private boolean findLast(String method, Pattern origPattern)
	{
		Pattern pattern = null;
		try
		{
			pattern = Pattern.compile("\\W(" + origPattern.pattern() + ")$", Pattern.DOTALL
					| Pattern.MULTILINE);
		}
		catch (Exception e)
		{
			pattern = origPattern;
		}
		Matcher matcher = pattern.matcher(method);
		int end = -1;
		// The last match is kept, since the earlier ones cannot end the text.
		while (matcher.find())
		{
			end = matcher.end();
		}

		// Check for start of string
		if (end == -1)
		{
			try
			{
				pattern = Pattern.compile("\\b(" + origPattern.pattern() + ")$", Pattern.DOTALL
						| Pattern.MULTILINE);
			}
			catch (Exception e)
			{
				pattern = origPattern;
			}
			matcher = pattern.matcher(method);
			while (matcher.find())
			{
				end = matcher.end();
			}
		}
		// With MULTILINE, $ also matches before a line break, so only a match that reaches the
		// real end of the text is accepted. Example: "get\nx" matches getText-style patterns only
		// if the match ends at offset 5, the text length.
		if (end >= method.length())
		{
			return true;
		}
		return false;
	}

	/**
	 * Accepts when the pattern is at the very start, followed by a non-word character or by the
	 * end of a line. Example with pattern null: "null)" matches through ')', and "nullable" fails
	 * because 'a' is a word character.
	 */
	private boolean findFirst(String method, Pattern origPattern)
	{
		Pattern pattern = null;
		boolean found = false;
		try
		{
			pattern = Pattern.compile("(" + origPattern.pattern() + ")\\W.*", Pattern.DOTALL
					| Pattern.MULTILINE);
		}
		catch (Exception e)
		{
			pattern = origPattern;
		}
		Matcher matcher = pattern.matcher(method);
		// lookingAt anchors the match at offset 0 without requiring it to cover the whole text.
		if (matcher.lookingAt())
		{
			found = true;
		}

		// Check for end of string
		if (!found)
		{
			try
			{
				pattern = Pattern.compile("(" + origPattern.pattern() + ")$", Pattern.DOTALL
						| Pattern.MULTILINE);
			}
			catch (Exception e)
			{
				pattern = origPattern;
			}
			matcher = pattern.matcher(method);
			if (matcher.lookingAt())
			{
				found = true;
			}
		}
		return found;
	}

	/**
	 * For whitespace-call syntax, each pattern is searched in the text from the backward
	 * terminator to the literal. The last occurrence of a pattern that is followed by whitespace
	 * and a non-comma character is taken as a candidate call.
	 */
	private String filterStringMethodWS(Hashtable<String, Pattern> patterns, String language,
			int startIndex,
			String fileContent)
	{
		int start, end;
		int terminatorIdx = AnalyzerUtils.getStatementTerminatorBackward(fileContent,
				startIndex - 1, language, false);
		String stmtString = fileContent.substring(terminatorIdx, startIndex);

		// Collect the space separated method calls found in the statement
		ArrayList<Integer[]> matchedMethods = new ArrayList<Integer[]>();
		ArrayList<String> matchedMethodPatterns = new ArrayList<String>();
		for (String patternStr : patterns.keySet())
		{
			end = -1;
			start = -1;
			// \b anchors the name at a word start. The trailing [^,] needs one more character
			// after the whitespace, so a name followed by a comma is not a call.
			Pattern exp = Pattern.compile("\\b" + patternStr + "\\s+[^,]");
			Matcher matches = exp.matcher(stmtString);
			try
			{
				while (matches.find())
				{
					end = matches.end();
					start = matches.start();
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_374"),
								patternStr);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
				GyzrLogger.getLogger(getClass()).error(error);
				GyzrLogger.getLogger(getClass()).error(
						CoreMessages
								.getString("com.talmerel.scanner.investigator.StringAnalyzer.REGULAR_370")
								+ stmtString);
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}

			// Found possible match
			if (end != -1)
			{
				boolean valid = true;
				// Check for complete word
				if (start > 0)
				{
					char prevChar = stmtString.charAt(start - 1);
					if (Character.isLetterOrDigit(prevChar) || prevChar == '_')
					{
						valid = false;
					}
				}
				if (valid && end < stmtString.length())
				{
					char nextChar = stmtString.charAt(end);
					if (Character.isLetterOrDigit(nextChar) || nextChar == '_')
					{
						valid = false;
					}
				}
				if (valid)
				{
					// Candidate offsets are stored in file coordinates by adding the statement
					// start.
					matchedMethods.add(new Integer[] { Integer.valueOf(terminatorIdx + start),
							Integer.valueOf(terminatorIdx + end) });
					matchedMethodPatterns.add(patternStr);
				}
			}
		}

		// Filter against the located matches
		// Check for matches right before variable
		for (int i = matchedMethods.size() - 1; i >= 0; i--)
		{
			Integer[] block = matchedMethods.get(i);
			if (!isInQuotesOrComment(language, fileContent, terminatorIdx, startIndex - 1,
					block[0].intValue(), block[1].intValue()))
			{
				return matchedMethodPatterns.get(i);
			}
		}

		return null;
	}

	private boolean isInQuotesOrComment(String language, String fileContent, int startContent,
			int endContent, int start, int end)
	{
		char ch;
		int i;
		String[] inlineComment;
		i = endContent - 1;
		while (i > startContent)
		{
			ch = fileContent.charAt(i);
			if (GISupportedLanguages.isStringLiteralQuote(language, ch)
					|| GISupportedLanguages.isCharLiteralQuote(language, ch))
			{
				i = AnalyzerUtils.skipStringLiteralBackward(fileContent, i);
			}
			else if ((inlineComment = GISupportedLanguages.isInlineCommentBackward(language, fileContent, i)) != null)
			{
				i = AnalyzerUtils.skipInlineCommentBackward(fileContent, i, inlineComment, language);
			}
			else
			{
				i--;
			}
		}
		return false;
	}

	protected boolean isStringEmpty(String theString)
	{
		// Null and a lone quote character count as empty, since removeQuotes leaves one-character
		// strings unchanged. Example: "\"  \"" loses its quotes, trims to nothing, and is empty.
		if ((theString == null)
				|| (theString.length() == 1 && (theString.charAt(0) == '"' || theString.charAt(0) == '\'')))
		{
			return true;
		}

		// remove beginning and ending quotes if they exist
		return removeQuotes(theString).trim().length() == 0;
	}

	protected String removeQuotes(String theString)
	{
		// Strings shorter than two characters are returned unchanged.
		if (theString == null || theString.length() < 2)
		{
			return theString;
		}
		int lastChar = theString.length() - 1;
		int start = 0;

		// Objective-C specific prefix
		if ("objectivec".equals(m_config.getProjectProgrammingLanguage())
				&& theString.charAt(0) == '@')
		{
			start = 1;
		}

		// Exactly one pair of matching outer quotes is removed; mismatched ends such as 'a" are
		// left as they are. Backticks count only for JavaScript.
		if (theString.charAt(start) == '"' && theString.charAt(lastChar) == '"')
		{
			theString = theString.substring(start + 1, lastChar);
		}
		else if (theString.charAt(start) == '\'' && theString.charAt(lastChar) == '\'')
		{
			theString = theString.substring(start + 1, lastChar);
		}
		else if ("javascript".equals(m_config.getProjectProgrammingLanguage())
				&& theString.charAt(start) == '`' && theString.charAt(lastChar) == '`')
		{
			theString = theString.substring(start + 1, lastChar);
		}
		return theString;
	}

	/**
	 * retainLiteral
	 * Will try to match the Literal passed in to one of the retention patterns.
	 * Returns immediately if the string matched.
	 * 
	 * @param theString
	 *            to match
	 * @return the matching retention pattern if a match occurred.
	 * @return null if no match found.
	 */
	protected String retainLiteral(String theString)
	{
		String lastTriedRegex = "";
		// get reg expressions from scanInfo
		Enumeration lineExpressions = scannerController.getStringRetentionPatterns().elements();
		// Retention patterns are tried in the controller's list order, and the first find() hit
		// keeps the literal.
		while (lineExpressions.hasMoreElements())
		{
			String retainString = lineExpressions.nextElement().toString();
			lastTriedRegex = retainString;
			Pattern retainExp = m_stringRetentionPatterns.get(retainString);
			Matcher retainMatch = retainExp == null ? null : retainExp.matcher(theString);

			try
			{
				if (retainMatch != null)
				{
					if (retainMatch.find())
					{
						return lastTriedRegex;
					}
				}
			}
			catch (Throwable e)
			{
				String error = CoreMessages
						.format(
								CoreMessages
										.getString("com.talmerel.scanner.investigator.StringAnalyzer.UNABLET_375"),
								lastTriedRegex);
				reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.WARNING, false);
				GyzrLogger.getLogger(getClass()).error(error);
				// A matching error is reported and the next pattern is tried; the literal is kept
				// only if a later pattern matches.
				if (e instanceof ThreadDeath)
				{
					throw new ThreadDeath();
				}
			}
		}

		return null;
	}

	protected String methodLiteral(Hashtable<String, Pattern> patterns, String theFile, int index)
	{
		// Same as filterStringMethod, with the arguments in a different order.
		return filterStringMethod(patterns, index, theFile);

	}

	protected String methodLiteralP(Hashtable<String, Pattern> patterns,
			ParsedFileInfo parsedFileInfo, EmbeddedStringToken est)
	{
		// Passes false, so the pattern variable types (not the filter types) decide the type
		// check.
		return filterStringMethodP(patterns, parsedFileInfo, est, false);

	}

	protected String operandLiteral(Hashtable<String, Pattern> patterns, String theFile, int index)
	{
		// Same as filterStringOperand, with the arguments in a different order.
		return filterStringOperand(patterns, index, theFile);
	}

	protected String concatenationLiteral(Hashtable<String, Pattern> patterns, String theLine)
	{
		// Same as filterStringConcatenation, taking a single line instead of the file text and an
		// offset.
		return filterStringConcatenation(patterns, theLine);
	}

}
