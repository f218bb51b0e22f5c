/*
 * Maps method-call style options to bit values and converts between comma-separated configuration
 * strings and enum constants. getEnum sums the bits of the recognized tokens and maps the total
 * back to a constant, and fromEnum goes the other way.
 */
package com.talmerel.scanner.resources;

import java.util.StringTokenizer;

public enum MethodCallType {
    PARENTHESES             (0x0001),
    WHITESPACE              (0x0002),
    /**
     * Combined constants are sums of single bits, so PARENTHESES_AND_WHITESPACE is 3 and
     * PARENTHESES_AND_MSG is 5.
     */
    PARENTHESES_AND_WHITESPACE (PARENTHESES.getValue() + WHITESPACE.getValue()),
    MSG                     (0x0004),
    PARENTHESES_AND_MSG     (PARENTHESES.getValue() + MSG.getValue()),
    NOT_APPLICABLE          (0x0000);

    private final int bitValue;
    
    MethodCallType(int value) {
        bitValue = value;
    }
    
    public int getValue() { return bitValue; }
    
    // Multiple values  are separated by a comma.
    // Do not use "," in the supported values.
    public static MethodCallType getEnum(String valueList)
    {
        // Tokens are split only on commas and compared without trimming, case-insensitively; a
        // token such as " paren" with a leading space adds nothing.
        StringTokenizer tok = new StringTokenizer(valueList, ",");
        int methodValue = NOT_APPLICABLE.getValue();
        while (tok.hasMoreTokens())
        {
            String value = tok.nextToken();
            if (value.equalsIgnoreCase("paren"))
                methodValue += PARENTHESES.getValue();
            else if (value.equalsIgnoreCase("white"))
                methodValue += WHITESPACE.getValue();
            else if (value.equalsIgnoreCase("both"))
                methodValue += PARENTHESES_AND_WHITESPACE.getValue();
            else if (value.equalsIgnoreCase("msg"))
                methodValue += MSG.getValue();

        }

        // A total that matches no constant falls back to NOT_APPLICABLE; for example, "white,msg"
        // gives 6. So does "na", because unknown tokens add 0.
        if (methodValue == NOT_APPLICABLE.getValue())
            return NOT_APPLICABLE;
        else if (methodValue == PARENTHESES.getValue())
            return PARENTHESES;
        else if (methodValue == WHITESPACE.getValue())
            return WHITESPACE;
        else if (methodValue == PARENTHESES_AND_WHITESPACE.getValue())
            return PARENTHESES_AND_WHITESPACE;
        else if (methodValue == MSG.getValue())
            return MSG;
        else if (methodValue == PARENTHESES_AND_MSG.getValue())
            return PARENTHESES_AND_MSG;
        else
            return NOT_APPLICABLE;
    }

    /**
     * Description: convert MethodCallType enum to String
     * @param mct
     * @return the configuration string for the given type
     */
    public static String fromEnum(MethodCallType mct)
    {
        if (mct == MethodCallType.NOT_APPLICABLE)
        {
            return "na";
        }
        else if (mct == PARENTHESES)
        {
            return "paren";
        }
        else if (mct == WHITESPACE)
        {
            return "white";
        }
        else if (mct == PARENTHESES_AND_WHITESPACE)
        {
            return "both";
        }
        else if (mct == PARENTHESES_AND_MSG)
        {
            return "paren,msg";
        }
        else if (mct == MSG)
        {
            return "msg";
        }
        else
        {
            // Every constant is handled above, so "none" is returned only when mct is null.
            return "none";
        }
    }
}
