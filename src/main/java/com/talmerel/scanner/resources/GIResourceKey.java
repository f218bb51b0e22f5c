/*
 * Records one occurrence of a resource key in a source file: the key, its value, an optional
 * comment, the normalized file name, the line number and a shared flag, plus a quote type that is
 * set separately. GIResourceEntry(GIResourceKey) copies the key, value, comment, file and line
 * from such an object into an entry. The static helpers work on raw string literals. findQuoteType
 * and stripQuotes read the opening quote after an optional '@' prefix, and the escape methods
 * backslash-escape a chosen quote character or control characters when the value is written back
 * out.
 */
package com.talmerel.scanner.resources;

import com.talmerel.scanner.util.GIUtilities;

/**
 * Holds and manages a resource entry's information, including the line number
 * of the reference and its associated file reference.
 *
 */
public class GIResourceKey {

    private String key;

    private String value;

    private String comment;

    /**
     * The file name and line number are fixed at construction, and there is no setter for either.
     * The file name is normalized once, in the constructor.
     */
    private final String fileName;

    private final int lineNum;

    private boolean isShared;

    /**
     * The quote type for the resource entry
     */
    private StringQuoteType quoteType = null;

    /**
     * Constructor.
     */
    public GIResourceKey(String keyIn, String valueIn, String fileNameIn, int lineNumIn, boolean isSharedIn) {
        this.key = keyIn;
        // Incoming values lose one matching pair of outer quotes, so "Hello" is stored as Hello
        // and @'Hi' as Hi. Later setValue calls store text exactly as given.
        this.value = stripQuotes(valueIn);
        this.comment = null;
        this.fileName = GIUtilities.normalizePath(fileNameIn);
        this.lineNum = lineNumIn;
        this.isShared = isSharedIn;
    }

    /**
     * Constructor.
     */
    public GIResourceKey(
            String keyIn,
            String valueIn,
            String commentIn,
            String fileNameIn,
            int lineNumIn,
            boolean isSharedIn) {
        this.key = keyIn;
        this.value = GIResourceKey.stripQuotes(valueIn);
        this.comment = commentIn;
        this.fileName = GIUtilities.normalizePath(fileNameIn);
        this.lineNum = lineNumIn;
        this.isShared = isSharedIn;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public String getComment() {
        return this.comment;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getLineNum() {
        return this.lineNum;
    }

    public boolean isShared() {
        return this.isShared;
    }

    public void setKey(String keyIn) {
        this.key = keyIn;
    }

    public void setValue(String valueIn) {
        this.value = valueIn;
    }

    public void setComment(String commentIn) {
        this.comment = commentIn;
    }

    public void setShared(boolean isSharedIn) {
        this.isShared = isSharedIn;
    }

    /**
     * Set the resource key's quote type.
     *
     * @param quoteType StringQuoteType.
     */
    public void setQuoteType(StringQuoteType quoteType) {
        this.quoteType = quoteType;
    }

    /**
     * Get the resource key's quote type.
     *
     * @return StringQuoteType.
     */
    public StringQuoteType getQuoteType() {
        return quoteType;
    }

    /**
     * Determines the quote type used in String.
     *
     * @return the quote type, or null for a null or blank string
     */
    public static StringQuoteType findQuoteType(String text) {
        // Null, empty or whitespace-only text has no quote type, so this returns null rather than
        // the DOUBLE default.
        if ((text == null) || (text.trim().length() == 0)) {
            return null;
        }

        int startSelection = 0;

        // A leading '@' is skipped only when more characters follow. So @"x" reports DOUBLE, while
        // a lone @ is examined as it is and falls to the default.
        if ((text.length() > 1) && (text.charAt(0) == '@')) {
            startSelection = 1;
        }

        // Only the opening character is checked, not the closing one. So 'abc reports SINGLE, and
        // unquoted text such as abc reports DOUBLE.
        if (text.charAt(startSelection) == '\'') {
            return StringQuoteType.SINGLE;
        }
        else if (text.charAt(startSelection) == '"') {
            return StringQuoteType.DOUBLE;
        }

        else if (text.charAt(startSelection) == '`') {
            return StringQuoteType.BACKTICK;
        }

        else {
            // DEFAULT
            return StringQuoteType.DOUBLE;
        }
    }

    /**
     * Strip the double-quotes from a string. Only look at double-quote quotations.
     * If there aren't any such kind of quotes, return the string as is.
     */
    public static String stripDoubleQuotes(String text) {
        if ((text == null) || (text.trim().length() == 0)) {
            return text;
        }

        int startSelection = 0;
        int endSelection = text.length();

        // Unlike stripQuotes, this skips no '@' prefix and counts only double quotes. A lone "
        // passes both checks on the same character, which makes start 1 and end 0, so the guard
        // below returns it unchanged. Two double quotes in a row become the empty string.
        if ((text.charAt(startSelection) == '"') && (text.charAt(endSelection - 1) == '"')) {
            ++startSelection;
            --endSelection;
        }

        return endSelection < startSelection ? text : text.substring(startSelection, endSelection);
    }

    /**
     * Strip the single-, double-, or back-quotes from the ends of a string. If
     * there aren't any such kind of quotes, return the string as is.
     */
    public static String stripQuotes(String text) {
        if ((text == null) || (text.trim().length() == 0)) {
            return text;
        }

        int startSelection = 0;

        // When the '@' is present, start stays at 1 even if no quotes follow, so @abc comes back
        // as abc.
        if ((text.length() > 1) && (text.charAt(0) == '@')) {
            startSelection = 1;
        }

        int endSelection = text.length();

        if ((text.charAt(startSelection) == '\'') ||
                (text.charAt(startSelection) == '"') || (text.charAt(startSelection) == '`')) {

            char endQuote = text.charAt(startSelection);

            // The closing character must equal the opening one, so 'abc" is returned whole.
            if (text.charAt(endSelection - 1) == endQuote) {
                ++startSelection;
                --endSelection;
            }
        }

        // The guard catches a one-character string that is itself a quote, such as ', where start
        // 1 passes end 0.
        return endSelection < startSelection ? text : text.substring(startSelection, endSelection);

    }

    // escape tabs, carriage returns and newlines as backslash sequences
    public static String escapeString(String s) {
        // A null argument throws NullPointerException at s.length(). Every character other than
        // the three control characters is copied unchanged.
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            switch (c) {
                case '\t':
                    buff.append("\\t");
                    break;
                case '\r':
                    buff.append("\\r");
                    break;
                case '\n':
                    buff.append("\\n");
                    break;
                default:
                    buff.append(c);
            } // switch
        } // for

        return buff.toString();
    } // escapeString

    // for .properties
    public static String propertiesEscapeSingleQuotes(String s) {
        if (s == null) {
            return null;
        }
        else {
            // Each single quote is doubled, so it's becomes it''s. Null is passed back as null.
            return s.replaceAll("'", "''");
        }
    }

    public static String escapeQuotes(String s, StringQuoteType qt) {
        // A null or DOUBLE quote type falls through to double-quote escaping.
        if (qt == StringQuoteType.BACKTICK) {
            return escapeBackticks(s);
        }
        else if (qt == StringQuoteType.SINGLE) {
            return escapeSingleQuotes(s);
        }
        else {
            return escapeDoubleQuotes(s);
        }
    }

    public static String escapeDoubleQuotes(String s) {
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    // A quote is escaped unless a backslash directly precedes it. So a"b becomes
                    // a\"b, while a\"b is copied unchanged. A quote at index 0 has nothing before
                    // it and is always escaped.
                    if ((i > 0) && (s.charAt(i - 1) != '\\')) {
                        buff.append("\\\"");
                    }
                    else if (i == 0) {
                        buff.append("\\\"");
                    }
                    else {
                        buff.append(c);
                    }
                    break;
                default:
                    buff.append(c);
            }
        }

        return buff.toString();
    }


    public static String escapeSingleQuotes(String s) {
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\'':
                    // This applies the same rule as escapeDoubleQuotes to single quotes, so it's
                    // becomes it\'s.
                    if ((i > 0) && (s.charAt(i - 1) != '\\')) {
                        buff.append("\\'");
                    }
                    else if (i == 0) {
                        buff.append("\\'");
                    }
                    else {
                        buff.append(c);
                    }
                    break;
                default:
                    buff.append(c);
            }
        }

        return buff.toString();
    }

    public static String escapeBackticks(String s) {
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '`':
                    // This applies the same preceding-backslash rule to backticks. As in the other
                    // escape methods, a null input throws NullPointerException.
                    if ((i > 0) && (s.charAt(i - 1) != '\\')) {
                        buff.append("\\`");
                    }
                    else if (i == 0) {
                        buff.append("\\`");
                    }
                    else {
                        buff.append(c);
                    }
                    break;
                default:
                    buff.append(c);
            }
        }

        return buff.toString();
    }

}
