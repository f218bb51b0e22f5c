/*
 * An ANTLR string stream that tracks line and column with LineSeparatorRecognizer's notion of a
 * line separator and keeps a source name for error reporting.
 */
package com.talmerel.scanner.antlr;

import com.talmerel.scanner.util.LineSeparatorRecognizer;

import org.antlr.runtime.ANTLRStringStream;

public class GIAntlrStream extends ANTLRStringStream
{
	public GIAntlrStream(String buffer, String sourceName)
	{
		super(buffer);
		this.name = sourceName;
	}

	@Override
	public void consume()
	{
		if (p < n)
		{
			charPositionInLine++;
			if (LineSeparatorRecognizer.isLineSeparator(data[p]))
			{
				// A "\r\n" pair counts as one line: the '\r' increments line and the following
				// '\n' does not. Every separator resets the column to 0.
				if (data[p] != '\n' || p <= 0 || data[p - 1] != '\r')
				{
					line++;
				}
				charPositionInLine = 0;
			}
			p++;
		}
	}
}
