/*
 * Orders rulesets by name, then by owner, both ignoring case; "abc" owned by "X" sorts before
 * "ABC" owned by "y".
 */
package com.talmerel.scanner.util;

import java.io.Serializable;
import java.util.Comparator;

public class RulesetComparator implements Comparator<RulesetData>, Serializable {

	@Override
	public int compare(RulesetData o1, RulesetData o2) {
		int result = o1.getName().compareToIgnoreCase(o2.getName());
		return result != 0 ? result : o1.getOwner().compareToIgnoreCase(o2.getOwner());
	}
}
