/*
 * Orders strings alphabetically regardless of case, so "apple" and "APPLE" compare equal.
 */
package com.talmerel.database.hibernate.util;

import java.io.Serializable;
import java.util.Comparator;

public class ScanComparator implements Comparator<String>, Serializable
{
	public int compare(String first, String second)
	{
		return first.compareToIgnoreCase(second);
	}
	

}
