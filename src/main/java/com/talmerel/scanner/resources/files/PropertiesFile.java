/*
 * Reads and writes a key=value resource file through the ResourceFile base class. The constructor
 * loads an existing file or creates an empty one, and it logs and reports any failure rather than
 * throwing it. load walks the file line by line: label comments from GIResource switch between the
 * shared, appended and ordinary groups and set the source file, other comments wait for the next
 * entry, and each entry, joined with its continuation lines, is split into key and value and
 * passed to addSharedEntry, appendEntry or addNewEntry. Writing passes "#" to the base class
 * writeFile.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates the .properties file access
 * 
 * .properties file syntax:
 * key=value
 * 
 * Values are kept as they stand in the file (escapes included); a line ending in a backslash continues on the
 * next one.
 */
public class PropertiesFile extends ResourceFile
{
    public PropertiesFile(String encoding, String sourceEncoding, String filePath, ResourceFileAttributes attributes)
    {
        super(encoding, sourceEncoding, attributes, new File(filePath));

        try
        {
            if (m_resourceFile.exists())
            {
                load();
            }
            else
            {
                // The file was just found to be missing, so false means it could not be created;
                // the IOException is caught below like any load failure.
                if (!m_resourceFile.createNewFile())
                {
                    throw new IOException("Unable to create new resource file"); //$NON-NLS-1$
                }
            }
        }
        catch (Exception e)
        {
            // The object is still built after a failure, holding whatever entries load added
            // before the error.
            String msg = CoreMessages
                    .getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.PLEASEC_394"); //$NON-NLS-1$
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
        }
    }

    @Override
    public void writeEntry(BufferedWriter writer, GIResourceEntry entry) throws IOException
    {
        // With conversion on, key and value are both encoded, with hex case set by
        // isConvertUnicodeToEncodedUppercase; the line is written as key=value with no spaces.
        String key = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(entry.getKey(),
                attributes.isConvertUnicodeToEncodedUppercase()) : entry.getKey();
        String value = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(entry.getValue(),
                attributes.isConvertUnicodeToEncodedUppercase()) : entry.getValue();

        writeln(writer, key + "=" + value); //$NON-NLS-1$
    }

    public synchronized void load() throws IOException
    {
        BufferedReader in = null;
        String line = null;
        // Each label that sets one group flag clears the other, so the two flags are never both
        // true.
        boolean inSharedStringsGroup = false;
        boolean inAppendedStringsGroup = false;
        List<String> commentLines = new ArrayList<String>();
        // Holds at most one path, from the last source file label; it is not cleared after an
        // entry, so each later entry gets it until another label clears it.
        List<String> files = new ArrayList<String>();
        // Counts physical lines from 1, continuation lines included, so entryLine is the first
        // line of its entry.
        int lineno = 0;

        try
        {
            in = new BufferedReader(new UnicodeReader(new FileInputStream(m_resourceFile), m_encoding));

            while ((line = in.readLine()) != null)
            {
                lineno++;
                String text = stripLeadingWhitespace(line);
                if (text.length() == 0) continue;

                // End markers are checked first, so a line holding both an end marker and a group
                // label closes the shared group.
                if (text.charAt(0) == '#' || text.charAt(0) == '!')
                {
                    if (text.indexOf(GIResource.END_GLOBALS) > -1 || text.indexOf(GIResource.END_SHARED_ENTRIES) > -1)
                    {
                        inSharedStringsGroup = false;
                    }
                    else if (text.indexOf(GIResource.SHARED_ENTRIES_LABEL) > -1 ||
                            text.indexOf(GIResource.GLOBAL_COMMENT) > -1)
                    {
                        inSharedStringsGroup = true;
                        inAppendedStringsGroup = false;
                        files.clear();
                    }
                    else if (text.indexOf(GIResource.APPENDED_ENTRIES_LABEL) > -1)
                    {
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = true;
                        files.clear();
                    }
                    else if (text.indexOf(GIResource.SOURCE_FILE_LABEL) > -1)
                    {
                        files.clear();
                        files.add(text.substring(text.indexOf(GIResource.SOURCE_FILE_LABEL) +
                                GIResource.SOURCE_FILE_LABEL.length()).trim());
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = false;
                    }
                    else if (text.indexOf(GIResource.NO_FILE_LABEL) > -1)
                    {
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = false;
                        files.clear();
                    }
                    else
                    {
                        // The raw line is kept, with its indentation, and waits for the next
                        // entry.
                        commentLines.add(line);
                    }
                    continue;
                }

                int entryLine = lineno;
                // join continuation lines
                while (isContinued(text))
                {
                    String next = in.readLine();
                    // The trailing backslash is removed before the null check, so a continuation
                    // at end of file just loses its backslash. Example: "a=one \" then "   two"
                    // gives "a=one two".
                    text = text.substring(0, text.length() - 1);
                    if (next == null) break;
                    lineno++;
                    text += stripLeadingWhitespace(next);
                }

                // the key ends at the first unescaped '=', ':' or white space
                int idx = 0;
                while (idx < text.length() && "=: \t\f".indexOf(text.charAt(idx)) == -1)
                {
                    // A backslash also skips the next character, so an escaped separator stays in
                    // the key. Example: "a\=b=c" stops at index 4, giving key "a\=b" and value
                    // "c".
                    idx += (text.charAt(idx) == '\\') ? 2 : 1;
                }
                idx = Math.min(idx, text.length());
                String key = text.substring(0, idx);
                // Whitespace, then one optional '=' or ':', then more whitespace separate key and
                // value. Example: "key : value" gives "value", and a lone "key" gives "".
                String value = stripLeadingWhitespace(text.substring(idx));
                if (value.length() > 0 && (value.charAt(0) == '=' || value.charAt(0) == ':'))
                {
                    value = stripLeadingWhitespace(value.substring(1));
                }

                key = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(key) : key;
                value = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(value) : value;

                GIResourceEntry entry = new GIResourceEntry(key, value);
                entry.setResourceFileLine(entryLine);

                // Waiting comments attach only to this entry and are then cleared.
                if (commentLines.size() > 0)
                {
                    entry.addComments(commentLines);
                    commentLines.clear();
                }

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
            // A failed close is logged, not thrown; an error from reading still reaches the
            // caller.
            if (in != null)
                try
                {
                    in.close();
                }
                catch (Exception ioe)
                {
                    GyzrLogger.getLogger(getClass()).error(
                            "PropertiesFile.load: unable to close stream", ioe); //$NON-NLS-1$
                }
        }
    }

    private static String stripLeadingWhitespace(String s)
    {
        int i = 0;
        // Only space, tab and form feed are stripped.
        while (i < s.length() && " \t\f".indexOf(s.charAt(i)) > -1)
        {
            i++;
        }
        return s.substring(i);
    }

    // true when the line ends in an odd number of backslashes
    private static boolean isContinued(String s)
    {
        int count = 0;
        for (int i = s.length() - 1; i >= 0 && s.charAt(i) == '\\'; i--)
        {
            count++;
        }
        return count % 2 == 1;
    }

    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException
    {
        // Writes the same way whatever configuration and resource are given.
        writeFile();
    }

    public void writeFile() throws IOException
    {
        writeFile("#", null); //$NON-NLS-1$
    }

}
