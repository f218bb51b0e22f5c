/*
 * Finds calls to configured method patterns in a Visual Basic source buffer and writes each hit as
 * a scan result row. The constructor splits the controller's locale-sensitive method pattern keys
 * in two: keys holding any character other than a letter, digit or underscore become
 * case-insensitive regexes, and the rest are stored under their lowercase form. analyzeType then
 * makes two passes over one buffer. The first runs each regex over the raw text; the second walks
 * VbLexer tokens and looks up identifiers among the plain keys. Both passes apply isValid,
 * ignoreError and filterMethodLine, reset the line-tracking fields before they start, and hand
 * each row to formatLine.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.vb.VbLexer;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.Token;

/**
 * The Class VbMethodAnalyzer.
 */
public class VbMethodAnalyzer extends MethodAnalyzer
{
    /**
     * Plain-word patterns, keyed by their lowercase form; the value is the original key, which the
     * token pass needs to look up the controller's map and the pattern priority. For example,
     * "MsgBox" is stored under "msgbox".
     */
    private Hashtable<String, String> m_simplePatterns;
    /**
     * Regex patterns keyed by the original pattern text; analyzeType uses this key set to tell
     * which controller keys the regex pass handles.
     */
    private Hashtable<String, Pattern> m_complexPatterns;

    /**
     * Constructor
     *
     * @param scannerController
     */
    public VbMethodAnalyzer(ScanController scannerController) {
        super(scannerController);
        m_reportType = ScanResultType.UNSAFE_METHODS;

        m_simplePatterns = new Hashtable<String, String>();
        m_complexPatterns = new Hashtable<String, Pattern>();
        try {
            Pattern exp;
            // For example, "Shell" goes to the plain table, while "Create.*Object" contains '.'
            // and '*' and is compiled.
            for(String pattern : scannerController.getLocaleSensitiveMethodPatterns().keySet()) {
                if (isRE(
                        pattern)) {
                    exp = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                    m_complexPatterns.put(pattern, exp);
                } else {
                    // Locale.ROOT keeps the key independent of the default locale, so the
                    // lowercase form matches the one analyzeType computes for tokens.
                    m_simplePatterns.put(pattern.toLowerCase(Locale.ROOT), pattern);
                }
            }
        }
        catch (Exception e) {
            // A failure, such as an invalid regex, ends the loop early: patterns stored so far
            // stay, and the rest are dropped. The error is reported with the scan name and the
            // current file path, and nothing is thrown.
            reportStatus(CoreMessages
                    .getString(
                            "com.talmerel.scanner.investigator.VbMethodAnalyzer.FAILEDI_376"),
                        m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
            reportStatus(
                    CoreMessages
                            .getString(
                                    "com.talmerel.scanner.investigator.VbMethodAnalyzer.THEFILE_377")
                            + GIUtilities.normalizePath(getCurrentFile().getAbsolutePath()),
                    m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
        }
    }

    @Override
    public void analyzeType(AnalyzerInfo info)
            throws Exception
    {
        GILineInfo lineInfo = null;
        hasError = false;
        String buffer = info.getBuffer();
        String theLine = null;

        // This loop walks the controller's map, not m_complexPatterns, and skips any key that has
        // no compiled regex, whether it is plain or was never compiled.
        for (String detectionPattern : scannerController.getLocaleSensitiveMethodPatterns().keySet()) {
            if(!m_complexPatterns.containsKey(detectionPattern)) {
                continue;
            }
            try {
                // Line tracking is reset for each pattern because every pattern rescans the buffer
                // from its first line.
                m_currentLine = info.getLine();
                m_currentStartLineIndex = 0;
                setLineNumber(info.getLine());

                int end = 0;
                int start = 0;
                // lastStart passes the line start of the previous match to setPageLineNumber.
                // Matcher.find returns matches in increasing order, so it only moves forward, and
                // it is updated on every path, including skipped matches.
                int lastStart = 0;
                String matchText;
                boolean valid;
                ScanStatusType type;
                String filterReason;
                Pattern exp = m_complexPatterns.get(detectionPattern);
                Matcher matches = exp.matcher(buffer);
                while (matches.find()) {
                    start = matches.start();
                    end = matches.end();
                    matchText = buffer
                            .substring(start, end);

                    lineInfo = setPageLineNumber(info.getLineList(), lastStart, start, buffer, matchText);
                    theLine = lineInfo.getLine();

                    valid = isValid(buffer, start, end);
                    if (!valid) {
                        lastStart = lineInfo.getStartLine();
                        continue;
                    }

                    type = ScanStatusType.ACTIVE;

                    filterReason = exp.pattern();

                    // No row is made for a match that ignoreError accepts or that starts inside a
                    // listed comment.
                    if (ignoreError(info.getLineList(), buffer, theLine, start, info.getCommentList()) || isComment(start, info.getCommentList())) {
                        lastStart = lineInfo.getStartLine();
                        continue;
                    }

                    // A non-null result from filterMethodLine marks the row FILTERED and becomes
                    // its reason. Otherwise the row stays ACTIVE and its reason is built from the
                    // pattern's group.
                    if ((filterReason = filterMethodLine(theLine)) != null) {
                        type = ScanStatusType.FILTERED;
                    }
                    if (type == ScanStatusType.ACTIVE) {
                        filterReason = buildLSMFilterReason(getLSMGroupName(detectionPattern, null), detectionPattern, null);
                    }

                    ScanResultRow result = new ScanResultRow(lineInfo, 0);
                    result.setLineNum(getLineNumber());
                    // The offset is absolute within the file: the buffer's offset plus the line
                    // start in the buffer plus the index in that line. For example, 1000 + 40 + 5
                    // = 1045.
                    result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo
                            .getStartIndexInLine());
                    result.setResultType(m_reportType.getValue());
                    result.setDetail(matchText);
                    result.setLineText(GIUtilities.normalizeWhitespace(theLine));
                    result.setStatus(type.toLowerCase());
                    result.setDisplayValue(detectionPattern);
                    result.setFilterReason(filterReason);
                    result.setPriority(getPatternPriority(detectionPattern));
                    formatLine(info, result);

                    lastStart = lineInfo.getStartLine();
                }
            }
            catch (Throwable exp) {
                // Errors in the regex pass propagate to the caller, and the token pass below is
                // never reached.
                throw exp;
            }

        }

        // Second pass: the same buffer is lexed, and identifier tokens are matched against the
        // plain-word table.
        GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());
        VbLexer lexer = new VbLexer(reader);
        try {
            m_currentLine = info.getLine();
            m_currentStartLineIndex = 0;
            setLineNumber(info.getLine());
            Token token = lexer.nextToken();
            while (token.getType() != Token.EOF) {
                if (token.getType() == VbLexer.IDENTIFIER) {
                    String theString = token.getText();
                    // The lookup ignores case: a token "MSGBOX" finds the entry stored for
                    // "MsgBox", and thePattern holds that original key.
                    String thePattern = m_simplePatterns.get(theString.toLowerCase(Locale.ROOT));

                    if (thePattern != null) {
                        boolean valid;

                        lineInfo = recomputeLineInfo(info.getLineList(), buffer, info.getLine()
                                + token.getLine() - 1,
                                token.getCharPositionInLine(), theString.length());
                        theLine = lineInfo.getLine();

                        ScanStatusType type;
                        String filterReason = null;
                        // Absolute buffer offsets are rebuilt from the line info, so isValid gets
                        // the same kind of coordinates as in the regex pass.
                        int start = lineInfo.getStartLine() + lineInfo.getStartIndexInLine();
                        int end = lineInfo.getStartLine() + lineInfo.getEndIndexInLine();
                        valid = isValid(buffer, start, end);
                        if (!valid) {
                            token = lexer.nextToken();
                            continue;
                        }

                        type = ScanStatusType.ACTIVE;

                        if (ignoreError(info.getLineList(), buffer, theLine,
                                lineInfo.getStartLine() + lineInfo.getStartIndexInLine(), info.getCommentList())) {
                            token = lexer.nextToken();
                            continue;
                        }

                        if ((filterReason = filterMethodLine(theLine)) != null) {
                            type = ScanStatusType.FILTERED;
                        } else {
                            // An active row takes its reason straight from the controller map
                            // value for the original key.
                            filterReason =
                                    scannerController.getLocaleSensitiveMethodPatterns().get(thePattern);
                        }

                        // Only tokens on the buffer's first line carry
                        // info.getCharPositionInLine() as the column argument; later lines pass 0.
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
                        result.setStatus(type.toLowerCase());
                        result.setDisplayValue(thePattern);
                        result.setFilterReason(filterReason);
                        result.setPriority(getPatternPriority(thePattern));
                        formatLine(info, result);
                    }
                }
                token = lexer.nextToken();
            }

        }
        catch (Exception exp) {
            // Token-pass failures are logged and reported to the controller instead of thrown, so
            // rows already sent to formatLine by either pass remain.
            String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.VbMethodAnalyzer.FAILEDI_379"), GIUtilities.normalizePath(getCurrentFile().getAbsolutePath()), getLineNumber(), exp.getLocalizedMessage());
            GyzrLogger.getLogger(getClass()).error(msg, exp);
            scannerController.reportStatus(msg, GObservable.GObservableReportStatus.ERROR);
        }
    }

    /**
     * Checks if is re.
     *
     * @param pattern the pattern
     *
     * @return true, if regular expression
     */
    private boolean isRE(String pattern)
    {
        // Returns true at the first character that is not a letter, digit or underscore. An empty
        // string or "Get_Value2" gives false. Character.isLetterOrDigit accepts Unicode letters,
        // so "Größe" also counts as a plain word.
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);

            if (!Character.isLetterOrDigit(c) && (c != '_')) {
                return true;
            }
        }

        return false;
    }

}
