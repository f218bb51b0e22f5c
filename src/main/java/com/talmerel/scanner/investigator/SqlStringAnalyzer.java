/*
 * Scans an SQL buffer for single- and double-quoted string tokens and turns each one that is
 * reported into a scan result row. For every non-empty token that ignoreError does not suppress,
 * it maps the token to its file line, runs the ScanStringData rules on a fresh instance in a fixed
 * order, numbers the issue within its line, and passes the finished row to formatLine. The
 * dictionary reader used for priority is closed and cleared when the scan ends, whether or not it
 * fails.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.sql.SqlLexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Token;

public class SqlStringAnalyzer extends StringAnalyzer {

	public SqlStringAnalyzer(ScanController scannerController) {
		super(scannerController);
		m_reportType = ScanResultType.EMBEDDED_STRINGS;
	}

	@Override
	public void analyzeType(AnalyzerInfo info) throws Exception {
		hasError = false;
		String buffer = info.getBuffer();
		String theString = null, theLine = null;
		GILineInfo lineInfo = null;
		GIAntlrStream reader = new GIAntlrStream(buffer,
				info.getScanResultFile().getPath());
		SqlLexer lexer = new SqlLexer(reader);
		lexer.setCharStream(reader);
		Token token = null;
		ScanResultRow result = null;
		String detailString;
		ScanStringData scanData = null;

		int issueNum = 1, lastLineNum = -1;

		// enforce same linenum as grammar token lexer
		m_currentLine = info.getLine();
		m_currentStartLineIndex = 0;
		setLineNumber(info.getLine());

		try {
			while ((token = lexer.nextToken()).getType() != CharStream.EOF) {
				// only the lexer's string token types are analyzed
				if ((token.getType() != SqlLexer.QUOTED_STRING)
						&& (token.getType() != SqlLexer.DOUBLEQUOTED_STRING))
					continue;

				theString = token.getText();
				if (isStringEmpty(theString))
					continue;

				lineInfo = recomputeLineInfo(info.getLineList(), buffer,
						info.getLine() + (token.getLine() - 1),
						token.getCharPositionInLine(), theString.length());
				theLine = lineInfo.getLine();

				if (ignoreError(info.getLineList(), buffer, theLine,
						lineInfo.getStartLine() + lineInfo.getStartIndexInLine(),
						info.getCommentList())) {
					continue;
				}

				scanData = new ScanStringData();

				// Apply rules.
				// The order is critical for which will 'win'....
				ScanStringData.applyCheckResolvedRule(this, scanData, theLine,
						lineInfo.getStartIndexInLine(),
						lineInfo.getStartIndexInLine()
								+ token.getText().length());

				// Priority is computed before any filter, so an unrated string gets filtered first
				// and its reason is the one that sticks.
				ScanStringData.calculatePriority(this, scanData, theString,
						info.isUseDictionary(), dictionaryReader);
				// The buffer index passed to the rules is the start of the string's line plus its
				// column.
				ScanStringData.applyFilterStringOperandRule(this, scanData,
						buffer, lineInfo.getStartLine() + lineInfo
								.getStartIndexInLine());
				ScanStringData.applyFilterLiteralRule(this, scanData, theString);
				ScanStringData.applyFilterStringLineRule(this, scanData,
						theLine);
				ScanStringData.applyFilterStringStatementRule(this, scanData,
						buffer, lineInfo.getStartLine() + lineInfo
								.getStartIndexInLine());

				// First look for 'Retain' string matches, then 'Filter'
				// string matches can override
				ScanStringData.applyMethodLiteralRule(this, scanData, buffer,
						lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
				ScanStringData.applyOperandLiteralRule(this, scanData, buffer,
						lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
				ScanStringData.applyRetainLiteralRule(this, scanData,
						theString, null);

				// Runs after the retain rules and only while the string is still ACTIVE, so it can
				// still filter a string that a retain rule kept.
				ScanStringData.applyFilterStringMethodRule(this, scanData,
						buffer, lineInfo.getStartLine() + lineInfo
								.getStartIndexInLine());
				// The concatenation check comes last among the rules, so it only lowers the
				// priority of strings that are still ACTIVE.
				ScanStringData.checkForConcat(this, scanData, theString,
						buffer, lineInfo.getStartLine() + lineInfo
								.getStartIndexInLine());

				// Numbering restarts at 1 whenever getLineNumber() differs from the value that
				// calculateIssueLine last returned. Otherwise it counts up, so the second string
				// counted that way is issue 2 for the ignore-issue rule.
				if (lastLineNum != getLineNumber()) {
					issueNum = 1;
					lastLineNum = calculateIssueLine(getLineNumber(), theString);
				} else {
					issueNum++;
				}

				ScanStringData.applyIgnoreIssueRule(this, scanData, theLine,
						issueNum);

				// Only tokens on the buffer's first lexer line use info.getCharPositionInLine() as
				// their column base. Tokens on later lines use 0.
				result = new ScanResultRow(lineInfo,
						(token.getLine() == 1 ? info.getCharPositionInLine()
								: 0));
				result.setLineNum(getLineNumber());

				// The absolute offset adds the buffer offset, the line start and the column: for
				// example, 100 + 40 + 6 = 146.
				result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo
						.getStartIndexInLine());
				result.setResultType(m_reportType.getValue());

				detailString = theString;

				result.setDetail(detailString);
				result.setLineText(GIUtilities.normalizeWhitespace(theLine));
				result.setStatus(scanData.getType().toLowerCase());
				result.setDisplayValue("");
				result.setFilterReason(scanData.getFilterReason());
				result.setPriority(scanData.getPriority());
				formatLine(info, result);
			}

		} catch (Throwable exp) {
			throw exp;
		} finally {
			// Runs on both normal and exceptional exit, and leaves dictionaryReader null
			// afterward.
			if (dictionaryReader != null) {
				StringSearcher.closeDictionaryReader(dictionaryReader);
				dictionaryReader = null;
			}
		}
	}
}
