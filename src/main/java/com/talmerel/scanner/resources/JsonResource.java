package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.files.JsonFile;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * @desp This resource type is for Json resource bundle.
 * 
 */
public class JsonResource extends GIResource {

    /**
     * This field is static, so every instance shares it. It holds the value read by the most
     * recent externalizeString call that ran with check true, and it is null until such a call
     * happens.
     */
    public static String hierarchy;

    /**
     * @desp Constructor of JsonResource class
     */
    public JsonResource() {

        // This resource type supports JavaScript, HTML and XML
        m_codeGenerators.put("javascript", new StandardCodeGenerator());
        m_codeGenerators.put("html", new StandardCodeGenerator());
        m_codeGenerators.put("xml", new StandardCodeGenerator());

    }

    @Override
    public void pseudolocalize(ScanConfiguration scanConfig,
            Pseudolocalizer pl, String resourceFile, String headerFile,
            String includeFile, ResourceFileAttributes attrs)
            throws IOException {

        JsonFile jsonFile = new JsonFile(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(), resourceFile, attrs);
        jsonFile.pseudolocalize(pl);
        jsonFile.writeFileJson();

    }

    /**
     * To externalize a String by adding and replacing the entry to a resource
     * 
     * @param scanConfig
     * @param theString
     * @param fileName
     * @param lineNum
     * @param insideBlock
     * @param attrs
     * 
     */
    @Override
    public String externalizeString(ScanConfiguration scanConfig,
            String theString, String fileName, int lineNum,
            boolean insideBlock, ResourceFileAttributes attrs) {

        GIResourceKey keyEntry = getKey(scanConfig, theString, fileName,
                lineNum, attrs);
        return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
    }

    /**
     * Both fields are read from JsonFile.getCheck() once, when the instance is created.
     * check_status starts as a copy of check.
     */
    public boolean check = JsonFile.getCheck();
    private boolean check_status = check;

    /**
     * To externalize a Key by adding and replacing the entry to a resource
     * 
     * @param scanConfig
     * @param keyEntry
     * @param insideBlock
     * @param attrs
     */
    @Override
    public String externalizeString(ScanConfiguration scanConfig,
            GIResourceKey keyEntry, boolean insideBlock,
            ResourceFileAttributes attrs) {

        String replacementText = "";

        try{
            // When the check failed, this error is reported only on the first call. check_status
            // is then set to true, so later calls skip the report. The exception is thrown and
            // caught here only so that it can be attached to the report.
            if (!check_status) {
                throw new IOException(CoreMessages
                        .getString("com.talmerel.scanner.investigator.ScanController.UNABLET_342"));
            }
        }
        catch (Exception e) {
            String msg = CoreMessages.getString("com.talmerel.scanner.resources.files.JsonFile.PLEASEC_395");
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(
                    GObservable.GObservableReportStatus.ERROR, msg, e);
        }
        check_status = true;

        try{
            // When check is false, nothing is added or written and "" is returned. The check field
            // is never reset in this class.
            if (check) {
                hierarchy = ScanConfiguration.getHierarchString();
                JsonFile jsonFile = new JsonFile(
                        scanConfig.getResourceEncoding(),
                        scanConfig.getSourceEncoding(),
                        scanConfig.getResourceFilePath(keyEntry.getFileName()),
                        attrs);
                String theString = keyEntry.getValue();

                if (!keyEntry.isShared()) {
                    // Only unshared keys add an entry, and they are added through addSharedEntry.
                    jsonFile.addSharedEntry(new GIResourceEntry(keyEntry
                            .getKey(), theString, keyEntry.getFileName(), 0));
                }

                replacementText = generateReplacementText(scanConfig,
                        keyEntry.getKey(), keyEntry.getFileName(), insideBlock,
                        theString);

                // The file is written only when replacement text was produced.
                if (replacementText != null) {
                    jsonFile.writeFileJson();
                }

            }
        } catch (Exception e) {
            String msg = e.getMessage();
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(
                    GObservable.GObservableReportStatus.ERROR, msg, e);
            // Here a failure returns null instead of the partial result, so the caller sees that
            // no replacement happened.
            replacementText = null;
        }

        return replacementText;
    }

    /**
     * To include a file
     * 
     * @param scanConfig
     * @param sourceFile
     * @param fileName
     * @param attrs
     */
    @Override
    public GIResourceChange includeFile(ScanConfiguration scanConfig,
            char[] sourceFile, String fileName, ResourceFileAttributes attrs) {

        // Not implemented for Json
        return new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
    }

    /**
     * To get the Key Of a String Entry
     * 
     * @param scanConfig
     * @param theString
     * @param fileName
     * @param lineNum
     * @param attrs
     */
    @Override
    public GIResourceKey getKey(ScanConfiguration scanConfig, String theString,
            String fileName, int lineNum, ResourceFileAttributes attrs) {

        JsonFile jsonFile = new JsonFile(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(),
                scanConfig.getResourceFilePath(fileName), attrs);
        String theKey = null;
        boolean share = false;

        // Strip quotes before we check for sharing
        theString = GIResourceKey.stripQuotes(theString);

        // Only double quotes are escaped, and no quote type is recorded on the keys this class
        // builds.
        String escapedString = GIResourceKey.escapeDoubleQuotes(GIResourceKey
                .escapeString(theString));

        if (scanConfig.getShareCommonStrings()) {
            String sharedKey = jsonFile.tryToShareString(escapedString);
            if (sharedKey != null) {
                theKey = sharedKey;
                share = true;
            }
        }

        GIResourceKey keyEntry;
        if (share) {
            // Found match, get key for this string
            GIResourceEntry ent = jsonFile.findEntry(theKey);
            if (ent != null) {
                keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(),
                        fileName, lineNum, true);
            } else {
                // Should not happen.
                keyEntry = new GIResourceKey(theKey, GIResourceKey
                        .escapeDoubleQuotes(theString), fileName, lineNum, true);
            }
        } else {
            File thePath = new File(fileName);
            theKey = generateKey(jsonFile, scanConfig, escapedString, thePath);
            keyEntry = new GIResourceKey(theKey, GIResourceKey
                    .escapeDoubleQuotes(theString), fileName, lineNum, false);
        }

        return keyEntry;

    }

    /**
     * To check whether the Key entry is duplicate or not
     * 
     * @param scanConfig
     * @param keyEntry
     * @param attrs
     */
    @Override
    public boolean checkDuplicateKey(ScanConfiguration scanConfig,
            GIResourceKey keyEntry, ResourceFileAttributes attrs) {

        JsonFile jsonFile = new JsonFile(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(),
                scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);

        if (scanConfig.getShareCommonStrings()) {
            // A value that can be shared is not a duplicate, because it reuses an existing key.
            if (jsonFile.tryToShareString(keyEntry.getValue()) != null) {
                return false;
            }
        }
        return jsonFile.hasKey(keyEntry.getKey());
    }

    /**
     * To get header File Name
     * 
     * @param scanConfig
     * @param resourceFile
     */
    @Override
    public String getHeaderFileName(ScanConfiguration scanConfig,
            String resourceFile) {

        // Json does not need header files
        return null;
    }

    /**
     * To get the resource file
     * 
     * @param scanConfig
     * @param fileName
     * @param attrs
     */
    @Override
    public ResourceFile getResourceFile(ScanConfiguration scanConfig,
            String fileName, ResourceFileAttributes attrs) {

        return new JsonFile(scanConfig.getResourceEncoding(),
                scanConfig.getSourceEncoding(),
                scanConfig.getResourceFilePath(fileName), attrs);
    }


    @Override
    public String getIncludeFileName(ScanConfiguration scanConfig,
            String resourceFile) {

        // No include file needed
        return null;
    }

    /**
     * Returns the static value last set by externalizeString, or null if none has been set yet.
     */
    public static String getHierarchy() {
        return hierarchy;
    }

}
