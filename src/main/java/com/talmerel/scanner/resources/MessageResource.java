/*
 * Manages message resources for C++: it turns strings into keys, stores key/value pairs in named
 * sets of a message file with a paired header, and adds an #include for that header to the source.
 * getKey picks a shared or newly generated key within the configured set, and the keyed
 * externalizeString adds the pair, builds the replacement text and writes the file. getMessageFile
 * is used for every file lookup, so the header path is always derived from the resource path.
 * includeFile works on a copy of the source chars and reports its edit through a GIResourceChange.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.codegenerators.MsgCodeGenerator;
import com.talmerel.scanner.resources.files.MessageFile;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * Manage all aspects of a message resource
 */
public class MessageResource extends GIResource
{
    /**
     * Constructor
     */
    public MessageResource()
    {
        // This resource type supports C++
        m_codeGenerators.put("c++", new MsgCodeGenerator());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile,
            String headerFile, String includeFile, ResourceFileAttributes attrs) throws IOException
    {
        // Unlike the other file operations, this uses the given resource and header paths directly
        // rather than deriving them.
        MessageFile mf = new MessageFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(),
                resourceFile, headerFile, attrs);
        mf.pseudolocalize(pl);
        mf.writeFile();
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs)
    {
        GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
        return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs)
    {
        String replacementText = "";

        try
        {
            // A new MessageFile is built for each call, so its contents come from disk and not
            // from earlier calls.
            MessageFile messageFile = getMessageFile(scanConfig, keyEntry.getFileName(), attrs);

            //  value() is escaped
            if (!keyEntry.isShared())
            {
                // The set named in the configuration is created on first use, so the key/value
                // pair always has a set to go into.
                if (!messageFile.hasSet(scanConfig.getSetName()))
                    messageFile.addSet(scanConfig.getSetName());

                messageFile.addKeyValuePairsToSet(scanConfig.getSetName(), 
                        keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(),keyEntry.getLineNum());
            }
            // The value passed here is already escaped by getKey, and the same text goes into the
            // replacement.
            replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(), insideBlock, keyEntry.getValue());

            if (replacementText != null)
            {
                messageFile.writeFile();
            }

        }
        catch (Exception e)
        {
            // Errors are logged and reported as status, and the method returns "" if the failure
            // happened before the replacement text was built.
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.MessageResource.MESSAGE_481"), e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.MessageResource.MESSAGE_481"), e);
        }

        return replacementText;
    }

    /**
     * Get an updated message file
     * 
     * @param scanConfig
     * @param sourceFileName
     * @return A updated message file
     */
    private MessageFile getMessageFile(ScanConfiguration scanConfig, String sourceFileName, ResourceFileAttributes attrs)
    {
        MessageFile messageFile = null;

        String pFileName = scanConfig.getResourceFilePath(sourceFileName);
        // The header path is the resource path with its extension replaced by .h, so a resource
        // and its header always sit side by side.
        String hFileName = GIUtilities.replaceExtension(pFileName, ".h");

        messageFile = new MessageFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), pFileName, 
                hFileName, attrs);

        return messageFile;
    }

    @Override
    public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String sourceFileName, ResourceFileAttributes attrs)
    {
        // The default result is the unchanged source, and every early return and the catch block
        // hand it back as it is.
        GIResourceChange result = new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);

        String sourceString = new String(sourceFile);
        // Build the line runs
        LineSeparatorInfo[] lineList = LineSeparatorRecognizer.buildLineSeparatorList(sourceString);
        StringBuffer sourceBuffer = new StringBuffer(sourceString);

        char[] newRcChars = null;
        try
        {
            String hFileName = null;
            MessageFile mFile = getMessageFile(scanConfig, sourceFileName, attrs);
            // For project frequency the header name is used without checking the source file name;
            // otherwise a null source file name ends the method with no change.
            if (scanConfig.isProjectFrequency())
            {
                hFileName = mFile.getHFile().getName();
            }
            else
            {
                if (sourceFileName == null)
                    return result;
                hFileName = mFile.getHFile().getName();

            }

            // Build the include string
            String pattern = "#include \"msgResource.h\";";
            StringBuffer includeBuffer = new StringBuffer(pattern);
            int startFileName = pattern.indexOf("msgResource.h");
            int endFileName = startFileName + "msgResource.h".length();
            // The placeholder inside the pattern is swapped for the header's file name, so a
            // header named app.h gives #include "app.h"; with the trailing semicolon.
            includeBuffer = includeBuffer.replace(startFileName, endFileName, hFileName);

            String includeString = includeBuffer.toString();

            // check for file already included
            int startImport = sourceString.indexOf(includeString);

            // Already included, nothing to change
            if (startImport != -1)
                return result;

            // Find the start of the last include statement
            int startLastImport = sourceString.lastIndexOf("#include");

            // When the source has no #include at all, nothing is inserted, although the unchanged
            // content is still set on the result below.
            if (startLastImport > -1)
            {
                // Get the index of the end of the last include statement
                int newlineAfterInclude = LineSeparatorRecognizer.getEndOfLineFromIndex(lineList,
                        startLastImport, true);
                // To handle the case that file ends with the statement
                int insertIndex;
                // An end-of-line index of -1 makes the new include go at offset 0.
                if (newlineAfterInclude == -1)
                {
                    insertIndex = 0;
                }
                else
                {
                    insertIndex = newlineAfterInclude;
                }

                // The include and the platform line separator are inserted together, and the
                // result records the insert offset, the inserted text and the changed flag.
                sourceBuffer = sourceBuffer.insert(insertIndex, includeString
                        + System.getProperty("line.separator"));
                // Keep record of this change
                result.setOffset(insertIndex, 1);
                result.setReplacementString(includeString
                        + System.getProperty("line.separator"));
                result.setChanged(true);
            }
            // Update the source
            newRcChars = new char[sourceBuffer.length()];
            sourceBuffer.getChars(0, sourceBuffer.length(), newRcChars, 0);
            // The result receives the possibly edited buffer as a new char array.
            result.setSourceFileContent(newRcChars);

            return result;
        }
        catch (Exception exp)
        {
            // Any exception returns the result with the original source and no change.
            return result;
        }
    }

    @Override
    public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs)
    {
        MessageFile messageFile = getMessageFile(scanConfig, fileName, attrs);
        String theKey = null;
        boolean share = false;
        // Strip quotes before we check for sharing
        theString = GIResourceKey.stripQuotes(theString);

        if (scanConfig.getShareCommonStrings())
        {
            // Sharing only looks within the configured set and uses the stripped but unescaped
            // string, unlike the value stored in the key entry.
            String sharedKey = messageFile.tryToShareString(scanConfig.getSetName(), theString);
            if (sharedKey != null)
            {
                theKey = sharedKey;
                share = true;
            }
        }

        GIResourceKey keyEntry;
        if (share)
        {
            // Found match, get key for this string
            GIResourceEntry ent = messageFile.findEntry(theKey);
            if (ent != null)
            {
                keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
            }
            else
            {
                // Should not happen
                keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(theString),
                        fileName, lineNum, true);
            }
        }
        else
        {
            File thePath = new File(fileName);
            // New keys are generated from the unescaped string, and the stored value gets
            // double-quote escaping.
            theKey = generateKey(messageFile, scanConfig, theString, thePath);
            keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(theString),
                    fileName, lineNum, false);
        }

        return keyEntry;
    }

    @Override
    public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs)
    {
        MessageFile messageFile = getMessageFile(scanConfig, keyEntry.getFileName(), attrs);

        if (scanConfig.getShareCommonStrings())
        {
            // A value that can be shared in the configured set is not treated as a duplicate,
            // because its existing key will be used.
            if (messageFile.tryToShareString(scanConfig.getSetName(), keyEntry.getValue()) != null)
            {
                return false;
            }
        }
        return messageFile.hasKey(keyEntry.getKey());
    }

    @Override
    public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile)
    {
        // This matches the header path that getMessageFile derives.
        return GIUtilities.replaceExtension(resourceFile, ".h");
    }

    @Override
    public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs)
    {
        return getMessageFile(scanConfig, fileName, attrs);
    }

    @Override
    public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile)
    {
        // No include file needed
        return null;
    }
}
