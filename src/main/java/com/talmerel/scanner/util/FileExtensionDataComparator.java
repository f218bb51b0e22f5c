/*
 * Orders FileExtensionData by extension using String's case-sensitive natural order; a null
 * extension throws NullPointerException.
 */
package com.talmerel.scanner.util;

import java.io.Serializable;
import java.util.Comparator;

public class FileExtensionDataComparator implements Comparator<FileExtensionData>, Serializable {

	@Override
	public int compare(FileExtensionData o1, FileExtensionData o2) {
		return o1.getExtension().compareTo(o2.getExtension());
	}

}
