package com.talmerel.scanner.antlr.perl;

import com.talmerel.scanner.antlr.HandWrittenLexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.CharStream;

/**
 * Perl lexer for the comment recognizer and the string analyzer: # comments and POD sections, "..." and
 * qq{...} strings, '...' and q{...} strings, here-documents (the body comes as one string token where it
 * stands, after the line that introduces it), and the variables, regular expressions and quote-like
 * operators (m, s, tr, y, qr, qw) whose quotes and # signs must start no string or comment.
 */
public class PerlLexer extends HandWrittenLexer
{
	public static final int WS = 4;
	public static final int COMMENT = 5;
	public static final int IDENTIFIER = 6;
	public static final int STRING = 7;
	public static final int VARIABLE = 8;
	public static final int NUMBER = 9;
	public static final int REGEX = 10;
	public static final int OTHER = 11;
	public static final int SQ_STRING = 36;

	private static final Set<String> QUOTE_LIKE = new HashSet<String>(Arrays.asList("q", "qq", "qw", "qr", "m", "s",
			"tr", "y"));

	/** Words after which a '/' starts a regular expression rather than a division. */
	private static final Set<String> REGEX_WORDS = new HashSet<String>(Arrays.asList("split", "grep", "map", "join",
			"if", "elsif", "unless", "while", "until", "and", "or", "not", "return", "push", "unshift", "when", "x"));

	/** A here-document whose body is still to be read. */
	private static class HereDocument
	{
		String terminator;
		boolean indented;
		boolean interpolated;
	}

	/** Here-documents introduced on the current line whose bodies have not been read yet. */
	private final List<HereDocument> heredocs = new ArrayList<HereDocument>();

	/** Set at the start of the line that holds the body of heredocs.get(0). */
	private boolean bodyNext;

	/** Set when the line after the last token is the terminator of the body just read. */
	private boolean terminatorNext;

	private boolean regexAllowed = true;

	private boolean afterArrow;

	public PerlLexer()
	{
	}

	public PerlLexer(CharStream input)
	{
		super(input);
	}

	@Override
	protected int scanToken()
	{
		if (terminatorNext)
		{
			terminatorNext = false;
			newline();
			toEndOfLine();
			return OTHER;
		}
		if (bodyNext)
		{
			bodyNext = false;
			return hereDocument(heredocs.remove(0));
		}
		int c = la(1);
		int start = input.index();
		if (isEol(c))
		{
			newline();
			bodyNext = !heredocs.isEmpty();
			return WS;
		}
		if (c == ' ' || c == '\t' || c == '\f')
		{
			while (la(1) == ' ' || la(1) == '\t' || la(1) == '\f')
			{
				consume(1);
			}
			return WS;
		}
		if (c == '#')
		{
			toEndOfLine();
			return COMMENT;
		}
		if (c == '=' && input.getCharPositionInLine() == 0 && Character.isLetter(la(2)))
		{
			while (la(1) != CharStream.EOF && !(ahead("=cut") && input.getCharPositionInLine() == 0))
			{
				consume(1);
			}
			toEndOfLine();
			return COMMENT;
		}
		boolean slashIsRegex = regexAllowed;
		boolean method = afterArrow;
		regexAllowed = false;
		afterArrow = false;
		if (c == '"' || c == '\'' || c == '`')
		{
			String q = String.valueOf((char) c);
			quoted(q, q, '\\', false, true, c == '"' ? "@{" : null);
			return c == '"' ? STRING : c == '\'' ? SQ_STRING : OTHER;
		}
		if (ahead("<<") && (la(3) == '"' || la(3) == '\'' || la(3) == '~' || Character.isLetter(la(3)) || la(3) == '_'))
		{
			HereDocument doc = new HereDocument();
			doc.indented = la(3) == '~';
			consume(doc.indented ? 3 : 2);
			int q = la(1);
			doc.interpolated = q != '\'';
			int from = input.index();
			if (q == '"' || q == '\'')
			{
				from++;
				quoted(q);
				doc.terminator = input.substring(from, input.index() - 2);
			}
			else
			{
				identifier();
				doc.terminator = input.substring(from, input.index() - 1);
			}
			heredocs.add(doc);
			return OTHER;
		}
		if (c == '$' || c == '@' || c == '%' && Character.isLetter(la(2)))
		{
			consume(1);
			if (c == '$' && la(1) == '#' || c == '$' && la(1) == '^')
			{
				consume(1);
			}
			if (Character.isLetter(la(1)) || la(1) == '_' || la(1) == ':' || isDigit(la(1)))
			{
				name();
			}
			else if (c == '$' && la(1) != '{' && la(1) != '$' && la(1) != CharStream.EOF && !Character.isWhitespace(la(1)))
			{
				consume(1);
			}
			return VARIABLE;
		}
		if (isDigit(c))
		{
			number();
			return NUMBER;
		}
		if (Character.isLetter(c) || c == '_')
		{
			name();
			String word = input.substring(start, input.index() - 1);
			if (word.equals("__END__") || word.equals("__DATA__"))
			{
				consume(Integer.MAX_VALUE);
				return OTHER;
			}
			if (!method && QUOTE_LIKE.contains(word) && quoteLike(word))
			{
				return word.equals("q") ? SQ_STRING : word.equals("qq") ? STRING : REGEX;
			}
			regexAllowed = REGEX_WORDS.contains(word);
			return IDENTIFIER;
		}
		if (c == '/' && slashIsRegex)
		{
			consume(1);
			body('/', '/', false);
			identifier();
			return REGEX;
		}
		afterArrow = ahead("->");
		consume(afterArrow || ahead("//") || ahead("=>") ? 2 : 1);
		regexAllowed = c != ')' && c != ']' && c != '}';
		return OTHER;
	}

	/** Consumes a name with its package qualifiers (Foo::Bar). */
	private void name()
	{
		while (Character.isLetterOrDigit(la(1)) || la(1) == '_' || ahead("::"))
		{
			consume(la(1) == ':' ? 2 : 1);
		}
	}

	/** Consumes one line separator (\r\n counts as one). */
	private void newline()
	{
		consume(ahead("\r\n") ? 2 : 1);
	}

	/**
	 * Reads the delimited parts of q, qq, qw, qr, m, s, tr or y and its modifiers, if a delimiter follows;
	 * otherwise the word is a plain name (a hash key, a sub, the filetest -s ...).
	 */
	private boolean quoteLike(String word)
	{
		int i = 1;
		while (la(i) == ' ' || la(i) == '\t')
		{
			i++;
		}
		int d = la(i);
		if (d == CharStream.EOF || Character.isLetterOrDigit(d) || Character.isWhitespace(d) || d == '_'
				|| "=,;)}]>".indexOf(d) >= 0 || i > 1 && "{([</".indexOf(d) < 0 || input.LA(-2) == '-')
		{
			return false;
		}
		consume(i);
		int close = closing(d);
		body(d, close, true);
		if (word.equals("s") || word.equals("tr") || word.equals("y"))
		{
			if (close != d)
			{
				while (Character.isWhitespace(la(1)))
				{
					consume(1);
				}
				d = la(1);
				consume(1);
				close = closing(d);
			}
			body(d, close, true);
		}
		identifier();
		return true;
	}

	private static int closing(int d)
	{
		int i = "([{<".indexOf(d);
		return i < 0 ? d : ")]}>".charAt(i);
	}

	/** Consumes a delimited body up to and with its close; open nests when it differs from close. */
	private void body(int open, int close, boolean multiLine)
	{
		int depth = 0;
		while (la(1) != CharStream.EOF && (multiLine || !isEol(la(1))))
		{
			int c = la(1);
			consume(c == '\\' ? 2 : 1);
			if (c == close)
			{
				if (depth-- == 0)
				{
					return;
				}
			}
			else if (c == open)
			{
				depth++;
			}
		}
	}

	/** Reads the body of a here-document: the lines before its terminator line, which the next token takes. */
	private int hereDocument(HereDocument doc)
	{
		int type = doc.interpolated ? STRING : SQ_STRING;
		if (isTerminator(1, doc))
		{
			toEndOfLine();
			return OTHER;
		}
		while (la(1) != CharStream.EOF)
		{
			toEndOfLine();
			int sep = ahead("\r\n") ? 2 : 1;
			if (la(1) == CharStream.EOF || isTerminator(sep + 1, doc))
			{
				terminatorNext = la(1) != CharStream.EOF;
				break;
			}
			consume(sep);
		}
		return type;
	}

	/** Whether the line at lookahead i is the terminator line of doc. */
	private boolean isTerminator(int i, HereDocument doc)
	{
		while (doc.indented && (la(i) == ' ' || la(i) == '\t'))
		{
			i++;
		}
		for (int k = 0; k < doc.terminator.length(); k++)
		{
			if (la(i + k) != doc.terminator.charAt(k))
			{
				return false;
			}
		}
		int after = la(i + doc.terminator.length());
		return after == CharStream.EOF || isEol(after);
	}
}
