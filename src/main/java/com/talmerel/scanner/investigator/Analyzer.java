/*
 * Scans one source block per call and turns findings into stored scan results, serving as the
 * shared base for concrete analyzers. analyze wraps the subclass's analyzeType with the
 * controller's timer and turns a ThreadDeath into ScanTimeoutException. Ignore markers and
 * embedded blocks are blanked with spaces while line separators are kept, so offsets and line
 * numbers in the masked text still match the original. Line lookups share a forward-only cursor
 * (m_currentLine, m_currentStartLineIndex) and a running lineNumber across calls, so requests must
 * come in non-decreasing line order. formatLine stores or counts each result, and the pattern
 * lookups read priorities and types from the controller's ruleset.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.FileParseException;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.ScanPriorityType;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.database.hibernate.util.ScanTimeoutException;
import com.talmerel.scanner.antlr.WebFileMapper;
import com.talmerel.scanner.resources.ProgrammingLanguage;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.PatternData;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.antlr.runtime.CommonToken;

/**
 * Subclasses implement analyzeType and call the protected helpers; one instance keeps line and
 * error state across the calls it makes for a block.
 */
public abstract class Analyzer extends GObservable {

    private int diagScanCounter = 0;
    /**
     * Selects which ruleset lists the pattern lookups consult, and is passed to the controller for
     * stop checks and result counts; subclasses may reassign it.
     */
    protected ScanResultType m_reportType = ScanResultType.EMBEDDED_STRINGS;
    private int lineCount = 0;
    private int fileCount = 0;
    /**
     * Forward-only cursor for recomputeLineInfo: the line it has reached and that line's start
     * offset in the buffer.
     */
    protected int m_currentLine;
    protected int m_currentStartLineIndex;
    /**
     * Running page line number, advanced by recomputeLineInfo and replaced by setPageLineNumber;
     * reportError includes it in messages.
     */
    private int lineNumber;
    private File currentFile = null;
    protected final ScanController scannerController;
    protected ScanConfiguration m_config = null;
    private String programmingLanguage = null;
    private String languageVariant = null;
    private String defaultDirectory = null;
    /**
     * Set by reportError and passed to every later ProjectDao.addScanResult call from this
     * instance; nothing here clears it.
     */
    protected boolean hasError = false;

    public Analyzer(ScanController scannerController) {
        this.scannerController = scannerController;
        // The configuration is read from the controller once, here, and used by all masking and
        // ignore checks.
        m_config = scannerController.getScanConfiguration();
    }

    protected void addToFileCount() {
        ++fileCount;
    }

    private void addToPageLineNumber(int number) {
        lineNumber += number;
    }

    /**
     * Skips the block entirely when the controller says scanning of m_reportType should stop;
     * otherwise it times analyzeType and stops the timer on every exit path except ThreadDeath.
     */
    protected void analyze(AnalyzerInfo info) throws ScanTimeoutException, FileParseException, Exception {
        try {
            if (!scannerController.stopScan(m_reportType)) {
                scannerController.startTimer();
                analyzeType(info);
                scannerController.stopTimer();
            }
        }
        catch (FileParseException e) {
            scannerController.stopTimer();
            throw e;
        }
        catch (Exception e) {
            scannerController.stopTimer();
            throw e;
        }
        catch (ThreadDeath ex) {
            // ThreadDeath is an Error, so it reaches neither Exception clause; the timer is
            // replaced rather than stopped before the timeout is raised.
            scannerController.deleteTimer();
            scannerController.createTimer();
            try {
                // A one-second pause before signalling the timeout; an interrupt during it is
                // swallowed.
                Thread.sleep(1000);
            }
            catch (Exception e) {}
            // Callers see the timeout as a checked ScanTimeoutException instead of ThreadDeath.
            throw new ScanTimeoutException();
        }
        catch (Throwable ex) {
            scannerController.stopTimer();
            throw ex;
        }
     }

    /**
     * Implemented by each analyzer to scan the block that info describes and report findings
     * through formatLine.
     */
    public abstract void analyzeType(final AnalyzerInfo info) throws FileParseException, Exception;

    /**
     * In a normal scan the result is persisted, except in demo mode once the controller's limit
     * for it is reached; in a diagnostic scan nothing is stored and only active results are
     * counted locally.
     */
    protected void formatLine(final AnalyzerInfo info,
            ScanResultRow result) throws Exception {
        if (!getDiagnosticScan()) {
            // The condition is true whenever demo mode is off, so the limit only applies in demo
            // mode.
            if (!GyzrConfig.getInstance().isDemo() || !scannerController.getLimitReached(result)) {
                //shift the positions by the file content offset
                if (info.getFileContentInfo().getOffset() != 0) {
                    // Positions were computed relative to the block, so the block's offset in the
                    // file is added to make them file-absolute; for example offset 100 turns
                    // startpos 5 into 105.
                    int offset = info.getFileContentInfo().getOffset();
                    result.setOffset(result.getOffset() + offset);
                    result.setStartpos(result.getStartpos() + offset);
                    result.setEndpos(result.getEndpos() + offset);
                }

                try {
                    ProjectDao.addScanResult(info.getSession(), info.getProject(), info.getScan(),
                                             result, info.getScanResultFile(), hasError,
                                             info.getDeletedResults());
                }
                catch (Exception e) {
                    // The failure is logged and rethrown, so the caller's analyze path stops the
                    // timer and propagates it.
                    GyzrLogger.getLogger(getClass()).error(
                            CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.UNABLET_268"),
                            e);
                    throw e;
                }
            }
        }
        else if (result.getStatus().equalsIgnoreCase("active")) {
            ++diagScanCounter;
        }

        // Runs for every result, including diagnostic ones and those skipped by the demo limit.
        scannerController.addResultCount(result);
    }

    public boolean getAbort() {
        // True only in the SCAN_ABORTED state, not for other stop conditions.
        return scannerController.getState() == ScanController.ScanExecutionStatus.SCAN_ABORTED;
    }

    public File getCurrentFile() {
        return this.currentFile;
    }

    public String getDefaultDirectory() {
        return defaultDirectory;
    }

    public boolean getDiagnosticScan() {
        return this.m_config.getDiagnosticScan();
    }

    public int getFileCount() {
        return this.fileCount;
    }

    /**
     * Used when the error lies on the first line: that line runs from offset 0 to the start of the
     * first separator, so lineList must hold at least one entry.
     */
    private GILineInfo getFirstLine( LineSeparatorInfo lineList[],
            final String theFile, final String theError, int startError ) {
        int endLineIdx = lineList[0].separatorStart;
        String theLine = theFile.substring(0, endLineIdx);
        return new GILineInfo(startError, 0, theLine, theError);
    }

    public String getLanguageVariant() {
        return this.languageVariant;
    }

    /**
     * Returns the text after the last dot, or the whole string when there is none (lastIndexOf
     * gives -1, so the start is 0); for "class a.b.Foo" it gives "Foo".
     */
    private String getLastSubstring(final String filename) {
        int dotIndex = filename.lastIndexOf(".") + 1;
        return filename.substring(dotIndex);
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    public String getProgrammingLanguage() {
        return this.programmingLanguage;
    }

    public String getToday() {
        // Uses the medium date style of the JVM's default locale.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String s = df.format(new Date());
        return s;
    }

    /**
     * Three checks run in order and stop at the first hit: the error lies inside an ignore block,
     * the previous line carries the ignore-next-line marker inside a comment token, or the current
     * line carries the ignore-line marker. A failure is logged and reported as an ERROR status,
     * and whatever was decided so far is returned.
     */
    protected boolean ignoreError(LineSeparatorInfo lineList[], final String theFile,
            final String theLine, final int errorStartIndex, List<CommonToken> commentList) {
        boolean ignore = false;

        try {

            boolean isInCommentBlock = isInBlockComment(errorStartIndex,
                                                        this.m_config.getStartIgnoreComment(),
                                                        this.m_config.getEndIgnoreComment(),
                                                        commentList);
            if (isInCommentBlock) {
                return true;
            }

            // Finds the line before the one holding errorStartIndex, so the next-line marker only
            // counts when it sits directly above the error.
            String prevLine = LineSeparatorRecognizer.getPreviousLine(lineList, theFile, errorStartIndex);
            String ignoreLineComment = this.m_config.getIgnoreNextLineComment();
            int indexIgnoreLine = -1;

            if (prevLine != null && prevLine.length() > 0) {
                indexIgnoreLine = prevLine.indexOf(ignoreLineComment);

                if (indexIgnoreLine > -1) {
                    // The previous line's text is mapped back to a file offset by its first
                    // occurrence in the whole file, and the marker offset within that line is
                    // added to it.
                    int lineIndex = theFile.indexOf(prevLine);
                    int ignoreInFile = lineIndex + indexIgnoreLine;
                    isInCommentBlock
                    = isComment(ignoreInFile, commentList);
                    if (isInCommentBlock) {
                        ignore = true;
                    }
                }
            }
            if (!ignore && theLine != null) {

                ignoreLineComment = this.m_config.getIgnoreLineComment();
                // This marker is matched anywhere in the line text, without checking it against
                // the comment tokens.
                indexIgnoreLine = theLine.indexOf(ignoreLineComment);
                if (indexIgnoreLine > -1) {
                    ignore = true;
                }
            }
        }
        catch (Exception e) {
            final String userMessage = CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.GLOBALY_269");
            GyzrLogger.getLogger(getClass()).error(userMessage, e);
            scannerController.setStatus(GObservableReportStatus.ERROR, userMessage, e);
        }

        return ignore;
    }

    /**
     * The configured ignore comment must contain "[number]"; the text before it is the marker
     * prefix. Each prefix occurrence followed by digits is compared with issueNum; for example,
     * with the setting "skip[number]", the line "x // skip12" ignores issue 12 only.
     */
    protected synchronized boolean ignoreIssue( final String line, int issueNum ) {
        String ignoreIssueComment = m_config.getIgnoreStringComment();
        int start;
        int idx;
        int number;

        idx = ignoreIssueComment.indexOf("[number]");

        // Rejects a setting without the placeholder (-1) and one where it comes first (0), which
        // would leave an empty prefix.
        if ( idx <= 0 ) {
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.INVALID_270"));
            return false;
        }

        String markerPrefix = ignoreIssueComment.substring(0, idx);


        start = 0;

        while ( (idx = line.indexOf(markerPrefix, start)) != -1 ) {
            // The search resumes after this prefix even when no digits follow, so every occurrence
            // on the line is tried and the loop ends.
            start = idx + markerPrefix.length();

            int nstart = idx + markerPrefix.length();
            int nend = nstart;

            while ( nend < line.length() && Character.isDigit(line.charAt(nend)) ) {
                nend++;
            }

            if ( nend > nstart ) {
                try {
                    number = Integer.parseInt(line.substring(nstart, nend));
                } catch ( NumberFormatException e ) {
                    // A digit run too large for an int becomes -1 and does not match.
                    number = -1;
                }

                if ( number == issueNum ) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds the number of separator-list entries for detail, minus one, to the start line; with
     * lineNo 10 and three entries the result is 12.
     */
    protected int calculateIssueLine(int lineNo, String detail) {
        int lastLine = lineNo + LineSeparatorRecognizer.buildLineSeparatorList(detail).length - 1;
        return lastLine;
    }

    /**
     * Linear scan; both token bounds are inclusive, so an index on the last character of a comment
     * still counts.
     */
    protected boolean isComment(int startIndex, List<CommonToken> commentList) {
        for (CommonToken comment : commentList) {
            if (startIndex >= comment.getStartIndex() && startIndex <= comment.getStopIndex()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the comment tokens in list order. A token containing the start marker opens a region
     * that begins after its stop index, and the next token containing the end marker closes it.
     * The index must lie strictly between the two: with an opener stopping at 50 and a closer
     * starting at 120, index 80 matches but 50 and 120 do not. A token containing both markers
     * counts as an opener.
     */
    private boolean isInBlockComment(final int index,
            final String startIgnore, final String endIgnore,
            List<CommonToken> commentList) {
        boolean isInCommentBlock = false;
        int startBlock = -1;

        for (CommonToken comment : commentList) {
            if (comment.getText().contains(startIgnore)) {
                isInCommentBlock = true;
                startBlock = comment.getStopIndex();
            } else if (comment.getText().contains(endIgnore)) {
                if (isInCommentBlock && startBlock < index && index < comment.getStartIndex()) {
                    return true;
                }
                isInCommentBlock = false;
            }
        }

        return false;
    }

    /**
     * Start and end markers are both valid only when their offset lies inside some comment token.
     */
    private boolean isValidEnd(final int startIndex, List<CommonToken> commentList) {
        return isComment(startIndex, commentList);
    }

    private boolean isValidStart(final int index, List<CommonToken> commentList) {
        return isComment(index, commentList);
    }

    /**
     * Pairs start and end markers in order and blanks each pair's span in a copy of fileString,
     * keeping line separators. Searches begin at offset 1, so a marker at offset 0 is not found.
     * All searches run on the unmodified fileString, so marker offsets stay valid while the copy
     * is changed.
     */
    protected String handleRangeIgnore(final String fileString, final String startIgnoreComment,
            final String endIgnoreComment, List<CommonToken> commentList, boolean checkValid) {

        StringBuilder maskTheCode = new StringBuilder(fileString);

        int startIgnoreIndex = 0;
        int endIgnoreIndex = 0;

        startIgnoreIndex = this.nextComment(fileString, startIgnoreIndex + 1, startIgnoreComment);
        endIgnoreIndex = this.nextComment(fileString, endIgnoreIndex + 1, endIgnoreComment);

        // A lone end marker or a lone start marker only produces a warning, and nothing is masked.
        if ( startIgnoreIndex < 0 && endIgnoreIndex > 0) {
            this.reportMissingStart();
        }
        else if (startIgnoreIndex >= 0 && endIgnoreIndex < 0) {
            this.reportMissingEnd();
        }
        else {
            while ( ! (startIgnoreIndex < 0 && endIgnoreIndex < 0) ) {

                if ( (startIgnoreIndex < 0 && endIgnoreIndex < 0)  ||
                        (startIgnoreIndex < 0 && endIgnoreIndex < 0)
                        ) {
                    break;
                }

                if ( startIgnoreIndex < 0 ) {
                    this.reportMissingStart();
                    break;
                }

                if ( endIgnoreIndex < 0 ) {
                    this.reportMissingEnd();
                    break;
                }

                // With checkValid, a marker outside every comment token is passed over: the start
                // is advanced first if it is invalid, otherwise the end is; a marker in a string
                // literal therefore does not open or close a range.
                if (checkValid && ((! isValidStart(startIgnoreIndex, commentList)) ||
                        (! isValidEnd(endIgnoreIndex, commentList)))) {

                    if (isValidStart(startIgnoreIndex, commentList)) {
                        if (endIgnoreIndex >= 0) {
                            endIgnoreIndex = this.nextComment(fileString, endIgnoreIndex + 1, endIgnoreComment);
                        }
                        else {
                            this.reportMissingEnd();
                            break;
                        }

                    }
                    else if (isValidEnd(startIgnoreIndex, commentList)) {
                        if (startIgnoreIndex >= 0)  {
                            startIgnoreIndex = this.nextComment(fileString, startIgnoreIndex + 1, startIgnoreComment);

                        }
                        else {
                            this.reportMissingStart();
                            break;
                        }
                    }
                    else if (! isValidStart(startIgnoreIndex, commentList)){
                        startIgnoreIndex = this.nextComment(fileString, startIgnoreIndex + 1, startIgnoreComment);
                    }
                    else if ((endIgnoreIndex >= 0 && (! isValidEnd(endIgnoreIndex, commentList)))) {
                        endIgnoreIndex = this.nextComment(fileString, endIgnoreIndex + 1, endIgnoreComment);
                    }
                }

                else {

                    //since we are doing the mask on the entire code
                    //the start ignore index should always be less than the
                    //end index, if it is not, then there was a missing start
                    //so we move to the the next end index and start
                    //over

                    if (startIgnoreIndex > endIgnoreIndex) {
                        this.reportMissingStart();
                        endIgnoreIndex = this.nextComment(fileString, endIgnoreIndex + 1, endIgnoreComment);
                        continue;
                    }

                    if (!checkValid) {
                        // Without validation the two-character markers can overlap, for example in
                        // "@*@" the end lies one character after the start; such an end is
                        // skipped.
                        if (endIgnoreIndex - startIgnoreIndex < 2) {
                            endIgnoreIndex = this.nextComment(fileString, endIgnoreIndex + 1, endIgnoreComment);
                            continue;
                        }
                        else {
                            // Extends the span by two characters so the end marker itself is
                            // blanked too; when checkValid is true the end marker text is left in
                            // place, because the mask range excludes endIgnoreIndex.
                            endIgnoreIndex += 2;
                            maskThisHere(maskTheCode, startIgnoreIndex, endIgnoreIndex);
                        }
                    } else {
                        maskThisHere(maskTheCode, startIgnoreIndex, endIgnoreIndex);
                    }
                    // Both searches continue from just past the current markers, so the next start
                    // may still fall inside the span just masked.
                    startIgnoreIndex = this.nextComment(fileString, startIgnoreIndex + 1, startIgnoreComment);
                    endIgnoreIndex = this.nextComment(fileString, endIgnoreIndex + 1, endIgnoreComment);
                }
            }
        }
        return maskTheCode.toString();
    }

    protected String maskIgnoreItems(LineSeparatorInfo lineList[], final String fileString,
            WebFileMapper fileBlock, List<CommonToken> commentList, ProgrammingLanguage language, File file) {

        StringBuilder maskTheCode = new StringBuilder(fileString);

        String startIgnoreComment = this.m_config.getStartIgnoreComment();
        int startIgnoreIndex = 0;
        String endIgnoreComment = this.m_config.getEndIgnoreComment();
        int endIgnoreIndex = 0;
        String lineIgnoreComment = this.m_config.getIgnoreNextLineComment();
        int lineIgnoreIndex = 0;

        List<String> blockComments = language.getBlockComments();
        if (blockComments == null || blockComments.size() == 0) {
            blockComments = language.getLineComments();
        }

        startIgnoreComment = blockComments.get(0) + startIgnoreComment;
        endIgnoreComment = blockComments.get(0) + endIgnoreComment;
        lineIgnoreComment = blockComments.get(0) + lineIgnoreComment;

        // For each next-line marker, the end of the marker's line is taken as the start of the
        // following line, and that line is blanked up to its end; when either lookup returns -1
        // the line is left as is.
        lineIgnoreIndex = this.nextComment(fileString, lineIgnoreIndex + 1, lineIgnoreComment);
        while (lineIgnoreIndex >= 0) {
            int end1stIndex = LineSeparatorRecognizer.getEndOfLineFromIndex(lineList, lineIgnoreIndex, true);
            int end2ndIndex = LineSeparatorRecognizer.getEndOfLineFromIndex(lineList, end1stIndex, false);
            if (end1stIndex != -1 && end2ndIndex != -1) {
                maskIgnoreLine(maskTheCode, end1stIndex, end2ndIndex);
            }

            lineIgnoreIndex = this.nextComment(fileString, lineIgnoreIndex + 1, lineIgnoreComment);
        }

        // Range markers are checked against the comment tokens, so they only count when written
        // inside a real comment.
        String maskedString = handleRangeIgnore(maskTheCode.toString(), startIgnoreComment, endIgnoreComment, commentList, true);

        if (file.getName().endsWith(".cshtml")) {
            /*
             * Also need to check for CSHTML ignore comments
             */
            maskedString = handleRangeIgnore(maskedString, "@*", "*@", commentList, false);
        }

        maskTheCode = new StringBuilder(maskedString);

        // now the embedded parts of the block, replace non-newline-characters
        // with spaces
        if (fileBlock != null) {
            // Embedded block indices are file-absolute, so they are rebased on fileBlock's start;
            // the end is clamped to the last buffer index, but the start is not.
            List<WebFileMapper> embeddedBlocks = fileBlock.getEmbeddedList();
            for (WebFileMapper block : embeddedBlocks) {
                int start = block.getStartIndex() - fileBlock.getStartIndex();
                int end = Math.min(maskTheCode.length() - 1, block.getEndIndex() - fileBlock.getStartIndex());
                for (int i = start; i <= end; i++) {
                    if (! LineSeparatorRecognizer.isLineSeparator(maskTheCode.charAt(i))) {
                        maskTheCode.setCharAt(i, ' ');
                    }
                }
            }
        }
        return maskTheCode.toString();
    }

    /**
     * Blanks the half-open range [startIndex, endIndex) except characters in the line-separator
     * list, so line counts and offsets are kept.
     */
    private StringBuilder maskIgnoreLine(StringBuilder maskTheCode,
            int startIndex, int endIndex) {

        for (int i = startIndex; i < endIndex; i++) {
            char c = maskTheCode.charAt(i);
            if (LineSeparatorRecognizer.getLineSeparatorListString().indexOf(c) == -1 ) {
                        maskTheCode.setCharAt(i, ' ');
            }
        }
        return maskTheCode;
    }

    /**
     * Same blanking as maskIgnoreLine, over a half-open range; used for ignore ranges.
     */
    private StringBuilder maskThisHere(StringBuilder maskTheCode,
            int startIndex, int endIndex) {

        for (int i = startIndex; i < endIndex; i++) {
            char c = maskTheCode.charAt(i);
            if (LineSeparatorRecognizer.getLineSeparatorListString().indexOf(c) == -1 ) {
                        maskTheCode.setCharAt(i, ' ');
            }
        }
        return maskTheCode;
    }

    /**
     * Returns the marker's offset at or after startIndex, or -1 when none follows.
     */
    private int nextComment(final String content, int startIndex,
            final String ignoreComment) {

        return content.indexOf(ignoreComment, startIndex);
    }

    /**
     * Moves the shared cursor forward one line per step until it reaches line, adding one to
     * lineNumber each time; it never moves back, so a smaller line than the cursor's reuses the
     * current line start. The error starts at the line start plus column: with the line starting
     * at 40, column 5 and length 3, the error text is offsets 45 to 47. The error text is clipped
     * at the buffer end.
     */
    protected GILineInfo recomputeLineInfo(LineSeparatorInfo lineList[],
            final String buffer, final int line, final int column, final int stringLength) {
        int startError;
        String error;
        String theLine;

        while ( m_currentLine < line ) {

            m_currentStartLineIndex = LineSeparatorRecognizer.getEndOfLineFromIndex(lineList, m_currentStartLineIndex, true);
            m_currentLine++;
            addToPageLineNumber(1);
        }

        startError = m_currentStartLineIndex + column;
        error = buffer.substring(startError, Math.min(startError + stringLength, buffer.length()));

        // The returned line runs from the cursor's line start to the end of the line holding the
        // error's end, so a multi-line error yields several lines.
        int endOfTheLine = LineSeparatorRecognizer.getEndOfLineFromIndex(lineList, startError + stringLength, false);
        theLine = buffer.substring(m_currentStartLineIndex, endOfTheLine);

        GILineInfo lineInfo = new GILineInfo(startError, this.m_currentStartLineIndex, theLine, error);
        return lineInfo;
    }

    private void reportMissingEnd() {
        // Warns with the analyzer's simple class name appended, under the configured scan name.
        reportStatus(CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.MISSING_271")
                + this.getLastSubstring(this.getClass().toString()),
                     this.m_config.getScanName(), GObservableReportStatus.WARNING, false);
    }

    private void reportMissingStart() {
        reportStatus(CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.MISSING_272")
                + this.getLastSubstring(this.getClass().toString()),
                     this.m_config.getScanName(), GObservableReportStatus.WARNING, false);
    }

    public void setCurrentFile( File f ) {
        this.currentFile = f;
    }

    public void setDefaultDirectory(String path){
        // A null path is stored as an empty string, so the getter never returns null after this
        // call.
        this.defaultDirectory = path == null ? "" : path;
    }

    public void setLanguageVariant(String s) {
        this.languageVariant = s;
    }

    public void setLineNumber(int line) {
        this.lineNumber = line;
    }

    /**
     * lastStartIndex must be the offset that the stored lineNumber refers to: the separators
     * between it and startIndex are added, and the total is stored only when above zero. Zero
     * means the first line, which getFirstLine builds without updating lineNumber. Any other
     * failure is logged and the method returns null.
     */
    protected GILineInfo setPageLineNumber(LineSeparatorInfo[] lineList, int lastStartIndex,
                                        int startIndex, final String buffer, final String error)
    throws ScanTimeoutException
    {
        int lineNo = getLineNumber();
        String theLine = null;
        GILineInfo lineInfo = null;

        try {
            int startOfLine = lastStartIndex;
            lineNo += LineSeparatorRecognizer.getLineCountBetween(lineList, lastStartIndex, startIndex);
            startOfLine = LineSeparatorRecognizer.getStartOfLineFromIndex(lineList, startIndex);

            if ( lineNo > 0 ) {
                int startNextNewline = LineSeparatorRecognizer.getEndOfLineFromIndex(lineList, startOfLine, false);
                theLine = buffer.substring(startOfLine, startNextNewline);
                setLineNumber(lineNo);
                lineInfo = new GILineInfo(startIndex, startOfLine, theLine, error);
            }
            else {
                lineInfo = getFirstLine(lineList, buffer, error, startIndex);
            }

        }
        catch (ThreadDeath ex) {
            try {
                Thread.sleep(1000);
            }
            catch (Exception e) {}
            Object[] filenameParm = {this.currentFile != null ? this.currentFile.getAbsolutePath(): ""};
            String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.SCANNER_273"),  filenameParm);
            reportStatus(msg, this.m_config.getScanName(), GObservableReportStatus.WARNING, false);
            GyzrLogger.getLogger(this.getClass()).warn(msg);
            throw new ScanTimeoutException();
        }
        catch (Throwable e) {
            GyzrLogger.getLogger(this.getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.FAILEDT_274"));
        }

        return lineInfo;
    }

    public void setProgrammingLanguage(String s) {
        this.programmingLanguage = s;
    }

    public ScanResultType getReportType() {
        return this.m_reportType;
    }

    public int getDiagScanCounter() {
        // the analyzers are new for each block: the controller counts the whole scan
        return scannerController.getResultCount(ScanStatusType.ACTIVE, m_reportType);
    }

    /**
     * The current file must be set, because its path goes into the message. A ThreadDeath gets the
     * timeout message without exception text; other failures include the localized message or an
     * empty string. Sets hasError for later stored results.
     */
    protected void reportError(final String analMessage, final Throwable exp) {
        String msg;

        if (exp instanceof ThreadDeath) {
            msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.0SCANTI_275"),
                                  analMessage,
                                  GIUtilities.normalizePath(this.getCurrentFile().getAbsolutePath()),
                                  this.getLineNumber());
        }
        else {
            msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.Analyzer.0ERRORI_276"),
                                  analMessage,
                                  GIUtilities.normalizePath(this.getCurrentFile().getAbsolutePath()),
                                  this.getLineNumber(),
                                  (exp.getLocalizedMessage() != null ?
                                          exp.getLocalizedMessage() : ""));
        }

        reportStatus(msg, GObservableReportStatus.ERROR);

        GyzrLogger.getLogger(getClass()).error(msg);
        hasError = true;
    }

    /**
     * Returns the priority of the first rule matching pattern for the current report type, or
     * PRIORITY_1 when there is no ruleset, no match or another report type. For embedded strings
     * the retention, method, operand and concatenation lists are searched in that order.
     */
    public ScanPriorityType getPatternPriority(String pattern) {
        RulesetData ruleData = this.scannerController.getRulesetData();
        if (ruleData == null) {
            return ScanPriorityType.PRIORITY_1;
        }
        List<PatternData> patternList = null;
        if (m_reportType == ScanResultType.EMBEDDED_STRINGS) {
            patternList = this.scannerController.getRulesetData().getStringRetentionPatterns();
            PatternData patternData = PatternData.findPatternData(patternList, pattern);
            if (patternData != null) {
                return ScanPriorityType.value(patternData.getPriority());
            }
            patternList = this.scannerController.getRulesetData().getStringMethodPatterns();
            patternData = PatternData.findPatternData(patternList, pattern);
            if (patternData != null) {
                return ScanPriorityType.value(patternData.getPriority());
            }
            patternList = this.scannerController.getRulesetData().getStringOperandPatterns();
            patternData = PatternData.findPatternData(patternList, pattern);
            if (patternData != null) {
                return ScanPriorityType.value(patternData.getPriority());
            }
            patternList = this.scannerController.getRulesetData().getStringConcatenationPatterns();
            patternData = PatternData.findPatternData(patternList, pattern);
            if (patternData != null) {
                return ScanPriorityType.value(patternData.getPriority());
            }
        }
        else if (m_reportType == ScanResultType.UNSAFE_METHODS) {
            PatternData patternData = PatternData.findPatternData(this.scannerController.getRulesetData().getLocaleSensitiveMethodPatterns(), pattern);
            if (patternData != null) {
                return ScanPriorityType.value(patternData.getPriority());
            }
        }
        else if (m_reportType == ScanResultType.GENERAL_PATTERNS) {
            patternList = this.scannerController.getRulesetData().getGeneralPatterns();
            PatternData patternData = PatternData.findPatternData(patternList, pattern);
            return patternData != null ? ScanPriorityType.value(patternData.getPriority()) : ScanPriorityType.PRIORITY_1;
        }
        else if (m_reportType == ScanResultType.IMAGE_REFERENCES) {
            // Two fixed regex fragments are removed from the pattern before the static-file
            // lookup.
            pattern = pattern.replace("[\\w\\-\\.]+", "");
            pattern = pattern.replace("\\b(?!\\.)(?!(\\s*\\())", "");
            patternList = this.scannerController.getRulesetData().getStaticFilePatterns();
            PatternData patternData = PatternData.findPatternData(patternList, pattern);
            return patternData != null ? ScanPriorityType.value(patternData.getPriority()) : ScanPriorityType.PRIORITY_1;
        }

        return ScanPriorityType.PRIORITY_1;
    }

    /**
     * Only embedded-string scans have variable types here, taken from the string method patterns;
     * every other case returns null.
     */
    public String getPatternVarTypes(String pattern) {
        RulesetData ruleData = this.scannerController.getRulesetData();
        if (ruleData == null) {
            return null;
        }
        List<PatternData> patternList = null;
        if (m_reportType == ScanResultType.EMBEDDED_STRINGS) {
            patternList = this.scannerController.getRulesetData().getStringMethodPatterns();
            PatternData patternData = PatternData.findPatternData(patternList, pattern);
            if (patternData != null) {
                return patternData.getVarTypes();
            }
        }
        return null;
    }

    /**
     * Like getPatternVarTypes, but reads the string method filters instead of the patterns.
     */
    public String getFilterVarTypes(String pattern) {
        RulesetData ruleData = this.scannerController.getRulesetData();
        if (ruleData == null) {
            return null;
        }
        List<PatternData> patternList = null;
        if (m_reportType == ScanResultType.EMBEDDED_STRINGS) {
            patternList = this.scannerController.getRulesetData().getStringMethodFilters();
            PatternData patternData = PatternData.findPatternData(patternList, pattern);
            if (patternData != null) {
                return patternData.getVarTypes();
            }
        }
        return null;
    }

    /**
     * Searches the locale-sensitive method patterns whatever the report type.
     */
    public ScanPriorityType getLSMPatternPriority(String pattern) {
        RulesetData ruleData = this.scannerController.getRulesetData();
        if (ruleData == null) {
            return ScanPriorityType.PRIORITY_1;
        }
        PatternData patternData =
                PatternData.findPatternData(this.scannerController.getRulesetData().
                                                  getLocaleSensitiveMethodPatterns(), pattern);
        if (patternData != null) {
            return ScanPriorityType.value(patternData.getPriority());
        }
        return ScanPriorityType.PRIORITY_1;
    }

    /**
     * Returns null when there is no ruleset, but an empty list when nothing matches; otherwise it
     * holds one entry per matching pattern, in the order findLSMPatternDataAll returns them.
     */
    public List<String> getLSMVarTypes(String pattern) {
        List<String> result = new ArrayList<String>();
        RulesetData ruleData = this.scannerController.getRulesetData();
        if (ruleData == null) {
            return null;
        }
        List<PatternData> patternDataList = PatternData.findLSMPatternDataAll(ruleData.
                                                                                    getLocaleSensitiveMethodPatterns(), pattern);
        for (PatternData p : patternDataList) {
            result.add(p.getVarTypes());
        }
        return result;
    }

    /**
     * The lookup is keyed by both pattern and class name; null means no ruleset or no match.
     */
    public String getLSMParamTypes(String pattern, String className) {
        RulesetData ruleData = this.scannerController.getRulesetData();
        if (ruleData == null) {
            return null;
        }
        PatternData patternData = PatternData.findLSMPatternData(ruleData.
                                                                        getLocaleSensitiveMethodPatterns(), pattern, className);
        if (patternData != null) {
            return patternData.getParamTypes();
        }
        return null;
    }

    /**
     * Returns the raw int priority, falling back to PRIORITY_1's value.
     */
    public int getLSMPriority(String pattern, String className) {
        RulesetData ruleData = this.scannerController.getRulesetData();
        if (ruleData == null) {
            return ScanPriorityType.PRIORITY_1.valueOf();
        }
        PatternData patternData = PatternData.findLSMPatternData(ruleData.
                                                                        getLocaleSensitiveMethodPatterns(), pattern, className);
        if (patternData != null) {
            return patternData.getPriority();
        }
        return ScanPriorityType.PRIORITY_1.valueOf();
    }

    public String getLSMGroupName(String pattern, String className) {
        RulesetData ruleData = this.scannerController.getRulesetData();
        if (ruleData == null) {
            return null;
        }
        PatternData patternData = PatternData.findLSMPatternData(ruleData.
                                                                        getLocaleSensitiveMethodPatterns(), pattern, className);
        if (patternData != null) {
            return patternData.getGroupName();
        }
        return null;
    }

    /**
     * Joins as group:pattern, adding -className when a class name is given; for "grp", "format"
     * and "Foo" the result is "grp:format-Foo", and with a null or empty class it is "grp:format".
     */
    public String buildLSMFilterReason(String groupName, String pattern, String className) {
        String result = groupName + ":" + pattern;
        if (className != null &&
            !className.equals("")) {
            return result + "-" + className;
        }
        return result;
    }

    /**
     * Walks the buffer over the characters of lineInfo's line, pairing each opening quote with the
     * next quote of the same kind that is not preceded by a backslash. It returns true when start
     * lies after the opening quote and end at or before the closing one. For the line x = "abc";
     * at offset 0, the quotes sit at 4 and 8, so start 5 and end 8 give true. The other quote kind
     * inside an open string is ignored, and an unclosed string gives false.
     */
    public static boolean isInString(String buffer, int start, int end, GILineInfo lineInfo) {

        boolean inString = false;
        int startQuote = -1;
        for (int i = lineInfo.getStartLine(); i < lineInfo.getStartLine() + lineInfo.getLine().length(); i++) {
            if (buffer.charAt(i) == '"' || buffer.charAt(i) == '\'') {
                if (inString) {
                    if (buffer.charAt(startQuote) == buffer.charAt(i) && buffer.charAt(i-1) != '\\') {
                        if (start > startQuote && end <= i) {
                            return true;
                        }
                        inString = false;
                    }
                }
                else {
                    startQuote = i;
                    inString = true;
                }
            }
        }
        return false;
    }

}
