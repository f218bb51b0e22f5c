package com.talmerel.scanner.antlr;

/**
 * Position of a method call token, used to look up its MethodCallToken in ParsedFileInfo.
 */
public class MethodCallTokenId
{
	private int line;
	private int charPositionInLine;

	public MethodCallTokenId(int line, int charPositionInLine)
	{
		this.line = line;
		this.charPositionInLine = charPositionInLine;
	}

	public int getLine()
	{
		return line;
	}

	public int getCharPositionInLine()
	{
		return charPositionInLine;
	}
}
