/*
 * Handles JavaScript include resources: it turns a source string into a key entry, stores that
 * entry in the matching JavaScriptIncludeFile, and returns the replacement text for the source. A
 * call to externalizeString with a raw string first goes through getKey, which picks between
 * reusing an existing key (when common strings are shared) and generating a new one. The keyed
 * overload then adds the entry unless it is shared and writes the file. Each method opens a fresh
 * JavaScriptIncludeFile for the resource path, so no file state is kept between calls. This type
 * has no header or include file.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.files.JavaScriptIncludeFile;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * Implementation class for JavaScript external include file
 */
public class JavaScriptIncludeResource extends GIResource
{

    /**
     * Constructor
     */
    public JavaScriptIncludeResource()
    {
        // This resource type supports JavaScript, HTML and XML
        m_codeGenerators.put("javascript", new StandardCodeGenerator());
        // Each language name maps to its own StandardCodeGenerator instance in the inherited
        // m_codeGenerators map.
        m_codeGenerators.put("html", new StandardCodeGenerator());
        m_codeGenerators.put("xml", new StandardCodeGenerator());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile,
            String headerFile, String includeFile, ResourceFileAttributes attrs) throws IOException
    {
        // The resourceFile argument is used as the path directly, without
        // scanConfig.getResourceFilePath, and the header and include file arguments are ignored.
        JavaScriptIncludeFile jsFile = new JavaScriptIncludeFile(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(), resourceFile, attrs);
        jsFile.pseudolocalize(pl);
        jsFile.writeFile();
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs)
    {
        // The key and escaped value are worked out first, so both overloads share one storage and
        // replacement path.
        GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
        return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock,
            ResourceFileAttributes attrs)
    {
        String replacementText = "";

        try
        {
            // This config flag picks between jsFile.appendEntry and jsFile.addNewEntry below and
            // is false when not set; it is read again on every call.
            boolean append = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);

            // Relies on caller to escape the string
            JavaScriptIncludeFile jsFile = new JavaScriptIncludeFile(scanConfig.getResourceEncoding(),
                    scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);
            String theString = keyEntry.getValue();
            // A shared key already points at an entry in the file, so only a new key adds an
            // entry; the entry keeps the quote type that getKey found for the string.
            if (!keyEntry.isShared())
            {
                GIResourceEntry entry = new GIResourceEntry(keyEntry.getKey(), theString, keyEntry.getFileName(), 0);
                entry.setQuoteType(keyEntry.getQuoteType());
                
                if (append)
                {
                    jsFile.appendEntry(entry);
                }
                else
                {
                    jsFile.addNewEntry(entry);
                }
            }
            // The replacement text is built for shared and new keys alike, so a reused key still
            // rewrites the source line.
            replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(), insideBlock, theString);

            // A null replacement leaves the file unwritten, so an entry added above is not saved.
            if (replacementText != null)
            {
                jsFile.writeFile();
            }
        }
        catch (Exception e)
        {
            // Failures are logged and reported to the controller, not thrown, and the method
            // returns "" if the failure happened before the replacement text was set.
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.JavaScriptIncludeResource.JAVASCR_480"), e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.JavaScriptIncludeResource.JAVASCR_480"), e);

        }

        return replacementText;
    }

    @Override
    public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String fileName, ResourceFileAttributes attrs)
    {
        // Not implemented for JavaScript
        return new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
    }

    @Override
    public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs)
    {
        JavaScriptIncludeFile jsFile = new JavaScriptIncludeFile(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(fileName), attrs);
        String theKey = null;
        boolean share = false;
        // The quote type must be read before stripQuotes removes the quotes; it then drives
        // escapeQuotes so the stored value keeps the source's quoting style.
        StringQuoteType qt = GIResourceKey.findQuoteType(theString);
        theString = GIResourceKey.stripQuotes(theString);
        String escapedString = GIResourceKey.escapeQuotes(GIResourceKey.escapeString(theString),qt);

        // The sharing lookup and key generation use the fully escaped form, while the value stored
        // in the key entry only has quote escaping applied.
        if (scanConfig.getShareCommonStrings())
        {
            String sharedKey = jsFile.tryToShareString(escapedString);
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
            GIResourceEntry ent = jsFile.findEntry(theKey);
            // When the shared key resolves to an entry, the stored key, value and quote type are
            // reused as they are in the file.
            if (ent != null)
            {
                keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
                // pass shared quote type
                keyEntry.setQuoteType(ent.getQuoteType());
            }
            else
            {
                // Should not happen.
                keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeQuotes(theString,qt), fileName, lineNum, true);
                // use the string's own quote type
                keyEntry.setQuoteType(qt);
            }
        }
        else
        {
            File thePath = new File(fileName);
            // The source file path goes to generateKey together with the escaped string and the
            // open file.
            theKey = generateKey(jsFile, scanConfig, escapedString, thePath);
            keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeQuotes(theString,qt), fileName, lineNum, false);
            // use the string's own quote type
            keyEntry.setQuoteType(qt);
        }

        return keyEntry;
    }

    @Override
    public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs)
    {
        JavaScriptIncludeFile jsFile = new JavaScriptIncludeFile(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);
        // A value that can be shared is never reported as a duplicate, since its existing key will
        // be reused.
        if (scanConfig.getShareCommonStrings())
        {
            if (jsFile.tryToShareString(keyEntry.getValue()) != null)
            {
                return false;
            }
        }
        // If the value cannot be shared, the result depends only on whether the key already exists
        // in the file.
        return jsFile.hasKey(keyEntry.getKey());
    }

    @Override
    public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile)
    {
        // JavaScript does not need header files
        return null;
    }

    @Override
    public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs)
    {
        // A new file object is built for each request, at the path resolved for the source file.
        return new JavaScriptIncludeFile(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(fileName), attrs);
    }

    @Override
    public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile)
    {
        // No include file needed
        return null;
    }
}
