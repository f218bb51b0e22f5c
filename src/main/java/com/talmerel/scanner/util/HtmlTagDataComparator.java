/*
 * Orders HTML tag entries by tag name, using case-sensitive String comparison.
 */
package com.talmerel.scanner.util;

import java.io.Serializable;
import java.util.Comparator;

public class HtmlTagDataComparator implements Comparator<HtmlTagData>, Serializable {

	@Override
	public int compare(HtmlTagData o1, HtmlTagData o2) {
		return o1.getTag().compareTo(o2.getTag());
	}
}
