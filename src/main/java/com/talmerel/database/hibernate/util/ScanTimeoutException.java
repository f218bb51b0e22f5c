/*
 * A checked exception with an optional message, passed straight to Exception.
 */
package com.talmerel.database.hibernate.util;

public class ScanTimeoutException extends Exception
{
	public ScanTimeoutException ()
	{
		super();
	}
	
	public ScanTimeoutException ( String s )
	{
		super( s );
	}
	 
}
