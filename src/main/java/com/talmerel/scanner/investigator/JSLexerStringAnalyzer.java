/*
 * Finds string literals in JavaScript by lexing the buffer and reports each one as an
 * embedded-string result. Each literal's line and column are mapped back to the buffer, and its
 * text and line are taken from the original buffer. A fixed chain of ScanStringData rules then
 * sets its status, filter reason and priority. A count of literals per line feeds the ignore-issue
 * rule. The dictionary reader is closed when the scan ends, even on an exception.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.javascript.JavaScriptLexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class JSLexerStringAnalyzer extends StringAnalyzer {
	
	public JSLexerStringAnalyzer(ScanController scannerController) {
		super(scannerController);
		m_reportType = ScanResultType.EMBEDDED_STRINGS;
	}

	@Override
	public void analyzeType(AnalyzerInfo info) throws Exception {
		hasError = false;		
		String buffer = info.getBuffer();
		String origBuffer = info.getOriginalBuffer();
		String theLine = null;
		GILineInfo lineInfo = null;
		GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());
		
		JavaScriptLexer lexer = new JavaScriptLexer(reader);
		Token token;
		
		int issueNum = 1;
		int lastLineNum = -1;
		m_currentLine = info.getLine();
		m_currentStartLineIndex = 0;	
		
		setLineNumber(info.getLine());
		try {
			// Only StringLiteral tokens are examined. All other tokens are read and dropped.
			while ((token = lexer.nextToken()).getType() != Token.EOF) {
				if (token.getType() == JavaScriptLexer.StringLiteral) {
					String theString = token.getText();
					if (isStringEmpty(theString)) {
						continue;
					}

					lineInfo = recomputeLineInfo(info.getLineList(), buffer, info.getLine() + token.getLine() -1, token.getCharPositionInLine(), theString.length());
					int start = ((CommonToken)token).getStartIndex();
					// The end index is capped at the buffer length, so a literal running to the
					// buffer's end cannot go past it.
					String detail = origBuffer.substring(start,Math.min(buffer.length(), start + theString.length()));
					// The line is extended to the real end of the line that holds the literal's
					// end.
					int endOfTheLine = LineSeparatorRecognizer.getEndOfLineFromIndex(info.getLineList(), (start + detail.length()), false) ;
					theLine = origBuffer.substring(lineInfo.getStartLine(), endOfTheLine);
					if (ignoreError(info.getLineList(), origBuffer, theLine, start, info.getCommentList())) {
						continue;
					}
					ScanStringData scanData = new ScanStringData();
					// The rules run in a fixed order on one ScanStringData, so a later rule sees
					// what earlier ones set. Changing the order may change the final status and
					// reason.
					ScanStringData.applyCheckResolvedRule(this, scanData, theLine, lineInfo.getStartIndexInLine(), lineInfo.getStartIndexInLine() + token.getText().length());	
					ScanStringData.calculatePriority(this, scanData, detail, info.isUseDictionary(), dictionaryReader);
					ScanStringData.applyFilterStringIndexRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
					ScanStringData.applyFilterStringOperandRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
					ScanStringData.applyFilterLiteralRule(this, scanData, detail);
					ScanStringData.applyFilterStringLineRule(this, scanData, theLine);
					ScanStringData.applyFilterStringStatementRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());	
					ScanStringData.applyMethodLiteralRule(this, scanData, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
					ScanStringData.applyOperandLiteralRule(this, scanData, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
					ScanStringData.applyRetainLiteralRule(this, scanData, detail, null);
					ScanStringData.applyFilterStringMethodRule(this, scanData, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
					ScanStringData.checkForConcat(this, scanData, detail, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
					
					// issueNum numbers the literals on one line: 1 for the first, then 2, 3 and so
					// on. It restarts at 1 when the line number differs from the one recorded with
					// calculateIssueLine.
					if (lastLineNum != getLineNumber()) {
						issueNum = 1;
						lastLineNum = calculateIssueLine(getLineNumber(), detail);			
						
					} else {
						issueNum++;
					}
					ScanStringData.applyIgnoreIssueRule(this, scanData, theLine, issueNum);
					// create an entry for the results so it can be displayed
					ScanResultRow result = new ScanResultRow(lineInfo, (token.getLine() == 1) ? info.getCharPositionInLine() : 0);
					result.setLineNum(getLineNumber());
					result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
					result.setResultType(m_reportType.getValue());
					result.setDetail(detail);
					result.setLineText(GIUtilities.normalizeWhitespace(theLine));
					result.setStatus(scanData.getType().toLowerCase());
					result.setDisplayValue("");
					result.setFilterReason(scanData.getFilterReason());
					result.setPriority(scanData.getPriority());
					formatLine(info, result);
				}
			}
		} finally {
			// The reader is closed and cleared after each call, whether or not the scan finished.
			if (dictionaryReader != null) {
				StringSearcher.closeDictionaryReader(dictionaryReader);
				dictionaryReader = null;
			}
		}
	}

}
