/*
 * Loads a message catalog made of "$set" sections into one MessageSet per set name. It lets
 * callers add, share, rename, copy and remove entries, and writes the catalog back to disk along
 * with a companion header of #define lines. The constructor creates both files from bundled
 * templates when they are missing, then parses the message file, so an instance is populated as
 * soon as it is built. Parsing keeps the text before the first set marker in preKeyinfo and writes
 * it back unchanged ahead of the sets. The sets map is the state nearly every method reads or
 * changes. writeFile writes the message file and then rebuilds the header from its template,
 * placing the generated block at a placeholder character or appending it at the end.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.resources.GIResourceKey;
import com.talmerel.scanner.resources.Pseudolocalizer;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable.GObservableReportStatus;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class MessageFile extends ResourceFile
{
    /**
     * Also passed to createHeaderFromTemplate as the template name, so the header template and the
     * default header share this name.
     */
    public final static String DEFAULT_HEADER_FILE = "msgResource.h";
    /**
     * Include directive text for the default header, with a semicolon after the quoted name.
     */
    public final static String DEFAULT_HEADER_INCLUDE = "#include \"" + DEFAULT_HEADER_FILE + "\";";

    /**
     * Template copied to the message file path by the constructor when that file does not exist
     * yet.
     */
    private final static String TEMPLATE_FILE_NAME = "msgTemplate.msg";
    /**
     * GYZR_DEF_START and GYZR_DEF_END are each written after "// " around the generated header
     * block; the end marker also gets a trailing space.
     */
    private final static String GYZR_DEF_START = "GLOBALYZER_DEFINITIONS";
    private final static String GYZR_DEF_END = "END_GLOBALYZER_DEFINITIONS";
    /**
     * Single character that the header template may contain; writeToHeaderFile replaces its first
     * occurrence with the generated block.
     */
    private final static char TABLE_PLACE_HOLDER_CHAR = '\u16A0';
    /**
     * With MULTILINE, ^ anchors at any line start. Group 1 is a first token not starting with '$',
     * and group 2 is the rest of the line, separator included. Example: on MSG_OK "Done", group 1
     * is MSG_OK and group 2 is a space followed by "Done" in quotes.
     */
    private static final Pattern entryPattern = Pattern.compile("^([^\\$]\\S*)(.*)",
            Pattern.MULTILINE);
    /**
     * A '$' followed by at least one whitespace character; since find() is used, a match anywhere
     * in a line makes it a comment line.
     */
    private static final Pattern COMMENT_PATTERN = Pattern.compile("\\$\\s+(.*)", Pattern.MULTILINE);
    /**
     * A HashMap, so the order used for writing sets and numbering them in the header is not the
     * order in which they appeared in the file.
     */
    private Map<String, MessageSet> sets;
    /**
     * Text before the first set marker as last loaded; written back unchanged ahead of the sets,
     * and null until a load has run.
     */
    private String preKeyinfo;
    private File m_headerFile;
    /**
     * Read from the appendResourceFileStrings config value; decides whether the public srcFile
     * overload appends entries or adds them as new ones.
     */
    private boolean doAppend = false;

    public MessageFile(String userEncoding, String sourceFileEncoding, String messageFilePath,
            String headerFilePath, ResourceFileAttributes fileAttributes)
    {
        super(userEncoding, sourceFileEncoding, fileAttributes, new File(messageFilePath));
        
        doAppend = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);

        sets = new HashMap<String, MessageSet>();
        m_headerFile = new File(headerFilePath);
        try
        {
            // The header is created first, then the message file, and only then is the message
            // file parsed. The template helpers catch and report their own failures, so parsing
            // still runs on a missing file, which loadMessageFile treats as empty.
            if (!m_headerFile.exists())
                createHeaderFromTemplate(DEFAULT_HEADER_FILE);
            if (!m_resourceFile.exists())
                createMessageFileFromTemplate();
            loadMessageFile();
        }
        catch (IOException e)
        {
            // An IOException from loadMessageFile, including its rethrown
            // UnsupportedEncodingException, is logged and reported rather than thrown out of the
            // constructor.
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.UNABLET_397"), e);
            GIResourceController.getInstance().setStatus(
                    GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.UNABLET_397"),
                    e);
        }
    }

    /**
     * Loader path: stores an entry parsed from the file into an existing set, with quotes stripped
     * from the value and its comments, source files and line number attached. A missing set is
     * logged and reported, and the entry is dropped.
     */
    private void addKeyValuePairsToSet(String setName, String key, String value,
                                       boolean[] groupType, List<String> comments, List<String> srcFiles, int resourceFileLine)
    {
        value = LineSeparatorRecognizer.stripContinuationLines(value);

        // Key and value are decoded only when the attributes ask for it; the set name was
        // converted separately in addSet.
        key = (attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(key) : key;
        value = (attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(value) : value;

        if (sets.containsKey(setName))
        {
            MessageSet messageSet = sets.get(setName);
            GIResourceEntry entry = new GIResourceEntry(key, GIResourceKey.stripQuotes(value));
            
            // Set the resource file line number of the entry.
            entry.setResourceFileLine(resourceFileLine);

            // Now check to see if comments are present or not. If they are then
            // set them for later writing out.
            if (comments != null && comments.size() > 0)
                entry.addComments(comments);

            // Now check to see if source files are present or not. If they are
            // then set them for later writing out.
            if (srcFiles != null && srcFiles.size() > 0)
                entry.addFiles(srcFiles);

            // groupType is {shared, file, appended}. Shared wins over appended, and the file flag
            // does not affect routing; it only reflects that srcFiles were collected. Example:
            // {false, true, false} goes to addEntry.
            if (groupType[0])
                messageSet.addSharedEntry(entry);
            else if (groupType[2])
                messageSet.appendEntry(entry);
            else
                messageSet.addEntry(entry);
        }
        else
        {
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.SETNAME_398")
                            + setName);
            GIResourceController.getInstance().setStatus(
                    GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.SETNAME_398")
                            + setName);
        }
    }

    /**
     * Path for one string from a scanned source: same decoding and quote stripping as the loader,
     * but it attaches a single source file and uses doAppend to choose between appendEntry and
     * addNewEntry instead of group flags.
     */
    public void addKeyValuePairsToSet(String setName, String key, String value, String srcFile,
                                      int resourceFileLine)
    {
        value = LineSeparatorRecognizer.stripContinuationLines(value);

        key = (attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(key) : key;
        value = (attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(value) : value;

        if (sets.containsKey(setName))
        {
            MessageSet messageSet = sets.get(setName);
            GIResourceEntry entry = new GIResourceEntry(key, GIResourceKey.stripQuotes(value));
            
            // Set the resource file line number of the entry.
            entry.setResourceFileLine(resourceFileLine);

            if (srcFile != null)
                entry.addFile(srcFile);
            
            if (doAppend)
            	messageSet.appendEntry(entry);
            else
            	messageSet.addNewEntry(entry);
        }
        else
        {
            // Unknown set: nothing is stored, and the error is logged and reported.
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.SETNAME_398")
                            + setName);
            GIResourceController.getInstance().setStatus(
                    GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.SETNAME_398")
                            + setName);
        }
    }

    /**
     * Path for entries passed in as objects: the value keeps its quotes, and the entry goes
     * through addEntry with no comments, files or line number. Any exception is caught here and
     * reported.
     */
    private void addKeyValuePairsToSet(String setName, String key, String value)
    {
        value = LineSeparatorRecognizer.stripContinuationLines(value);

        key = (attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(key) : key;
        value = (attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(value) : value;

        try
        {
            if (sets.containsKey(setName))
            {
                MessageSet messageSet = sets.get(setName);
                GIResourceEntry entry = new GIResourceEntry(key, value);
                messageSet.addEntry(entry);
            }
            else
            {
                // A missing set is only logged here; the other overloads also report a status.
                GyzrLogger.getLogger(getClass()).error(
                        CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.SETNAME_398")
                                + setName);
            }
        }
        catch (Exception e)
        {
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.SETNAME_398")
                            + e.getMessage(), e);
            GIResourceController.getInstance().setStatus(
                    GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.SETNAME_398")
                            + setName, e);
        }
    }

    /**
     * Registers an empty MessageSet under the name after optional conversion, and ignores null or
     * empty names. Because put replaces, calling this for a name already present discards that
     * set's entries, which is why callers check hasSet first.
     */
    public void addSet(String setName)
    {
        if (setName != null && setName.length() > 0)
        {
            setName = (attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(setName)
                    : setName;

            sets.put(setName, new MessageSet(this, setName, m_encoding, 
            		m_sourceEncoding, attributes));
        }
    }

    /**
     * Returns one more than the largest number found among keys across all sets, and never less
     * than uid + 1. Example: uid 5 with matching keys yielding 3 and 9 gives 10; with nothing
     * above 5 it gives 6. extractNumberFromKeyIfUidMatch decides which keys count for the
     * delimiter.
     */
    @Override
    public int getNextUID(String delimiter, int uid)
    {
        int newUID = uid;
        int foundUID = 0;
        for (String setName : sets.keySet())
        {
            List<GIResourceEntry> tempList = sets.get(setName).getAllEntries();
            for (GIResourceEntry anEntry : tempList)
            {
                String key = anEntry.getKey();
                foundUID = extractNumberFromKeyIfUidMatch(delimiter, key);
                if (foundUID > newUID)
                    newUID = foundUID;
            }
        }
        return (newUID + 1);
    }

    /**
     * Copies a template file to the target file.
     */
    protected void createFileFromTemplate(File templateFile, File targetFile, String encoding)
    {
        // The copy goes line by line with the inherited lineSeparator, so the target's line
        // endings follow that setting rather than the template's. A missing template only logs and
        // reports, leaving the target absent. Any Throwable is caught, so no failure escapes to
        // the caller.
        try
        {
            if (templateFile.exists())
            {
                List<String> templateStrings = FileUtils.readLines(templateFile, encoding);

                FileUtils.writeLines(targetFile, encoding, templateStrings, lineSeparator);
            }
            else
            {
                GyzrLogger.getLogger(getClass()).error(
                        CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.TEMPLAT_399")
                                + templateFile.getName());
                GIResourceController.getInstance().setStatus(
                        GObservableReportStatus.ERROR,
                        CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.TEMPLAT_399")
                                + templateFile.getAbsolutePath());
            }
        }
        catch (Throwable e)
        {
            String msg = CoreMessages
                    .format(
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.MessageFile.UNABLET_400"),
                            targetFile.getAbsolutePath(), templateFile.getAbsolutePath());
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(GObservableReportStatus.ERROR, msg, e);
        }
    }

    /**
     * Looks up the template named by headerFilePath and copies it over m_headerFile in the source
     * encoding, overwriting any existing header; lookup failures are logged and reported here.
     */
    protected void createHeaderFromTemplate(String headerFilePath)
    {
        try
        {
            File templateFile = GIUtilities.getTemplateFile(getClass(), headerFilePath);
            this.createFileFromTemplate(templateFile, m_headerFile, m_sourceEncoding);
        }
        catch (Throwable e)
        {
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.UNABLET_401")
                            + headerFilePath);
            GIResourceController
                    .getInstance()
                    .setStatus(
                            GObservableReportStatus.ERROR,
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.MessageFile.UNABLET_401")
                                    + headerFilePath, e);
        }
    }

    private void createMessageFileFromTemplate()
    {
        createMessageFileFromTemplate(MessageFile.TEMPLATE_FILE_NAME);
    }

    /**
     * Same as the header copy, but for the message file in m_encoding; reached only from the
     * constructor when the message file does not exist.
     */
    private void createMessageFileFromTemplate(String templateFileName)
    {
        try
        {
            File templateFile = GIUtilities.getTemplateFile(getClass(), templateFileName);
            this.createFileFromTemplate(templateFile, m_resourceFile, m_encoding);
        }
        catch (Throwable e)
        {
            GyzrLogger
                    .getLogger(getClass())
                    .error(
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.MessageFile.UNABLET_402")
                                    + templateFileName);
            GIResourceController
                    .getInstance()
                    .setStatus(
                            GObservableReportStatus.ERROR,
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.MessageFile.UNABLET_402")
                                    + templateFileName, e);
        }
    }

    /**
     * Drops every set; preKeyinfo and the files on disk are left as they are.
     */
    @Override
    protected void emptyTables()
    {
        sets.clear();
    }

    /**
     * Describes all the macro definitions for each set and key/value pair.
     */
    protected String getHeaderInformation()
    {
        // Sets are numbered from 1 in map iteration order, and entries from 1 within each set, in
        // lowercase hex. Example: if the second set visited is APP, the line is "#define APP", two
        // tabs, then 0x2; its eleventh entry gets 0xb. Entry keys are written without the
        // conversion applied to set names.
        int setCounter = 1;
        int keyValueCounter;

        // No sets gives an empty string, which writeToHeaderFile still wraps in its start and end
        // markers.
        if (sets.isEmpty())
            return "";

        StringBuffer result = new StringBuffer();

        for (String setName : sets.keySet())
        {
            List<GIResourceEntry> tempList = sets.get(setName).getAllEntries();
            String newDefine = "#define "
                    + ((attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(setName)
                            : setName) + "\t\t0x" + Integer.toHexString(setCounter) + lineSeparator;
            result.append(newDefine);
            setCounter++;

            // Sorts the list returned by getAllEntries in place, so the numbers follow
            // ResourceEntryComparator order rather than file order.
            Collections.sort(tempList, new ResourceEntryComparator());

            keyValueCounter = 1;
            for (GIResourceEntry anEntry : tempList)
            {
                String entryDefine = "#define " + anEntry.getKey() + "\t\t0x"
                        + Integer.toHexString(keyValueCounter) + lineSeparator;
                result.append(entryDefine);
                keyValueCounter++;
            }
        }
        return result.toString();
    }

    @Override
    public void writeEntry(BufferedWriter out, GIResourceEntry entry) throws IOException
    {
        // Key and value are both converted to encoded form only when the attributes ask for it,
        // uppercase or not per attributes. Example: key MSG_OK, value Done is written as MSG_OK
        // "Done" followed by lineSeparator.
        String entryKey = (attributes.isConvertUnicodeToEncoded()) ? convertUnicodeToEncoded(
                entry.getKey(), attributes.isConvertUnicodeToEncodedUppercase()) : entry.getKey();
        String entryValue = (attributes.isConvertUnicodeToEncoded()) ? convertUnicodeToEncoded(
                entry.getValue(), attributes.isConvertUnicodeToEncodedUppercase()) : entry
                .getValue();
        out.write(entryKey + " " + '\"' + entryValue + '\"' + lineSeparator);

    }

    /**
     * Flattens every set into a new list, with sets in map iteration order; adding to or removing
     * from the returned list does not change the sets.
     */
    public List<GIResourceEntry> getSetsEntries()
    {
        List<GIResourceEntry> resultList = new ArrayList<GIResourceEntry>();
        for (String setName : sets.keySet())
            resultList.addAll(sets.get(setName).getAllEntries());
        return resultList;
    }

    public boolean hasSet(String setName)
    {
        // Null-safe test on the raw name; no conversion is applied here, unlike in addSet.
        if (setName == null || sets == null)
            return false;

        return sets.containsKey(setName);
    }

    /**
     * The text is split at each "$set" marker (any letter case, followed by one whitespace
     * character). Each part after the first starts with its set name and continues with comment
     * and key/value lines. The method is synchronized on this instance, so two loads cannot
     * interleave. A missing file parses as empty.
     */
    synchronized public void loadMessageFile() throws IOException
    {
        StringBuffer messagefileContents = new StringBuffer();
        try
        {
            if (m_resourceFile.exists())
            {
                String fileString = GIUtilities.readFile(m_resourceFile, m_encoding);
                messagefileContents = new StringBuffer(fileString);
            }
        }
        catch (UnsupportedEncodingException uee)
        {
            // An unsupported encoding is logged and rethrown; other read failures propagate
            // without being logged here.
            GyzrLogger.getLogger(getClass()).error(uee.getMessage(), uee);
            throw uee;
        }

        String setName = "";
        String key = "";
        String value = "";
        int startIndex = 0, endIndex = 0;

        // Example: "hdr", a line break, "$set APP", a line break, then MSG_OK "Done" splits into
        // the header text and "APP" plus the entry line. Text with no marker leaves one element,
        // so everything stays in preKeyinfo and no set is created. The split always yields at
        // least one element, so text[0] exists even for an empty file.
        String[] text = messagefileContents.toString().split("\\$[Ss][eE][tT]\\s");

        int startLine = 0;
        preKeyinfo = text[0];
        // startLine counts the lines consumed by earlier parts, so the stored entry line numbers
        // refer to positions in the whole file.
        startLine += LineSeparatorRecognizer.getLineCount(text[0]);

        for (int k = 1; k < text.length; k++)
        {
            Matcher matches = entryPattern.matcher(text[k]);

            // Store current line number for use with comments and groups below;
            // otherwise, it will be set to be the line number of the last
            // entry.
            int entryLineNumber = startLine;

            if (matches.find())
            {
                // The first match of entryPattern in a part is the set name that directly follows
                // the marker.
                startIndex = matches.start(1);
                endIndex = matches.end(1);

                // Grab the set name, it's all the way up to the first
                // space
                setName = text[k].substring(startIndex, endIndex);
                entryLineNumber++;
                String[] lines = LineSeparatorRecognizer.getLines(text[k], endIndex);

                // Pending comments, group flags and source files start fresh for each set part.
                List<String> comments = new ArrayList<String>();
                boolean inSharedStringsGroup = false;
                boolean inAppendedStringsGroup = false;
                boolean inFileGroup = false;
                List<String> srcFiles = new ArrayList<String>();

                for (int l = 0; l < lines.length; l++)
                {
                    // Check for empty lines, new lines, etc.
                    if (lines[l].trim().length() == 0)
                        continue;

                    // First get any comments.
                    Matcher commMatcher = MessageFile.COMMENT_PATTERN.matcher(lines[l]);
                    // A comment line is either a group marker, which switches state, or an
                    // ordinary comment, which is held for the next entry. Labels are tested in
                    // order: ends of globals or shared entries first, then shared or global start,
                    // appended, source file, and no file.
                    if (commMatcher.find())
                    {
                        // If a comment, check to see if it indicates that we
                        // are in a group of shared or appended strings.
                        String line = lines[l];
                        // Because end labels are tested first, a line holding both an end label
                        // and a start label counts as an end.
                        if (line.indexOf(GIResource.END_GLOBALS) > -1
                                || line.indexOf(GIResource.END_SHARED_ENTRIES) > -1)
                            inSharedStringsGroup = false;
                        else if ((line.indexOf(GIResource.SHARED_ENTRIES_LABEL) > -1)
                                || (line.indexOf(GIResource.GLOBAL_COMMENT) > -1))
                        {
                            inSharedStringsGroup = true;
                            inAppendedStringsGroup = false;
                            inFileGroup = false;
                            srcFiles.clear();
                        }
                        else if ((line.indexOf(GIResource.APPENDED_ENTRIES_LABEL) > -1))
                        {
                            inSharedStringsGroup = false;
                            inAppendedStringsGroup = true;
                            inFileGroup = false;
                            srcFiles.clear();
                        }
                        else if (line.indexOf(GIResource.SOURCE_FILE_LABEL) > -1)
                        {
                            // The trimmed text after SOURCE_FILE_LABEL becomes the only source
                            // file, and following entries carry it until the next group marker.
                            int newIndex = line.indexOf(GIResource.SOURCE_FILE_LABEL)
                                    + GIResource.SOURCE_FILE_LABEL.length();
                            srcFiles.clear();
                            srcFiles.add(line.substring(newIndex).trim());

                            inSharedStringsGroup = false;
                            inAppendedStringsGroup = false;
                            inFileGroup = true;
                        }
                        else if (line.indexOf(GIResource.NO_FILE_LABEL) > -1)
                        {
                            inSharedStringsGroup = false;
                            inAppendedStringsGroup = false;
                            inFileGroup = false;
                            srcFiles.clear();
                        }
                        else
                        {
                            // If here then not in a string group, set the
                            // comments for the next entry
                            comments.add(lines[l]);
                        }
                    }

                    // Every non-blank line is also tried as an entry; a line that starts with '$'
                    // does not match at its start.
                    Matcher entryMatcher = entryPattern.matcher(lines[l]);
                    if (entryMatcher.find())
                    {
                        // Grab the start and end positions of the key/value
                        // pair.

                        startIndex = entryMatcher.start(1);
                        endIndex = entryMatcher.end(1);
                        key = lines[l].substring(startIndex, endIndex);

                        // Skips the one separator character before the value. Math.min keeps the
                        // start within bounds when group 2 is empty, giving an empty value instead
                        // of an index error. Example: a bare MSG_OK gives an empty value.
                        startIndex = Math.min(entryMatcher.start(2) + 1, entryMatcher.end(2));
                        endIndex = entryMatcher.end(2);
                        value = lines[l].substring(startIndex, endIndex);

                        // Example: a line MSG "a\ followed by the line b" joins into the value
                        // "ab" in quotes. When there is no further line, the trailing backslash
                        // stays in the value.
                        while ((l < (lines.length - 1)) && (value.endsWith("\\")))
                        {
                            // strip off any "\"s at the end (part of the Unix
                            // compressed string format)
                            value = value.substring(0, value.length() - 1);
                            l++;
                            // concatenate the current string to the previous
                            // one
                            value += lines[l];
                        }

                        // A set is created on its first entry, so a set part with no entries
                        // produces no set and is not written back.
                        if (!hasSet(setName))
                        {
                            addSet(setName);
                        }

                        // Pending comments belong to this entry only and are cleared once it is
                        // stored, while group flags and source files carry on to the entries that
                        // follow.
                        if (key != null && key.length() > 0)
                        {
                            addKeyValuePairsToSet(setName, key, value, new boolean[] {
                                    inSharedStringsGroup, inFileGroup,
                                    inAppendedStringsGroup }, comments, srcFiles, entryLineNumber + l);

                            comments.clear();
                        }
                    }
                }
            }

            // Advances the running line count by the whole part, whether or not it matched.
            startLine += LineSeparatorRecognizer.getLineCount(text[k]);
        }
    }

    @Override
    public void pseudolocalize(Pseudolocalizer pl)
    {
        // Delegates to each set in map iteration order.
        for (String setName : sets.keySet())
        {
            MessageSet set = sets.get(setName);
            set.pseudolocalize(pl);
        }

    }

    /**
     * @return the key of the entry in the set holding the given string, or null
     */
    public String tryToShareString(String setName, String theString)
    {
        // The lookup is by value, only within the named set; an unknown set returns null rather
        // than an error.
        String itemString = LineSeparatorRecognizer.stripContinuationLines(theString);

        MessageSet messageSet = sets.get(setName);
        if (messageSet == null)
        {
            return null;
        }
        GIResourceEntry entry = messageSet.getEntryForValue(itemString);

        return (entry == null ? null : entry.getKey());
    }

    /**
     * Renames a set in place: only the new name is converted, the old name must match the stored
     * key exactly, and the entries stay in the same MessageSet object. If newSetName is already a
     * key, that set is replaced by the renamed one.
     */
    public void updateSetName(String oldSetName, String newSetName)
    {
        newSetName = (attributes.isConvertEncodedToUnicode()) ? convertEncodedToUnicode(newSetName)
                : newSetName;

        if (sets.containsKey(oldSetName))
        {
            MessageSet set = sets.get(oldSetName);

            // Remove the set, and then rename it
            sets.remove(oldSetName);
            set.setName(newSetName);

            // Add the renamed set back into the "sets"
            sets.put(newSetName, set);
        }
        else
        {
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages
                            .getString("com.talmerel.scanner.resources.files.MessageFile.MESSAGE_403"));
            GIResourceController
                    .getInstance()
                    .setStatus(
                            GObservableReportStatus.ERROR,
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.MessageFile.MESSAGE_403"));
        }
    }

    /**
     * The template is copied over the header, its contents are read, and the generated block is
     * wrapped in start and end markers. The result is written back through UnicodeWriter. Because
     * the template is recopied first, a block from an earlier write is replaced rather than
     * repeated.
     */
    private void writeToHeaderFile() throws IOException
    {
        BufferedWriter out = null;
        try
        {
            // Re-create the header from the template.
            createHeaderFromTemplate(DEFAULT_HEADER_FILE);
            // Both encodings are looked up on the freshly copied file; bomEncoding passes null as
            // the second argument, while encoding passes m_sourceEncoding.
            String bomEncoding = GIUtilities.getFileEncoding(m_headerFile.getAbsolutePath(), null);
            String encoding = GIUtilities.getFileEncoding(m_headerFile.getAbsolutePath(), m_sourceEncoding);
            StringBuilder headerFileChars = new StringBuilder();

            // The contents must be read before the FileOutputStream below is opened, because
            // opening it truncates the file.
            headerFileChars.append(FileUtils.readFileToString(m_headerFile, encoding));

            // Write back out to the file.
            out = new BufferedWriter(new UnicodeWriter(new FileOutputStream(
                    m_headerFile), bomEncoding, encoding));

            String fileString = headerFileChars.toString();
            StringBuffer tempHeaderFileBuffer = new StringBuffer(fileString);

            String blockString = getHeaderInformation();
            StringBuffer tempHeaderBlockBuffer = new StringBuffer(blockString);
            String newStartBlockComment = "// " + GYZR_DEF_START;
            String newEndBlockComment = "// " + GYZR_DEF_END + " ";

            // A non-empty block that does not begin with a line separator gets one after the start
            // marker. An empty block yields the start marker followed directly by the end marker.
            if (tempHeaderBlockBuffer.length() > 0
                    && !LineSeparatorRecognizer.isLineSeparator(tempHeaderBlockBuffer.charAt(0)))
                newStartBlockComment += lineSeparator;

            tempHeaderBlockBuffer = tempHeaderBlockBuffer.insert(0, newStartBlockComment);

            tempHeaderBlockBuffer = tempHeaderBlockBuffer.append(newEndBlockComment);

            // Only the first placeholder character is replaced; if the template has none, the
            // block goes at the end of the file.
            int placeHolder = tempHeaderFileBuffer.indexOf(String.valueOf(MessageFile.TABLE_PLACE_HOLDER_CHAR));

            if (placeHolder > -1)
            {
                try
                {
                    tempHeaderFileBuffer = tempHeaderFileBuffer.replace(placeHolder,
                            placeHolder + 1, tempHeaderBlockBuffer.toString());
                }
                catch (Exception e)
                {
                    // needed if the last character replaced is the end of the
                    // string
                    tempHeaderFileBuffer.append(' ');
                    tempHeaderFileBuffer = tempHeaderFileBuffer.replace(placeHolder,
                            placeHolder + 1, tempHeaderBlockBuffer.toString());
                }
            }
            else
            {
                // The last character of the file decides whether a separator is needed before the
                // block; an empty file counts as already ending with one.
                String sbNewline = (tempHeaderFileBuffer.length() > 0) ? (tempHeaderFileBuffer
                        .charAt(tempHeaderFileBuffer.length() - 1) + "")
                        : lineSeparator;
                if (!LineSeparatorRecognizer.isLineSeparator(sbNewline))
                    tempHeaderBlockBuffer.insert(0, lineSeparator);
                tempHeaderFileBuffer = tempHeaderFileBuffer.append(tempHeaderBlockBuffer.toString());
            }
            out.write(tempHeaderFileBuffer.toString());
            out.flush();
        }
        finally
        {
            // Close failures are only logged, so they do not propagate from this method.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    GyzrLogger
                            .getLogger(getClass())
                            .error(
                                    CoreMessages
                                            .getString("com.talmerel.scanner.resources.files.MessageFile.WRITEHE_404"));
                }
            }
        }
    }

    /**
     * Writes preKeyinfo, then each set through MessageSet.writeFile in map iteration order, with
     * encodings looked up as for the header but with m_encoding. A missing file or unsupported
     * encoding is logged and reported rather than thrown; other IOExceptions propagate.
     */
    private void writeToMessageFile() throws IOException
    {
        BufferedWriter out = null;
        try
        {
            String bomEncoding = GIUtilities.getFileEncoding(m_resourceFile.getAbsolutePath(), null);
            String encoding = GIUtilities.getFileEncoding(m_resourceFile.getAbsolutePath(), m_encoding);
            
            out = new BufferedWriter(new UnicodeWriter(new FileOutputStream(
                    m_resourceFile), bomEncoding, encoding));
            if (preKeyinfo != null)
                out.write(preKeyinfo);

            // With no sets it returns early, and the close in finally still flushes preKeyinfo,
            // since BufferedWriter.close flushes.
            if (sets.isEmpty())
                return;

            for (String setName : sets.keySet())
            {
                MessageSet set = sets.get(setName);
                set.writeFile(out);
            }

            out.flush();
        }
        catch (FileNotFoundException fnfe)
        {
            GyzrLogger.getLogger(getClass()).error(fnfe.getMessage(), fnfe);
            GIResourceController
                    .getInstance()
                    .setStatus(
                            GObservableReportStatus.ERROR,
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.MessageFile.FAILEDI_405"),
                            fnfe);
        }
        catch (UnsupportedEncodingException uee)
        {
            GyzrLogger.getLogger(getClass()).error(uee.getMessage(), uee);
            GIResourceController
                    .getInstance()
                    .setStatus(
                            GObservableReportStatus.ERROR,
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.MessageFile.UNSUPPO_406"),
                            uee);
        }
        finally
        {
            // A close failure is only logged.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    GyzrLogger
                            .getLogger(getClass())
                            .error(
                                    CoreMessages
                                            .getString("com.talmerel.scanner.resources.files.MessageFile.WRITETO_407"));
                }
            }
        }
    }

    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource gi) throws IOException
    {
        // The scanConfig and gi arguments are not used.
        writeFile();
    }

    /**
     * An IOException from the message file write propagates before the header is touched, so the
     * header is then left as it was.
     */
    public void writeFile() throws IOException
    {
        // Write the message file
        this.writeToMessageFile();

        // Write the header file
        this.writeToHeaderFile();
    }

    /**
     * Header file passed to the constructor, which may have been created from the template.
     */
    public File getHFile()
    {
        return m_headerFile;
    }

    @Override
    public List<GIResourceEntry> getAllEntries()
    {
        // Same contents as getEntries, copied once more into another new list.
        List<GIResourceEntry> entries = new ArrayList<GIResourceEntry>();
        entries.addAll(getSetsEntries());
        return entries;
    }

    @Override
    public List<GIResourceEntry> getEntries()
    {
        return getSetsEntries();
    }

    @Override
    public List<GIResourceEntry> getSharedEntries()
    {
        // Both group accessors defer unchanged to ResourceFile.
        return super.getSharedEntries();
    }

    @Override
    public List<GIResourceEntry> getAppendedEntries()
    {
        return super.getAppendedEntries();
    }

    @Override
    public GIResourceEntry findEntry(String key)
    {
        // Linear search over every set for the first entry whose key is equal. The set is not
        // considered, so equal keys in two sets return whichever set is visited first.
        List<GIResourceEntry> entries = getSetsEntries();
    	for (GIResourceEntry entry : entries)
    		if (entry.getKey().equals(key))
    			return entry;
    	
    	return null;
    }

    @Override
    public boolean hasKey(String key)
    {
        // True when findEntry finds the key in any set.
        return findEntry(key) != null;
    }

    /**
     * Creates the set if needed, then stores the entry through the three-argument overload, so the
     * value keeps its quotes and is added with addEntry.
     */
    private void addKeyValuePairsToSet(String setName, GIResourceEntry entry) {
        if (!hasSet(setName))
        	addSet(setName);
    	addKeyValuePairsToSet(setName, entry.getKey(), entry.getValue());
    }

    public void addKeyValuePairsToSet(String setName, GIResourceEntry entry, boolean isReloading)
    {   
        // Outside a reload the entry is always added; during a reload it is skipped when the set
        // already holds it, as MessageSet.hasEntry judges.
        if (!isReloading)
        {
        	addKeyValuePairsToSet(setName, entry);
        	return;
        }
        
        if (hasEntry(setName, entry))
        	return;
        
    	addKeyValuePairsToSet(setName, entry);  	
    }

    private boolean hasEntry(String setName, GIResourceEntry entry)
    {
        // False when the set does not exist.
        if (!hasSet(setName))
        	return false;

        MessageSet set = sets.get(setName);
        return set.hasEntry(entry);
    }

    public void removeKeyValuePairsFromSet(String setName, GIResourceEntry entry) {
        // Unknown set: does nothing.
        if (!hasSet(setName))
        	return;

        MessageSet set = sets.get(setName);
    	set.removeEntry(entry);
    }
    
    public void duplicateKeyValuePairsInSet(String setName, GIResourceEntry targetEntry, GIResourceEntry sourceEntry) {
        if (!hasSet(setName))
        	return;
        
        // The source is found by key across all sets, not only setName. Its value and resource
        // line are copied onto targetEntry, which keeps its own key and is then added to setName.
        GIResourceEntry modEntry = findEntry(sourceEntry.getKey());
        if (modEntry == null)
        	return;
        
        targetEntry.setValue(modEntry.getValue());
        targetEntry.setResourceFileLine(modEntry.getResourceFileLine());
    	addKeyValuePairsToSet(setName, targetEntry);
    }
    
    public void renameKeyValuePairsInSet(String setName, GIResourceEntry targetEntry, GIResourceEntry sourceEntry) {
        if (!hasSet(setName))
        	return;
        
        // Works like duplication, except that the entry found by the source key is removed from
        // setName before targetEntry is added.
        GIResourceEntry modEntry = findEntry(sourceEntry.getKey());
        if (modEntry == null)
        	return;
        
        targetEntry.setValue(modEntry.getValue());
        targetEntry.setResourceFileLine(modEntry.getResourceFileLine());
    	removeKeyValuePairsFromSet(setName, modEntry);
    	addKeyValuePairsToSet(setName, targetEntry);
    }
    
   public void modifyKeyValuePairsInSet(String setName, GIResourceEntry entry) {
        // Only checks that the set exists; the change itself goes through
        // ResourceFile.modifyEntry, which receives no set name.
        if (!hasSet(setName))
           return;

       super.modifyEntry(entry);
   }
}
