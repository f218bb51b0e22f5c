/*
 * Finds calls to locale-sensitive methods in Pascal source by lexing the buffer rather than
 * searching the raw text. The constructor compiles each configured method pattern with DOTALL and
 * MULTILINE into its own table. analyzeType walks the token stream and tries every compiled
 * pattern against the whole text of each identifier. A hit must also be followed by '(' on its
 * line, and the inherited filterMethodLine then decides whether the row is FILTERED or ACTIVE. An
 * identifier that matches several patterns yields one row per pattern.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.pascal.PascalLexer;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.Token;

public class PascalMethodAnalyzer
    extends MethodAnalyzer {
    private Hashtable<String, Pattern> m_complexPatterns;

    public PascalMethodAnalyzer(ScanController scannerController) {
        super(scannerController);

        m_reportType = ScanResultType.UNSAFE_METHODS;
        m_complexPatterns = new Hashtable<String, Pattern>();

        // The try surrounds the whole loop, so a pattern that fails to compile ends compilation of
        // the patterns after it; analyzeType skips any pattern absent from m_complexPatterns.
        try {
            // compile all the regular expressions
            for (String pattern : scannerController.getLocaleSensitiveMethodPatterns().keySet()) {
                Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
                m_complexPatterns.put(pattern, exp);
            }
        } catch (Throwable exp) {
            reportError(CoreMessages.getString("com.talmerel.scanner.investigator.PascalMethodAnalyzer.PASCALM_319"), exp);
            // ThreadDeath is rethrown so a thread stop is not absorbed by the error report.
            if (exp instanceof ThreadDeath) {
                throw new ThreadDeath();
            }
        }
    }

    @Override
    public void analyzeType(AnalyzerInfo info) throws Exception {
        String buffer = info.getBuffer();
        String theLine = null;
        GILineInfo lineInfo = null;

        GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());
        PascalLexer sl = new PascalLexer(reader);

        m_currentLine = info.getLine();
        m_currentStartLineIndex = 0;
        setLineNumber(info.getLine());

        try {
            Token t = sl.nextToken();
            while (t.getType() != Token.EOF) {
                if (t.getType() == PascalLexer.IDENT) {
                    // This loop iterates the controller's pattern keys, not m_complexPatterns,
                    // which is why the containsKey check below is needed.
                    for (String detectionPattern : scannerController.getLocaleSensitiveMethodPatterns().keySet()) {
                        // skip patterns that were not compiled
                        if (!m_complexPatterns.containsKey(detectionPattern)) {
                            continue;
                        }

                        Pattern exp = m_complexPatterns.get(detectionPattern);

                        String theString = t.getText();
                        lineInfo = recomputeLineInfo(info.getLineList(), buffer, info.getLine() + t.getLine() - 1, t.getCharPositionInLine(), theString.length());
                        theLine = lineInfo.getLine();

                        String filterReason = null;
                        ScanStatusType type = ScanStatusType.ACTIVE;

                        // line contains an ignore error
                        if (ignoreError(info.getLineList(), buffer, theLine, lineInfo.getStartLine() + lineInfo.getStartIndexInLine(), info.getCommentList())) {
                            // break leaves the pattern loop, so an ignore marker suppresses every
                            // pattern for this identifier and scanning resumes with the next
                            // token.
                            break;
                        }

                        Matcher m = exp.matcher(theString);
                        // matches() needs the whole identifier to fit the pattern and is
                        // case-sensitive: a pattern Format matches the token Format but not
                        // FormatFloat or format.
                        if (!m.matches()) {
                            type = null;
                        } else if (!isMethodCall(theString, theLine, t.getCharPositionInLine())) {
                            type = null;
                        } else if ((filterReason = filterMethodLine(theLine)) != null) {
                            type = ScanStatusType.FILTERED;
                        }

                        // A null type means no row; ACTIVE hits get a filter reason built from the
                        // pattern's LSM group.
                        if (type != null && type == ScanStatusType.ACTIVE) {
                            filterReason = buildLSMFilterReason(getLSMGroupName(detectionPattern, null), detectionPattern, null);
                        }

                        if (type != null) {
                            ScanResultRow result = new ScanResultRow(lineInfo, (t.getLine() == 1) ? info.getCharPositionInLine() : 0);
                            result.setLineNum(getLineNumber());
                            result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                            result.setResultType(m_reportType.getValue());
                            result.setDetail(theString);
                            result.setLineText(GIUtilities.normalizeWhitespace(theLine));
                            result.setStatus(type.toLowerCase());
                            // The display value is the matching pattern, and the detail is the
                            // identifier text.
                            result.setDisplayValue(detectionPattern);
                            result.setFilterReason(filterReason);
                            result.setPriority(getPatternPriority(detectionPattern));

                            formatLine(info, result);
                        }
                    }
                }

                t = sl.nextToken();
            } // while token != EOF...
        } catch (Exception exp) {
            String msg = CoreMessages.getString("com.talmerel.scanner.investigator.PascalMethodAnalyzer.FAILEDD_320");
            GyzrLogger.getLogger(getClass()).error(msg, exp);
            throw exp;
        }
    }

    private boolean isRE(String text) {
        return true;
    }

}
