/*
 * Contract for finding where the statement around a source index starts and ends, and for saying
 * whether line separators are used.
 */
package com.talmerel.scanner.antlr;

import com.talmerel.scanner.util.LineSeparatorInfo;

import java.io.File;

public interface IStatementRecognizer
{
	int getStartOfStatement(File file, String src, LineSeparatorInfo[] lineSeparatorList, int index);
	int getEndOfStatement(File file, String src, LineSeparatorInfo[] lineSeparatorList, int index);
	boolean useLineSeparator();
}
