package com.talmerel.database.hibernate.util;

/**
 * Exception generated during file parsing.
 */
public class FileParseException extends Exception {
	/**
	 * Checked, so callers must catch or declare it. No constructor here takes a cause.
	 */
	public FileParseException() {
		super();
	}
	
	public FileParseException( String s ) {
		super( s );
	}
}
