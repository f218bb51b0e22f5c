/*
 * Holds the verdict for one scanned string literal, made of its status, its priority and the
 * reason text behind them, and provides static rule methods that an analyzer applies to it one
 * after another. Filter rules act only while the status is ACTIVE, so the first filter that fires
 * sets the reason and later filters leave it alone. Retain rules act unless the status is
 * RESOLVED, and they can turn a FILTERED string back to ACTIVE with a priority taken from the
 * matched pattern. The outcome therefore depends on the order in which the caller invokes the
 * rules.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanPriorityType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.antlr.EmbeddedStringToken;
import com.talmerel.scanner.antlr.ParsedFileInfo;

import org.apache.lucene.index.IndexReader;

public class ScanStringData {

	/**
	 * These prefixes are put in front of the analyzer's reason text, so the stored reason shows
	 * which kind of rule matched: a method match is stored as "Method: " followed by the
	 * analyzer's text.
	 */
	public final static String LITERAL_REASON = "Content: ";
	public final static String METHOD_REASON = "Method: ";
	public final static String OPERAND_REASON = "Variable: ";
	public final static String CONCATENATION_REASON = "Concatenation: ";
	public final static String LINE_REASON = "Line: ";
	public final static String STATEMENT_REASON = "Statement: ";

	/**
	 * Default reason that applyRetainLiteralRule gives a string that stays ACTIVE with no reason
	 * when the caller passes no reason of its own.
	 */
	public final static String STRING_REASON = "String";

	/**
	 * Stays null until a rule fires or applyRetainLiteralRule fills in a default.
	 */
	private String filterReason = null;
	private ScanPriorityType priority = ScanPriorityType.UNDEFINED;
	/**
	 * New instances start ACTIVE, which is the only state in which the filter rules run.
	 */
	private ScanStatusType type = ScanStatusType.ACTIVE;

	public String getFilterReason() {
		return filterReason;
	}

	public ScanPriorityType getPriority() {
		return priority;
	}

	public ScanStatusType getType() {
		return type;
	}

	public void setPriority(ScanPriorityType priority) {
		this.priority = priority;
	}

	public void setType(ScanStatusType type) {
		this.type = type;
	}

	public void setReason(String filterReason) {
		this.filterReason = filterReason;
	}

	/**
	 * Marks the string RESOLVED when the analyzer finds it resolved in the line between the given
	 * indexes. RESOLVED blocks every later rule except applyIgnoreIssueRule.
	 */
	public static void applyCheckResolvedRule(StringAnalyzer analyzer,
			ScanStringData data, String theLine, int startIndex, int endIndex) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		if (analyzer.checkResolved(theLine, 0, startIndex, endIndex)) {
			data.type = ScanStatusType.RESOLVED;
			data.filterReason = CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanStringData.RETRIEV_357");
		}
	}

	/**
	 * The analyzer's priority for the unquoted text is stored even when it is UNDEFINED. An
	 * UNDEFINED result also sets FILTERED with a localized message, so unrated strings are
	 * filtered before any text filter runs.
	 */
	public static void calculatePriority(StringAnalyzer analyzer,
			ScanStringData data, String theString, boolean isUseDictionary,
			IndexReader dictionaryReader) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		if ((data.priority = analyzer.calculatePriority(dictionaryReader,
				isUseDictionary, analyzer.removeQuotes(theString))) == ScanPriorityType.UNDEFINED) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanStringData.NODICTI_358");
		}
	}

	/**
	 * Stores the analyzer's reason without a prefix. A null reason means no match, and the data is
	 * left unchanged.
	 */
	public static void applyFilterStringIndexRule(StringAnalyzer analyzer,
			ScanStringData data, String buffer, int index) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		String reason;
		if ((reason = analyzer.filterStringIndex(index, buffer)) != null) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = reason;
		}
	}

	public static void applyFilterStringMethodRule(StringAnalyzer analyzer,
			ScanStringData data, String buffer, int index) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		String reason;
		if ((reason = analyzer.filterStringMethod(
				analyzer.m_stringMethodFilters, index, buffer)) != null) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = METHOD_REASON + reason;
		}
	}

	/**
	 * Checks the filters without variables against the parsed token first. The with-variable
	 * filters are tried on the raw buffer only when those do not match, and a match from either
	 * gets the METHOD_REASON prefix.
	 */
	public static void applyFilterStringMethodRuleP(StringAnalyzer analyzer,
			ScanStringData data, String buffer, int index,
			ParsedFileInfo parsedFileInfo, EmbeddedStringToken est) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		String reason;
		if ((reason = analyzer.filterStringMethodP(
				analyzer.m_stringMethodFiltersNoVariables, parsedFileInfo, est,
				true)) != null) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = METHOD_REASON + reason;
		} else {
			// Fall back to the text-based check for filters that use variables
			if ((reason = analyzer.filterStringMethod(
					analyzer.m_stringMethodFiltersWithVariables, index, buffer)) != null) {
				data.type = ScanStatusType.FILTERED;
				data.filterReason = METHOD_REASON + reason;
			}
		}
	}

	public static void applyFilterStringOperandRule(StringAnalyzer analyzer,
			ScanStringData data, String buffer, int index) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		String reason;
		if ((reason = analyzer.filterStringOperand(
				analyzer.m_stringOperandFilters, index, buffer)) != null) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = OPERAND_REASON + reason;
		}
	}

	public static void applyFilterStringAnnotationRule(StringAnalyzer analyzer,
			ScanStringData data, String buffer, int index) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		String reason;
		if ((reason = analyzer.filterStringAnnotation(index, buffer)) != null) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = reason;
		}
	}

	/**
	 * Demotes the priority to PRIORITY_C when the unquoted text starts or ends with whitespace, or
	 * when the analyzer sees a concatenation at the index. For example, " total" starts with a
	 * space. Empty text skips all three checks, including the analyzer call, because the length
	 * test short-circuits.
	 */
	public static void checkForConcat(StringAnalyzer analyzer,
			ScanStringData data, String theString, String buffer, int index) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		if (data.priority == ScanPriorityType.PRIORITY_C)
			return;
		String tempString = analyzer.removeQuotes(theString);
		if (tempString.length() > 0
				&& (Character.isWhitespace(tempString.charAt(0))
						|| Character.isWhitespace(tempString.charAt(tempString
								.length() - 1)) || analyzer
							.checkForConcat(index, buffer))) {
			data.priority = ScanPriorityType.PRIORITY_C;
		}

	}

	public static void applyFilterLiteralRule(StringAnalyzer analyzer,
			ScanStringData data, String theString) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		String reason;
		if ((reason = analyzer.filterLiteral(analyzer.removeQuotes(theString))) != null) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = LITERAL_REASON + reason;
		}
	}

	public static void applyFilterStringLineRule(StringAnalyzer analyzer,
			ScanStringData data, String theLine) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		String reason;
		if ((reason = analyzer.filterStringLine(theLine)) != null) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = LINE_REASON + reason;
		}
	}

	public static void applyFilterStringStatementRule(StringAnalyzer analyzer,
			ScanStringData data, String buffer, int index) {
		if (data.type != ScanStatusType.ACTIVE)
			return;
		String reason;
		if ((reason = analyzer.filterStringStatement(
				analyzer.m_stringStatementFilterPatterns, index, buffer)) != null) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = STATEMENT_REASON + reason;
		}
	}

	/**
	 * A retain match wins over any earlier filter: the status goes back to ACTIVE, and the
	 * priority comes from the matched pattern. Without a match, an ACTIVE string whose reason is
	 * null or empty gets the caller's reason, or STRING_REASON when the caller passes null. A
	 * FILTERED string keeps its filter reason.
	 */
	public static void applyRetainLiteralRule(StringAnalyzer analyzer,
			ScanStringData data, String theString, String filterReason) {
		if (data.type == ScanStatusType.RESOLVED)
			return;
		String reason = null;
		if ((reason = analyzer.retainLiteral(analyzer.removeQuotes(theString))) != null) {
			data.type = ScanStatusType.ACTIVE;
			data.filterReason = LITERAL_REASON + reason;
			data.priority = analyzer.getPatternPriority(reason);
		} else if (data.type == ScanStatusType.ACTIVE
				&& (data.filterReason == null || data.filterReason.isEmpty())) {
			if (filterReason == null) {
				data.filterReason = ScanStringData.STRING_REASON;
			} else {
				data.filterReason = filterReason;
			}
		}
	}

	/**
	 * Retain counterpart of the method filter: a method-pattern match at the index makes the
	 * string ACTIVE again and replaces its reason and priority.
	 */
	public static void applyMethodLiteralRule(StringAnalyzer analyzer,
			ScanStringData data, String theFile, int index) {
		if (data.type == ScanStatusType.RESOLVED)
			return;
		String reason = null;
		if ((reason = analyzer.methodLiteral(analyzer.m_stringMethodPatterns,
				theFile, index)) != null) {
			data.type = ScanStatusType.ACTIVE;
			data.filterReason = METHOD_REASON + reason;
			data.priority = analyzer.getPatternPriority(reason);
		}
	}

	/**
	 * The first match sets ACTIVE, a METHOD_REASON reason and the pattern's priority. The
	 * no-variable patterns see the parsed token, while the with-variable patterns see the raw file
	 * text at the index.
	 */
	public static void applyMethodLiteralRuleP(StringAnalyzer analyzer,
			ScanStringData data, String theFile, int index,
			ParsedFileInfo parsedFileInfo, EmbeddedStringToken est) {
		if (data.type == ScanStatusType.RESOLVED)
			return;
		String reason = null;
		if ((reason = analyzer.methodLiteralP(
				analyzer.m_stringMethodPatternsNoVariables, parsedFileInfo, est)) != null) {
			data.type = ScanStatusType.ACTIVE;
			data.filterReason = METHOD_REASON + reason;
			data.priority = analyzer.getPatternPriority(reason);
		} else {
			// No match yet: see if the 'with Variables' patterns match
			if ((reason = analyzer.methodLiteral(
					analyzer.m_stringMethodPatternsWithVariables, theFile, index)) != null) {
				data.type = ScanStatusType.ACTIVE;
				data.filterReason = METHOD_REASON + reason;
				data.priority = analyzer.getPatternPriority(reason);
			}
		}
	}

	public static void applyOperandLiteralRule(StringAnalyzer analyzer,
			ScanStringData data, String theFile, int index) {
		if (data.type == ScanStatusType.RESOLVED)
			return;
		String reason = null;
		if ((reason = analyzer.operandLiteral(analyzer.m_stringOperandPatterns,
				theFile, index)) != null) {
			data.type = ScanStatusType.ACTIVE;
			data.filterReason = OPERAND_REASON + reason;
			data.priority = analyzer.getPatternPriority(reason);
		}
	}

	/**
	 * Unlike the other retain rules, this one also settles the negative case. When no
	 * concatenation pattern matches, the string becomes FILTERED with the reason "Concatenation:
	 * not kept", even if it was ACTIVE.
	 */
	public static void applyConcatenationLiteralRule(StringAnalyzer analyzer,
			ScanStringData data, String theLine) {
		if (data.type == ScanStatusType.RESOLVED) {
			return;
		}
		String reason = null;
		if ((reason = analyzer.concatenationLiteral(
				analyzer.m_stringConcatenationPatterns, theLine)) != null) {
			data.type = ScanStatusType.ACTIVE;
			data.filterReason = CONCATENATION_REASON + reason;
			data.priority = analyzer.getPatternPriority(reason);
		} else {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = CONCATENATION_REASON + "not kept";
		}
	}

	/**
	 * Has no status guard, so an ignored issue number filters the string even after it was
	 * RESOLVED or retained. Both analyzers call this rule last so that it has the final say.
	 */
	public static void applyIgnoreIssueRule(StringAnalyzer analyzer,
			ScanStringData data, String theLine, int issueNum) {
		if (analyzer.ignoreIssue(theLine, issueNum)) {
			data.type = ScanStatusType.FILTERED;
			data.filterReason = CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanStringData.USERIGN_360");
		}
	}
}
