/*
 * Scans a C# source buffer for embedded string literals, both regular and verbatim, and reports
 * each as a scan result row. Tokens from a CsharpLexer are filtered down to string literals, and
 * empty ones are skipped. Each remaining literal is mapped to its line, checked against comments
 * and run through the ScanStringData rules before it is numbered within its line and passed to
 * formatLine. Unlike the C++ analyzer, no macro handling rewrites the buffer, so buffer keeps its
 * original content for the whole scan.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.csharp.CsharpLexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;

import org.antlr.runtime.Token;

/**
 * @class CsharpStringAnalyzer finds embedded string occurrences in C# files.
 */
public class CsharpStringAnalyzer extends StringAnalyzer {

    public CsharpStringAnalyzer(ScanController scannerController) {
        super(scannerController);
        m_reportType = ScanResultType.EMBEDDED_STRINGS;
    }

    @Override
    public void analyzeType(AnalyzerInfo info) throws Exception {
        hasError = false;
        String buffer = info.getBuffer();
        String theLine = null;
        GILineInfo lineInfo = null;
        GIAntlrStream reader = new GIAntlrStream(buffer, info
            .getScanResultFile().getPath());

        CsharpLexer lexer = new CsharpLexer(reader);
        // In the ANTLR 3 runtime setCharStream resets the lexer and reattaches the stream, so
        // lexing starts from the beginning of the buffer.
        lexer.setCharStream(reader);

        // The number of the issue on a particular line (value starts at 1 since
        // issue number starts at 1)
        int issueNum = 1;
        int lastLineNum = -1;

        // set the current line and index
        m_currentLine = info.getLine();
        m_currentStartLineIndex = 0;

        setLineNumber(info.getLine());

        try {
            Token token = null;
            // Every other token type, identifiers included, is skipped, so only the two literal
            // kinds can produce rows.
            while ((token = lexer.nextToken()).getType() != Token.EOF) {

                // only string literal tokens are of interest
                if (token.getType() != CsharpLexer.VerbatimStringLiteral
                    && token.getType() != CsharpLexer.StringLiteral) {
                    continue;
                }

                String theString = token.getText();

                // Skip empty strings
                if (isStringEmpty(theString)) {
                    // Emptiness is tested before the line lookup, so empty literals cost no line
                    // computation and no comment check.
                    continue;
                }

                // token.getLine() is the line in the current buffer,
                // buffer is the buffer without comments and unfound strings
                lineInfo = recomputeLineInfo(info.getLineList(), buffer,
                    info.getLine() + token.getLine() - 1, token
                        .getCharPositionInLine(), theString.length());
                // theLine is the line text held by lineInfo rather than a slice of an original
                // buffer, as the C++ analyzer uses.
                theLine = lineInfo.getLine();

                // check for comments and skip analysis if so
                // Add comment list and start index
                if (ignoreError(info.getLineList(), buffer, theLine, lineInfo
                    .getStartLine()
                    + lineInfo.getStartIndexInLine(), info.getCommentList())) {
                    continue;
                }

                // Scan for result rules
                ScanStringData scanData = new ScanStringData();

                // The literal's column range in theLine: column 4 with text length 7 gives 4 to
                // 11.
                ScanStringData.applyCheckResolvedRule(this, scanData, theLine,
                    lineInfo.getStartIndexInLine(), lineInfo
                        .getStartIndexInLine()
                        + token.getText().length());

                // filter rules which do not depend on previous filters
                ScanStringData.calculatePriority(this, scanData, theString,
                    info.isUseDictionary(), dictionaryReader);
                // This index rule runs only for C#; like the other buffer rules it receives the
                // literal's absolute offset, line start plus column.
                ScanStringData.applyFilterStringIndexRule(this, scanData,
                    buffer, lineInfo.getStartLine()
                        + lineInfo.getStartIndexInLine());
                ScanStringData.applyFilterStringOperandRule(this, scanData,
                    buffer, lineInfo.getStartLine()
                        + lineInfo.getStartIndexInLine());
                ScanStringData.applyFilterLiteralRule(this, scanData,
                    theString);
                ScanStringData.applyFilterStringLineRule(this, scanData,
                    theLine);
                ScanStringData.applyFilterStringStatementRule(this, scanData,
                    buffer, lineInfo.getStartLine()
                        + lineInfo.getStartIndexInLine());

                // filter rules which depend on previous filters
                ScanStringData.applyMethodLiteralRule(this, scanData, buffer,
                    lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.applyOperandLiteralRule(this, scanData, buffer,
                    lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.applyRetainLiteralRule(this, scanData,
                    theString, null);
                ScanStringData.applyFilterStringMethodRule(this, scanData,
                    buffer, lineInfo.getStartLine()
                        + lineInfo.getStartIndexInLine());
                ScanStringData.checkForConcat(this, scanData, theString,
                    buffer, lineInfo.getStartLine()
                        + lineInfo.getStartIndexInLine());

                // issueNum counts literals reported while getLineNumber() equals the issue line
                // stored at the last reset; a change restarts it at 1.
                if (lastLineNum != getLineNumber()) {
                    issueNum = 1;
                    lastLineNum = calculateIssueLine(getLineNumber(), theString);
                } else {
                    issueNum++;
                }

                ScanStringData.applyIgnoreIssueRule(this, scanData, theLine,
                    issueNum);

                ScanResultRow result = new ScanResultRow(lineInfo,
                token.getLine() == 1 ? info.getCharPositionInLine() : 0);

                result.setLineNum(getLineNumber());
                // Offset is absolute: info offset 1000, line start 120 and column 9 give 1129.
                result.setOffset(info.getOffset() + lineInfo.getStartLine()
                    + lineInfo.getStartIndexInLine());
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
            // Close connection to dictionary database
            if (dictionaryReader != null) {
                // Closing in finally means the dictionary reader is released on both normal and
                // failing exits.
                StringSearcher.closeDictionaryReader(dictionaryReader);
                dictionaryReader = null;
            }
        }

    }
}
