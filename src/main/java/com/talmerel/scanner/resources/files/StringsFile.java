/*
 * Reads and writes .strings resource files made of lines such as "key" = "value";. The constructor
 * loads the file if it exists or creates an empty one, and reports failures to the controller
 * status instead of throwing. loadFile scans line by line. It tracks block comments and gathers
 * comment lines to attach to the next entry. Marker comments switch between shared, appended and
 * plain entries and set the source file tagged on later entries. Writing goes through the base
 * class writeFile with block-comment delimiters, and writeEntry formats each entry.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.investigator.AnalyzerUtils;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StringsFile extends ResourceFile
{
    /**
     * These delimiters drive comment detection in loadFile, and the same block delimiters are
     * passed to the base writer.
     */
    private static final String START_COMMENT = "/*";
    private static final String END_COMMENT = "*/";
    private static final String INLINE_COMMENT = "//";
    
    /**
     * Any load or create failure is logged and reported, and the object is still built, holding
     * whatever entries were added before the failure.
     */
    public StringsFile(String encoding, String sourceEncoding, String filePath, ResourceFileAttributes attributes)
    {
        super(encoding, sourceEncoding, attributes, new File(filePath));

        try
        {
            if (m_resourceFile.exists())
            {
                loadFile();
            }
            else
            {
                // createNewFile returns false if the file appeared in the meantime, and that case
                // is treated as a failure.
                if (!m_resourceFile.createNewFile())
                {
                    throw new IOException("Unable to create new resource file"); //$NON-NLS-1$
                }
            }
        }
        catch (Exception e)
        {
            String msg = CoreMessages
                    .getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.PLEASEC_394"); //$NON-NLS-1$
            GyzrLogger.getLogger(getClass()).error(
                    msg, e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
        }
    }

    /**
     * Only for a file named exactly InfoPlist.strings is the key written unquoted: key
     * CFBundleName with value Demo gives CFBundleName = "Demo"; there, and "CFBundleName" =
     * "Demo"; elsewhere; the value is written as it stands after optional encoding.
     */
    @Override
    public void writeEntry(BufferedWriter writer, GIResourceEntry entry) throws IOException
    {
        String key = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(entry.getKey(),
                attributes.isConvertUnicodeToEncodedUppercase()) : entry.getKey();
        String value = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(entry.getValue(),
                attributes.isConvertUnicodeToEncodedUppercase()) : entry.getValue();

        if (m_resourceFile.getName().equals("InfoPlist.strings")) //$NON-NLS-1$
        {
            String theLine = key + " = \"" + value + "\";";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            writeln(writer, theLine);
        }
        else
        {
            String theLine = '"' + key + "\" = \"" + value + "\";";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            writeln(writer, theLine);
        }
    }

    /**
     * A malformed entry line is logged, sets hasErrors and is skipped, so parsing goes on and one
     * summary error is reported at the end. An IOException from reading propagates after the
     * stream is closed.
     */
    public synchronized void loadFile() throws IOException
    {
        BufferedReader in = null;
        String line = null;
        String value = null;
        String key = null;
        GIResourceEntry entry = null;
        // The two group flags decide which add method takes each entry, and a marker comment
        // changes them.
        boolean inSharedStringsGroup = false;
        boolean inAppendedStringsGroup = false;
        boolean inMultiLineComment = false;
        // Comment lines gather here until the next entry takes them, so comments after the last
        // entry are dropped.
        List<String> commentLines = new ArrayList<String>();
        // The source file list persists across entries until another marker clears it, so every
        // entry after a source-file marker is tagged with that file.
        List<String> files = new ArrayList<String>();
        boolean hasErrors = false;
        int lineno = 0;

        try
        {
            in = new BufferedReader(new UnicodeReader(new FileInputStream(m_resourceFile), m_encoding));

            while ((line = in.readLine()) != null)
            {
                lineno++;

                // Inside a block comment, every line, blank ones included, is kept as comment text
                // until a line containing the end delimiter.
                if (inMultiLineComment)
                {
                    commentLines.add(line);
                    if (line.indexOf(END_COMMENT) > -1)
                    {
                        inMultiLineComment = false;
                    }
                    continue;
                }

                if (line.trim().length() == 0) continue;

                // Marker comments are checked in order, with end markers first; recognized marker
                // lines change state and are not kept as comments, while any other block comment
                // line is kept.
                if (line.trim().startsWith(START_COMMENT))
                {
                    // An end marker only closes the shared group; it leaves the file list and the
                    // appended flag unchanged.
                    if (line.indexOf(GIResource.END_GLOBALS) > -1 || line.indexOf(GIResource.END_SHARED_ENTRIES) > -1)
                    {
                        inSharedStringsGroup = false;
                    }
                    else if (line.indexOf(GIResource.SHARED_ENTRIES_LABEL) > -1 ||
                            line.indexOf(GIResource.GLOBAL_COMMENT) > -1)
                    {
                        inSharedStringsGroup = true;
                        inAppendedStringsGroup = false;
                        files.clear();
                    }
                    else if (line.indexOf(GIResource.APPENDED_ENTRIES_LABEL) > -1)
                    {
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = true;
                        files.clear();
                    }
                    else if (line.indexOf(GIResource.SOURCE_FILE_LABEL) > -1)
                    {
                        int newIndex = line.indexOf(GIResource.SOURCE_FILE_LABEL) +
                                GIResource.SOURCE_FILE_LABEL.length();
                        files.clear();
                        int idx = line.indexOf(END_COMMENT, newIndex);
                        if (idx > 0)
                        {
                            files.add(line.substring(newIndex, idx).trim());
                        }
                        else
                        {
                            files.add(line.substring(newIndex).trim());
                        }
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = false;
                    }
                    else if (line.indexOf(GIResource.NO_FILE_LABEL) > -1)
                    {
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = false;
                        files.clear();
                    }
                    else
                    {
                        commentLines.add(line);
                    }

                    // A comment with no end delimiter on its opening line switches to block mode,
                    // and the following lines go to commentLines.
                    if (line.indexOf(END_COMMENT) == -1)
                    {
                        inMultiLineComment = true;
                    }

                    continue;
                }
                else if (line.indexOf(INLINE_COMMENT) > -1 && line.trim().indexOf(INLINE_COMMENT) == 0)
                {
                    commentLines.add(line);
                    continue;
                }

                // A quote before the first '=' marks a quoted key; otherwise the key is the
                // unquoted text before '='.
                int startKey = line.indexOf('\"');
                int endKey = -1;
                int idx = line.indexOf('=');
                if (idx == -1)
                {
                    String msg = "Unable to detect = for resource definition: " + line; //$NON-NLS-1$
                    GyzrLogger.getLogger(getClass()).error(msg);
                    hasErrors = true;
                    continue;
                }

                if (startKey > -1 && startKey < idx)
                {
                    endKey = line.indexOf('\"', startKey + 1);
                    if (endKey == -1)
                    {
                        String msg = "Unable to detect end \" for resource key: " + line; //$NON-NLS-1$
                        GyzrLogger.getLogger(getClass()).error(msg);
                        hasErrors = true;
                        continue;
                    }
                    // A quote preceded by a backslash belongs to the key, so the search moves on:
                    // in "a\"b" = "x"; the key ends at the quote after b.
                    while (line.charAt(endKey - 1) == '\\')
                    {
                        endKey = line.indexOf('\"', endKey + 1);
                        if (endKey == -1) break;
                    }
                }
                else
                {
                    // unquoted key: it starts at the beginning of the line
                    startKey = -1;
                    // The scan starts at index 0 and stops at the first '='.
                    int i = startKey + 1;
                    while (i < line.length() && line.charAt(i) != '=')
                    {
                        i++;
                    }
                    idx = i;

                    if (line.charAt(idx) != '=')
                    {
                        String msg = "Unable to detect = for resource definition: " + line; //$NON-NLS-1$
                        GyzrLogger.getLogger(getClass()).error(msg);
                        hasErrors = true;
                        continue;
                    }
                    // endKey is the last character before '=', and the substring below uses it as
                    // an inclusive end.
                    endKey = idx - 1;
                }

                // After the key only whitespace may come before '='; a -1 result or any other
                // character there rejects the line.
                idx = AnalyzerUtils.skipWhitespace(line, endKey + 1);

                if (idx == -1 || line.charAt(idx) != '=')
                {
                    String msg = "Unable to detect = for resource definition: " + line; //$NON-NLS-1$
                    GyzrLogger.getLogger(getClass()).error(msg);
                    hasErrors = true;
                    continue;
                }

                // The value starts at the first quote after '='.
                int startValue = line.indexOf('\"', idx + 1);
                if (startValue == -1)
                {
                    String msg = "Unable to detect start \" for resource value: " + line; //$NON-NLS-1$
                    GyzrLogger.getLogger(getClass()).error(msg);
                    hasErrors = true;
                    continue;
                }

                // For title = "Hi"; the '=' is at 6 and endKey is 5, so the key is substring(0,
                // 6).trim(), which is title; a quoted key takes the text between its quotes.
                key = line.substring(startKey + 1, startKey == -1 ? endKey + 1 : endKey).trim();
                int endValue = getQuoteIndex(line, startValue + 1);
                if (endValue == -1)
                {
                    // With no closing quote on this line, the value spans lines: each later line
                    // is appended with the default separator until one holds an unescaped quote.
                    value = line.substring(startValue + 1) + LineSeparatorRecognizer.getDefaultSeparator();
                    while (endValue == -1)
                    {
                        line = in.readLine();
                        lineno++;
                        // End of file before a closing quote leaves endValue at -1, and the check
                        // below reports the entry as an error.
                        if (line == null) break;

                        endValue = getQuoteIndex(line, 0);
                        if (endValue == -1)
                        {
                            value += line + LineSeparatorRecognizer.getDefaultSeparator();
                        }
                        else
                        {
                            value += line.substring(0, endValue);
                        }
                    }
                }
                else
                {
                    value = line.substring(startValue + 1, endValue);
                }

                if (endValue == -1)
                {
                    String msg = "Unable to detect end \" for resource value: " + line; //$NON-NLS-1$
                    GyzrLogger.getLogger(getClass()).error(msg);
                    hasErrors = true;
                    continue;
                }

                // Decoding happens after quote scanning, so it works on the raw text between the
                // quotes.
                key = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(key) : key;
                value = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(value) : value;

                entry = new GIResourceEntry(key, value);
                // lineno has advanced past any continuation lines, so a multi-line value records
                // the line where it ends.
                entry.setResourceFileLine(lineno);

                // The list is cleared after being passed on, so the next entry starts with no
                // comments.
                if (commentLines.size() > 0)
                {
                    entry.addComments(commentLines);
                    commentLines.clear();
                }

                // The file list is not cleared here, so all entries in the same section share it.
                if (files.size() > 0)
                {
                    entry.addFiles(files);
                }

                // add new entry
                if (inSharedStringsGroup)
                {
                    addSharedEntry(entry);
                }
                else if (inAppendedStringsGroup)
                {
                    appendEntry(entry);
                }
                else
                {
                    addNewEntry(entry);
                }
            }
        }
        finally
        {
            // The reader is closed on every path, and a close failure is only logged.
            if (in != null)
                try
                {
                    in.close();
                }
                catch (Exception ioe)
                {
                    GyzrLogger.getLogger(getClass()).error(
                            "StringsFile.load: unable to close stream", ioe); //$NON-NLS-1$
                }
        }

        // A single error status is reported for the whole file after every line has been read,
        // however many lines failed.
        if (hasErrors)
        {
            String msg = "Unable to parse String resource file " + m_resourceFile.getAbsolutePath()
                    + ", file encoding might be incorrect! Check log file for errors!";
            GyzrLogger.getLogger(getClass()).error(msg);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg);
        }
    }

    // index of the first unescaped quote at or after startValue, or -1
    private int getQuoteIndex(String line, int startValue)
    {
        // Returns -1 when there is no quote at or after startValue.
        int idx = line.indexOf('\"', startValue);
        if (idx < 0) return -1;
        
        // The idx > 0 guard avoids reading index -1; for a\"b"; from 0, the quote at 2 is escaped
        // and the result is 4.
        while (idx > 0 && line.charAt(idx - 1) == '\\')
        {
            idx = line.indexOf('\"', idx + 1);
            if (idx == -1) break;
        }

        return idx;
    }
    
    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException
    {
        // The configuration and resource arguments are ignored.
        writeFile();
    }

    public void writeFile() throws IOException
    {
        // These block-comment delimiters are passed to the base class writer.
        writeFile("/*", "*/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
