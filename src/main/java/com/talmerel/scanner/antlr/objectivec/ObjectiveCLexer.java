/*
 * Classifies the next Objective-C or Swift token in scanToken from its leading characters. For
 * block comments and quoted strings, it also uses whether the source name ends in .swift. Comments
 * are tested first, then hashed or plain quotes, then @"...", character literals, numbers,
 * identifiers and whitespace, with OTHER as the fallback.
 */
package com.talmerel.scanner.antlr.objectivec;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import org.antlr.runtime.CharStream;

/**
 * Objective-C and Swift lexer for the comment recognizer and the string analyzers: comments, string
 * literals ("...", @"..." with its '@', and Swift's "\(expr)" interpolation, """...""" and #"..."# forms),
 * character literals and identifiers. In a .swift source, block comments nest.
 */
public class ObjectiveCLexer extends HandWrittenLexer
{
	public static final int COMMENT = 4;
	public static final int LINE_COMMENT = 5;
	public static final int Identifier = 6;
	public static final int NumberLiteral = 7;
	public static final int CharacterLiteral = 8;
	public static final int WS = 9;
	public static final int OTHER = 10;
	public static final int StringLiteral = 12;

	public ObjectiveCLexer()
	{
	}

	public ObjectiveCLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		boolean swift = getSourceName() != null && getSourceName().endsWith(".swift");
		if (ahead("//"))
		{
			toEndOfLine();
			return LINE_COMMENT;
		}
		if (ahead("/*"))
		{
			consume(2);
			int depth = 1;
			while (la(1) != CharStream.EOF && depth > 0)
			{
				depth += ahead("*/") ? -1 : swift && ahead("/*") ? 1 : 0;
				consume(ahead("*/") || swift && ahead("/*") ? 2 : 1);
			}
			return COMMENT;
		}
		// Counts the leading '#' signs. With n of them, the string closes with a quote followed by
		// the same n signs, and the escape is -1 unless n is 0; for example, #"a"# closes on "#.
		String hashes = "";
		while (la(hashes.length() + 1) == '#')
		{
			hashes += "#";
		}
		if (la(hashes.length() + 1) == '"')
		{
			String interp = hashes.length() == 0 && swift ? "\\(" : null;
			int escape = hashes.length() == 0 ? '\\' : -1;
			// The triple-quoted form is chosen only when a line end follows the opening """.
			// Otherwise the opener is read as a single-quote string.
			if (ahead(hashes + "\"\"\"") && isEol(la(hashes.length() + 4)))
			{
				quoted(hashes + "\"\"\"", "\"\"\"" + hashes, escape, false, true, interp);
			}
			else
			{
				quoted(hashes + "\"", "\"" + hashes, escape, false, false, interp);
			}
			return StringLiteral;
		}
		if (ahead("@\""))
		{
			consume(1);
			quoted('"');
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
