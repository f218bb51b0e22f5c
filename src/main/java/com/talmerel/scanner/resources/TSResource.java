/*
 * Supports Qt TS translation resources for C++ sources through QtTSCodeGenerator. Externalizing
 * adds no entry to any file here: the code generator alone produces the replacement text, and
 * getKey gives every string the same fixed key text. Pseudolocalization loads a TS document from
 * the given path, skips the work when none is returned, and writes the document back. The
 * duplicate check always answers false, and no resource, header or include file is ever returned.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.codegenerators.QtTSCodeGenerator;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.resources.files.TSFile;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

public class TSResource extends GIResource {
    public TSResource() {
        // Only the "c++" language key is registered.
        m_codeGenerators.put("c++", new QtTSCodeGenerator());
    }

    @Override
    public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile, String headerFile,
                               String includeFile, ResourceFileAttributes attrs)
            throws IOException {

        TSFile doc = TSFile.getNewGITSDocument(scanConfig, new File(resourceFile), attrs);
        // With no document loaded, the method returns without writing anything.
        if (doc == null)
            return;

        doc.pseudolocalize(pl);
        doc.writeFile(scanConfig, this);
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs) {
        // The file name is passed on without normalization.
        GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
        return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
    }

    @Override
    public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs) {
        String replacementText = "";
        try {
            // The string value fills both the key argument and the value argument, so the fixed
            // key from getKey takes no part here. No file is written by this method.
            replacementText =
                    generateReplacementText(scanConfig, keyEntry.getValue(), keyEntry.getFileName(), insideBlock, keyEntry.getValue());
        } catch (UnsupportedOperationException e) {
            GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.TSResource.TSRESOU_477"), e); //$NON-NLS-1$
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.TSResource.TSRESOU_477"), e); //$NON-NLS-1$
        } catch (Exception e) {
            GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.TSResource.TSRESOU_478"), e); //$NON-NLS-1$
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.TSResource.TSRESOU_478"), e); //$NON-NLS-1$
        }
        return replacementText;
    }

    @Override
    public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String fileName, ResourceFileAttributes attrs) {
        return new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
    }

    @Override
    public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs) {
        theString = GIResourceKey.stripQuotes(theString);
        // The key is a fixed message text from CoreMessages, identical for every string, and the
        // key is never marked shared.
        return new GIResourceKey(CoreMessages
                .getString("com.talmerel.scanner.resources.TSResource.NOTUSED_479"), theString, fileName,
                lineNum, false); //$NON-NLS-1$
    }

    @Override
    public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs) {
        // Always false, so no key is treated as already present.
        return false;
    }

    @Override
    public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs) {
        return null;
    }

    @Override
    public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile) {
        return null;
    }

    @Override
    public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile) {
        return null;
    }
}
