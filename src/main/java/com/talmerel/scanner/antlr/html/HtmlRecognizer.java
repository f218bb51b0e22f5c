package com.talmerel.scanner.antlr.html;

import com.talmerel.scanner.antlr.HandWrittenLexer;
import com.talmerel.scanner.antlr.WebFileMapper;
import com.talmerel.scanner.antlr.php.PhpLexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

/**
 * Maps a web file into its script blocks for WebFileMapper. Client scripts: script elements and the values
 * of on... event attributes and javascript: URLs. Server blocks: <% %> (<%@ directives and <%-- --%>
 * comments are not analyzed), <? ?> (PHP code is lexed, so that ?> in a string or block comment ends
 * nothing), <script runat="server">, <jsp:scriptlet> and the like, and in Mason files % lines, <& &> calls
 * and <%perl> sections. A start token has the text of its delimiter and the line and column just after it;
 * an end token has the line and column where it starts. Each end that closes no start is reported.
 * The file is read the first time its map or stacks are asked for.
 */
public class HtmlRecognizer extends HandWrittenLexer
{
	public static final int TEXT = 4;
	public static final int CLIENT_START = 5;
	public static final int CLIENT_END = 6;
	public static final int SERVER_START = 7;
	public static final int SERVER_DIRECTIVE = 8;
	public static final int SERVER_END = 9;

	private static final int TEXT_MODE = 0;
	private static final int TAG_MODE = 1;
	private static final int SCRIPT_MODE = 2;
	private static final int COMMENT_MODE = 3;

	private final List<WebFileMapper> webFileMap = new ArrayList<WebFileMapper>();
	private final Stack<Token> startClientTokenStack = new Stack<Token>();
	private final Stack<Token> startServerTokenStack = new Stack<Token>();
	private boolean done;
	private final boolean mason;
	private int mode = TEXT_MODE;

	/** What ends the open server block ("?>" for PHP, "\n" for a Mason % line), or null. */
	private String serverEnd;
	private String serverLanguage;
	private PhpLexer php;

	/** The start tag being read: its name, start, attributes, the attribute and the quoted value read now. */
	private String tagName;
	private int tagStart;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private String attribute;
	private boolean valueNext;
	private int quote;
	private CommonToken value;
	private boolean scriptValue;
	private String clientLanguage;

	public HtmlRecognizer(CharStream input)
	{
		super(input);
		String name = input.getSourceName() == null ? "" : input.getSourceName().toLowerCase();
		mason = name.endsWith(".mi") || name.endsWith(".mas");
	}

	public List<WebFileMapper> getWebFileMap()
	{
		run();
		return webFileMap;
	}

	public Stack<Token> getStartClientTokenStack()
	{
		run();
		return startClientTokenStack;
	}

	public Stack<Token> getStartServerTokenStack()
	{
		run();
		return startServerTokenStack;
	}

	/** Reads the whole file: CommonTokenStream (antlr-runtime 3.3 and later) does not until it is asked to. */
	private void run()
	{
		if (!done)
		{
			done = true;
			while (nextToken().getType() != Token.EOF)
			{
			}
		}
	}

	@Override
	protected int scanToken()
	{
		int c = la(1);
		if (serverEnd != null)
		{
			return serverBlock();
		}
		if (c == '<' && la(2) == '%' || c == '<' && la(2) == '?' || mason && (ahead("<&")
				|| c == '%' && input.getCharPositionInLine() == 0))
		{
			return serverStart();
		}
		if (c == '<' && la(2) == '/' && isName(3, "script") && mode != COMMENT_MODE && mode != TAG_MODE)
		{
			consumeTag();
			Token end = token(CLIENT_END, state.tokenStartCharIndex, false);
			blockEnd(WebFileMapper.createScriptBlock(startClientTokenStack, end, null, clientLanguage), end);
			mode = TEXT_MODE;
			return CLIENT_END;
		}
		if (mode == TAG_MODE)
		{
			return tag();
		}
		if (mode == COMMENT_MODE && ahead("-->"))
		{
			consume(3);
			mode = TEXT_MODE;
		}
		else if (mode == TEXT_MODE && ahead("<!--"))
		{
			consume(4);
			mode = COMMENT_MODE;
		}
		else if (mode == TEXT_MODE && (ahead("%>") || ahead("?>")))
		{
			consume(2);
			WebFileMapper.reportUnamatchedEnd(token(SERVER_END, state.tokenStartCharIndex, false));
			return SERVER_END;
		}
		else if (mode == TEXT_MODE && c == '<' && Character.isLetter(la(2)))
		{
			consume(1);
			tagStart = state.tokenStartCharIndex;
			tagName = name();
			attributes.clear();
			attribute = null;
			valueNext = false;
			mode = TAG_MODE;
		}
		else
		{
			do
			{
				consume(1);
			}
			while (la(1) != CharStream.EOF && "<%?-".indexOf(la(1)) < 0);
		}
		return TEXT;
	}

	/** Reads a server block start delimiter and pushes its token. */
	private int serverStart()
	{
		String end = "%>";
		boolean analyze = true;
		if (ahead("<%") && mason && Character.isLetter(la(3)))
		{
			consume(2);
			String section = name();
			if (la(1) != '>')
			{
				consumeTag();
				return TEXT;
			}
			consume(1);
			end = ("</%" + section + ">").toLowerCase();
			analyze = !section.equals("doc") && !section.equals("text");
		}
		else if (ahead("<%--"))
		{
			consume(4);
			end = "--%>";
			analyze = false;
		}
		else if (ahead("<%"))
		{
			analyze = la(3) != '@';
			consume(la(3) == '@' || la(3) == '=' || la(3) == '!' ? 3 : 2);
		}
		else if (ahead("<?"))
		{
			consume(2);
			identifier();
			end = "?>";
		}
		else
		{
			end = la(1) == '%' ? "\n" : "&>";
			consume(la(1) == '%' ? 1 : 2);
		}
		serverEnd = end;
		startServerTokenStack.push(token(analyze ? SERVER_START : SERVER_DIRECTIVE, state.tokenStartCharIndex, true));
		return SERVER_START;
	}

	/** Reads on in an open server block, up to and with its end. */
	private int serverBlock()
	{
		Token end = null;
		if (serverEnd.equals("?>"))
		{
			if (php == null)
			{
				php = new PhpLexer(input);
			}
			Token t = php.nextToken();
			if (t.getType() != PhpLexer.CLOSE_TAG)
			{
				return TEXT;
			}
			emit(end = t);
		}
		else if (serverEnd.equals("--%>") && ahead("--%>"))
		{
			consume(2);
			serverEnd = "%>";
			return TEXT;
		}
		else if (serverEnd.equals("\n") ? isEol(la(1)) : isAhead(1, serverEnd))
		{
			if (serverEnd.startsWith("</"))
			{
				consumeTag();
			}
			else
			{
				consume(serverEnd.equals("\n") ? 1 : serverEnd.length());
			}
			end = token(SERVER_END, state.tokenStartCharIndex, false);
		}
		else
		{
			int first = serverEnd.charAt(0);
			do
			{
				consume(1);
			}
			while (la(1) != CharStream.EOF && la(1) != first && la(1) != '\r');
			return TEXT;
		}
		boolean analyze = startServerTokenStack.peek().getType() == SERVER_START;
		blockEnd(WebFileMapper.createScriptBlock(startServerTokenStack, end, serverLanguage, analyze), end);
		serverEnd = null;
		serverLanguage = null;
		return SERVER_END;
	}

	/** Reads on in a start tag: attribute names and values, up to its end. */
	private int tag()
	{
		int c = la(1);
		if (quote != 0)
		{
			if (c == quote)
			{
				consume(1);
				quote = 0;
				value.setStopIndex(input.index() - 1);
				if (scriptValue)
				{
					webFileMap.add(new WebFileMapper(value, "javascript"));
				}
				attributes.put(attribute, input.substring(value.getStartIndex() + 1, input.index() - 2));
				return TEXT;
			}
			do
			{
				consume(1);
			}
			while (la(1) != CharStream.EOF && la(1) != quote && la(1) != '<');
			return TEXT;
		}
		if (c == '>' || ahead("/>"))
		{
			consume(c == '>' ? 1 : 2);
			mode = TEXT_MODE;
			if (tagName.equalsIgnoreCase("script") && c == '>')
			{
				scriptStart();
			}
			else if (tagName.matches("jsp:(scriptlet|expression|declaration)") && c == '>')
			{
				serverEnd = "</" + tagName;
				startServerTokenStack.push(token(SERVER_START, tagStart, true));
			}
			return TEXT;
		}
		if (Character.isWhitespace(c))
		{
			whitespace();
		}
		else if (c == '=')
		{
			consume(1);
			valueNext = attribute != null;
		}
		else if ((c == '"' || c == '\'') && valueNext)
		{
			value = token(TEXT, state.tokenStartCharIndex, false);
			consume(1);
			quote = c;
			valueNext = false;
			scriptValue = attribute.startsWith("on") && attribute.length() > 2 || isAhead(1, "javascript:");
		}
		else
		{
			int from = input.index();
			while (la(1) != CharStream.EOF && !Character.isWhitespace(la(1)) && "<>=\"'".indexOf(la(1)) < 0
					&& !ahead("/>"))
			{
				consume(1);
			}
			String text = input.substring(from, input.index() - 1);
			if (valueNext)
			{
				attributes.put(attribute, text);
			}
			else
			{
				attribute = text.toLowerCase();
			}
			valueNext = false;
		}
		return TEXT;
	}

	/** At the end of a script start tag: pushes its token (server side with runat="server"). */
	private void scriptStart()
	{
		String language = attributes.get("language");
		String type = attributes.get("type");
		if (language == null && type != null)
		{
			language = type.substring(type.lastIndexOf('/') + 1).replaceFirst("^x-", "");
			if (language.equalsIgnoreCase("module") || language.equalsIgnoreCase("ecmascript"))
			{
				language = "javascript";
			}
		}
		language = language == null ? null : language.trim().toLowerCase();
		if ("server".equalsIgnoreCase(attributes.get("runat")))
		{
			serverEnd = "</script";
			serverLanguage = language;
			startServerTokenStack.push(token(SERVER_START, tagStart, true));
		}
		else
		{
			clientLanguage = language;
			startClientTokenStack.push(token(CLIENT_START, tagStart, true));
			mode = SCRIPT_MODE;
		}
	}

	/** Adds a block, or reports its end when it closes no start. */
	private void blockEnd(WebFileMapper block, Token end)
	{
		if (block != null)
		{
			webFileMap.add(block);
		}
		else
		{
			WebFileMapper.reportUnamatchedEnd(end);
		}
	}

	/**
	 * Makes and emits the token from start to the last character read: with the line and column where it
	 * starts, or with those just after it (afterEnd) for a start delimiter.
	 */
	private CommonToken token(int type, int start, boolean afterEnd)
	{
		CommonToken t = new CommonToken(input, type, Token.DEFAULT_CHANNEL, start, input.index() - 1);
		t.setLine(afterEnd ? input.getLine() : state.tokenStartLine);
		t.setCharPositionInLine(afterEnd ? input.getCharPositionInLine() : state.tokenStartCharPositionInLine);
		emit(t);
		return t;
	}

	/** Consumes a tag name (letters, digits and : - _ .) and returns it. */
	private String name()
	{
		int from = input.index();
		while (Character.isLetterOrDigit(la(1)) || la(1) == ':' || la(1) == '-' || la(1) == '_' || la(1) == '.')
		{
			consume(1);
		}
		return input.substring(from, input.index() - 1);
	}

	/** Consumes up to and with the next '>'. */
	private void consumeTag()
	{
		while (la(1) != CharStream.EOF && la(1) != '>')
		{
			consume(1);
		}
		consume(1);
	}

	/** Whether s (lower case) comes at lookahead i, in any case. */
	private boolean isAhead(int i, String s)
	{
		for (int k = 0; k < s.length(); k++)
		{
			if (Character.toLowerCase(la(i + k)) != s.charAt(k))
			{
				return false;
			}
		}
		return true;
	}

	/** Whether the tag name at lookahead i is name. */
	private boolean isName(int i, String name)
	{
		int after = la(i + name.length());
		return isAhead(i, name) && !Character.isLetterOrDigit(after) && after != ':' && after != '-';
	}
}
