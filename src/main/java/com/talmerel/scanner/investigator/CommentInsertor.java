/*
 * Adds or removes comment text in a source file at positions derived from scan result rows, and
 * sends every change to an ICommentInsertorExecutor instead of altering the held content string.
 * The constructor indexes the content's line separators once, so every position used here is a
 * character offset into that unchanged text. copyComment puts a block comment on its own line
 * above the statement holding a position, copyInlineComment appends or replaces a comment at the
 * end of a result's lines, and removeNLSComment deletes one numbered tag. For files that
 * GISupportedLanguages reports as web files, a block map from WebFileMapper is built lazily and
 * cached, and edits are kept inside the block of the requested language. Each edit records a
 * ScanResultOffset giving where text was added or removed, and getScanResultOffset hands it out
 * once and then clears it.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.ScanResultOffset;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.ICommentRecognizer;
import com.talmerel.scanner.antlr.IStatementRecognizer;
import com.talmerel.scanner.antlr.WebFileMapper;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.ProgrammingLanguage;
import com.talmerel.scanner.util.FileExtensionData;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.CommonToken;

/**
 * <code>CommentInsertor</code> is responsible for inserting comments into source files.
 */
public class CommentInsertor
{
    /**
     * Start and separator data for each line of m_content, built in the constructor; every
     * line-number and line-boundary lookup in this class goes through it.
     */
    private LineSeparatorInfo[] m_lineSeparatorList = null;
    /**
     * Separator detected in the content; it is appended after each inserted block comment and
     * inserted at a web block start so the comment gets a line of its own.
     */
    private final String m_lineSeparator;
    private final File m_sourceFile;
    private final String m_content;
    private final ICommentInsertorExecutor m_executor;
    /**
     * Block map of a web file, filled by the first successful getWebMap call and then returned for
     * any later language or variant argument.
     */
    private List<WebFileMapper> m_webMap;
    /**
     * Position and length change of the last edit, set by the copy and remove methods and cleared
     * when read through getScanResultOffset; a negative length records removed text.
     */
    private ScanResultOffset m_resultOffset;
    private final List<FileExtensionData> m_extensionsData;

    /**
     * Creates a comment insertor
     * @param sourceFile the source file
     * @param content the file content
     * @param executor the comment executor to use
     * @param extensionsData the list of FileExtensionData objects
     */
    public CommentInsertor(File sourceFile, String content, ICommentInsertorExecutor executor, List<FileExtensionData> extensionsData)
    {
        m_sourceFile = sourceFile;
        m_content = content;
        m_executor = executor;
        m_extensionsData = extensionsData;
        // Line data come from the content as given here, and since edits go only to the executor,
        // all later offsets are relative to this original text.
        m_lineSeparatorList = LineSeparatorRecognizer.buildLineSeparatorList(m_content);
        m_lineSeparator = LineSeparatorRecognizer.getStringLineSep(m_content);
    }

    /**
     * Copies a comment into the source file
     * @param row The result to associate
     * @param strToCopy The text that will be written into the file.
     * @param start The start of the selected text
     * @param programmingLanguage The programming language to use
     * @param languageVariant The language variant to use
     * @return indicates whether the action was performed
     */
    public boolean copyComment(ScanResultRow row, String strToCopy, int start, String programmingLanguage,
            String languageVariant)
    {
        // Null when the language is unknown or defines neither block nor line comment markers, and
        // then nothing is inserted.
        String comment = getBlockComment(strToCopy, programmingLanguage);
        if (comment == null)
        {
            return false;
        }
        IStatementRecognizer statementRecognizer = GISupportedLanguages
                .getStatementRecognizerInstance(programmingLanguage);
        // Moves the insertion point back from the selection start to the start of the statement
        // that holds it, so the comment lands above the whole statement.
        int newline = statementRecognizer.getStartOfStatement(m_sourceFile, m_content, m_lineSeparatorList, start);
        // Clears any record from an earlier edit, so insertComment starts a new offset instead of
        // extending an old one.
        m_resultOffset = null;

        if (GISupportedLanguages.isWebFile(m_sourceFile.getAbsolutePath()))
        {
            // In web files the comment must stay inside the block of this language; copyCommentWeb
            // checks and adjusts the position.
            return copyCommentWeb(row, programmingLanguage, languageVariant, start, newline, comment);
        }
        // Other files: the comment goes at the statement start, indented like the selected line.
        insertComment(row, newline, start, comment);
        return true;
    }

    /**
     * Inserts a comment into the selected line at the selected position
     * @param projectName the project name
     * @param scanName the scan name
     * @param type the scan result type
     * @param result the selected row
     * @param strToCopy the text to be inserted
     * @param programmingLanguage the programming language
     * @param languageVariant the language variant
     * @param replacePattern replace an existing comment (specified by a regular expression) if one exists
     * @return returns whether the action was performed
     */
    public boolean copyInlineComment(String projectName, String scanName, ScanResultType type, ScanResultRow result,
            String strToCopy, String programmingLanguage, String languageVariant, String replacePattern)
    {
        ProgrammingLanguage language = GISupportedLanguages.getProgrammingLanguage(programmingLanguage);
        // An unknown language name is logged as an error and the call reports that nothing was
        // done.
        if (language == null)
        {
            GyzrLogger.getLogger(this.getClass()).error(
                CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLET_277")
                        + programmingLanguage);
            return false;
        }

        // Character range from the start of the result's first line to the end of the line that
        // holds its last character.
        int[] lineRange = getLineRange(result);

        // The result's absolute position is its line start plus its start column; this position is
        // also what selects the web block later.
        return copyInlineComment(projectName, scanName, type, language, languageVariant, result, lineRange[0]
                + result.getStartpos(), lineRange[0], lineRange[1], strToCopy, replacePattern);
    }

    /**
     * Computes the start and end offsets of the lines a result spans. Its length is the detail
     * text's length after line separators are normalized; for a truncated row the detail is
     * re-read from the content between startpos and endpos. Example: a line starting at offset
     * 100, startpos 4 and a 10-character detail give 114, and the end is the end of the line
     * holding offset 114.
     */
    private int[] getLineRange(ScanResultRow result)
    {
        int startline = LineSeparatorRecognizer.getStartOfLineFromLine(m_lineSeparatorList, result.getLineNum());
        int endString = startline + result.getStartpos();
        if (result.getTruncated())
        {
            String detail = m_content.substring(startline + result.getStartpos(),
                startline + result.getEndpos());
            endString += LineSeparatorRecognizer.normalizeLineSeparators(detail).getNormalizedString()
                    .length();
        }
        else
        {
            endString += LineSeparatorRecognizer.normalizeLineSeparators(result.getDetail()).getNormalizedString()
                    .length();
        }
        int endline = LineSeparatorRecognizer.getEndOfLineFromIndex(m_lineSeparatorList, endString, false);
        return new int[]
        { startline, endline };
    }

    private boolean copyInlineComment(String projectName, String scanName, ScanResultType type,
            ProgrammingLanguage language, String languageVariant, ScanResultRow row, int position, int startline,
            int endline, String strToCopy, String replacePattern)
    {
        // The text already in the range, used only to check whether this exact comment text is
        // present.
        String line = getLine(language, languageVariant, position, startline, endline);

        // When the text is already there, nothing is inserted and the call reports that nothing
        // was done.
        if (line.contains(strToCopy))
        {
            GyzrLogger.getLogger(this.getClass()).debug(
                CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.COMMENT_278")
                        + language.getName());
            return false;
        }

        int lineNo = LineSeparatorRecognizer.getLineNumberFromIndex(m_lineSeparatorList, position);
        ScanResultRow result = ProjectDao.getLastScanResultOnLine(projectName, scanName, type, m_sourceFile, lineNo);
        if (result == null)
        {
            result = row;
        }

        // Web files go through copyInlineCommentWeb so the range is clipped to the language block
        // first.
        if (GISupportedLanguages.isWebFile(m_sourceFile.getAbsolutePath()))
        {
            return copyInlineCommentWeb(language, languageVariant, row, position, startline, endline, strToCopy,
                replacePattern);
        }

        return insertInlineComment(language, languageVariant, row, position, startline, endline, strToCopy,
                replacePattern);
    }

    /**
     * Returns the text to search for existing comments. For web files the line range is narrowed
     * to its overlap with the language block holding position; a -1 from the block lookups,
     * meaning no block, falls back to the line bounds.
     */
    private String getLine(ProgrammingLanguage language, String languageVariant, int position, int startline,
            int endline)
    {
        String line;
        if (GISupportedLanguages.isWebFile(m_sourceFile.getAbsolutePath()))
        {
            List<WebFileMapper> fileMap = getWebMap(language.getName(), languageVariant);

            int sline = Math.max(getStartOfBlock(language.getName(), fileMap, position), startline);
            int eline = Math.min(getEndOfBlock(language.getName(), fileMap, position), endline);
            if (eline < 0)
            {
                eline = endline;
            }
            if (sline < 0)
            {
                sline = startline;
            }
            line = m_content.substring(sline, eline);
        }
        else
        {
            // Other files use an inclusive end offset, hence the +1.
            line = m_content.substring(startline, endline + 1);
        }
        return line;
    }

    /**
     * If the language block reaches to or past the line end, the full line range is used;
     * otherwise the range runs from the block start to one past the block's end index. Returns
     * false when the file can't be mapped or the position lies in no block of this language.
     */
    private boolean copyInlineCommentWeb(ProgrammingLanguage language, String languageVariant, ScanResultRow row,
            int position, int start, int end, String strToCopy, String replacePattern)
    {
        List<WebFileMapper> fileMap = getWebMap(language.getName(), languageVariant);
        if (fileMap == null)
        {
            return false;
        }
        int endOfBlock = getEndOfBlock(language.getName(), fileMap, position);
        if (endOfBlock == -1)
        {
            return false;
        }
        if (endOfBlock >= end)
        {
            return insertInlineComment(language, languageVariant, row, position, start, end, strToCopy,
                    replacePattern);
        }
        int startOfBlock = getStartOfBlock(language.getName(), fileMap, position);

        return insertInlineComment(language, languageVariant, row, position, startOfBlock, endOfBlock + 1, strToCopy, replacePattern);
    }

    private boolean insertInlineComment(ProgrammingLanguage language, String languageVariant, ScanResultRow row,
            int position, int startline, int endline, String strToCopy, String replacePattern)
    {
        // The text from startline up to endline.
        String line = m_content.substring(startline, startline + endline - startline);

        // start and end gather the smallest start and largest end over all matches; with no
        // pattern or no match they stay MAX_VALUE and -1, so start < end is false and the comment
        // is appended instead.
        int start = Integer.MAX_VALUE;
        int end = -1;
        if (replacePattern != null)
        {
            // The [number] placeholder becomes a digit run and each dollar sign is escaped to
            // match literally; other characters keep their regex meaning. Example: "TAG-[number]$"
            // matches "TAG-12$".
            String pattern = replacePattern.replaceAll("\\[number\\]", "\\\\d+");
            pattern = pattern.replace("$", "\\$");
            Pattern expression = Pattern.compile(pattern);
            Matcher m = expression.matcher(line);
            while (m.find())
            {
                if (start > m.start())
                {
                    start = m.start();
                }
                if (end < m.end())
                {
                    end = m.end();
                }
            }
        }

        // doReplace is true only when a match was found, and then the comment text is the bare
        // replacement for the block-comment case.
        String comment = buildInlineComment(language, new File(row.getScanResultFile()), line, strToCopy, start < end);

        if (comment == null)
        {
            return false;
        }

        int commentLen;
        int commentPos;
        if (start < end)
        {
            // Replacing: the span from first match start to last match end is swapped for the
            // comment, so the net change is comment length minus that span. Example: a
            // 20-character comment over columns 30 to 42 adds 8 characters.
            commentLen = comment.length() - (end - start);
            commentPos = startline + start;
            m_executor.replaceRange(comment, startline + start, startline + end);
        }
        else
        {
            // Appending: the whole comment is inserted at endline, the end of the range, and its
            // full length is added.
            commentLen = comment.length();
            startline = LineSeparatorRecognizer.getStartOfLineFromIndex(m_lineSeparatorList, endline);
            commentPos = endline;
            m_executor.insert(comment, endline);
        }
        if (row != null)
        {
            // With a row, the edit is recorded so the caller can shift stored result offsets; a
            // null row records nothing.
            m_resultOffset = new ScanResultOffset(row, commentPos, commentLen);
        }

        return true;
    }

    /**
     * Returns the text to add at the line end. With line comment markers, the line is parsed by
     * the language's comment recognizer: if a comment token starts with any marker, only a space
     * and the text are returned so they extend that comment, otherwise two spaces, the first
     * marker and the text. Without line markers, an opener and closer pair wraps the text, or the
     * bare text is returned when replacing. Returns null when neither applies.
     */
    private String buildInlineComment(ProgrammingLanguage language, File scanResultFile, String lineStr,
            String strToCopy, boolean doReplace)
    {
        String comment = null;
        List<String> inlineComments = language.getLineComments();
        if ((inlineComments != null) && (inlineComments.size() != 0))
        {
            ICommentRecognizer commentRecognizer = GISupportedLanguages.getCommentRecognizerInstance(language
                    .getName());
            // Token positions are computed from the line text alone, starting at 0.
            List<CommonToken> commentList = commentRecognizer.parse(scanResultFile, lineStr, 0);

            int commentIdx = -1;
            // Markers are tried in list order, and the first marker that starts any comment token
            // ends the search.
            for (String commentMarker : inlineComments)
            {
                for (CommonToken tok : commentList)
                {
                    if (tok.getText().startsWith(commentMarker))
                    {
                        commentIdx = tok.getCharPositionInLine();
                        break;
                    }
                }
                if (commentIdx >= 0)
                {
                    break;
                }
            }

            // doReplace does not change the result for languages with line markers.
            if (commentIdx >= 0)
            {
                comment = " " + strToCopy;
                return comment;
            }
            else
            {
                comment = "  " + inlineComments.get(0) + strToCopy;
                return comment;
            }
        }
        inlineComments = language.getBlockComments();
        if ((inlineComments != null) && (inlineComments.size() > 1))
        {
            if (doReplace)
            {
                comment = strToCopy;
            }
            else
            {
                comment = "  " + inlineComments.get(0) + " " + strToCopy + " " + inlineComments.get(1);
            }
            return comment;
        }
        GyzrLogger.getLogger(this.getClass()).debug(
            CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLET_279")
                    + language.getName());
        return null;
    }

    private String getBlockComment(String strToCopy, String programmingLanguage)
    {
        String comment = null;
        ProgrammingLanguage language = GISupportedLanguages.getProgrammingLanguage(programmingLanguage);
        if (language == null)
        {
            GyzrLogger.getLogger(this.getClass()).error(
                CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLET_277")
                        + programmingLanguage);
            return null;
        }
        List<String> blockComments = language.getBlockComments();
        if ((blockComments != null) && (blockComments.size() != 0))
        {
            for (int j = 0; j < blockComments.size(); j++)
            {
                String c = blockComments.get(j);
                String pat = "";
                for (int i = 0; i < c.length(); i++)
                {
                    pat = pat + "\\" + c.charAt(i);
                }
                strToCopy = strToCopy.replaceAll(pat, "");
            }

            comment = blockComments.get(0) + strToCopy;
            if (blockComments.size() > 1)
            {
                comment = comment + blockComments.get(1);
            }
            return comment;
        }
        blockComments = language.getLineComments();
        if ((blockComments != null) && (blockComments.size() != 0))
        {
            return blockComments.get(0) + strToCopy;
        }

        GyzrLogger.getLogger(this.getClass()).debug(
            CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLET_280")
                    + programmingLanguage);
        return null;
    }

    /**
     * startOfLine is the statement start from copyComment. If the language block begins before it,
     * the comment goes there as for other files. Otherwise a line separator is first inserted at
     * the block start and the comment placed after it, so the comment stays inside the block on a
     * line of its own; the separator starts the offset record that insertComment then extends.
     */
    private boolean copyCommentWeb(ScanResultRow row, String programmingLanguage, String languageVariant, int start,
            int startOfLine, String comment)
    {
        List<WebFileMapper> fileMap = getWebMap(programmingLanguage, languageVariant);
        if (fileMap == null)
        {
            return false;
        }
        int startOfBlock = getStartOfBlock(programmingLanguage, fileMap, start);
        // The position lies in no block of this language, so nothing is inserted.
        if (startOfBlock == -1)
        {
            return false;
        }
        if (startOfBlock < startOfLine)
        {
            return insertComment(row, startOfLine, start, comment);
        }

        m_executor.insert(m_lineSeparator, startOfBlock);
        m_resultOffset = new ScanResultOffset(row, startOfBlock, m_lineSeparator.length());

        // Adding the separator length places the comment after the separator just inserted.
        return insertComment(row, startOfBlock + m_lineSeparator.length(), startOfBlock + m_lineSeparator.length(), comment);
    }

    /**
     * Builds the block map on first use and caches it. A mapping failure is logged, the cache
     * stays null and null is returned, so a later call tries again.
     */
    private List<WebFileMapper> getWebMap(String programmingLanguage, String languageVariant)
    {
        if (m_webMap != null)
        {
            return m_webMap;
        }
        try
        {
            m_webMap = WebFileMapper.mapWebFile(m_sourceFile, m_content, programmingLanguage, languageVariant,
                    m_extensionsData);
        }
        catch (Exception e)
        {
            GyzrLogger.getLogger(this.getClass()).error(
                CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLEB_281"), e);
            m_webMap = null;
        }
        return m_webMap;
    }

    /**
     * Returns the start index of the first block of this language whose inclusive index range
     * holds index; the language test is a prefix match on the block's language name. Returns -1
     * when no block matches.
     */
    private int getStartOfBlock(String language, List<WebFileMapper> fileMap, int index)
    {
        for (WebFileMapper fileBlock : fileMap)
        {
            if ((index >= fileBlock.getStartIndex()) && (index <= fileBlock.getEndIndex())
                    && fileBlock.getLanguage().startsWith(language))
            {
                return fileBlock.getStartIndex();
            }
        }
        return -1;
    }

    /**
     * Same search as getStartOfBlock but returns the block's end index, or -1 when no block
     * matches.
     */
    private int getEndOfBlock(String language, List<WebFileMapper> fileMap, int index)
    {
        for (WebFileMapper fileBlock : fileMap)
        {
            if ((index >= fileBlock.getStartIndex()) && (index <= fileBlock.getEndIndex())
                    && fileBlock.getLanguage().startsWith(language))
            {
                return fileBlock.getEndIndex();
            }
        }
        return -1;
    }

    /**
     * Inserts indentation, comment and separator as one string at newline, so the comment takes a
     * line of its own above the selected line. An existing record, from the separator
     * copyCommentWeb inserted for this edit, is lengthened; otherwise a new record starts at
     * newline. A null row records nothing.
     */
    private boolean insertComment(ScanResultRow row, int newline, int startSelected, String comment)
    {
        String newCommentString = getWhitespace(newline, startSelected) + comment + m_lineSeparator;
        m_executor.insert(newCommentString, newline);
        if (row != null)
        {
            if (m_resultOffset != null)
            {
                m_resultOffset.addLength(newCommentString.length());
            }
            else
            {
                m_resultOffset = new ScanResultOffset(row, newline, newCommentString.length());
            }
        }

        return true;
    }

    /**
     * Finds the order for the line including the result
     * @param language the programming language
     * @param languageVariant the language variant
     * @param row the selected row
     * @param projectName the project name
     * @param scanName the scan name
     * @param type the scan result type
     * @return the order for the line including the result. Returns -1 if an error occurs
     */
    public synchronized int getIssueLineOrder(String language, String languageVariant, ScanResultRow row,
            String projectName, String scanName, ScanResultType type)
    {
        // The file is read again from disk with the system default encoding instead of using the
        // held content; an unreadable file yields -1.
        String rawContent = getFileContent();
        if (rawContent == null)
        {
            return -1;
        }

        List<ScanResultRow> rows = ProjectDao.getScanResultLineOrder(projectName, scanName, row, type, rawContent);
        // For other files the order is the 1-based position of this row in the DAO's list, and a
        // row not in the list yields one past the list size. Example: ids 7, 9, 12 and this row's
        // id 9 give 2.
        int n = 1;
        if (!GISupportedLanguages.isWebFile(m_sourceFile.getAbsolutePath()))
        {
            for (ScanResultRow r : rows)
            {
                if (r.getId().longValue() == row.getId().longValue())
                {
                    return n;
                }
                n++;
            }
            return n;
        }

        // For web files only earlier rows in the same language block as this row are counted, so
        // numbering restarts in each block. Example: row 7 in another block, row 9 in this block,
        // then this row 12, give 2.
        List<WebFileMapper> webMap = getWebMap(language, languageVariant);
        for (ScanResultRow r : rows)
        {
            if (r.getId().longValue() == row.getId().longValue())
            {
                break;
            }
            if (resultIsInSameBlock(language, webMap, row, r))
            {
                n++;
            }
        }

        return n;
    }

    /**
     * Gets the scan result offset associated with this comment insertor
     * @return the scan result offset
     */
    public ScanResultOffset getScanResultOffset()
    {
        // The record is handed over and cleared, so a second call without a new edit returns null.
        ScanResultOffset offset = m_resultOffset;
        m_resultOffset = null;
        return offset;
    }

    /**
     * Computes the position of the text on the indicated line
     * @param lineNum the line number
     * @param startpos the position in the line
     * @return the position of the character
     */
    public int getPosition(int lineNum, int startpos)
    {
        // Offset of line lineNum's start in the original content, plus startpos.
        int lineStart = LineSeparatorRecognizer.getStartOfLineFromLine(m_lineSeparatorList, lineNum);
        return lineStart + startpos;
    }

    private String getFileContent()
    {
        String rawContent;
        try
        {
            // Read errors are logged with the file path and turned into a null return.
            rawContent = GIUtilities.readFile(m_sourceFile, "systemDefault");
        }
        catch (IOException e)
        {
            GyzrLogger.getLogger(this.getClass()).error(
                CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLET_282")
                        + m_sourceFile.getAbsolutePath());
            return null;
        }
        return rawContent;
    }

    /**
     * Finds the first block of this language that holds row, then checks whether r lies in that
     * same block instance. Returns false when row is in no such block.
     */
    private boolean resultIsInSameBlock(String language, List<WebFileMapper> fileMap, ScanResultRow row,
            ScanResultRow r)
    {
        WebFileMapper block = null;
        for (WebFileMapper fileBlock : fileMap)
        {
            if (fileBlock.isInBlock(row) && fileBlock.getLanguage().startsWith(language))
            {
                block = fileBlock;
                break;
            }
        }

        if (block == null)
        {
            return false;
        }

        for (WebFileMapper fileBlock : fileMap)
        {
            if (fileBlock.isInBlock(r) && fileBlock.getLanguage().startsWith(language)
                    && (block == fileBlock))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the leading whitespace of the text from newline to the end of the line containing
     * startSelected, used to indent an inserted comment like the code below it. Example: four
     * spaces before the first code character give four spaces; text starting with non-whitespace,
     * or with none at all, gives an empty string.
     */
    private String getWhitespace(int newline, int startSelected)
    {
        String addedWhitespace = "";
        Pattern expression = Pattern.compile("\\S");

        String content = null;
        int end = LineSeparatorRecognizer.getEndOfLineFromIndex(m_lineSeparatorList, startSelected, false);

        try
        {
            // The line end offset is inclusive, hence the +1.
            content = m_content.substring(newline, newline + end - newline + 1);
        }
        catch (Exception e)
        {
        }
        Matcher firstMatch = expression.matcher(content);
        if (firstMatch.find())
        {
            int textStartOnErrorLine = firstMatch.start();
            if (textStartOnErrorLine > 0)
            {
                try
                {
                    addedWhitespace = m_content.substring(newline, newline + textStartOnErrorLine);
                }
                catch (Exception e)
                {
                }
            }
        }

        return addedWhitespace;
    }

    /**
     * Copies an externalization comment into the source file
     * @param stringForResource The string comment (normally the key)
     * @param start The start of the selected text
     * @param projectProgrammingLanguage The programming language to use
     * @param projectLanguageVariant The language variant to use
     * @param extractedComment the string to add in front of the stringForResource
     * @return indicates whether the action was performed
     */
    public boolean copyExternalizeComment(String stringForResource, int start,
            String projectProgrammingLanguage, String projectLanguageVariant,
            String extractedComment)
    {
        // The text is padded with a space on each side so it stands apart from the comment
        // markers; with a null row, insertComment records no offset.
        String strToCopy = " " + extractedComment + stringForResource + " ";
        return copyComment(null, strToCopy, start, projectProgrammingLanguage, projectLanguageVariant);
    }

    /**
     * Copies an externalization comment into the source file
     * @param row The externalization result to associate 
     * @param stringForResource The string comment (normally the key)
     * @param start The start of the selected text
     * @param projectProgrammingLanguage The programming language to use
     * @param projectLanguageVariant The language variant to use
     * @param extractedComment the string to add in front of the stringForResource
     * @return indicates whether the action was performed
     */
    public boolean copyExternalizeComment(ScanResultRow row, String stringForResource, int start,
            String projectProgrammingLanguage, String projectLanguageVariant,
            String extractedComment)
    {
        // Same text as the overload, but the row lets the insertion be recorded as an offset.
        String strToCopy = " " + extractedComment + stringForResource + " ";
        return copyComment(row, strToCopy, start, projectProgrammingLanguage, projectLanguageVariant);
    }

    /**
     * Gets the file extensions data
     * @return the extensions data
     */
    public List<FileExtensionData> getExtensionsData()
    {
        return m_extensionsData;
    }

    /**
     * Removes the NLS comment from the given line
     * @param row The row offset to recalculate
     * @param lineOrder the order in the line, used to find the tag belonging to this result
     * @param startSelection the selection start
     * @param programmingLanguage the programming language
     * @param languageVariant the language variant
     * @param ignoreStringComment the ignore string comment
     */
    public void removeNLSComment(ScanResultRow row, int lineOrder, int startSelection,
            String programmingLanguage, String languageVariant, String ignoreStringComment)
    {
        ProgrammingLanguage language = GISupportedLanguages.getProgrammingLanguage(programmingLanguage);
        if (language == null)
        {
            GyzrLogger.getLogger(this.getClass()).error(
                CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLET_277")
                        + programmingLanguage);
            return;
        }

        // Uses the same line range as copyInlineComment, with the row's stored offset choosing the
        // web block.
        int[] lineRange = getLineRange(row);
        String lineStr = getLine(language, languageVariant, row.getOffset(), lineRange[0], lineRange[1]);

        // Counts every tag of any number on the line to decide what to remove.
        String pattern = ignoreStringComment.replaceAll("\\[number\\]", "\\\\d+");
        pattern = pattern.replace("$", "\\$");
        Pattern anyNlsPattern = Pattern.compile(pattern);
        Matcher anyNlsMatcher = anyNlsPattern.matcher(lineStr);
        int count = 0;
        while (anyNlsMatcher.find())
        {
            count++;
        }

        // Several tags: only the tag whose number equals lineOrder is removed, and the comment
        // marker is left for the other tags.
        if (count > 1)
        {
            pattern = ignoreStringComment.replaceAll("\\[number\\]", "" + lineOrder);
            pattern = pattern.replace("$", "\\$");

            Pattern thisNlsPattern = Pattern.compile(pattern);
            Matcher thisNlsMatcher = thisNlsPattern.matcher(lineStr);
            if (thisNlsMatcher.find())
            {
                m_executor.replaceRange("", lineRange[0] + thisNlsMatcher.start(), lineRange[0] + thisNlsMatcher.end());
                // The record's length is negative: the number of characters removed.
                m_resultOffset = new ScanResultOffset(row, lineRange[0] + thisNlsMatcher.start(), -(thisNlsMatcher.end() - thisNlsMatcher.start()));
            }
            return;
        }

        // Single tag: the first line marker, any whitespace, and the tag are removed together.
        // Example: marker "//", lineOrder 1 and "TAG-[number]$" give the pattern //\s*TAG-1\$.
        List<String> inlineComments = language.getLineComments();
        if ((inlineComments != null) && (inlineComments.size() != 0))
        {
            pattern = ignoreStringComment.replaceAll("\\[number\\]", "" + lineOrder);
            pattern = inlineComments.get(0) + "\\s*" + pattern.replace("$", "\\$");
            Pattern thisNlsPattern = Pattern.compile(pattern);
            Matcher thisNlsMatcher = thisNlsPattern.matcher(lineStr);
            if (thisNlsMatcher.find())
            {
                m_executor.replaceRange("", lineRange[0] + thisNlsMatcher.start(), lineRange[0] + thisNlsMatcher.end());
                m_resultOffset = new ScanResultOffset(row, lineRange[0] + thisNlsMatcher.start(), -(thisNlsMatcher.end() - thisNlsMatcher.start()));
            }
        }
        else
        {
            // Languages with only block markers: opener, tag and closer, with whitespace between,
            // are removed; the markers are quoted so they match literally.
            inlineComments = language.getBlockComments();
            if ((inlineComments != null) && (inlineComments.size() > 1))
            {
                pattern = ignoreStringComment.replaceAll("\\[number\\]", "" + lineOrder);
                pattern = Pattern.quote(inlineComments.get(0)) + "\\s*" + pattern.replace("$", "\\$") + "\\s*" + Pattern.quote(inlineComments.get(1));
                Pattern thisNlsPattern = Pattern.compile(pattern);
                Matcher thisNlsMatcher = thisNlsPattern.matcher(lineStr);
                if (thisNlsMatcher.find())
                {
                    m_executor.replaceRange("", lineRange[0] + thisNlsMatcher.start(), lineRange[0] + thisNlsMatcher.end());
                    m_resultOffset = new ScanResultOffset(row, lineRange[0] + thisNlsMatcher.start(), -(thisNlsMatcher.end() - thisNlsMatcher.start()));
                }
                return;
            }
            // With no usable markers nothing is removed, and a debug message names the language.
            GyzrLogger.getLogger(this.getClass()).debug(
                CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLET_279")
                        + language.getName());
        }
    }
}
