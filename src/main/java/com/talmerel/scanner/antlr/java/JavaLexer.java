/*
 * Classifies the next Java token in scanToken by testing the leading characters in a fixed order
 * and passing the matched span to the HandWrittenLexer helpers. The returned int is one of the
 * type constants below, with OTHER for anything unmatched.
 */
package com.talmerel.scanner.antlr.java;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * Java lexer (JLS chapter 3) for the comment recognizer and the string and method analyzers:
 * comments, string literals (text blocks included), character literals, identifiers and '.'.
 */
public class JavaLexer extends HandWrittenLexer
{
	public static final int Identifier = 4;
	public static final int NumberLiteral = 5;
	public static final int CharacterLiteral = 7;
	public static final int StringLiteral = 8;
	public static final int WS = 22;
	public static final int COMMENT = 23;
	public static final int LINE_COMMENT = 24;
	public static final int DOT = 25;
	public static final int OTHER = 26;

	public JavaLexer()
	{
	}

	public JavaLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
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
		// Tested before the single double quote, so that """ opens a text block instead of reading
		// as an empty "" followed by another quote.
		if (ahead("\"\"\""))
		{
			quoted("\"\"\"", "\"\"\"", '\\', false, true, null);
			return StringLiteral;
		}
		if (c == '"')
		{
			quoted(c);
			return StringLiteral;
		}
		if (c == '\'')
		{
			quoted(c);
			return CharacterLiteral;
		}
		// A '.' starts a number only when a digit follows, so ".5" is a NumberLiteral while a lone
		// '.' falls through to DOT.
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
		if (c == '.')
		{
			consume(1);
			return DOT;
		}
		if (Character.isWhitespace(c))
		{
			whitespace();
			return WS;
		}
		return OTHER;
	}
}
