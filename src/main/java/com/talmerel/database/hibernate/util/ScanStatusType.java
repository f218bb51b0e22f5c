/*
 * Lists the statuses a scan result can carry; labels() returns their lower-cased names in
 * declaration order, such as "active", "invalid" and "dfp".
 */
package com.talmerel.database.hibernate.util;

public enum ScanStatusType
{
	ACTIVE,
	INVALID,
	IGNORE,
	RESOLVED,
	TODO,
	FILTERED,
	DFP;

	public static String STATUS_TYPE = "at";

	public String toLowerCase()
	{
		return toString().toLowerCase();
	}

	public static String[] labels()
	{
		ScanStatusType[] valArr = ScanStatusType.values();
		String[] strArr = new String[valArr.length];
		int i = 0;
		for (ScanStatusType type : valArr)
		{
			strArr[i++] = type.toLowerCase();
		}
		return strArr;
	}
}
