/*
 * Runs every configured general regex over a source buffer and turns each match into a scan result
 * row, except matches that are ignored or fall inside a comment. The constructor compiles the
 * line-filter regexes once into a map keyed by their source text. For each match, analyzeType cuts
 * the enclosing line(s) from the original buffer and asks filterPatternLine whether any filter
 * matches that text; if one does, the row is marked filtered and the filter's source becomes the
 * reason. Matching runs on the buffer, but text is cut from the original buffer at the same
 * offsets, so the two must line up index for index.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternAnalyzer extends Analyzer
{
    /**
     * A general pattern recognised by its exact text; when compiling it throws, analyzeType
     * retries with a closing bracket appended.
     */
    private static final String BAD_GLOBALYZER2X_PATTERN = "\\schar\\s+[a-zA-Z0-9]*\\s*[\\[\\s*[A-Za-z0-9_]+\\s*\\]";
    
    /**
     * Keys are the filters' source strings and are what filterPatternLine returns as the filter
     * reason; Hashtable iteration order is unspecified, so when several filters match one line,
     * which one is reported is not fixed.
     */
    protected Hashtable<String, Pattern> m_patternLineFilterPatterns;
    
    public PatternAnalyzer(ScanController scannerController)
    {
        super(scannerController);
        m_reportType = ScanResultType.GENERAL_PATTERNS;
        
        m_patternLineFilterPatterns = new Hashtable<String, Pattern>();
        // With no filter list the map stays empty, and filterPatternLine then returns null for
        // every line.
        if (scannerController.getGeneralPatternLineFilters() != null)
        {
            Enumeration enumeration = scannerController.getGeneralPatternLineFilters().elements();
            while (enumeration.hasMoreElements())
            {
                String pattern = (String) enumeration.nextElement();
                try
                {
                    // MULTILINE lets ^ and $ match at line breaks and DOTALL lets . cross them,
                    // which matters because the tested text may span several lines.
                    Pattern exp = Pattern.compile(pattern, Pattern.MULTILINE | Pattern.DOTALL);
                    m_patternLineFilterPatterns.put(pattern, exp);
                }
                catch (Exception e)
                {
                    // A filter that fails to compile is logged, reported with error status and
                    // left out of the map; the loop goes on with the remaining filters.
                    String msg = CoreMessages.getString("com.talmerel.scanner.investigator.PatternAnalyzer.INVALID_322")
                            + pattern;
                    GyzrLogger.getLogger(this.getClass()).error(msg, e);
                    this.reportStatus(msg, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
                }
            }
        }
    }
    
    /**
     * Throws an exception if one of the general patterns cannot be compiled.
     */
    @Override
    public void analyzeType(AnalyzerInfo info) throws Exception
    {
        // hasError is cleared at the start of each call.
        hasError = false;
        Enumeration patterns;
        String pattern;
        String filterString = null;
        int end = 0;
        int start = 0;
        int lastStart = 0;
        String buffer = info.getBuffer();
        String origBuffer = info.getOriginalBuffer();
        patterns = scannerController.getGeneralPatterns().elements();
        Matcher matches;
        Pattern exp;
        String theLine = null;
        String matchText = null;
        GILineInfo lineInfo = null;
        String lastTriedRegex = "";
        while (patterns.hasMoreElements())
        {
            // Position and line tracking restart for every pattern, because each pattern rescans
            // the buffer from the top; lastStart tells setPageLineNumber where the previous
            // match's line began, since find returns matches in ascending order.
            start = 0;
            end = 0;
            lastStart = 0;
            m_currentLine = info.getLine();
            m_currentStartLineIndex = 0;
            setLineNumber(info.getLine());
            pattern = patterns.nextElement().toString();
            lastTriedRegex = pattern;
            try
            {
                exp = null;

                try
                {
                    exp = Pattern.compile(pattern, Pattern.MULTILINE | Pattern.DOTALL);
                }
                catch (Exception ex)
                {
                    // Any other compile failure leaves exp null, which leads to the exception
                    // below and stops the remaining patterns for this buffer.
                    if (pattern.equals(BAD_GLOBALYZER2X_PATTERN))
                    {
                        pattern = pattern + "]";
                        exp = Pattern.compile(pattern, Pattern.MULTILINE | Pattern.DOTALL);
                    }
                }

                if (exp != null)
                {
                    matches = exp.matcher(buffer);
                    theLine = null;
                    while (matches.find())
                    {
                        start = matches.start();
                        end = matches.end();
                        // Offsets found in buffer are applied to origBuffer, so both strings must
                        // have the same length.
                        matchText = origBuffer.substring(start, end);
                        
                        lineInfo = setPageLineNumber(info.getLineList(), lastStart, start, origBuffer, matchText);
    
                        // find the start and end of the line(s) holding the match
                        int startLine = LineSeparatorRecognizer.getStartOfLineFromIndex(info.getLineList(), start);
                        int endLine = LineSeparatorRecognizer.getEndOfLineFromIndex(info.getLineList(), end, false);
                        theLine = origBuffer.substring(startLine, endLine);
                        
                        filterString = null;
    
                        // A match whose line info has no line produces no row but still advances
                        // lastStart.
                        if (lineInfo.getLine() != null)
                        {
                            ScanStatusType type = ScanStatusType.ACTIVE;
                            if (ignoreError(info.getLineList(), buffer, theLine, start, info.getCommentList()))
                            {
                                // continue skips the lastStart update at the end of the loop, so
                                // it is done here before leaving.
                                lastStart = lineInfo.getStartLine();
                                continue;
                            }
                            else if (isComment(start, info.getCommentList()))
                            {
                                lastStart = lineInfo.getStartLine();
                                continue;
                            }
                            else
                            {
                                filterString = pattern;
                                // filterPatternLine returns the first filter whose regex finds a
                                // match in the line. For example, the pattern strcpy with the
                                // filter //\s*ok on the line "strcpy(a,b); // ok" yields status
                                // FILTERED with reason //\s*ok; with no matching filter the reason
                                // falls back to the pattern itself.
                                if (type == ScanStatusType.ACTIVE)
                                {
                                    filterString = filterPatternLine(theLine);
                                    if (filterString != null)
                                        type = ScanStatusType.FILTERED;
                                }
                                
                                if (type == ScanStatusType.ACTIVE)
                                {
                                    filterString = pattern;
                                }
    
                                ScanResultRow result = new ScanResultRow(lineInfo, 0);
    
                                result.setLineNum(getLineNumber());
                                // The absolute offset is the buffer's offset plus the line start
                                // plus the column, so an offset of 1000, a line start of 40 and a
                                // column of 5 give 1045.
                                result.setOffset(info.getOffset() + lineInfo.getStartLine()
                                        + lineInfo.getStartIndexInLine());
                                result.setResultType(m_reportType.getValue());
                                result.setDetail(matchText);
                                result.setLineText(GIUtilities.normalizeWhitespace(theLine));
                                // The row records the normalised line text and the pattern as
                                // display value, plus the pattern's priority.
                                result.setStatus(type.toLowerCase());
                                result.setDisplayValue(pattern);
                                result.setFilterReason(filterString);
                                result.setPriority(getPatternPriority(pattern));
    
                                // The completed row is passed to formatLine.
                                formatLine(info, result);
                            }
                        }
                        lastStart = lineInfo.getStartLine();
                    }
                }
                else
                {
                    // Reached only when a pattern could not be compiled; the exception leaves the
                    // loop, so later patterns are not scanned.
                    throw (new Exception(CoreMessages.getString("com.talmerel.scanner.investigator.PatternAnalyzer.FAILEDT_323")
                            + pattern));
                }
            }
            finally
            {
            }
        }
    }
    
    /**
     * filterPatternLine: checks a line against the pattern line filters
     * @param theLine
     * @return the first filter pattern matching the line, or null if the line should be kept
     */
    protected String filterPatternLine(String theLine)
    {
        Pattern filterExp;
        String filterString;
        String msg;
        Matcher m;
        String lastTriedRegex = "";
        // Each filter is tried in turn until one matches.
        Iterator<String> keys = m_patternLineFilterPatterns.keySet().iterator();
        while (keys.hasNext())
        {
            filterString = (String) keys.next();
            lastTriedRegex = filterString;
            filterExp = (Pattern) m_patternLineFilterPatterns.get(filterString);
            
            m = filterExp.matcher(theLine);
            try
            {
                // find searches anywhere in the line rather than requiring the whole line to
                // match.
                if (m.find()) return filterString;
            }
            catch (Exception e)
            {
                // An exception while matching is reported and logged, and the loop moves on to the
                // next filter rather than treating the line as filtered.
                msg = CoreMessages.getString("com.talmerel.scanner.investigator.PatternAnalyzer.INVALID_322")
                        + lastTriedRegex;
                this.reportStatus(msg, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
                GyzrLogger.getLogger(this.getClass()).error(msg, e);
            }
            
        }
        // null tells analyzeType to keep the match active.
        return null;
    }
}
