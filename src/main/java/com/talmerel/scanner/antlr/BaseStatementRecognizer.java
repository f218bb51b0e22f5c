/*
 * Default statement recognizer that treats a statement as the line holding the index. It ignores
 * file and src, and takes both bounds from the line separator list through
 * LineSeparatorRecognizer.
 */
package com.talmerel.scanner.antlr;

import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.io.File;

public class BaseStatementRecognizer implements IStatementRecognizer
{
	public int getStartOfStatement(File file, String src, LineSeparatorInfo[] lineSeparatorList, int index)
	{
		// Start of the line that contains index.
		return LineSeparatorRecognizer.getStartOfLineFromIndex(lineSeparatorList, index);
	}

	public int getEndOfStatement(File file, String src, LineSeparatorInfo[] lineSeparatorList, int index)
	{
		return LineSeparatorRecognizer.getEndOfLineFromIndex(lineSeparatorList, index, false);
	}

	/*
	* By default, line separators are not used.
	*/
	public boolean useLineSeparator()
	{
		return false;
	}
}
