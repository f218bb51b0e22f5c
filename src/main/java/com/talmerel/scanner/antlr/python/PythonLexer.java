package com.talmerel.scanner.antlr.python;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * Python lexer for the comment recognizer: # comments, and the string literals ('...', "...", and the
 * triple-quoted ones that may span lines) so that a # inside a string starts no comment.
 */
public class PythonLexer extends HandWrittenLexer
{
	public static final int WS = 4;
	public static final int NAME = 5;
	public static final int NUMBER = 6;
	public static final int OTHER = 7;
	public static final int COMMENT = 69;
	public static final int STRING = 70;

	public PythonLexer()
	{
	}

	public PythonLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		if (c == '#')
		{
			toEndOfLine();
			return COMMENT;
		}
		if (c == '"' || c == '\'')
		{
			String q = String.valueOf((char) c);
			String triple = q + q + q;
			if (ahead(triple))
			{
				quoted(triple, triple, '\\', false, true, null);
			}
			else
			{
				quoted(c);
			}
			return STRING;
		}
		if (isDigit(c))
		{
			number();
			return NUMBER;
		}
		if (Character.isLetter(c) || c == '_')
		{
			identifier();
			return NAME;
		}
		if (Character.isWhitespace(c))
		{
			whitespace();
			return WS;
		}
		return OTHER;
	}
}
