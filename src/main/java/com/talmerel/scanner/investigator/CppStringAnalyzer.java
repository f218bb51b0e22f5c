/*
 * Scans a C++ source buffer for embedded string literals and reports each one as a scan result
 * row. A CppLexer walks the buffer; identifiers matching the text macros in IGNORED_METHOD_ARR
 * have their name and parentheses overwritten with spaces in the working buffer. Each string
 * literal is mapped back to its source line, screened for comments and emptiness, and run through
 * a fixed sequence of ScanStringData rules that all update one scanData. It is then numbered
 * within its line and handed to formatLine. The dictionary reader is closed when the scan ends,
 * whether it finishes or throws.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.cplusplus.CppLexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;

import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.Token;

/**
 * @class CppStringAnalyzer finds embedded strings in the C++ programming
 *        language.
 */

public class CppStringAnalyzer extends StringAnalyzer {

    /**
     * Matched exactly and case-sensitively by isIgnoredMethod, so _T triggers blanking of the
     * macro call around its literal while _t does not.
     */
    private static List<String> IGNORED_METHOD_ARR = Arrays.asList("_T",
        "_TEXT", "TEXT");

    public CppStringAnalyzer(
        ScanController scannerController) {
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
        // The lexer reads the buffer as it is now. Later macro blanking rewrites only the local
        // buffer string, not this stream, and because blanking keeps lengths the lexer's token
        // positions stay valid offsets into the rewritten buffer.
        GIAntlrStream reader = new GIAntlrStream(buffer, info
            .getScanResultFile().getPath());
        CppLexer lexer = new CppLexer(reader);

        // The number of the issue on a particular line (value starts at 1 since
        // issue number starts at 1)
        int issueNum = 1;
        // Holds the issue line that calculateIssueLine returned at the last reset; -1 makes the
        // first literal always reset issueNum to 1.
        int lastLineNum = -1;

        // set the current line and index
        m_currentLine = info.getLine();
        m_currentStartLineIndex = 0;

        setLineNumber(info.getLine());

        try {
            Token token = null;
            while ((token = lexer.nextToken()).getType() != Token.EOF) {

                // only identifier and string literal tokens are of interest
                if (token.getType() != CppLexer.Identifier
                    && token.getType() != CppLexer.StringLiteral) {
                    continue;
                }

                if (token.getType() == CppLexer.Identifier) {

                    // remove the macros
                    if (isIgnoredMethod(token.getText())) {
                        // token.getLine() is the line in the current buffer,
                        // buffer is the buffer without comments and unfound
                        // strings
                        lineInfo = recomputeLineInfo(info.getLineList(),
                            buffer, info.getLine() + token.getLine() - 1,
                            token.getCharPositionInLine(), token.getText()
                                .length());

                        // check for next open paren
                        int currIndex = lineInfo.getStartLine()
                            + lineInfo.getStartIndexInLine();
                        // currIndex is the macro's offset in the working buffer (line start plus
                        // column), so the paren search begins just past the name, at currIndex + 2
                        // for _T.
                        int endIndex = AnalyzerUtils.getMethodParen(buffer,
                            currIndex + token.getText().length());
                        // On -1 the macro name is left in place.
                        if (endIndex != -1) {
                            // with macro, replace open paren
                            buffer = replace(buffer, currIndex, endIndex + 1);
                            // Blanking runs through endIndex inclusive, hence endIndex + 1, so
                            // _T("x") has its first three characters replaced by spaces. The
                            // close-paren search then starts from endIndex, the position of the
                            // blanked open paren.
                            int endParen = AnalyzerUtils.getClosingMethodParen(
                                buffer, endIndex, "c++");
                            if (endParen > -1) {
                                // Only the one closing character becomes a space, leaving _T("x")
                                // as the bare literal padded by spaces.
                                buffer = replace(buffer, endParen, endParen + 1);
                            }
                        }
                    }

                } else if (token.getType() == CppLexer.StringLiteral) {

                    String theString = token.getText();

                    // token.getLine() is the line in the current buffer,
                    // buffer is the buffer without comments and unfound strings
                    lineInfo = recomputeLineInfo(info.getLineList(), buffer,
                        info.getLine() + token.getLine() - 1, token
                            .getCharPositionInLine(), token.getText().length());
                    theLine = origBuffer.substring(lineInfo.getStartLine(),
                        lineInfo.getStartLine() + lineInfo.getLine().length());

                    // check for comments and skip analysis if so
                    // Add comment list and start index
                    if (ignoreError(info.getLineList(), buffer, theLine,
                        lineInfo.getStartLine() + lineInfo.getStartIndexInLine(),
                        info.getCommentList())) {
                        // Here the comment check runs before the empty check; the C# analyzer
                        // tests emptiness first.
                        continue;
                    }

                    // Skip empty strings
                    if (isStringEmpty(theString)) {
                        continue;
                    }

                    // Scan for result rules
                    ScanStringData scanData = new ScanStringData();

                    // The resolved check gets the literal's column range in theLine: column 8 with
                    // text length 5 gives 8 to 13.
                    ScanStringData.applyCheckResolvedRule(this, scanData,
                        theLine, lineInfo.getStartIndexInLine(), lineInfo
                            .getStartIndexInLine()
                            + token.getText().length());

                    // filter rules which do not depend on previous filters
                    ScanStringData.calculatePriority(this, scanData, theString,
                        info.isUseDictionary(), dictionaryReader);
                    // Rules taking buffer get the literal's absolute offset in the working buffer,
                    // where earlier macros are already blanked.
                    ScanStringData.applyFilterStringOperandRule(this, scanData,
                        buffer, lineInfo.getStartLine()
                            + lineInfo.getStartIndexInLine());
                    ScanStringData.applyFilterLiteralRule(this, scanData,
                        theString);
                    ScanStringData.applyFilterStringLineRule(this, scanData,
                        theLine);
                    ScanStringData.applyFilterStringStatementRule(this,
                        scanData, buffer, lineInfo.getStartLine()
                            + lineInfo.getStartIndexInLine());

                    // filter rules which depend on previous filters
                    ScanStringData.applyMethodLiteralRule(this, scanData,
                        buffer, lineInfo.getStartLine()
                            + lineInfo.getStartIndexInLine());
                    ScanStringData.applyOperandLiteralRule(this, scanData,
                        buffer, lineInfo.getStartLine()
                            + lineInfo.getStartIndexInLine());
                    ScanStringData.applyRetainLiteralRule(this, scanData,
                        theString, null);
                    ScanStringData.applyFilterStringMethodRule(this, scanData,
                        buffer, lineInfo.getStartLine()
                            + lineInfo.getStartIndexInLine());

                    ScanStringData.checkForConcat(this, scanData, theString,
                        buffer, lineInfo.getStartLine()
                            + lineInfo.getStartIndexInLine());

                    // Numbering restarts whenever getLineNumber() differs from the stored issue
                    // line; two literals reported while it stays the same get 1 and 2.
                    if (lastLineNum != getLineNumber()) {
                        issueNum = 1;
                        lastLineNum = calculateIssueLine(getLineNumber(),
                            theString);
                    } else {
                        issueNum++;
                    }

                    ScanStringData.applyIgnoreIssueRule(this, scanData,
                        theLine, issueNum);

                    // The start column from info applies only to tokens on the buffer's first
                    // line; later lines get 0.
                    ScanResultRow result = new ScanResultRow(lineInfo,
                    token.getLine() == 1 ? info.getCharPositionInLine() : 0);

                    result.setLineNum(getLineNumber());
                    // info offset 200, line start 40 and column 6 give offset 246.
                    result.setOffset(info.getOffset()
                        + lineInfo.getStartLine()
                        + lineInfo.getStartIndexInLine());
                    result.setResultType(m_reportType.getValue());
                    result.setDetail(theString);
                    result.setLineText(GIUtilities
                        .normalizeWhitespace(theLine));
                    result.setStatus(scanData.getType().toLowerCase());
                    result.setDisplayValue("");
                    result.setFilterReason(scanData.getFilterReason());
                    result.setPriority(scanData.getPriority());
                    formatLine(info, result);
                }
            }
        } catch (Throwable exp) {
            throw exp;
        } finally {
            // Close connection to dictionary database
            if (dictionaryReader != null) {
                // Closing in finally releases the reader even when the scan throws; nulling the
                // field stops it pointing at the closed reader.
                StringSearcher.closeDictionaryReader(dictionaryReader);
                dictionaryReader = null;
            }
        }
    }

    /**
     * Returns a copy of buffer with from up to, but not including, to overwritten by the same
     * number of spaces, so its length and every computed offset stay unchanged. replace("ab_T(c",
     * 2, 5) gives "ab   c".
     */
    private String replace(String buffer, int from, int to) {
        StringBuilder builder = new StringBuilder(buffer);

        int len = to - from;
        StringBuilder replaceStr = new StringBuilder();
        for (int i = 0; i < len; i++) {
            replaceStr.append(' ');
        }

        builder.replace(from, to, replaceStr.toString());

        return builder.toString();
    }

    private boolean isIgnoredMethod(String ident) {
        return IGNORED_METHOD_ARR.contains(ident);
    }
}
