package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class POFile extends ResourceFile
{
    private static final String COMMENTCHAR = "#";

    private static final String TEMPLATE_FILE_NAME = "poTemplate.po";
    private static final String POT_CREATION_DATE_STRING = "@POT_CREATION_DATE@";
    private static final Pattern POT_CREATION_DATE_PATTERN = Pattern.compile(POT_CREATION_DATE_STRING);
    private static final String PO_REVISION_DATE_STRING = "PO-Revision-Date";
    private static final String PO_CONTENT_TYPE_STRING = "Content-Type";

    /* Note- The .po file format specifies header information to be stored as a resource entry
     * with an empty-string key "", whose value can hold multiple lines such as PO-Revision-Date
     * (i.e. each line must end with "\n" except the last one).  This entry is kept in its own
     * field and written out separately as the header entry.
     */
    private GIResourceEntry headerEntry = null;

    public POFile(String encoding, String sourceEncoding, String filePath,
            ResourceFileAttributes attributes)
    {
        super(encoding, sourceEncoding, attributes, new File(filePath));
        try
        {
            if(!m_resourceFile.exists())
            {
                createFileFromTemplate();
            }
            loadFile();
        }
        catch(Exception e)
        {
            GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.POFile.UNABLET_409"), //$NON-NLS-1$
                    e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.files.POFile.UNABLET_409") //$NON-NLS-1$
                            , e);
        }
    }// POFile

    private void createFileFromTemplate()
    {
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(CoreMessages.getString("com.talmerel.scanner.resources.files.POFile.YYYYMMD_410")); //$NON-NLS-1$
        BufferedReader in = null;
        BufferedWriter out = null;
        try
        {
            File template = GIUtilities.getTemplateFile(getClass(), TEMPLATE_FILE_NAME);
            if(template.exists())
            {
                in = new BufferedReader(new InputStreamReader(
                        new FileInputStream(template)));
                out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(m_resourceFile), m_encoding));
                for(String line = in.readLine(); null != line; line = in.readLine())
                {
                    Matcher potCreationDateMatcher = POT_CREATION_DATE_PATTERN.matcher(line);
                    if(potCreationDateMatcher.find())
                    {
                        writeln(out, potCreationDateMatcher.replaceFirst(sdf.format(today)));
                    }
                    else if(line.startsWith(PO_CONTENT_TYPE_STRING))
                    {
                        writeln(out, PO_CONTENT_TYPE_STRING + ": text/plain; charset=" + m_encoding //$NON-NLS-1$
                                + "\\n"); //$NON-NLS-1$
                    }
                    else
                    {
                        writeln(out, line);
                    }
                }
            }
            else
            {
                String msg = CoreMessages.format(
                        CoreMessages.getString("com.talmerel.scanner.resources.files.POFile.GLOBALY_411"), //$NON-NLS-1$
                        TEMPLATE_FILE_NAME);
                GIResourceController.getInstance().setStatus(
                        GObservable.GObservableReportStatus.ERROR, msg);
                GyzrLogger.getLogger(getClass()).error(msg);
            }
        }
        catch(Exception e)
        {
            GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.POFile.UNABLET_412"), //$NON-NLS-1$
                    e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.files.POFile.UNABLET_412") //$NON-NLS-1$
                            , e);
        }
        finally
        {
            if(null != in)
            {
                try
                {
                    in.close();
                }
                catch(Exception e)
                {
                    // No error handling
                }
            }
            if(null != out)
            {
                try
                {
                    out.close();
                }
                catch(Exception e)
                {
                    // No error handling
                }
            }
        }
    }// createFileFromTemplate

    private synchronized void createAndAddEntry(String msgid, String msgstr,
            List<String> comments, List<String> files, int lineno, boolean inSharedStringsGroup,
            boolean inAppendedStringsGroup)
    {
        msgid = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(msgid) : msgid;
        msgstr = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(msgstr) : msgstr;

        GIResourceEntry entry = new GIResourceEntry(msgid, msgstr);
        entry.setResourceFileLine(lineno);

        if(comments.size() > 0)
        {
            entry.addComments(comments);
        }

        if(files.size() > 0)
        {
            entry.addFiles(files);
        }

        if(headerEntry == null && msgid.isEmpty())
        {
            /* Special case- store the header entry in its own field.
             * Note- any additional "header" entries with an empty-string ("") keys will be
             * treated as normal entries and will not get written out
             * in the header entry group at the top of the file (even if they have the inSharedStringsGroup
             * flag set to true).
             */
            headerEntry = entry;
        }
        else if(inSharedStringsGroup)
        {
            addSharedEntry(entry);
        }
        else if(inAppendedStringsGroup)
        {
            appendEntry(entry);
        }
        else
        {
            addNewEntry(entry);
        }
    }// createAndAddEntry

    public synchronized void loadFile() throws IOException
    {
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new UnicodeReader(new FileInputStream(m_resourceFile), m_encoding));

            // a pattern to match according to the GNU gettext portable object file
            // specification
            Pattern msgPattern = Pattern.compile("^(msgctxt|msgid|msgid_plural|msgstr(\\[\\d+\\])?)\\s+\"(.*)\"\\s*$"); //$NON-NLS-1$
            Map<String, String> msgMap = new TreeMap<String, String>();
            List<String> comments = new ArrayList<String>();
            List<String> files = new ArrayList<String>();

            String inSection = "";
            int lineno = 0;
            boolean inSharedStringsGroup = false;
            boolean inAppendedStringsGroup = false;
            boolean inFileGroup = false;

            String line = in.readLine();
            lineno++;
            while(null != line)
            {
                if(line.trim().isEmpty())
                {
                    // empty line means new entry
                    // if we already have a key value pair, write the entry
                    if(msgMap.containsKey("msgid") && msgMap.containsKey("msgstr"))
                    {
                        createAndAddEntry(msgMap.get("msgid"), msgMap.get("msgstr"), comments,
                                files, Integer.valueOf(msgMap.get("lineno")),
                                inSharedStringsGroup, inAppendedStringsGroup);

                        comments.clear();
                        msgMap.clear();
                        inSection = "";
                    }
                    // no else- if we only have half a key value pair, keep
                    // processing since we may get a matching value in a
                    // line further down the file
                }
                else if(line.charAt(0) == COMMENTCHAR.charAt(0))
                {
                    /* Check for end-shared and end-globals label in which case set the flag
                     * to false and do not record this line as a comment.
                     */
                    if(line.indexOf(GIResource.END_GLOBALS) > -1
                            || line.indexOf(GIResource.END_SHARED_ENTRIES) > -1)
                    {
                        inSharedStringsGroup = false;
                    }                    
                    /* Check for "begin-shared" or "--- global strings ---" labels.  If found, set inSharedStringsGroup
                     * to true.
                     */
                    else if(line.indexOf(GIResource.SHARED_ENTRIES_LABEL) > -1
                            || line.indexOf(GIResource.GLOBAL_COMMENT) > -1)
                    {
                        inSharedStringsGroup = true;
                        inAppendedStringsGroup = false;
                        inFileGroup = false;
                        files.clear();
                    }
                    else if(line.indexOf(GIResource.APPENDED_ENTRIES_LABEL) > -1)
                    {
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = true;
                        inFileGroup = false;
                        files.clear();
                    }
                    else if(line.indexOf(GIResource.SOURCE_FILE_LABEL) > -1)
                    {
                        int newIndex = line.indexOf(GIResource.SOURCE_FILE_LABEL)
                                + GIResource.SOURCE_FILE_LABEL.length();
                        files.clear();
                        files.add(line.substring(newIndex).trim());
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = false;
                        inFileGroup = true;
                    }
                    else if(line.indexOf(GIResource.NO_FILE_LABEL) > -1)
                    {
                        inSharedStringsGroup = false;
                        inAppendedStringsGroup = false;
                        inFileGroup = false;
                        files.clear();
                    }
                    else
                    {
                        // comment
                        comments.add(line);
                    }

                }
                else if(line.charAt(0) == 'm')
                {
                    // we have a key
                    Matcher msgMatcher = msgPattern.matcher(line);

                    if(msgMatcher.find())
                    {
                        String msgName = msgMatcher.group(1).replace("[0]", "");
                        String msgVal = msgMatcher.group(3);

                        // if we have a msgid and a msgtext, 
                        // we are creating a new entry
                        if(msgMap.containsKey("msgid") && msgMap.containsKey("msgstr") && !msgName.startsWith("msgstr["))
                        {
                            createAndAddEntry(msgMap.get("msgid"), msgMap.get("msgstr"),
                                    comments,
                                    files, Integer.valueOf(msgMap.get("lineno")),
                                    inSharedStringsGroup, inAppendedStringsGroup);

                            comments.clear();
                            files.clear();
                            msgMap.clear();
                            inSection = "";
                        }

                        msgMap.put(msgName, msgVal);
                        // if the value is empty, we have open-ended text
                        if(msgVal.trim().length() == 0)
                        {
                            inSection = msgName;
                        }
                        if(msgMap.get("lineno") == null)
                        {
                            msgMap.put("lineno", "" + lineno);
                        }
                    }
                    else
                    {
                        // if the line starts with as an entry, but does not match, the file format is invalid
                        GyzrLogger.getLogger(getClass()).error(
                                CoreMessages
                                        .format(CoreMessages
                                                .getString("com.talmerel.scanner.resources.files.POFile.INVALID_413"), //$NON-NLS-1$
                                        m_resourceFile.getName(), line));
                    }
                }
                else if(line.charAt(0) == '\"')
                {
                    line = line.trim();
                    // we have extra line text associated with the same section
                    String msgVal = msgMap.get(inSection);
                    // strip the quote marks
                    String nextMsgVal = line.substring(1, line.length() - 1);
                    msgMap.put(inSection, msgVal + nextMsgVal);
                }
                line = in.readLine();
                lineno++;
            }// while not null

            // add the last entry
            if(msgMap.containsKey("msgid") && msgMap.containsKey("msgstr"))
            {
                createAndAddEntry(msgMap.get("msgid"), msgMap.get("msgstr"), comments, files,
                        Integer.valueOf(msgMap.get("lineno")), inSharedStringsGroup,
                        inAppendedStringsGroup);
            }

        }// try
        catch(FileNotFoundException e)
        {
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.files.POFile.FILENOT_414") //$NON-NLS-1$
                            + m_resourceFile.getName(), e);
            GIResourceController
                    .getInstance().setStatus(
                            GObservable.GObservableReportStatus.ERROR,
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.POFile.POFILEN_415") //$NON-NLS-1$
                                    + m_resourceFile
                                            .getName(), e);
        }
        finally
        {
            if(null != in)
            {
                in.close();
            }

        }// finally

    }// loadFile

    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException
    {
        writeFile();
    }// writeFile

    public void writeFile() throws IOException
    {
        writeFile(COMMENTCHAR, null);
    }// writeFile

    @Override
    public void writeHeaderEntry(BufferedWriter out) throws IOException
    {

        if(headerEntry == null)
        {
            return;
        }

        // the current date is used for PO-Revision-Date
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                CoreMessages.getString("com.talmerel.scanner.resources.files.POFile.YYYYMMD_410")); //$NON-NLS-1$

        /* Note- headerEntry must be the entry with an empty-string as its key- any other key
         * is not in compliance with the .po format spec and is not written out as the header.
         */
        if(!headerEntry.getKey().isEmpty())
        {
            GyzrLogger
                    .getLogger(getClass())
                    .warn(
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.POFile.INVALID_416") //$NON-NLS-1$
                                    + headerEntry.getKey());
            return;
        }

        // write out the comments and key
        for(String comment : headerEntry.getComments())
        {
            writeln(out, comment);
        }
        writeln(out, "msgid \"\"");
        writeln(out, "msgstr \"\"");

        /* Output each header line as it was loaded, except:
         * 1) the PO-Revision-Date is updated with the current date/time
         * 2) the Content-Type is updated with the configured charset
         */

        List<String> fileEntryMsgstrList = splitString(headerEntry.getValue());
        for(String msgStrLine : fileEntryMsgstrList)
        {
            if(msgStrLine.startsWith(PO_REVISION_DATE_STRING))
            {
                msgStrLine = PO_REVISION_DATE_STRING + ": " + sdf.format(today) + "\\n";
            }
            else if(msgStrLine.startsWith(PO_CONTENT_TYPE_STRING))
            {
                msgStrLine = PO_CONTENT_TYPE_STRING + ": text/plain; charset=" + m_encoding
                        + "\\n";
            }
            writeln(out, "\"" + msgStrLine + "\"");
        }

        out.write(lineSeparator);
    }// writeHeaderEntry

    @Override
    public void writeEntry(BufferedWriter out, GIResourceEntry entry) throws IOException
    {
        String key = entry.getKey();
        if(key == null || key.trim().length() == 0)
        {
            return;
        }

        // skip empty values unless empty entries are kept
        String value = entry.getValue();
        if(!(attributes.isKeepEmptyEntries() || (value != null && value.trim().length() > 0)))
        {
            return;
        }

        key = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(entry.getKey(),
                attributes.isConvertUnicodeToEncodedUppercase()) : entry.getKey();
        // the key has to start on a new line
        List<String> msgidList = splitString(key);
        if(msgidList.size() > 1)
        {
            // if the key has more than one line, start it with ""
            writeln(out, "msgid \"\"");
            for(String msgidLine : msgidList)
            {
                writeln(out, "\"" + msgidLine + "\"");
            }
        }
        else
        {
            // if the key only has one line, just write it out.
            writeln(out, "msgid \"" + msgidList.get(0) + "\"");
        }
        
        // most entries will only have one line in the msgstr,
        // but if it has \\n, make sure each one is on its own line.
        value = entry.getValue() == null ? "" : attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(
                entry.getValue(), attributes.isConvertUnicodeToEncodedUppercase())
                : entry.getValue();
        List<String> msgstrList = splitString(value);
        if(msgstrList.size() > 1)
        {
            // if the text has more than one line, start it with ""\n
            writeln(out, "msgstr \"\"");
            for(String msgstrLine : msgstrList)
            {
                writeln(out, "\"" + msgstrLine + "\"");
            }
        }
        else
        {
            // if the text only has one line (or none), just write it out
            writeln(out, "msgstr \"" + (msgstrList.isEmpty() ? "" : msgstrList.get(0)) + "\"");
        }
        out.write(lineSeparator);
        // extra blank line at the end 
    }// writeEntry

    /*
     * This method steps through the string s and looks for escape sequences 
     * \\r, \\n and \\f and returns a list of strings, delimited according to
     * the following behaviour:  return one string per line of human-readable
     * text, i.e. split any such escape sequence such that it breaks the string
     * onto the next line.  The pair of escape sequences \\r\\n is treated
     * as a single line break.
     *            
     */
    private List<String> splitString(String s)
    {
        List<String> lines = new ArrayList<String>();

        int len = s.length();
        StringBuilder buf = new StringBuilder();

        for(int i = 0; i < len; i++)
        {
            buf.append(s.charAt(i));
            if(s.charAt(i) == '\\')
            {
                if(i < len - 1
                        && (s.charAt(i + 1) == 'n' || s.charAt(i + 1) == 'r' || s.charAt(i + 1) == 'f'))
                {
                    if(s.charAt(i + 1) == 'r')
                    {
                        if(i < len - 3 && s.charAt(i + 2) == '\\' && s.charAt(i + 3) == 'n')
                        {
                            /* Append the next three chars, too, thus capturing \\r\\n. 
                             * We are treating \\r\\n as a single sequence.
                             */
                            buf.append(s.charAt(i + 1));
                            buf.append(s.charAt(i + 2));
                            buf.append(s.charAt(i + 3));
                            lines.add(buf.toString());
                            buf.setLength(0);

                            i = i + 3;
                        }
                        else /* \\r but only one \\r; just create one line/string.*/
                        {
                            buf.append(s.charAt(i + 1));
                            lines.add(buf.toString());
                            buf.setLength(0);

                            i++;
                        }
                    }
                    else /* \\n or \\f sequences- create one line for each */
                    {
                        buf.append(s.charAt(i + 1));
                        lines.add(buf.toString());
                        buf.setLength(0);

                        i++;
                    }
                }
            }
        }// end for theString

        if(buf.length() > 0)
        {
            lines.add(buf.toString());
        }

        return lines;
    }// splitString

}// POFile
