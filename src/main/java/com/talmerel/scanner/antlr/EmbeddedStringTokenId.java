package com.talmerel.scanner.antlr;

/**
 * Key of a string literal in ParsedFileInfo: its line and its position in that line.
 */
public class EmbeddedStringTokenId
{
	private int line;
	private int charPositionInLine;

	public EmbeddedStringTokenId(int line, int charPositionInLine)
	{
		this.line = line;
		this.charPositionInLine = charPositionInLine;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof EmbeddedStringTokenId))
		{
			return false;
		}
		EmbeddedStringTokenId other = (EmbeddedStringTokenId) obj;
		return line == other.line && charPositionInLine == other.charPositionInLine;
	}

	@Override
	public int hashCode()
	{
		return 31 * line + charPositionInLine;
	}
}
