/*
 * Gives HTML a statement recognizer that reports 0 as both the start and the end of every
 * statement and answers true when asked about line separators.
 */
package com.talmerel.scanner.antlr.html;

import com.talmerel.scanner.antlr.IStatementRecognizer;
import com.talmerel.scanner.util.LineSeparatorInfo;

import java.io.File;

public class HtmlStatementRecognizer implements IStatementRecognizer {

        /**
         * None of the parameters are read, so the result is 0 whatever is passed.
         */
        @Override
    public int getStartOfStatement(File file, String program, LineSeparatorInfo[] lineSeparatorList, int lineIndex) {
        return 0;
    }

        @Override
    public int getEndOfStatement(File file, String program, LineSeparatorInfo[] lineSeparatorList, int lineIndex) {
        return 0;
    }

        @Override
    public boolean useLineSeparator() {
        return true;
    }
}
