package com.talmerel.scanner.antlr.sql;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * SQL lexer for the comment recognizer and the string analyzer: -- line comments, block comments, '...'
 * strings with '' for a quote and "..." literals with "" for a quote. A prefix such as N stays an identifier of its
 * own, so that a string token starts at its quote.
 */
public class SqlLexer extends HandWrittenLexer
{
	public static final int WS = 4;
	public static final int ID = 5;
	public static final int NUMBER = 6;
	public static final int OTHER = 7;
	public static final int QUOTED_STRING = 16;
	public static final int DOUBLEQUOTED_STRING = 41;
	public static final int SL_COMMENT = 48;
	public static final int ML_COMMENT = 49;

	public SqlLexer()
	{
	}

	public SqlLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		if (ahead("--"))
		{
			toEndOfLine();
			return SL_COMMENT;
		}
		if (ahead("/*"))
		{
			through("/*", "*/");
			return ML_COMMENT;
		}
		if (c == '\'' || c == '"')
		{
			String q = String.valueOf((char) c);
			quoted(q, q, -1, true, true, null);
			return c == '\'' ? QUOTED_STRING : DOUBLEQUOTED_STRING;
		}
		if (c == '`' || c == '[')
		{
			through(String.valueOf((char) c), c == '[' ? "]" : "`");
			return ID;
		}
		if (isDigit(c))
		{
			number();
			return NUMBER;
		}
		if (Character.isLetter(c) || c == '_')
		{
			identifier();
			return ID;
		}
		if (Character.isWhitespace(c))
		{
			whitespace();
			return WS;
		}
		return OTHER;
	}
}
