/*
 * Orders resource entries by the natural ordering of their keys, so sorted collections list
 * entries by key.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.scanner.resources.GIResourceEntry;

import java.io.Serializable;
import java.util.Comparator;

public class ResourceEntryComparator implements Comparator<GIResourceEntry>, Serializable {

	@Override
	public int compare(GIResourceEntry o1, GIResourceEntry o2) {
		// A null first entry or a null first key throws NullPointerException.
		return o1.getKey().compareTo(o2.getKey());
	}

}
