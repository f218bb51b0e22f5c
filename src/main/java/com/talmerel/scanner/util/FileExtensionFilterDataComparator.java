/*
 * Sorts file-name filter entries alphabetically by their pattern string, using String's
 * case-sensitive natural ordering.
 */
package com.talmerel.scanner.util;

import java.io.Serializable;
import java.util.Comparator;

public class FileExtensionFilterDataComparator implements
		Comparator<FileExtensionFilterData>, Serializable {

	public int compare(FileExtensionFilterData o1, FileExtensionFilterData o2) {
		return o1.getPattern().compareTo(o2.getPattern());
	}
}
