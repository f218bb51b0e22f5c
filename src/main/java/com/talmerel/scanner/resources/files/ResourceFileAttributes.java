/*
 * Holds the per-file options that the resource file readers and writers consult: whether to encode
 * or decode non-ASCII characters, the hex case used when encoding, line-separator choices, and
 * whether entries with blank values are kept. It is a plain mutable bean with defaults set on the
 * fields, so an instance created with no setter calls still gives a full configuration.
 */
package com.talmerel.scanner.resources.files;

public class ResourceFileAttributes {
    private boolean convertUnicodeToEncoded = false;
    /**
     * Only used as the second argument beside convertUnicodeToEncoded, so in the shown writers it
     * has no effect unless that flag is also true.
     */
    private boolean convertUnicodeToEncodedUppercase = false;
    /**
     * When true, StringsFile.loadFile decodes each key and value after parsing them.
     */
    private boolean convertEncodedToUnicode = false;
    private boolean forceNewLineType = false;
    /**
     * Starts at -1; this class only stores and returns the value and gives no meaning to it.
     */
    private int newLineType = -1;
    private boolean newLineNice = false;
    /**
     * Defaults to true, so ResxFile.addResource writes entries with a null or blank value unless
     * this is turned off.
     */
    private boolean keepEmptyEntries = true;
    
    public boolean isConvertUnicodeToEncoded() {
        return convertUnicodeToEncoded;
    }
    
    public boolean isConvertUnicodeToEncodedUppercase() {
        return convertUnicodeToEncodedUppercase;
    }
    
    public boolean isConvertEncodedToUnicode() {
        return convertEncodedToUnicode;
    }
    
    public boolean isForceNewLineType() {
        return forceNewLineType;
    }
    
    public int getNewLineType() {
        return newLineType;
    }
    
    public boolean isNewLineNice() {
        return newLineNice;
    }
    
    public boolean isKeepEmptyEntries() {
        return keepEmptyEntries;
    }
    
    public void setConvertUnicodeToEncoded(boolean convertUnicodeToEncoded) {
        this.convertUnicodeToEncoded = convertUnicodeToEncoded;
    }

    public void setConvertUnicodeToEncodedUppercase(boolean convertUnicodeToEncodedUppercase) {
        this.convertUnicodeToEncodedUppercase = convertUnicodeToEncodedUppercase;
    }

    public void setConvertEncodedToUnicode(boolean convertEncodedToUnicode) {
        this.convertEncodedToUnicode = convertEncodedToUnicode;
    }

    public void setForceNewLineType(boolean forceNewLineType) {
        this.forceNewLineType = forceNewLineType;
    }

    public void setNewLineType(int newLineType) {
        this.newLineType = newLineType;
    }

    public void setNewLineNice(boolean newLineNice) {
        this.newLineNice = newLineNice;
    }

    public void setKeepEmptyEntries(boolean keepEmptyEntries) {
        this.keepEmptyEntries = keepEmptyEntries;
    }
}
