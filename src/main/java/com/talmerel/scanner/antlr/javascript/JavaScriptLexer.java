package com.talmerel.scanner.antlr.javascript;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.antlr.runtime.CharStream;

/**
 * JavaScript (and ActionScript) lexer for the comment recognizer and the string and method analyzers:
 * comments, '...', "..." and `...` strings (template substitutions included), regular expression
 * literals (so that quotes inside them start no string), identifiers and '.'.
 */
public class JavaScriptLexer extends HandWrittenLexer
{
	public static final int DOT = 4;
	public static final int Identifier = 5;
	public static final int StringLiteral = 6;
	public static final int NumericLiteral = 7;
	public static final int RegularExpressionLiteral = 8;
	public static final int WS = 28;
	public static final int COMMENT = 29;
	public static final int LINE_COMMENT = 30;
	public static final int OTHER = 31;

	/** Keywords after which a '/' starts a regular expression rather than a division. */
	private static final Set<String> REGEX_KEYWORDS = new HashSet<String>(Arrays.asList("return", "typeof",
			"instanceof", "in", "of", "new", "delete", "void", "throw", "case", "do", "else", "yield", "await"));

	/** Whether a '/' here starts a regular expression (no operand just before it). */
	private boolean regexAllowed = true;

	public JavaScriptLexer()
	{
	}

	public JavaScriptLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		int start = input.index();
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
		if (Character.isWhitespace(c))
		{
			whitespace();
			return WS;
		}
		boolean slashIsRegex = regexAllowed;
		regexAllowed = false;
		if (c == '"' || c == '\'')
		{
			quoted(c);
			return StringLiteral;
		}
		if (c == '`')
		{
			quoted("`", "`", '\\', false, true, "${");
			return StringLiteral;
		}
		if (isDigit(c) || c == '.' && isDigit(la(2)))
		{
			number();
			return NumericLiteral;
		}
		if (Character.isJavaIdentifierStart(c))
		{
			identifier();
			regexAllowed = REGEX_KEYWORDS.contains(input.substring(start, input.index() - 1));
			return Identifier;
		}
		if (c == '/' && slashIsRegex)
		{
			regex();
			return RegularExpressionLiteral;
		}
		regexAllowed = c != ')' && c != ']' && c != '}';
		if (c == '.')
		{
			consume(1);
			return DOT;
		}
		return OTHER;
	}

	/** Consumes /body/flags; a '/' inside a class [...] or after a backslash does not end the body. */
	private void regex()
	{
		boolean inClass = false;
		consume(1);
		while (la(1) != CharStream.EOF && !isEol(la(1)))
		{
			int c = la(1);
			consume(c == '\\' ? 2 : 1);
			if (c == '[' || c == ']')
			{
				inClass = c == '[';
			}
			else if (c == '/' && !inClass)
			{
				identifier();
				return;
			}
		}
	}
}
