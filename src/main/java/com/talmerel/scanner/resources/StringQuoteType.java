/*
 * Quote styles a string literal may use, each tied to its delimiter character.
 */
package com.talmerel.scanner.resources;

public enum StringQuoteType {
	SINGLE('\''),
	DOUBLE('\"'),
	BACKTICK('`');

	private final char name;

	private StringQuoteType(char c) {
		this.name = c;
	}

	public char toChar() {
		return name;
	}
}
