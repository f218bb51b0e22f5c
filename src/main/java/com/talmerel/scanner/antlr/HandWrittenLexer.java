package com.talmerel.scanner.antlr;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.Token;

/**
 * Base of the scanner's hand-written ANTLR 3 lexers (JavaLexer, CppLexer, ... in the packages beside it).
 * A subclass consumes one token in scanToken() and returns its type; Lexer.nextToken() then makes a
 * CommonToken whose text is the exact source slice, with the line and column the stream had at its start.
 * Whatever scanToken() leaves unconsumed is taken as a one-character token, so lexing never stops.
 */
public abstract class HandWrittenLexer extends Lexer
{
	public static final int EOF = Token.EOF;

	protected HandWrittenLexer()
	{
	}

	protected HandWrittenLexer(CharStream input)
	{
		super(input);
	}

	/** Consumes the next token and returns its type. */
	protected abstract int scanToken();

	@Override
	public void mTokens()
	{
		int start = input.index();
		state.type = scanToken();
		if (input.index() == start)
		{
			input.consume();
		}
	}

	protected int la(int i)
	{
		return input.LA(i);
	}

	/** Whether the next characters are s. */
	protected boolean ahead(String s)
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

	protected void consume(int n)
	{
		for (int i = 0; i < n && input.LA(1) != CharStream.EOF; i++)
		{
			input.consume();
		}
	}

	protected static boolean isEol(int c)
	{
		return c == '\n' || c == '\r' || c == '\u2028' || c == '\u2029' || c == '\u0085';
	}

	/** Consumes up to the end of the line; the line separator is left. */
	protected void toEndOfLine()
	{
		while (input.LA(1) != CharStream.EOF && !isEol(input.LA(1)))
		{
			input.consume();
		}
	}

	/** Consumes open, then everything through the first close (or to the end of the input). */
	protected void through(String open, String close)
	{
		consume(open.length());
		while (input.LA(1) != CharStream.EOF && !ahead(close))
		{
			input.consume();
		}
		consume(close.length());
	}

	/** Consumes a literal with a backslash escape that ends at its quote or before the end of the line. */
	protected void quoted(int quote)
	{
		String q = String.valueOf((char) quote);
		quoted(q, q, '\\', false, false, null);
	}

	/**
	 * Consumes open, then the literal's body through close. escape (or -1) takes the next character as it is;
	 * with doubled, close twice stands for one close character; without multiLine an unclosed literal ends before
	 * the end of the line; interp (or null) starts an embedded expression, read as tokens up to the bracket that
	 * closes the last character of interp.
	 */
	protected void quoted(String open, String close, int escape, boolean doubled, boolean multiLine, String interp)
	{
		String twice = interp == null ? null : interp + interp;
		consume(open.length());
		while (input.LA(1) != CharStream.EOF)
		{
			int c = input.LA(1);
			if (interp != null && ahead(twice))
			{
				consume(2 * interp.length());
			}
			else if (interp != null && ahead(interp))
			{
				consume(interp.length() - 1);
				balanced();
			}
			else if (c == escape)
			{
				consume(1);
				if (input.LA(1) == '\r' && input.LA(2) == '\n')
				{
					input.consume();
				}
				consume(1);
			}
			else if (ahead(close))
			{
				consume(close.length());
				if (!doubled || !ahead(close))
				{
					return;
				}
				consume(close.length());
			}
			else if (!multiLine && isEol(c))
			{
				return;
			}
			else
			{
				input.consume();
			}
		}
	}

	/** Consumes a bracket and the tokens up to the one that closes it. */
	protected void balanced()
	{
		int open = input.LA(1);
		int close = open == '(' ? ')' : open == '[' ? ']' : '}';
		int depth = 0;
		while (input.LA(1) != CharStream.EOF)
		{
			int c = input.LA(1);
			if (c == open || c == close)
			{
				input.consume();
				depth += c == open ? 1 : -1;
				if (depth == 0)
				{
					return;
				}
				continue;
			}
			int start = input.index();
			scanToken();
			if (input.index() == start)
			{
				input.consume();
			}
		}
	}

	/** Consumes identifier characters (letters, digits, '_' and '$'). */
	protected void identifier()
	{
		while (input.LA(1) != CharStream.EOF && Character.isJavaIdentifierPart(input.LA(1)))
		{
			input.consume();
		}
	}

	/** Consumes a number: digits, letters, '_' and '.'. */
	protected void number()
	{
		while (input.LA(1) == '.' || input.LA(1) != CharStream.EOF && Character.isJavaIdentifierPart(input.LA(1)))
		{
			input.consume();
		}
	}

	protected static boolean isDigit(int c)
	{
		return c >= '0' && c <= '9';
	}

	/** Consumes whitespace. */
	protected void whitespace()
	{
		while (input.LA(1) != CharStream.EOF && Character.isWhitespace(input.LA(1)))
		{
			input.consume();
		}
	}
}
