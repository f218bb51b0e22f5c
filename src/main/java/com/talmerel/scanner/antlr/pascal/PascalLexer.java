/*
 * Classifies the next Pascal token in scanToken by its leading characters: // before '{' and (*
 * comments, then quoted strings, then decimal or $-prefixed hexadecimal numbers, identifiers and
 * whitespace, with OTHER as the fallback.
 */
package com.talmerel.scanner.antlr.pascal;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * Pascal (Delphi) lexer for the comment recognizer and the string and method analyzers: { } (compiler
 * directives {$...} included), (* *) and // comments, '...' strings with '' for a quote, and identifiers.
 */
public class PascalLexer extends HandWrittenLexer
{
	public static final int IDENT = 78;
	public static final int STRING_LITERAL = 86;
	public static final int COMMENT_1 = 108;
	public static final int COMMENT = 109;
	public static final int COMMENT_LINE = 110;
	public static final int WS = 111;
	public static final int NUM_INT = 112;
	public static final int OTHER = 113;

	public PascalLexer()
	{
	}

	public PascalLexer(CharStream input)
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
			return COMMENT_LINE;
		}
		if (c == '{')
		{
			through("{", "}");
			return COMMENT_1;
		}
		if (ahead("(*"))
		{
			through("(*", "*)");
			return COMMENT;
		}
		if (c == '\'')
		{
			quoted("'", "'", -1, true, false, null);
			return STRING_LITERAL;
		}
		// A '$' starts a number only when a hex digit follows. Character.digit(...,16) returns -1
		// otherwise, so a lone '$' yields OTHER.
		if (isDigit(c) || c == '$' && Character.digit(la(2), 16) >= 0)
		{
			// Takes the first character, a digit or the '$' prefix, so the prefix belongs to the
			// token before number() reads on.
			consume(1);
			number();
			return NUM_INT;
		}
		if (Character.isLetter(c) || c == '_')
		{
			identifier();
			return IDENT;
		}
		if (Character.isWhitespace(c))
		{
			whitespace();
			return WS;
		}
		return OTHER;
	}
}
