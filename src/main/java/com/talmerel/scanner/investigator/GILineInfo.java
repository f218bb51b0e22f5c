/*
 * Holds one source line with an error text found in it, keeping the error's position as offsets
 * within that line.
 */
package com.talmerel.scanner.investigator;

public class GILineInfo 
{
    private String m_line = null;
    private String m_error = null;
    private int m_startIndexInLine;
    private int m_endIndexInLine;
    private int m_startLine;

    /**
     * startError and startLine are absolute offsets; e.g. 57 and 50 with error "abc" give 7 to 10,
     * the end one past the last character.
     */
    public GILineInfo(int startError, int startLine, String theLine, String theError) {
        m_line = theLine;
        m_error = theError;
        m_startIndexInLine = startError - startLine;
        m_endIndexInLine = m_startIndexInLine + m_error.length();
        m_startLine = startLine;
    }
    
    public int getEndIndexInLine() { return m_endIndexInLine; }
    public String getError() { return m_error; }
    public String getLine() { return m_line; }
    public int getStartIndexInLine() { return m_startIndexInLine; }
    public int getStartLine() { return m_startLine; }
}
