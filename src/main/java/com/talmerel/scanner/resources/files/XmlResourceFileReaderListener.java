/*
 * Base listener whose newEntry does nothing; XmlBaseFile.populateEntries overrides it to receive
 * each parsed entry.
 */
package com.talmerel.scanner.resources.files;

import java.util.List;
import java.util.Map;

class XmlResourceFileReaderListener {

	public void newEntry(String key, String value, String comment, Map<String, String> atts, boolean[] state, List<String>comments, List<String>files, int lineno) {
	}
	
}
