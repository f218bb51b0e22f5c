package com.talmerel.scanner.antlr.xml;

import com.talmerel.scanner.antlr.GIAntlrStream;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

/**
 * Finds the CDATA sections of an XML file (the ActionScript blocks of an .mxml file) for WebFileMapper:
 * a pair of tokens for each, the <![CDATA[ start with the line and column just after it and the ]]> end
 * with the line and column where it starts. Sections inside XML comments, and one left open, are skipped.
 */
public class XmlCdataRecognizer
{
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";

	public List<CommonToken> parse(File file, String content)
	{
		List<CommonToken> tokens = new ArrayList<CommonToken>();
		GIAntlrStream input = new GIAntlrStream(content, file.getAbsolutePath());
		while (input.LA(1) != CharStream.EOF)
		{
			if (ahead(input, "<!--"))
			{
				skipThrough(input, "-->");
			}
			else if (ahead(input, CDATA_START))
			{
				int start = input.index();
				skipThrough(input, CDATA_START);
				CommonToken startToken = token(input, start);
				while (input.LA(1) != CharStream.EOF && !ahead(input, CDATA_END))
				{
					input.consume();
				}
				if (input.LA(1) == CharStream.EOF)
				{
					break;
				}
				int line = input.getLine();
				int column = input.getCharPositionInLine();
				start = input.index();
				skipThrough(input, CDATA_END);
				CommonToken endToken = token(input, start);
				endToken.setLine(line);
				endToken.setCharPositionInLine(column);
				tokens.add(startToken);
				tokens.add(endToken);
			}
			else
			{
				input.consume();
			}
		}
		return tokens;
	}

	private static boolean ahead(CharStream input, String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (input.LA(i + 1) != s.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	/** Consumes up to and with the next s. */
	private static void skipThrough(CharStream input, String s)
	{
		while (input.LA(1) != CharStream.EOF && !ahead(input, s))
		{
			input.consume();
		}
		for (int i = 0; i < s.length(); i++)
		{
			input.consume();
		}
	}

	/** The token from start to the last character read, with the line and column after it. */
	private static CommonToken token(CharStream input, int start)
	{
		CommonToken token = new CommonToken(input, Token.INVALID_TOKEN_TYPE, Token.DEFAULT_CHANNEL, start, input.index() - 1);
		token.setLine(input.getLine());
		token.setCharPositionInLine(input.getCharPositionInLine());
		return token;
	}
}
