package com.talmerel.scanner.antlr.csharp;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * C# lexer for the comment recognizer and the string analyzer: comments, regular, verbatim (@"..."),
 * interpolated ($"...{expr}...") and raw ("""...""") string literals, character literals and identifiers.
 * The '@' and '$' prefixes come as a token of their own, so that a string token starts at its quote.
 */
public class CsharpLexer extends HandWrittenLexer
{
	public static final int Identifier = 4;
	public static final int NumberLiteral = 5;
	public static final int COMMENT = 6;
	public static final int LINE_COMMENT = 7;
	public static final int StringLiteral = 8;
	public static final int CharacterLiteral = 9;
	public static final int VerbatimStringLiteral = 10;
	public static final int WS = 11;
	public static final int OTHER = 12;

	/** The prefixes read just before a quote. */
	private boolean verbatimNext, interpolatedNext;

	public CsharpLexer()
	{
	}

	public CsharpLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		boolean verbatim = verbatimNext;
		String interp = interpolatedNext ? "{" : null;
		verbatimNext = interpolatedNext = false;
		if (ahead("//"))
		{
			toEndOfLine();
			return LINE_COMMENT;
		}
		if (ahead("/*"))
		{
			through("/*", "*/");
			return COMMENT;
		}
		if (c == '"' && verbatim)
		{
			quoted("\"", "\"", -1, true, true, interp);
			return VerbatimStringLiteral;
		}
		if (ahead("\"\"\""))
		{
			String quotes = "\"\"\"";
			while (ahead(quotes + "\""))
			{
				quotes += "\"";
			}
			quoted(quotes, quotes, -1, false, true, null);
			return StringLiteral;
		}
		if (c == '"')
		{
			quoted("\"", "\"", '\\', false, false, interp);
			return StringLiteral;
		}
		if (c == '\'')
		{
			quoted(c);
			return CharacterLiteral;
		}
		if (c == '@' || c == '$')
		{
			int i = 1;
			while (la(i) == '@' || la(i) == '$')
			{
				verbatimNext |= la(i) == '@';
				interpolatedNext |= la(i++) == '$';
			}
			if (la(i) != '"')
			{
				verbatimNext = interpolatedNext = false;
				i = 2;
			}
			consume(i - 1);
			return OTHER;
		}
		if (isDigit(c) || c == '.' && isDigit(la(2)))
		{
			number();
			return NumberLiteral;
		}
		if (Character.isJavaIdentifierStart(c))
		{
			identifier();
			return Identifier;
		}
		if (Character.isWhitespace(c))
		{
			whitespace();
			return WS;
		}
		return OTHER;
	}
}
