/*
 * Base checked exception for this package, with an optional message and no cause.
 */
package com.talmerel.scanner.exceptions;

public class GIException extends Exception
{
	public GIException()
	{
		super();
	}

	public GIException(String message)
	{
		super(message);
	}
}
