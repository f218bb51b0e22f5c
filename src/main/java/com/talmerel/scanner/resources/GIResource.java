/*
 * Base for resource-file back ends used by the scanner: subclasses supply key lookup,
 * externalization, include-file handling and pseudolocalization, while this class supplies the
 * shared key-generation and replacement-code logic. A key is built by cutting the configured
 * advanced key format into tokens ({, }, : and plain text). A small state machine then walks the
 * tokens and substitutes the file name, context string, Java package, numeric id or user-scoped
 * uid, and characters a key may not hold are stripped. Numeric ids come from the scan
 * configuration's counter, which each key advances. Uid keys come from the resource file, seeded
 * by a static high-water mark shared by every instance until resetDynamicKeys clears it.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.CodeGenerator;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends GObservable so reportStatus can push warnings to observers while replacement code is
 * generated.
 */
public abstract class GIResource extends GObservable
{
    /**
     * Localized label strings resolved once, at class initialization, from CoreMessages keys.
     */
    public static final String SOURCE_FILE_LABEL = CoreMessages.getString("com.talmerel.scanner.resources.GIResource.SOURCEF_444"); //$NON-NLS-1$
    public static final String NO_FILE_LABEL = CoreMessages.getString("com.talmerel.scanner.resources.GIResource.NOFILE_445"); //$NON-NLS-1$
    public static final String SHARED_ENTRIES_LABEL = CoreMessages.getString("com.talmerel.scanner.resources.GIResource.SHAREDE_446"); //$NON-NLS-1$
    public static final String APPENDED_ENTRIES_LABEL = CoreMessages.getString("com.talmerel.scanner.resources.GIResource.APPENDE_447"); //$NON-NLS-1$
    public static final String GLOBAL_COMMENT = CoreMessages.getString("com.talmerel.scanner.resources.GIResource.GLOBALS_448"); //$NON-NLS-1$
    public static final String END_GLOBALS = CoreMessages.getString("com.talmerel.scanner.resources.GIResource.ENDGLOB_449"); //$NON-NLS-1$
    public static final String END_SHARED_ENTRIES = CoreMessages.getString("com.talmerel.scanner.resources.GIResource.ENDSHAR_450"); //$NON-NLS-1$

    /**
     * Finds a package declaration on any line, since MULTILINE makes ^ and $ match per line; group
     * 1 is the name, e.g. "package com.example.ui;" yields "com.example.ui".
     */
    private static final Pattern PACKAGE_PATTERN = Pattern.compile("^\\s*package\\s+(.+);\\s*$", Pattern.MULTILINE); //$NON-NLS-1$
    /**
     * Runs of ASCII letters and digits; prepareContextString turns each run into one capitalized
     * word.
     */
    private static final Pattern ALPHA_NUM_PATTERN = Pattern.compile("[a-zA-Z0-9]+"); //$NON-NLS-1$
    /**
     * Returned by the instance generateKey when the format cannot produce a key, so that method
     * never returns null.
     */
    private static final String ERROR_KEY_PLACEHOLDER = CoreMessages.getString("com.talmerel.scanner.resources.GIResource.UNABLET_451"); //$NON-NLS-1$

    /**
     * Highest uid handed out so far; being static, every GIResource instance in the JVM shares it,
     * and it persists until resetDynamicKeys sets it back to 0.
     */
    private static int m_dynamicLargestKey = 0;

    /**
     * Code generators keyed by project language name, plus "html" for strings inside script
     * blocks; generateReplacementText only reads this map.
     */
    protected Map<String, CodeGenerator> m_codeGenerators = new HashMap<String, CodeGenerator>();

    public abstract String externalizeString(ScanConfiguration scanConfig, String originalString, String fileName, int lineNum, boolean insideScriptBlock, ResourceFileAttributes attrs);
    public abstract String externalizeString(ScanConfiguration scanConfig, GIResourceKey key, boolean insideScriptBlock, ResourceFileAttributes attrs);
    public abstract GIResourceKey getKey(ScanConfiguration scanConfig, String originalString, String fileName, int lineNum, ResourceFileAttributes attrs);
    // Finds an existing entry in the resource file for the given key.
    public GIResourceKey findByKey(ScanConfiguration scanConfig, String theKey, String fileName, int lineNum, ResourceFileAttributes attrs)
    {
        // The subclass decides which resource file backs fileName and attrs; the key has its
        // surrounding quotes removed before the lookup.
        ResourceFile resourceFile = getResourceFile(scanConfig, fileName, attrs);

        GIResourceEntry ent = resourceFile.findEntry(GIResourceKey.stripQuotes(theKey));
        // A hit is wrapped in a new key carrying the caller's file and line, with the last flag
        // set to true; a miss returns null and creates no entry.
        return ent != null ? new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true) : null;
    }

    public abstract boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey key, ResourceFileAttributes attrs);

    public abstract GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String fileName, ResourceFileAttributes attrs);
    public abstract String getHeaderFileName(ScanConfiguration scanConfig, String fileName);
    public abstract String getIncludeFileName(ScanConfiguration scanConfig, String fileName);
    public abstract void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pseudolocalizer, String resourceFile, String headerFileName, String includeFileName, ResourceFileAttributes attributes) throws IOException;

    /**
     * Delegates unchanged to the subclass's pseudolocalize.
     */
    public void pseudolocalizeResourceFile(ScanConfiguration scanConfig, Pseudolocalizer pseudolocalizer, String resourceFile, String headerFileName, String includeFileName, ResourceFileAttributes attributes) throws IOException
    {
        pseudolocalize(scanConfig, pseudolocalizer, resourceFile, headerFileName, includeFileName, attributes);
    }

    public abstract ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attributes);

    /**
     * Returns the configured retrieval class, or, when that is null or blank, derives one from the
     * capitalized scan name (one resource per project) or from the source file's base name (any
     * other frequency), followed in both cases by the same localized suffix.
     */
    public String getRetreivalClass(ScanConfiguration scanConfig, String sourceFileName)
    {
        String retrievalClass = scanConfig.getStringRetrievalClass();
        if (retrievalClass == null || retrievalClass.trim().length() == 0)
        {
            if (scanConfig.getResourceFileFrequency() == GIResourceFrequencies.RESOURCE_PER_PROJECT)
            {
                retrievalClass = GIUtilities.capitalizeName(scanConfig.getScanName()) + CoreMessages.getString("com.talmerel.scanner.resources.GIResource.RESOURC_453"); //$NON-NLS-1$
            }
            else
            {
                File f = new File(sourceFileName);
                String name = f.getName();
                // Cuts at the last dot, so "Login.aspx.cs" gives "Login.aspx"; a name with no dot
                // is used whole.
                int idx = name.lastIndexOf('.');
                if (idx >= 0)
                {
                    name = name.substring(0, idx);
                }
                retrievalClass = name + CoreMessages.getString("com.talmerel.scanner.resources.GIResource.RESOURC_453"); //$NON-NLS-1$
            }
        }
        return retrievalClass;
    }

    /**
     * Returns where the next token ends: the index of the earliest '{', '}' or ':', or 1 when the
     * string starts with one of them, so the delimiter becomes a one-character token, or -1 when
     * none occurs. E.g. "File}_{id}" gives 4 and "}_{id}" gives 1.
     */
    private static int containsSplit(String cStr)
    {
        int currSplit = cStr.length();
        int currStringSplit = -1;
        String[] checkString = new String[3];
        checkString[0] = "{"; //$NON-NLS-1$
        checkString[1] = "}"; //$NON-NLS-1$
        checkString[2] = ":"; //$NON-NLS-1$
        for (int i = 0; i < checkString.length; i++)
        {
            if (cStr.indexOf(checkString[i]) != -1)
            {
                currStringSplit = cStr.indexOf(checkString[i]);
            }
            if (currStringSplit == 0)
            {
                currSplit = 1;
                break;
            }
            else if (currStringSplit <= currSplit && currStringSplit > 0)
            {
                currSplit = currStringSplit;
            }
        }
        if (currStringSplit != -1)
        {
            return currSplit;
        }
        return -1;
    }
    /**
     * Cuts a key format into tokens, e.g. "{File:4}_{id}" becomes "{", "File", ":", "4", "}", "_",
     * "{", "id", "}"; unused slots stay null, and generateKey stops at the first null.
     */
    private static String[] fillArray(String idString)
    {
        String newString = idString;
        String[] newArray = new String[200];

        int splitLoc = containsSplit(newString);
        int currNum = 0;
        while (splitLoc != -1)
        {
            newArray[currNum] = newString.substring(0, splitLoc);
            newString = newString.substring(splitLoc);
            splitLoc = containsSplit(newString);
            currNum++;
        }
        // Text after the last delimiter is kept only when there were no delimiters at all or the
        // last token was a closing brace, so "{id}_end" keeps "_end" and plain text becomes a
        // single token.
        if (newString.length() > 0 && (currNum == 0 || newArray[currNum - 1].charAt(0) == '}'))
        {
            newArray[currNum] = newString;
        }
        return newArray;
    }

    /**
     * True when the effective format (the advanced one, or the old default when that is empty)
     * contains a {uid} placeholder in any letter case, detected by deleting it and comparing.
     */
    private boolean isDynamicKey(ScanConfiguration scanConfig)
    {
        String keyString = scanConfig.getAdvancedKeyString();
        if (keyString.length() < 1)
        {
            keyString = scanConfig.getOldDefaultAdvKeyString();
        }
        String test = keyString.replaceAll("\\{(?i)uid\\}", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return !test.equals(keyString);
    }
    /**
     * Produces the key for one string. Uid formats take the next user-scoped number from the
     * resource file and store it as the shared high-water mark. Otherwise newKey stays -1, so the
     * static overload draws the next value of the configuration counter.
     */
    protected String generateKey(ResourceFile resourceFile, ScanConfiguration scanConfig, String contextString, File file)
    {
        int newKey = -1;

        if(isDynamicKey(scanConfig))
        {
            newKey = resourceFile.getNextUID(MasterDao.getInstance().getConfigValue("uniqueUserID"), m_dynamicLargestKey); //$NON-NLS-1$
            m_dynamicLargestKey = newKey;
        }

        String keyFormatString = scanConfig.getAdvancedKeyString();
        // A null or blank advanced format falls back to the old default format.
        if (keyFormatString == null || keyFormatString.trim().isEmpty())
        {
            keyFormatString = scanConfig.getOldDefaultAdvKeyString();
        }

        String theKey = generateKey(keyFormatString, newKey, scanConfig, contextString, file, false);

        // Null here means the tokens broke the grammar or held no id or uid placeholder.
        if (theKey == null)
            theKey = ERROR_KEY_PLACEHOLDER;

        return theKey;
    }

    /**
     * Clears the mark for every instance at once, because the field is static.
     */
    public void resetDynamicKeys()
    {
        m_dynamicLargestKey = 0;
    }

    /**
     * Expands keyFormatString into a key, or returns null when the tokens break the {name},
     * {name:width}, {id}, {uid} grammar or no id or uid placeholder appears. E.g. "{File:4}_{id}"
     * for MainWindow.java with newKey 12 gives "Main_12". In preview the counter is left alone and
     * the package is a fixed sample.
     */
    public static String generateKey(String keyFormatString, int newKey, ScanConfiguration scanConfig, String contextString, File file, boolean isPreview)
    {
        // Outside preview, -1 means take the configuration counter and store counter+1 back, so
        // each call uses up one number; a counter of 41 makes this key 41 and leaves 42.
        if (newKey == -1 && !isPreview)
        {
            newKey = scanConfig.getKeyCounterValue();
            int nextKey = newKey + 1;
            String nextKeyString = String.valueOf(nextKey);
            scanConfig.setKeyCounterValue(nextKeyString);
        }
        contextString = prepareContextString(contextString);
        // Shorten file names/string portions of keys to these lengths
        int maxCharFileName = 4;
        int maxCharContext = 7;
        String language = scanConfig.getProjectProgrammingLanguage();
        String fileName = file.getName();
        // Cuts at the first dot, unlike getRetreivalClass: "MainWindow.xaml.cs" becomes
        // "MainWindow".
        int dotIndex = fileName.indexOf("."); //$NON-NLS-1$
        if (dotIndex > -1)
        {
            fileName = fileName.substring(0, dotIndex);
        }

        String externalString = ""; //$NON-NLS-1$
        String idString = keyFormatString;
        String[] tempExample = fillArray(idString);
        int o = 0;

        // Counts the tokens up to the first null slot to size example, which holds at most one
        // committed piece per token.
        for (o = 0; o < tempExample.length; o++)
        {
            if (tempExample[o] == null) break;
        }

        String[] example = new String[o];

        int currIndex = 0;
        // Parser state: open follows "{"; strBool follows a file, string or package name awaiting
        // "}" or ":"; colon follows ":" or an id or uid; getNum marks an expected width. maxType
        // is the text a width is clamped against, and currMax is the cut length, where -1 or 0
        // means no cut.
        boolean open = false;
        boolean strBool = false;
        boolean colon = false;
        boolean getNum = false;
        String maxType = ""; //$NON-NLS-1$
        int currMax = -1;

        // For each token, commitCurrText appends currTextString cut to currMax, and
        // commitCurrRegText appends the literal token.
        boolean commitCurrText = false;
        boolean commitCurrRegText = false;

        boolean correctFormat = true;
        boolean haveID = false;

        String cText = ""; //$NON-NLS-1$
        String currTextString = ""; //$NON-NLS-1$
        for (int i = 0; i < tempExample.length; i++)
        {
            cText = tempExample[i];
            if (cText == null) break;
            commitCurrText = false;

            //deal with file
            if (cText.matches("(?i)file") && open && !colon && !strBool) //$NON-NLS-1$
            {
                commitCurrRegText = false;
                open = false;
                strBool = true;
                // maxType referring to fileName lets the closing "}" apply the default file-name
                // cut.
                maxType = fileName;
                // Only the exact spellings File, FILE and file pass, and the name is inserted in
                // that case, e.g. FILE gives "MAINWINDOW"; any other casing ends parsing with a
                // null key and no log entry.
                if (cText.matches("File") || cText.matches("FILE") || cText.matches("file")) //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
                {
                    cText = cText.replaceAll("File", fileName); //$NON-NLS-1$
                    cText = cText.replaceAll("FILE", fileName.toUpperCase()); //$NON-NLS-1$
                    cText = cText.replaceAll("file", fileName.toLowerCase()); //$NON-NLS-1$
                    currTextString = cText;
                }
                else
                {
                    correctFormat = false;
                    break;
                }
            }
            //deal with string
            else if (cText.matches("(?i)string") && open && !colon && !strBool) //$NON-NLS-1$
            {
                strBool = true;
                open = false;
                commitCurrRegText = false;
                maxType = contextString;
                // As with file, only String, STRING or string pass, e.g. "string" inserts
                // "helloworld" for a prepared context of "HelloWorld".
                if (cText.matches("String") || cText.matches("STRING") || cText.matches("string")) //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
                {
                    cText = cText.replaceAll("String", contextString); //$NON-NLS-1$
                    cText = cText.replaceAll("STRING", contextString.toUpperCase()); //$NON-NLS-1$
                    cText = cText.replaceAll("string", contextString.toLowerCase()); //$NON-NLS-1$
                    currTextString = cText;
                }
                else
                {
                    correctFormat = false;
                    break;
                }
            }
            // deal with package
            else if (cText.matches("(?i)package") && open && !colon && !strBool) //$NON-NLS-1$
            {
                // Package tokens are resolved only for Java projects; for any other language the
                // brace stays open, so the following "}" reaches the error branch and the key is
                // null.
                if (language.equals("java")) //$NON-NLS-1$
                {
                    commitCurrRegText = false;
                    open = false;
                    strBool = true;
                    String sourcePackage = null;
                    if (isPreview)
                    {
                        sourcePackage = "my.source.file.package"; //$NON-NLS-1$
                    }
                    else
                    {
                        try
                        {
                            // Reads the whole source file and takes the first package declaration;
                            // a read failure is logged and falls through to "default", as does a
                            // file without one.
                            String sourceBuffer = GIUtilities.readFile(file, scanConfig.getSourceEncoding());
                            Matcher packageMatcher = PACKAGE_PATTERN.matcher(sourceBuffer);
                            if (packageMatcher.find())
                            {
                                sourcePackage = packageMatcher.group(1);
                            }
                        }
                        catch (Exception e)
                        {
                            GyzrLogger.getLogger(GIResource.class).error(CoreMessages.getString("com.talmerel.scanner.investigator.CommentInsertor.UNABLET_282") + file.getAbsolutePath(), e); //$NON-NLS-1$
                        }
                    }
                    if (sourcePackage == null)
                    {
                        sourcePackage = "default"; //$NON-NLS-1$
                    }
                    // This value matches neither fileName nor contextString, so the closing "}"
                    // applies no default cut and the full dotted name is kept; dots survive the
                    // final cleanup.
                    maxType = sourcePackage;
                    currTextString = sourcePackage;
                }
            }
            // deal with id
            else if (cText.matches("(?i)id") && open && !colon && !strBool) //$NON-NLS-1$
            {
                // The id takes newKey in decimal, in full since currMax is its own length, and is
                // committed at once; colon is set, so only "}" may follow.
                commitCurrRegText = false;
                cText = cText.replaceAll("(?i)id", Integer.valueOf(newKey).toString()); //$NON-NLS-1$
                currTextString = cText;
                commitCurrText = true;
                currMax = Integer.valueOf(newKey).toString().length();
                open = false;
                colon = true;
                strBool = false;
                haveID = true;
            }
            // deal with uid
            else if (cText.matches("(?i)uid") && open && !colon && !strBool) //$NON-NLS-1$
            {
                commitCurrRegText = false;
                // The uid is the configured uniqueUserID value followed by newKey, e.g. "ab" and 7
                // give "ab7"; like id, it is committed whole and must be followed by "}".
                maxType = MasterDao.getInstance().getConfigValue("uniqueUserID") + newKey; //$NON-NLS-1$
                cText = cText.replaceAll("(?i)uid", maxType); //$NON-NLS-1$
                currTextString = cText;
                commitCurrText = true;
                currMax = maxType.length();
                open = false;
                colon = true;
                strBool = false;
                haveID = true;
            }
            //deal with {
            else if ((cText.charAt(0) == '{') && !open && !colon && !strBool)
            {
                // An opening brace is accepted only between placeholders, never nested or right
                // after a pending name.
                commitCurrText = false;
                commitCurrRegText = false;
                open = true;
                strBool = false;
            }
            //deal with }
            // case 1:
            else if (cText.charAt(0) == '}' && !open && colon && !strBool)
            {
                // Closes an id, uid or width placeholder; nothing is committed here because the
                // text went in earlier.
                commitCurrText = false;
                commitCurrRegText = false;
                getNum = false;
                colon = false;
                strBool = false;
                currMax = -1;
            }
            // case 2:
            else if (cText.charAt(0) == '}' && !open && !colon && strBool)
            {
                // Closes a name that has no width: file names default to 4 characters and context
                // strings to 7, each clamped to the text's length, while a package keeps currMax
                // -1 and goes in whole. E.g. "{String}" for "Hello, world!" commits "HelloWo".
                currMax = -1;
                if (maxType == fileName)
                {
                    currMax = getNumber(Integer.valueOf(maxCharFileName).toString(), maxType);
                }
                else if (maxType == contextString)
                {
                    currMax = getNumber(Integer.valueOf(maxCharContext).toString(), maxType);
                }
                commitCurrText = true;
                commitCurrRegText = false;
                colon = false;
                strBool = false;
            }
            //deal with :
            else if (cText.charAt(0) == ':' && !open && !colon && strBool)
            {
                // A colon after a name asks for an explicit width in the next token.
                commitCurrText = false;
                commitCurrRegText = false;
                open = false;
                colon = true;
                getNum = true;
                strBool = false;
            }
            //deal with number
            else if (getNum && colon && !open && !strBool)
            {
                // The width is clamped to maxType's length, e.g. "{File:20}" for MainWindow cuts
                // at 10 and keeps everything; a width of 0 also keeps the whole text because only
                // a positive currMax cuts.
                currMax = getNumber(cText, maxType);
                if (currMax == -1)
                {
                    currMax = 0;
                }
                commitCurrText = true;
                commitCurrRegText = false;
                maxType = ""; //$NON-NLS-1$
            }
            // REGULAR TEXT
            else if (!open && !colon && cText.matches("[A-Za-z0-9_\\.]{1,}")) //$NON-NLS-1$
            {
                // Literal runs of letters, digits, dots and underscores, such as "_", are copied
                // as they are, but only outside braces.
                commitCurrRegText = true;
                strBool = false;
            }
            else
            {
                // Any other token order, e.g. "{}" or unknown text inside braces, ends parsing
                // with null; the configured format is logged unless previewing.
                correctFormat = false;
                if (!isPreview)
                {
                    GyzrLogger.getLogger(GIResource.class).error(CoreMessages.getString("com.talmerel.scanner.resources.GIResource.INCORRE_454") + scanConfig.getAdvancedKeyString()); //$NON-NLS-1$
                }
                break;
            }
            if (commitCurrText)
            {
                // Applies the cut, e.g. currMax 4 on "MainWindow" commits "Main".
                example[currIndex] = currMax > 0 ? currTextString.substring(0, currMax) : currTextString;
                currIndex++;
            }
            if (commitCurrRegText)
            {
                example[currIndex] = cText;
                currIndex++;
            }
        }

        // Even a well-formed format yields null unless it included an id or uid placeholder.
        if (correctFormat && haveID)
        {
            String exampleText = ""; //$NON-NLS-1$
            for (int i = 0; i < example.length; i++)
            {
                if (example[i] != null)
                {
                    exampleText = exampleText + example[i];
                }
            }
            // Cleanup order: remove <...> tags; drop everything but letters, digits, braces,
            // whitespace, dot and underscore; remove whitespace; then collapse "__" to "_". E.g.
            // "Main__-12" becomes "Main_12".
            exampleText = exampleText.replaceAll("\\<[^>]+\\>", ""); //$NON-NLS-1$ //$NON-NLS-2$
            exampleText = exampleText.replaceAll("[^A-Za-z0-9\\{\\}\\s\\._]", ""); //$NON-NLS-1$ //$NON-NLS-2$
            exampleText = exampleText.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
            externalString = exampleText.replaceAll("__", "_"); //$NON-NLS-1$ //$NON-NLS-2$
            return externalString;
        }
        else
        {
            return null;
        }
    }

    /**
     * Turns the source string into a camel-case fragment. Tags become spaces unless the whole
     * string is one <...> token, other non-alphanumerics become spaces, and the word runs are
     * capitalized and joined. E.g. "Hi <b>there</b>!" gives "HiThere", "<username>" gives
     * "Username", and a string of symbols gives an empty result.
     */
    private static String prepareContextString(String contextString)
    {
        contextString = contextString.trim();

        if (contextString.indexOf('<') != 0 || contextString.indexOf('>') != contextString.length() - 1)
        {
            // Don't filter out the key if it looks like a string token
            contextString = contextString.replaceAll("\\<[^>]+\\>", " "); //$NON-NLS-1$ //$NON-NLS-2$
        }

        contextString = contextString.replaceAll("[^A-Za-z0-9\\s]", " "); //$NON-NLS-1$ //$NON-NLS-2$

        contextString = contextString.replaceAll("__", "_"); //$NON-NLS-1$ //$NON-NLS-2$

        if (contextString.length() > 0 && contextString.charAt(0) == '_')
        {
            contextString = contextString.substring(1);
        }

        // Each run keeps only its first letter upper-case, so "HELLO world" becomes "HelloWorld".
        Matcher m = ALPHA_NUM_PATTERN.matcher(contextString);
        StringBuffer result = new StringBuffer();
        while (m.find())
        {
            String word = m.group();
            result.append(word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase());
        }

        return result.toString();
    }

    /**
     * Returns source code that fetches the string for key, built by the "html" generator inside
     * script blocks and by the project language's generator otherwise; with no matching generator
     * it reports warnings and returns null.
     */
    protected String generateReplacementText(ScanConfiguration scanConfig, String key, String fileName, boolean insideScriptBlock, String originalString)
    {
        CodeGenerator cg = null;

        try
        {
            if (insideScriptBlock)
            {
                cg = m_codeGenerators.get("html"); //$NON-NLS-1$
            }
            else
            {
                String pl = scanConfig.getProjectProgrammingLanguage();
                String resourceType = scanConfig.getResourceType();

                if (m_codeGenerators.containsKey(pl))
                    cg = m_codeGenerators.get(pl);
                else
                {
                    GyzrLogger.getLogger(this.getClass()).warn(CoreMessages.getString("com.talmerel.scanner.resources.GIResource.NOCODEG_455") + pl); //$NON-NLS-1$
                    // A supported language without a generator gets a warning naming the language
                    // and resource type plus a second warning, while an unsupported language gets
                    // one warning naming it.
                    if (GISupportedLanguages.isSupported(pl))
                    {
                        Object[] objs = { pl, resourceType };
                        reportStatus(CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.resources.GIResource.GLOBALY_456"), objs), GObservableReportStatus.WARNING); //$NON-NLS-1$
                        reportStatus(CoreMessages.getString("com.talmerel.scanner.resources.GIResource.PLEASES_457"), GObservableReportStatus.WARNING); //$NON-NLS-1$
                    }
                    else
                    {
                        Object[] objs = { pl };
                        reportStatus(CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.resources.GIResource.GLOBALY_458"), objs), GObservableReportStatus.WARNING); //$NON-NLS-1$
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Failures are logged and also set as an ERROR status on the controller singleton,
            // then fall through to the null check below.
            GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.GIResource.REPLACE_459"), e); //$NON-NLS-1$
            GIResourceController.getInstance().setStatus(GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.GIResource.REPLACE_459"), e); //$NON-NLS-1$
        }

        return (cg == null) ? null : cg.getCode(scanConfig, this, key, originalString, fileName);
    }

    /**
     * Reads numStr digit by digit as a decimal number and clamps it to maxSwitch's length, e.g.
     * ("7", "Hello") gives 5 and ("3", "Hello") gives 3; an empty numStr gives -1.
     */
    private static int getNumber(String numStr, String maxSwitch)
    {
        int num = 0;
        if (numStr.length() > 0)
        {
            for (int i = 0; i < numStr.length(); i++)
            {
                num = num * 10;
                char currChar = numStr.charAt(i);
                num = num + (Character.valueOf(currChar)).charValue() - 48;
            }
            if (num > maxSwitch.length())
            {
                num = maxSwitch.length();
            }
        }
        else
        {
            num = -1;
        }
        return num;
    }
    public boolean leaveQuotesInSource(ScanConfiguration scanConfig, int startIndex, String theFile, String fileName)
    {
        boolean leave_quotes = false;

        return leave_quotes;
    }

    /**
     * Drops the first and last characters, e.g. a quoted abc gives abc; the input must be at least
     * two characters long.
     */
    public String parseQuotes(String stringWithQuotes)
    {
        String parsedString = stringWithQuotes;
        parsedString =  stringWithQuotes.substring(1, stringWithQuotes.length() - 1);
        return parsedString;
    }
}
