package com.talmerel.scanner.antlr.cplusplus;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.CharStream;

/**
 * C/C++ lexer for the comment recognizer and the string analyzer: comments, string literals (raw
 * strings R"d(...)d" included), character literals and identifiers. An encoding prefix (L, u, U, u8, R...)
 * comes as an identifier of its own, so that a string token starts at its quote.
 */
public class CppLexer extends HandWrittenLexer
{
	public static final int COMMENT = 4;
	public static final int LINE_COMMENT = 5;
	public static final int WS = 6;
	public static final int OTHER = 7;
	public static final int Identifier = 9;
	public static final int NumberLiteral = 10;
	public static final int CharacterLiteral = 11;
	public static final int StringLiteral = 12;

	private static final List<String> RAW_PREFIXES = Arrays.asList("R", "LR", "uR", "UR", "u8R");

	/** Set when the identifier just read is a raw string prefix directly before a quote. */
	private boolean rawNext;

	public CppLexer()
	{
	}

	public CppLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		int start = input.index();
		boolean raw = rawNext;
		rawNext = false;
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
		if (c == '"' && raw)
		{
			consume(1);
			while (la(1) != CharStream.EOF && la(1) != '(' && !isEol(la(1)))
			{
				consume(1);
			}
			if (la(1) == '(')
			{
				through("", ")" + input.substring(start + 1, input.index() - 1) + "\"");
			}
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
		if (isDigit(c) || c == '.' && isDigit(la(2)))
		{
			number();
			while (la(1) == '\'' && Character.isLetterOrDigit(la(2)))
			{
				consume(1);
				number();
			}
			return NumberLiteral;
		}
		if (Character.isJavaIdentifierStart(c))
		{
			identifier();
			rawNext = la(1) == '"' && RAW_PREFIXES.contains(input.substring(start, input.index() - 1));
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
