/*
 * Reports each non-empty Visual Basic string literal in a buffer as an embedded-string result. The
 * buffer is lexed with VbLexer, and tokens other than STRING_LITERAL are skipped. Each literal is
 * mapped to its line, and literals that ignoreError accepts are dropped. A fixed sequence of
 * ScanStringData rules then sets the status, filter reason and priority of a per-literal
 * ScanStringData, and the row goes to formatLine. A counter numbers the literals within a line for
 * the ignore-issue rule, and the dictionary reader used for priority is closed when the call ends.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.vb.VbLexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;

import org.antlr.runtime.Token;

/**
 * The Class VbStringAnalyzer.
 */
public class VbStringAnalyzer extends StringAnalyzer
{

    /**
     * Constructor
     *
     * @param scannerController
     */
    public VbStringAnalyzer(ScanController scannerController) {
        super(scannerController);
        m_reportType = ScanResultType.EMBEDDED_STRINGS;
    }

    @Override
    public void analyzeType(AnalyzerInfo info)
            throws Exception
    {
        GILineInfo lineInfo = null;
        hasError = false;
        String buffer = info.getBuffer();
        String theLine = null;
        GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());
        VbLexer lexer = new VbLexer(reader);

        // initialization
        int issueNum = 1;
        // Starting at -1 means the first literal always resets the counter to 1.
        int lastLineNum = -1;
        m_currentLine = info.getLine();
        m_currentStartLineIndex = 0;
        setLineNumber(info.getLine());

        try {
            Token token = null;
            // The loop condition fetches the next token, so each continue below moves on without
            // calling nextToken itself.
            while ((token = lexer.nextToken()).getType() != VbLexer.EOF) {

                if (token.getType() != VbLexer.STRING_LITERAL) {
                    continue;
                }

                String theString = token.getText();

                // Empty literals are skipped before any line mapping or rule runs.
                if (isStringEmpty(theString)) {
                    continue;
                }

                lineInfo = recomputeLineInfo(info.getLineList(), buffer, info.getLine()
                        + token.getLine() - 1,
                        token.getCharPositionInLine(), theString.length());
                theLine = lineInfo.getLine();

                if (ignoreError(info.getLineList(), buffer, theLine,
                        lineInfo.getStartLine()
                                + lineInfo.getStartIndexInLine(), info.getCommentList())) {
                    continue;
                }

                ScanStringData scanData = new ScanStringData();

                // The rules run in this order on one ScanStringData. The resolved rule gets
                // in-line start and end indexes, with end = start + token length, while the
                // operand, method and concat rules get absolute buffer offsets.
                ScanStringData.applyCheckResolvedRule(this, scanData, theLine,
                        lineInfo.getStartIndexInLine(),
                        lineInfo.getStartIndexInLine() + token.getText().length());
                ScanStringData
                        .calculatePriority(this, scanData, theString, info.isUseDictionary(),
                                dictionaryReader);
                ScanStringData
                        .applyFilterStringOperandRule(this, scanData, buffer,
                                lineInfo.getStartLine() + lineInfo
                                        .getStartIndexInLine());
                ScanStringData.applyFilterLiteralRule(this, scanData, theString);
                ScanStringData.applyFilterStringLineRule(this, scanData, theLine);
                ScanStringData.applyMethodLiteralRule(this, scanData, buffer,
                        lineInfo.getStartLine() + lineInfo
                                .getStartIndexInLine());
                ScanStringData.applyOperandLiteralRule(this, scanData, buffer,
                        lineInfo.getStartLine() + lineInfo
                                .getStartIndexInLine());
                ScanStringData
                        .applyRetainLiteralRule(this, scanData, theString, null);
                ScanStringData
                        .applyFilterStringMethodRule(this, scanData, buffer,
                                lineInfo.getStartLine() + lineInfo
                                        .getStartIndexInLine());
                ScanStringData
                        .checkForConcat(this, scanData, theString, buffer,
                                lineInfo.getStartLine() + lineInfo
                                        .getStartIndexInLine());
                if (lastLineNum != getLineNumber()) {
                    issueNum = 1;
                    lastLineNum = calculateIssueLine(getLineNumber(), theString);
                }
                else {
                    issueNum++;
                }
                ScanStringData.applyIgnoreIssueRule(this, scanData, theLine, issueNum);

                // Only literals on the buffer's first line carry info.getCharPositionInLine() as
                // the column argument.
                ScanResultRow result = new ScanResultRow(lineInfo,
                        token.getLine() == 1 ?
                                info.getCharPositionInLine() :
                                0);
                result.setLineNum(getLineNumber());
                result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo
                        .getStartIndexInLine());
                result.setResultType(m_reportType.getValue());
                result.setDetail(theString);
                result.setLineText(GIUtilities.normalizeWhitespace(theLine));
                result.setStatus(scanData.getType().toLowerCase());
                result.setDisplayValue("");
                result.setFilterReason(scanData.getFilterReason());
                result.setPriority(scanData.getPriority());
                formatLine(info, result);
            }
        }
        catch (Throwable exp) {
            throw exp;
        }
        finally {
            // Runs even when lexing throws. The reader is set to null after closing, so the next
            // call finds no open reader to close again.
            if (dictionaryReader != null) {
                StringSearcher.closeDictionaryReader(dictionaryReader);
                dictionaryReader = null;
            }
        }
    }
}
