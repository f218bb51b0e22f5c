package com.talmerel.scanner.antlr.php;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * PHP lexer for the comment recognizer and the string analyzer: #, // and block comments (a line comment
 * ends before ?>), '...' strings and nowdocs, "..." strings and heredocs (with the {$...} and ${...}
 * expressions they embed), variables and identifiers. ?> comes as a CLOSE_TAG token, where HtmlRecognizer
 * ends a PHP block.
 */
public class PhpLexer extends HandWrittenLexer
{
	public static final int WS = 4;
	public static final int IDENTIFIER = 5;
	public static final int NUMBER = 6;
	public static final int SHELL_COMMENT = 7;
	public static final int LINE_COMMENT = 8;
	public static final int BLOCK_COMMENT = 9;
	public static final int CLOSE_TAG = 10;
	public static final int OTHER = 11;
	public static final int SINGLE_QUOTED_STRING = 20;
	public static final int DOUBLE_QUOTED_STRING = 21;

	public PhpLexer()
	{
	}

	public PhpLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		if (c == '#' && la(2) != '[' || ahead("//"))
		{
			while (la(1) != CharStream.EOF && !isEol(la(1)) && !ahead("?>"))
			{
				consume(1);
			}
			return c == '#' ? SHELL_COMMENT : LINE_COMMENT;
		}
		if (ahead("/*"))
		{
			through("/*", "*/");
			return BLOCK_COMMENT;
		}
		if (ahead("?>"))
		{
			consume(2);
			return CLOSE_TAG;
		}
		if (c == '\'')
		{
			quoted("'", "'", '\\', false, true, null);
			return SINGLE_QUOTED_STRING;
		}
		if (c == '"' || c == '`')
		{
			interpolated(c);
			return c == '"' ? DOUBLE_QUOTED_STRING : OTHER;
		}
		if (ahead("<<<"))
		{
			return hereDocument();
		}
		if (isDigit(c))
		{
			number();
			return NUMBER;
		}
		if (Character.isJavaIdentifierStart(c) || c == '\\')
		{
			consume(1);
			identifier();
			return IDENTIFIER;
		}
		if (Character.isWhitespace(c))
		{
			whitespace();
			return WS;
		}
		return OTHER;
	}

	/** Consumes a "..." (or `...`) string with its escapes and embedded {$...} and ${...} expressions. */
	private void interpolated(int quote)
	{
		consume(1);
		while (la(1) != CharStream.EOF)
		{
			int c = la(1);
			if (ahead("{$") || ahead("${"))
			{
				consume(c == '$' ? 1 : 0);
				balanced();
			}
			else
			{
				consume(c == '\\' ? 2 : 1);
				if (c == quote)
				{
					return;
				}
			}
		}
	}

	/**
	 * Consumes a heredoc (<<<ID or <<<"ID") or a nowdoc (<<<'ID'), through the closing identifier, which may
	 * be indented.
	 */
	private int hereDocument()
	{
		consume(3);
		while (la(1) == ' ' || la(1) == '\t')
		{
			consume(1);
		}
		int q = la(1);
		consume(q == '"' || q == '\'' ? 1 : 0);
		int from = input.index();
		identifier();
		String id = input.substring(from, input.index() - 1);
		consume(q == '"' || q == '\'' ? 1 : 0);
		while (la(1) != CharStream.EOF && !id.isEmpty())
		{
			toEndOfLine();
			consume(ahead("\r\n") ? 2 : 1);
			while (la(1) == ' ' || la(1) == '\t')
			{
				consume(1);
			}
			if (ahead(id) && !Character.isJavaIdentifierPart(la(id.length() + 1)))
			{
				consume(id.length());
				break;
			}
		}
		return q == '\'' ? SINGLE_QUOTED_STRING : DOUBLE_QUOTED_STRING;
	}
}
