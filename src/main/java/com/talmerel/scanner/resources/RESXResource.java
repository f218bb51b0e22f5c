/*
 * Manages .resx resource files when strings are externalized from source code. getKey runs first:
 * it loads the resx document that belongs to the source file and builds a GIResourceKey, either
 * reusing an existing entry with the same text or generating a new key. The four-argument
 * externalizeString then reloads that document, stores the entry and saves it. It also returns
 * replacement source text from the inherited generateReplacementText. This class keeps no document
 * between calls; each method loads it again through ResxFile.getNewGIResxDocument. pseudolocalize
 * instead rewrites a whole resx file in place.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.codegenerators.StandardHtmlCodeGenerator;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.resources.files.ResxFile;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

public class RESXResource extends GIResource {

    /**
     * Registers a code generator for each language name. Both html and javascript get the HTML
     * generator, and all the other languages share the standard one.
     */
    public RESXResource() {
        m_codeGenerators.put("html", new StandardHtmlCodeGenerator()); //$NON-NLS-1$
        m_codeGenerators.put("c#", new StandardCodeGenerator()); //$NON-NLS-1$
        m_codeGenerators.put("vb", new StandardCodeGenerator()); //$NON-NLS-1$
        m_codeGenerators.put("vbscript", new StandardCodeGenerator()); //$NON-NLS-1$
        m_codeGenerators.put("delphi", new StandardCodeGenerator()); //$NON-NLS-1$
        m_codeGenerators.put("c++", new StandardCodeGenerator()); //$NON-NLS-1$
        m_codeGenerators.put("javascript", new StandardHtmlCodeGenerator()); //$NON-NLS-1$
    }

    @Override
    public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl,
            String resourceFile, String headerFile, String includeFile,
            ResourceFileAttributes attrs) throws IOException {
        // Opens the given path directly rather than through getResourceFilePath. A document that
        // cannot be loaded becomes an IOException whose message ends with that path.
        ResxFile doc = ResxFile.getNewGIResxDocument(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(), new File(resourceFile), attrs);
        if (doc == null) {	// something whacked with document
            throw new IOException(CoreMessages.getString("com.talmerel.scanner.resources.RESXResource.FAILEDT_475") //$NON-NLS-1$
                    + resourceFile);
        }

        // The whole document is pseudolocalized in memory first and then written back over the
        // same file.
        doc.pseudolocalize(pl);
        doc.writeFile();
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, String theString,
            String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs) {
        // If getKey returns null because the document could not be loaded, the call below fails
        // inside its try block. It then logs the error and returns an empty string.
        GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
        return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig,
            GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs) {
        // Starts empty, so a thrown exception yields "". An unloadable document returns null
        // instead, which gives callers two distinct failure results.
        String replacementText = ""; //$NON-NLS-1$
        try {
            File resxFile = new File(scanConfig.getResourceFilePath(keyEntry.getFileName()));

            ResxFile d = ResxFile.getNewGIResxDocument(scanConfig.getResourceEncoding(),
                    scanConfig.getSourceEncoding(), resxFile, attrs);

            if (d == null) {
                GyzrLogger.getLogger(getClass()).error(
                        CoreMessages.getString("com.talmerel.scanner.resources.RESXResource.RESXRES_476")); //$NON-NLS-1$
                return null;
            }

            // The appendResourceFileStrings setting defaults to false when it is absent.
            boolean append = MasterDao.getInstance().getConfigValueBoolean(
                    "appendResourceFileStrings", false); //$NON-NLS-1$

            // For a shared key, an entry is only written when append is off. With append on, the
            // document is left untouched and only replacement text is produced.
            if (keyEntry.isShared()) {
                if (!append) {
                    d.addSharedEntry(new GIResourceEntry(keyEntry.getKey(),
                            keyEntry.getValue(), keyEntry.getFileName(),
                            keyEntry.getLineNum()), false);
                }
            } else {
                GIResourceEntry entry = new GIResourceEntry(keyEntry.getKey(),
                        keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum());

                // Non-shared entries go through appendEntry or addNewEntry, depending on the
                // append setting.
                if (append) {
                    d.appendEntry(entry);
                } else {
                    d.addNewEntry(entry);
                }
            }
            replacementText = generateReplacementText(scanConfig, keyEntry.getKey(),
                    keyEntry.getFileName(), insideBlock, keyEntry.getValue());
            // The file is saved only when replacement text exists. A null result leaves the file
            // on disk unchanged, even though the entry was already added in memory.
            if (replacementText != null) {
                d.writeFile();
            }
        } catch (Exception e) {
            // Any failure is logged and also reported to the controller as an ERROR status. The
            // method still returns replacementText, which is "" unless generation succeeded before
            // writeFile threw.
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.RESXResource.RESXRES_476"), //$NON-NLS-1$
                    e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.RESXResource.RESXRES_476"),//$NON-NLS-1$
                    e);
        }
        return replacementText;
    }

    @Override
    public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile,
            String fileName, ResourceFileAttributes attrs) {
        // Resx resources need no include directive, so the source is returned unchanged as a
        // SOURCE_FILE change.
        return new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
    }

    @Override
    public GIResourceKey getKey(ScanConfiguration scanConfig, String theString,
            String fileName, int lineNum, ResourceFileAttributes attrs) {
        ResxFile d = getDocument(scanConfig, fileName, attrs);
        if (d == null) {
            return null;
        }

        String theKey = null;
        GIResourceKey keyEntry;
        boolean share = false;
        // Quotes are stripped before the sharing lookup and before key generation, so the stored
        // value has no surrounding quotes.
        theString = GIResourceKey.stripQuotes(theString);

        if (scanConfig.getShareCommonStrings()) {
            // Returns the key of an existing entry with the same text, or null when nothing can be
            // shared.
            String sharedKey = d.tryToShareString(theString);
            if (sharedKey != null) {
                theKey = sharedKey;
                share = true;
            }
        }

        if (share) {
            // When the shared entry exists, its stored key and value are used. Otherwise the
            // stripped string is used. Either way the key is marked as shared.
            GIResourceEntry ent = d.findEntry(theKey);
            if (ent != null) {
                keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(),
                        fileName, lineNum, true);
            } else {
                keyEntry = new GIResourceKey(theKey, theString, fileName, lineNum, true);
            }
        } else {
            // A fresh key is generated from the document, the configuration, the string and the
            // source file.
            theKey = generateKey(d, scanConfig, theString, new File(fileName));
            keyEntry = new GIResourceKey(theKey, theString, fileName, lineNum, false);
        }
        return keyEntry;
    }

    private ResxFile getDocument(ScanConfiguration scanConfig,
            String fileName, ResourceFileAttributes attrs) {
        // The resx path is derived from the source file name. On failure, both the log and the
        // controller status get an error, and the method returns null.
        File resxFile = new File(scanConfig.getResourceFilePath(fileName));

        ResxFile d = ResxFile.getNewGIResxDocument(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(), resxFile, attrs);

        if (d == null) {
            GyzrLogger.getLogger(getClass()).error(
                    CoreMessages.getString("com.talmerel.scanner.resources.RESXResource.RESXRES_476"));  //$NON-NLS-1$
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.RESXResource.RESXRES_476"));//$NON-NLS-1$
            return null;
        }
        return d;
    }

    @Override
    public boolean checkDuplicateKey(ScanConfiguration scanConfig,
            GIResourceKey keyEntry, ResourceFileAttributes attrs) {
        ResxFile d = getDocument(scanConfig, keyEntry.getFileName(), attrs);
        if (d == null) {
            return false;
        }

        // A value that will be shared reuses an existing entry, so it is never reported as a
        // duplicate key.
        if (scanConfig.getShareCommonStrings()
                && (d.tryToShareString(keyEntry.getValue()) != null)) {
            return false;
        }

        return d.hasKey(keyEntry.getKey());
    }

    @Override
    public ResourceFile getResourceFile(ScanConfiguration scanConfig,
            String fileName, ResourceFileAttributes attrs) {
        // Returns a freshly loaded document, or null with an error status already set.
        return getDocument(scanConfig, fileName, attrs);
    }

    @Override
    public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile) {
        // Resx resources have no header file, so there is nothing to name.
        return null;
    }

    @Override
    public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile) {
        // Resx resources have no include file either.
        return null;
    }
}
