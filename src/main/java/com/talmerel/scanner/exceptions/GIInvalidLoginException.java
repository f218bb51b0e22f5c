/*
 * Checked subtype of GIException with the same two constructors, so callers can catch it apart
 * from its parent.
 */
package com.talmerel.scanner.exceptions;

public class GIInvalidLoginException extends GIException
{
	public GIInvalidLoginException()
	{
		super();
	}
	
	public GIInvalidLoginException(String message)
	{
		super(message);
	}
}
