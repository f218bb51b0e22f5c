/*
 * Reports each non-empty Pascal string literal as an embedded-string result. The buffer is lexed
 * with PascalLexer, and each STRING_LITERAL token is mapped to its line in the file and skipped
 * when ignoreError applies. Remaining tokens run through a fixed chain of ScanStringData rules
 * that set status, filter reason and priority, and are emitted through formatLine as result rows.
 * Issue numbers count literals within one line, and the inherited dictionaryReader is closed and
 * set to null in the finally block on both normal and exceptional exit.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.pascal.PascalLexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;

import org.antlr.runtime.Token;

public class PascalStringAnalyzer extends StringAnalyzer {

    public PascalStringAnalyzer(ScanController scannerController) {
        super(scannerController);
        m_reportType = ScanResultType.EMBEDDED_STRINGS;
    }

    @Override
    public void analyzeType(AnalyzerInfo info) throws Exception {
        hasError = false;
        String buffer = info.getBuffer();
        String theLine = null;
        GILineInfo lineInfo = null;

        GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());
        PascalLexer sl = new PascalLexer(reader);

        int issueNum = 1;
        int lastLineNum = -1;

        // Position tracking is reset on each call and begins at the buffer's first line in the
        // file.
        m_currentLine = info.getLine();
        m_currentStartLineIndex = 0;
        setLineNumber(info.getLine());

        try {
            Token t = null;
            //look at tokens only
            while ((t = sl.nextToken()).getType() != Token.EOF) {
                // ignore non-string tokens
                if (t.getType() != PascalLexer.STRING_LITERAL) {
                    continue;
                }

                String theString = t.getText();

                // ignore empty strings
                if (isStringEmpty(theString)) {
                    continue;
                }

                lineInfo = recomputeLineInfo(info.getLineList(), buffer, info.getLine() + t.getLine() - 1, t.getCharPositionInLine(), theString.length());
                theLine = lineInfo.getLine();

                // if we're ignoring this instance of the string, move on to the next token
                if (ignoreError(info.getLineList(), buffer, theLine, lineInfo.getStartLine() + lineInfo.getStartIndexInLine(), info.getCommentList())) {
                    // Skipped literals are not counted in the per-line issue numbers below.
                    continue;
                }

                // line does not contain an ignore error
                ScanStringData scanData = new ScanStringData();
                // All rules update one scanData in this order. The offset passed to most of them
                // is the literal's start in the buffer, which is the line start plus the index in
                // the line.
                ScanStringData.applyCheckResolvedRule(this, scanData, theLine, lineInfo.getStartIndexInLine(), lineInfo.getStartIndexInLine() + t.getText().length());
                ScanStringData.calculatePriority(this, scanData, theString, info.isUseDictionary(), dictionaryReader);
                ScanStringData.applyFilterStringOperandRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.applyFilterLiteralRule(this, scanData, theString);
                ScanStringData.applyFilterStringLineRule(this, scanData, theLine);
                ScanStringData.applyFilterStringStatementRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.applyMethodLiteralRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.applyOperandLiteralRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.applyRetainLiteralRule(this, scanData, theString, null);
                ScanStringData.applyFilterStringMethodRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.checkForConcat(this, scanData, theString, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                // The first literal on a new line resets the count to 1. Each further literal
                // while getLineNumber equals lastLineNum increments it, and applyIgnoreIssueRule
                // receives that number.
                if (lastLineNum != getLineNumber()) {
                    issueNum = 1;
                    lastLineNum = calculateIssueLine(getLineNumber(), theString);
                } else {
                    issueNum++;
                }
                ScanStringData.applyIgnoreIssueRule(this, scanData, theLine, issueNum);

                // Only tokens on the buffer's first line get the buffer's starting column added;
                // later lines start at column 0.
                ScanResultRow result = new ScanResultRow(lineInfo, (t.getLine() == 1) ? info.getCharPositionInLine() : 0);
                result.setLineNum(getLineNumber());
                // The offset is absolute: buffer offset plus line start within the buffer plus
                // index in that line, for example 1000 + 80 + 6 = 1086.
                result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                result.setResultType(m_reportType.getValue());
                result.setDetail(theString);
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
            // Closing here also runs when a rule or the lexer throws, and the field is left null
            // afterward.
            if (dictionaryReader != null) {
                StringSearcher.closeDictionaryReader(dictionaryReader);
                dictionaryReader = null;
            }
        }
    }

}
