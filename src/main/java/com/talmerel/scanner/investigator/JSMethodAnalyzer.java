/*
 * Detects configured method or API names in JavaScript by lexing the buffer and testing each
 * qualified identifier against every detection pattern. analyzeType gathers a dotted identifier
 * chain into one string and hands it to checkForMethod. For each pattern, checkForMethod decides
 * whether the whole chain or only its last token matched. It then drops invalid spans, comments
 * and ignored errors, applies line filters, and writes a result row. A failure with one pattern is
 * reported, and the next pattern is still tried.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.javascript.JavaScriptLexer;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class JSMethodAnalyzer extends MethodAnalyzer {

	public JSMethodAnalyzer(ScanController scannerController) {
		super(scannerController);
	}

	@Override
	public void analyzeType(AnalyzerInfo info) throws Exception {
		hasError = false;
		m_currentLine = info.getLine();
		m_currentStartLineIndex = 0;		
		setLineNumber(info.getLine());
		String buffer = info.getBuffer();
		GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());
		JavaScriptLexer lexer = new JavaScriptLexer(reader);
		Token token;
		lexer.setCharStream(reader);
		
		token = lexer.nextToken();
		while (token.getType() != Token.EOF) {
			if (token.getType() == JavaScriptLexer.Identifier) {
				// The returned array holds the joined identifier token, the last token of the
				// chain and the next token after it. Scanning resumes from the third, so chain
				// tokens are not examined again.
				Token[] tokens = getQualifiedIdentifier(buffer, lexer, (CommonToken)token, JavaScriptLexer.Identifier, -1);
				String theString = tokens[0].getText();
				checkForMethod(tokens[0],tokens[1], theString, info);
				token  = tokens[2];
			} else {
				token = lexer.nextToken();
			}
		}
	}
	
	private void checkForMethod(Token token, Token lastToken, String theString, AnalyzerInfo info) {
		Pattern regex;
		Matcher matcher;
		GILineInfo lineInfo = null;
		String buffer = info.getBuffer();

		// Every pattern is tried, so one identifier can give several results.
		for (String detectionPattern : m_rePatterns.keySet()) {
			int start = 0;
			String detail;
			Token locationToken;			
			String displayName = detectionPattern;
			
			try {
				regex = m_rePatterns.get(detectionPattern);
				matcher = regex.matcher(theString);
				
				detail = theString;
				locationToken = token;

				// A full match reports the whole chain at its first token. With pattern "alert",
				// "window.alert" does not fully match, but find locates "alert". Because the last
				// token "alert" fully matches, the row reports "alert" at that token. For
				// "alertBox.x" the last token "x" does not match, so the chain is skipped.
				if (!matcher.matches ()) {
					if (matcher.find()) {
						String text = matcher.group();
						if (!lastToken.getText().matches(regex.pattern())) {
							continue;
						}
						detail = text;
						locationToken = lastToken;
					} else {
						continue;
					}
				}

				// The location token's line is made file-relative the same way as in the string
				// analyzer, and the span length is that of the reported text.
				lineInfo = recomputeLineInfo(info.getLineList(), buffer, info.getLine() + locationToken.getLine() -1, locationToken.getCharPositionInLine(), detail.length());
				
				String theLine = lineInfo.getLine();
				start = lineInfo.getStartLine() + lineInfo.getStartIndexInLine();

				// Spans rejected by isValid are dropped before any comment or filter checks.
				boolean isValid = isValid(buffer, start, start + detail.length());
				if (!isValid ) {
					continue;
				}

				ScanStatusType type = ScanStatusType.ACTIVE;
				String filterReason = null;
				if (ignoreError(info.getLineList(), buffer, theLine, start, info.getCommentList()) || isComment(start, info.getCommentList())) {
					continue;
				}
	
				//Filter the display lines
				filterReason = null;
				// A line filter hit marks the row filtered with that filter's reason. Otherwise
				// the reason is built from the pattern's group.
				if ((filterReason = filterMethodLine(theLine)) != null) {
					type= ScanStatusType.FILTERED;
				}
				// if no filter reason then default reason is methodAPI
				if (type == ScanStatusType.ACTIVE) {
					filterReason = buildLSMFilterReason(getLSMGroupName(detectionPattern, null), detectionPattern, null); 	
				}
	
				// found the method
				ScanResultRow result = new ScanResultRow(lineInfo, (token.getLine() == 1) ? info.getCharPositionInLine() : 0);
				result.setLineNum(getLineNumber());
				result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
				result.setResultType(m_reportType.getValue());
				result.setDetail(detail);
				result.setLineText(GIUtilities.normalizeWhitespace(theLine));
				result.setStatus(type.toLowerCase());
				result.setDisplayValue(displayName);
				result.setFilterReason(filterReason);
				result.setPriority(this.getPatternPriority(detectionPattern));
				formatLine(info, result);
			} catch (Throwable e) {
				// Any Throwable from this pattern is logged and reported with file, line and
				// pattern, and the loop moves on.
				String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.JSMethodAnalyzer.FAILEDI_309"), GIUtilities.normalizePath(getCurrentFile().getAbsolutePath()), getLineNumber(), displayName); //$NON-NLS-1$
				GyzrLogger.getLogger(this.getClass()).error(msg);
				scannerController.reportStatus(msg, GObservable.GObservableReportStatus.ERROR);
				// A ThreadDeath is rethrown as a new ThreadDeath, so a stopped thread still ends
				// instead of being swallowed.
				if (e instanceof ThreadDeath) {
					throw (ThreadDeath)new ThreadDeath();
				}
			}
		}
	}

}
