package com.talmerel.scanner.antlr.vb;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * Visual Basic (and VBScript) lexer for the comment recognizer and the string and method analyzers:
 * ' and REM comments, "..." strings with "" for a quote (interpolated $"..{..}.." ones included, the $ coming
 * as a token of its own), "x"c character literals, and identifiers.
 */
public class VbLexer extends HandWrittenLexer
{
	public static final int COMMENT = 4;
	public static final int WS = 5;
	public static final int OTHER = 6;
	public static final int IDENTIFIER = 7;
	public static final int NUMBER = 8;
	public static final int STRING_LITERAL = 9;
	public static final int CHAR_LITERAL = 10;

	/** Set when a '$' stands just before a quote: the string is interpolated. */
	private boolean interpolated;

	public VbLexer()
	{
	}

	public VbLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		int start = input.index();
		boolean interp = interpolated;
		interpolated = false;
		if (c == '\'')
		{
			toEndOfLine();
			return COMMENT;
		}
		if (c == '"')
		{
			quoted("\"", "\"", -1, true, false, interp ? "{" : null);
			if ((la(1) == 'c' || la(1) == 'C') && !Character.isLetterOrDigit(la(2)) && la(2) != '_')
			{
				consume(1);
				return CHAR_LITERAL;
			}
			return STRING_LITERAL;
		}
		if (isDigit(c))
		{
			number();
			return NUMBER;
		}
		if (Character.isLetter(c) || c == '_')
		{
			identifier();
			if (input.substring(start, input.index() - 1).equalsIgnoreCase("REM"))
			{
				toEndOfLine();
				return COMMENT;
			}
			return IDENTIFIER;
		}
		if (Character.isWhitespace(c))
		{
			whitespace();
			return WS;
		}
		interpolated = c == '$' && la(2) == '"';
		return OTHER;
	}
}
