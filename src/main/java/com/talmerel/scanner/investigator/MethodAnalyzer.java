package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.MethodCallType;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.Token;

/**
 * Finds locale-sensitive methods by running each detection regex over the raw buffer and reports
 * each surviving match as an UNSAFE_METHODS row.
 */
public class MethodAnalyzer extends Analyzer {

    /**
     * Keyed by the pattern's source text. Holds only patterns that compiled.
     */
    protected Hashtable<String, Pattern> m_rePatterns;

    /**
     * Also keyed by source text. These compile with DOTALL and MULTILINE, so a filter's ^ and $
     * also match at line breaks inside the tested line.
     */
    protected Hashtable<String, Pattern> m_methodLineFilterPatterns;

    public MethodAnalyzer(ScanController scannerController) {
        super(scannerController);

        m_reportType = ScanResultType.UNSAFE_METHODS;
        m_rePatterns = new Hashtable<String, Pattern>();
        m_methodLineFilterPatterns = new Hashtable<String, Pattern>();

        // Both pattern sets are compiled only inside this block. With no method line filter,
        // m_rePatterns stays empty and analyzeType reports nothing.
        if (scannerController.getMethodLineFilter() != null) {
            // compile the method line filter regular expressions
            Enumeration<String> enumeration = scannerController.getMethodLineFilter().elements();
            while (enumeration.hasMoreElements()) {
                String pattern = enumeration.nextElement();
                // A pattern that fails to compile is logged, reported and left out. The remaining
                // patterns still compile.
                try {
                    Pattern exp = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE);
                    m_methodLineFilterPatterns.put(pattern, exp);
                } catch (Exception e) {
                    String msg = CoreMessages.getString("com.talmerel.scanner.investigator.MethodAnalyzer.INVALID_316") + pattern;
                    GyzrLogger.getLogger(getClass()).error(msg, e);
                    reportStatus(msg, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
                }
            }

            // compile the method and field regular expressions
            for (String pattern : scannerController.getLocaleSensitiveMethodPatterns().keySet()) {
                try {
                    // No flags here, so ^ and $ anchor to the whole buffer rather than to each
                    // line.
                    Pattern exp = Pattern.compile(pattern);
                    m_rePatterns.put(pattern, exp);
                } catch (Exception e) {
                    String msg = CoreMessages.getString("com.talmerel.scanner.investigator.MethodAnalyzer.INVALID_317") + pattern;
                    GyzrLogger.getLogger(getClass()).error(msg, e);
                    reportStatus(msg, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
                }
            }
        }
    }

    @Override
    public void analyzeType(AnalyzerInfo info) throws Exception {
        hasError = false;
        String buffer = info.getBuffer();
        GILineInfo lineInfo = null;
        MethodCallType callType = GISupportedLanguages.getMethodCallType(m_config.getProjectProgrammingLanguage());

        // Each pattern rescans the whole buffer, so line tracking and lastStart restart at the
        // buffer's first line for every pattern.
        for (String detectionPattern : m_rePatterns.keySet()) {
            m_currentLine = info.getLine();
            m_currentStartLineIndex = 0;
            setLineNumber(info.getLine());

            int end = 0;
            int start = 0;
            int lastStart = 0;
            String displayName = detectionPattern;
            try {
                Pattern exp = m_rePatterns.get(detectionPattern);
                Matcher matches = exp.matcher(buffer);
                String theLine = null;
                while (matches.find()) {
                    start = matches.start();
                    end = matches.end();
                    String matchText = buffer.substring(start, end);
                    // lastStart must be advanced on every path, including each continue, before
                    // the next find(). It marks where the line search resumes for the next match.
                    lineInfo = setPageLineNumber(info.getLineList(), lastStart, start, buffer, matchText);
                    String aLine = lineInfo.getLine();
                    if (isInString(buffer, start, end, lineInfo)) {
                        lastStart = lineInfo.getStartLine();
                        continue;
                    }

                    // make sure the detection is not the tail end of some other variable or method name
                    if(start > 0) {
                        char prevChar = buffer.charAt(start - 1);
                        if (Character.isLetterOrDigit(prevChar) || prevChar == '_') {
                            lastStart = lineInfo.getStartLine();
                            continue;
                        }
                    }

                    // A match that reaches the very end of the buffer has no following character
                    // to check. It ends this pattern's scan without a row.
                    if(end >= buffer.length()) {
                        break;
                    }

                    // make sure the detection is not the head end of some other variable or method name
                    char nextChar = buffer.charAt(end);
                    // For objectivec, a following letter, digit or underscore does not reject the
                    // match.
                    if (end > 0 && !m_config.getProjectProgrammingLanguage().equals("objectivec") &&
                        (Character.isLetterOrDigit(nextChar) || nextChar == '_')) {
                        lastStart = lineInfo.getStartLine();
                        continue;
                    }

                    // if our method (detection) requires a following paren, move the end to the first non-whitespace char
                    // and check that the char is a '('
                    int i = end;
                    // The first pass re-reads charAt(end). Example: "foo  (" skips both spaces and
                    // stops on '('. If only whitespace follows to the end of the buffer, nextChar
                    // stays whitespace.
                    while (Character.isWhitespace(nextChar) && i < buffer.length()) {
                        nextChar = buffer.charAt(i++);
                    }

                    // Only languages whose call type is PARENTHESES require a '(' after the name.
                    if (callType == MethodCallType.PARENTHESES && nextChar != '(') {
                        lastStart = lineInfo.getStartLine();
                        continue;
                    }

                    String filterReason = null;
                    ScanStatusType type = ScanStatusType.ACTIVE;
                    // When lineInfo has no line text, theLine keeps the previous match's line.
                    if (aLine != null) {
                        theLine = aLine;
                    }

                    // line contains an ignore error or a single line comment start indicator
                    if (ignoreError(info.getLineList(), buffer, theLine, start, info.getCommentList()) || isComment(start, info.getCommentList())) {
                        lastStart = lineInfo.getStartLine();
                        continue;
                    }

                    // filter the method line for expected LSM types
                    filterReason = filterMethodLine(theLine);
                    if (filterReason != null) {
                        type = ScanStatusType.FILTERED;
                    }

                    if (type == ScanStatusType.ACTIVE) {
                        filterReason = buildLSMFilterReason(getLSMGroupName(detectionPattern, null), detectionPattern, null);
                    }

                    ScanResultRow result = new ScanResultRow(lineInfo, 0);
                    result.setLineNum(getLineNumber());
                    // Absolute position: the buffer's offset in the file plus the line start plus
                    // the index within the line.
                    result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                    result.setResultType(m_reportType.getValue());
                    result.setDetail(matchText);
                    result.setLineText(GIUtilities.normalizeWhitespace(theLine));
                    result.setStatus(type.toLowerCase());
                    result.setDisplayValue(displayName);
                    result.setFilterReason(filterReason);
                    result.setPriority(getPatternPriority(detectionPattern));

                    formatLine(info, result);

                    lastStart = lineInfo.getStartLine();
                }
            } catch (Throwable exp) {
                throw exp;
            }
        }
    }

    /**
     * Run the method line against the method line filter file.
     *
     * @param theLine
     * @return the matching filter pattern
     *         if the method line passes the expected LSM filter, otherwise null
     */
    protected String filterMethodLine(String theLine) {
        // Returns the source text of the first filter that finds a match in theLine. Hashtable
        // order is unspecified, so when several filters match, which one is returned is not fixed.
        // A null theLine makes matcher() throw. The error is reported and null is returned, so the
        // line counts as unfiltered.
        String filterString, lastTriedRegex = "";

        try {
            Pattern filterExp;
            for (Iterator iterator = m_methodLineFilterPatterns.keySet().iterator(); iterator.hasNext(); ) {
                filterString = (String) iterator.next();
                // Recorded so the error report can name the filter that was being tried when
                // something was thrown.
                lastTriedRegex = filterString;
                filterExp = m_methodLineFilterPatterns.get(filterString);
                Matcher filterMatch = filterExp.matcher(theLine);
                if (filterMatch.find()) {
                    return filterString;
                }
            }

        } catch (Throwable e) {
            String msg = CoreMessages.getString("com.talmerel.scanner.investigator.MethodAnalyzer.INVALID_316") + lastTriedRegex;
            reportStatus(msg, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
            GyzrLogger.getLogger(getClass()).error(msg);

            // ThreadDeath is rethrown so thread termination is not swallowed. Any other throwable
            // ends in a null return.
            if (e instanceof ThreadDeath) {
                throw new ThreadDeath();
            }
        }

        return null;
    }

    /**
     * Does an overall valid check for the testName in the buffer.
     * Verifies there is no prefix to the name and the name is
     * followed by "(".
     *
     * @param buffer   code text to search
     * @param start  start index of testName in buffer
     * @param end    end index of testName in buffer
     * @return true if validation passes
     */
    protected boolean isValid(String buffer, int start, int end) {
        // Rules: the name must not follow a letter, digit or '_', and must be followed, after
        // optional whitespace, by '('.
        boolean valid = true;

        if (start > 0) {
            char prevChar = buffer.charAt(start - 1);

            if (Character.isLetterOrDigit(prevChar) || prevChar == '_') {
                valid = false;
            }
        }

        if (!valid)
            return false;

        // When end is at or past the last index, there is nothing after the name to check, so only
        // the prefix rule applies and the result is true.
        if (end <= 0 || end > (buffer.length() - 1)) {
            return true;
        }

        char nextChar = buffer.charAt(end);

        if (Character.isLetterOrDigit(nextChar) || nextChar == '_') {
            valid = false;
        }

        int i = end;
        // The scan stops at the last character. Example: "foo   " at the buffer end leaves
        // nextChar as whitespace and gives false.
        while (Character.isWhitespace(nextChar) && i < buffer.length() - 1) {
            i++;
            nextChar = buffer.charAt(i);
        }

        if (nextChar != '(') {
            valid = false;
        }

        return valid;
    }

    /**
     * For the case where we're parsing C style code and we need to handle
     * concatenated identifiers.  So, in java code, for example, when we encounter
     * java.lang.StringBuffer, this method works with the token stream to recompose
     * the qualified name into a single token.
     *
     * @param buffer
     * @param sl
     * @param lastKnownIdent
     * @param identId
     * @param eofToken
     *
     * @return Token[] -
     * <br>element 0: the token to process - may be the same as lastKnownIdent
     *         if not a qualified name
     * <br>element 1: the last identifier of the qualified name, or lastKnownIdent
     *         if not a qualified name
     * <br>element 2: the next typed token from the lexer used to determine whether this
     *         was a qualified name
     */
    protected Token[] getQualifiedIdentifier(String buffer, Lexer sl, CommonToken lastKnownIdent,
                                             int identId, int eofToken) {
        // Tokens read here are consumed from the lexer. The caller must continue from element 2,
        // not call nextToken() again.
        int pos = lastKnownIdent.getStopIndex() + 1;
        if (pos >= buffer.length()) {
            return new Token[]{lastKnownIdent, lastKnownIdent, sl.nextToken()};
        }

        // If this token is not ".", it is returned as element 2 unchanged.
        Token t = sl.nextToken();
        if (t.getText() == null || !t.getText().equals(".")) {
            return new Token[]{lastKnownIdent, lastKnownIdent, t};
        }

        // we've got a qualified name...
        Token lastIdent = null;
        if (t.getText().equals(".")) {
            // check if its [ident].[ident]...
            do {
                t = sl.nextToken();
                if (t.getType() != eofToken && t.getType() == identId) {
                    lastIdent = t;
                    pos = ((CommonToken) lastIdent).getStopIndex() + 1;
                    // The dot must sit directly after the identifier in the buffer. "a .b" ends
                    // the name at "a".
                    if (pos < buffer.length() && buffer.charAt(pos) == '.') {
                        t = sl.nextToken();
                        if (t.getText() == null || !t.getText().equals(".")) {
                            break;
                        }
                    } else {
                        t = sl.nextToken();
                        break;
                    }
                } else {
                    break;
                }
            } while (true);
        }

        // Reached when "." is not followed by an identifier. The dot has already been consumed,
        // and t is the token after it.
        if (lastIdent == null)
            return new Token[]{lastKnownIdent, lastKnownIdent, t};

        // the [ident].[ident].[ident]
        CommonToken token = new CommonToken(1);
        token.setLine(lastKnownIdent.getLine());
        token.setCharPositionInLine(lastKnownIdent.getCharPositionInLine());
        int i = lastKnownIdent.getStartIndex();
        token.setStartIndex(i);
        i = ((CommonToken) lastIdent).getStopIndex();
        token.setStopIndex(i);
        token.setText(buffer.substring(lastKnownIdent.getStartIndex(), i + 1));

        return new Token[]{token, lastIdent, t};
    }

    /**
     * linePos is the name's index within theLine. Only whitespace may sit between the name and
     * '('. A '(' on a later line is not found, so the result is false.
     */
    protected boolean isMethodCall(String methodName, String theLine, int linePos) {

        // Check if this text is followed by a "("
        int i = linePos + methodName.length();
        while (i < theLine.length()) {
            if (Character.isWhitespace(theLine.charAt(i))) {
                i++;
                continue;
            }

            if (theLine.charAt(i) == '(') {
                return true;
            }

            return false;
        }

        return false;
    }

}
