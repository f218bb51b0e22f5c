/*
 * Holds a string literal's text, its position, and a private copy of a table mapping method name
 * to variable type.
 */
package com.talmerel.scanner.antlr;

import java.util.Hashtable;

public class EmbeddedStringToken
{
	private String text;
	private int line;
	private int charPositionInLine;
	private Hashtable<String, String> methods = new Hashtable<String, String>();

	public EmbeddedStringToken(String text, int line, int charPositionInLine, Hashtable<String, String> methods)
	{
		this.text = text;
		this.line = line;
		this.charPositionInLine = charPositionInLine;
		// Copies the entries, so later changes to the caller's table do not reach this token; a
		// null table throws NullPointerException.
		this.methods.putAll(methods);
	}

	public String getText()
	{
		return text;
	}

	public int getLine()
	{
		return line;
	}

	public int getCharPositionInLine()
	{
		return charPositionInLine;
	}

	public Hashtable<String, String> getMethods()
	{
		return methods;
	}

}
