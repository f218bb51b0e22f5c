/*
 * Moves Visual Basic string literals into an RC resource that is written together with a .h header
 * and a .bas include file. getRcFile derives all three paths from the resource path mapped from
 * the source file. getKey reuses a shared key or generates a new one, escaping double quotes in
 * the value. externalizeString adds the string, obtains replacement text and, only when that text
 * is non-null, writes all three files through saveStrings. Failures during externalizing are
 * logged and reported to the controller status rather than thrown.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.resources.files.VBRcFile;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

public class VBRcResource extends GIResource {

    public VBRcResource() {
        // Only the "vb" language key is registered.
        m_codeGenerators.put("vb", new StandardCodeGenerator());
    }

    @Override
    public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile, String headerFile, String includeFile,
                               ResourceFileAttributes attrs)
            throws IOException {
        // Paths come from the caller: includeFile takes the position that getRcFile fills with the
        // .bas path, and headerFile takes the .h position.
        VBRcFile vbRcFile = new VBRcFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), resourceFile, includeFile, headerFile, attrs);
        vbRcFile.pseudolocalize(pl);
        // The order is resource, header, then .bas, as in saveStrings. Here, though, an
        // IOException propagates to the caller instead of being caught.
        vbRcFile.writeResourceFile(scanConfig, this);
        vbRcFile.writeHeaderFile();
        vbRcFile.writeBasIncludeFile();
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock,
                                    ResourceFileAttributes attrs) {
        // The file name is passed on without normalization.
        GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
        return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs) {
        String replacementText = "";
        try {
            // The flag is read inside the try, so a failed configuration lookup is reported the
            // same way as the other failures.
            boolean append = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);
            VBRcFile rcFile = getRcFile(scanConfig, keyEntry.getFileName(), attrs);
            // Shared keys go through addSharedString. Other strings go through addString, which
            // receives the append flag.
            if (keyEntry.isShared()) {
                rcFile.addSharedString(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum(), null);
            } else {
                rcFile.addString(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum(), null, append);
            }

            replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(), insideBlock, keyEntry.getValue());

            // Writing is skipped when there is no replacement. Write errors are handled inside
            // saveStrings and never reach the catch below.
            if (replacementText != null) {
                saveStrings(scanConfig, rcFile);
            }
        } catch (Exception e) {
            GyzrLogger.getLogger(getClass()).error(CoreMessages
                    .getString("com.talmerel.scanner.resources.ASPRcResource.UNABLET_387"), e); //$NON-NLS-1$
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages
                            .getString("com.talmerel.scanner.resources.ASPRcResource.UNABLET_387"), e);
        }
        return replacementText;
    }

    /**
     * A new VBRcFile is built on every call, with the resource path plus .bas and .h paths
     * obtained from replaceExtension; nothing is cached.
     */
    private VBRcFile getRcFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs) {
        VBRcFile rcFile = null;
        String rFileName = scanConfig.getResourceFilePath(fileName);
        String bFileName = GIUtilities.replaceExtension(rFileName, ".bas");
        String hFileName = GIUtilities.replaceExtension(rFileName, ".h");
        rcFile = new VBRcFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(),
                rFileName, bFileName, hFileName, attrs);
        return rcFile;
    }

    @Override
    public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String sourceFileName, ResourceFileAttributes attrs) {

        GIResourceChange result = new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
        return result;
    }

    /**
     * A failed write skips the writes after it, but the failure is only logged and reported, so
     * externalizeString still returns its replacement text.
     */
    private void saveStrings(ScanConfiguration scanConfig, VBRcFile rcFile) throws IOException {
        try {
            rcFile.writeResourceFile(scanConfig, this);
            rcFile.writeHeaderFile();
            rcFile.writeBasIncludeFile();
        } catch (Exception e) {
            String msg = CoreMessages
                    .getString("com.talmerel.scanner.resources.ASPRcResource.GLOBALY_389"); //$NON-NLS-1$
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
        }

    }

    @Override
    public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs) {
        VBRcFile rcFile = getRcFile(scanConfig, fileName, attrs);

        String theKey = null;
        boolean share = false;

        // Quotes are stripped before the sharing lookup; the value stored in a new key is the
        // stripped string with its double quotes escaped.
        theString = GIResourceKey.stripQuotes(theString);

        if (scanConfig.getShareCommonStrings()) {
            String sharedKey = rcFile.tryToShareString(theString);
            if (sharedKey != null) {
                theKey = sharedKey;
                share = true;
            }
        }

        GIResourceKey keyEntry;
        if (share) {
            // An existing entry under the shared key supplies its stored key and value unchanged;
            // otherwise the escaped string is used, marked shared.
            GIResourceEntry ent = rcFile.findEntry(theKey);
            if (ent != null) {
                keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
            } else {
                keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(theString), fileName, lineNum, true);
            }
        } else {
            File thePath = new File(fileName);
            // generateKey receives the RC file and the source path as a File.
            theKey = generateKey(rcFile, scanConfig, theString, thePath);
            keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(theString), fileName, lineNum, false);
        }
        return keyEntry;
    }

    @Override
    public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs) {
        VBRcFile rcFile = getRcFile(scanConfig, keyEntry.getFileName(), attrs);
        // When sharing is on and the value matches a shareable string, the result is false even if
        // the key exists, since the key is meant to be reused.
        if (scanConfig.getShareCommonStrings() && rcFile.tryToShareString(keyEntry.getValue()) != null) {
            return false;
        }

        return rcFile.hasKey(keyEntry.getKey());

    }

    @Override
    public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs) {
        return getRcFile(scanConfig, fileName, attrs);
    }

    @Override
    public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile) {
        // Uses the same replaceExtension call with .h that getRcFile uses for the header path.
        return GIUtilities.replaceExtension(resourceFile, ".h");
    }

    @Override
    public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile) {
        // Uses the same replaceExtension call with .bas that getRcFile uses for the include path.
        return GIUtilities.replaceExtension(resourceFile, ".bas");
    }

}
