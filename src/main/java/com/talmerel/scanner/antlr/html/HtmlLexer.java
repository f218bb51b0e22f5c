package com.talmerel.scanner.antlr.html;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * HTML lexer for the comment recognizer of the html ruleset: <!-- --> comments, <%-- --%> server comments
 * and @* *@ Razor comments; all other text comes as TEXT and OTHER tokens.
 */
public class HtmlLexer extends HandWrittenLexer
{
	public static final int TEXT = 4;
	public static final int OTHER = 5;
	public static final int RAZOR_COMMENT = 7;
	public static final int COMMENT = 20;
	public static final int SERVER_COMMENT = 21;

	public HtmlLexer()
	{
	}

	public HtmlLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		if (ahead("<!--"))
		{
			through("<!--", "-->");
			return COMMENT;
		}
		if (ahead("<%--"))
		{
			through("<%--", "--%>");
			return SERVER_COMMENT;
		}
		if (ahead("@*"))
		{
			through("@*", "*@");
			return RAZOR_COMMENT;
		}
		if (la(1) == '<' || la(1) == '@')
		{
			return OTHER;
		}
		while (la(1) != CharStream.EOF && la(1) != '<' && la(1) != '@')
		{
			consume(1);
		}
		return TEXT;
	}
}
