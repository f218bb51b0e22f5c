/*
 * Records one edit made while externalizing strings: the kind of file it targets, that file's
 * content, where the replacement starts, how many characters were replaced, and with what. It also
 * holds the line shift and whether anything changed. Callers set the offset with its line change,
 * then the replaced length and replacement string, before asking for the change length.
 */
package com.talmerel.scanner.resources;

public class GIResourceChange
{
    public enum ResourceChangeType {SOURCE_FILE, RESOURCE_FILE, HEADER_FILE, INCLUDE_FILE, VB_FILE};

    private ResourceChangeType type = ResourceChangeType.SOURCE_FILE;
    private char[] sourceFileContent;
    private int offset = 0;
    private int lineChange = 0;
    private int lengthReplaced = 0;
    private String replacementString;
    private boolean hasChanged = false;

    public GIResourceChange(ResourceChangeType type)
    {
        this.type = type;
    }

    public GIResourceChange(ResourceChangeType type, char[] sourceFile)
    {
        this.type = type;
        this.sourceFileContent = sourceFile;
    }

    /**
     * Net character shift caused by this edit, e.g. replacing a 7-character literal with a
     * 20-character call gives 13; setReplacementString must have been called first.
     */
    public int getChangeLength()
    {
        return this.replacementString.length() - this.lengthReplaced;
    }

    public boolean hasChanged()
    {
        return this.hasChanged;
    }

    public void setChanged(boolean hasChanged)
    {
        this.hasChanged = hasChanged;
    }

    public char[] getSourceFileContent()
    {
        return this.sourceFileContent;
    }

    public void setSourceFileContent(char[] sourceFileContent)
    {
        this.sourceFileContent = sourceFileContent;
    }

    public int getOffset()
    {
        return this.offset;
    }

    /**
     * This setter is the only one for either field, so offset and line change are updated
     * together.
     */
    public void setOffset(int offset, int lineChange)
    {
        this.offset = offset;
        this.lineChange = lineChange;
    }

    public int getLineChange()
    {
        return lineChange;
    }

    public int getLengthReplaced()
    {
        return this.lengthReplaced;
    }

    public void setLengthReplaced(int lengthReplaced)
    {
        this.lengthReplaced = lengthReplaced;
    }

    public String getReplacementString()
    {
        return this.replacementString;
    }

    public void setReplacementString(String replacementString)
    {
        this.replacementString = replacementString;
    }

    public ResourceChangeType getType()
    {
        return this.type;
    }

}
