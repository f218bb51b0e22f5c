/*
 * Moves Objective-C and Swift string literals into a strings resource file and pseudolocalizes
 * such files. getKey strips the quotes, then either reuses a key that common-string sharing finds
 * or generates a new one. externalizeString records the resulting entry in a StringsFile for the
 * resource path mapped from the source file. It then asks the code generator for replacement text
 * and writes the file only when that text is non-null. Each method builds its own StringsFile, so
 * this class holds no resource-file state between calls.
 */
package com.talmerel.scanner.resources;

import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.resources.files.StringsFile;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class StringsResource extends GIResource {

	/**
	 * One logger per instance, named after the runtime class.
	 */
	private Logger logger = GyzrLogger.getLogger(getClass());
	
	/**
	 * Both language keys get their own StandardCodeGenerator in the map inherited from GIResource.
	 */
	public StringsResource () {
		m_codeGenerators.put("objectivec", new StandardCodeGenerator());
		m_codeGenerators.put("swift2", new StandardCodeGenerator());
	}

	@Override
	public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs) {
		// The source path is normalized before the key is built, so the key's file name, which
		// later selects the resource path, is in normalized form.
		GIResourceKey keyEntry = getKey(scanConfig, theString, GIUtilities.normalizePath(fileName), lineNum, attrs);
		return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
	}

	@Override
	public String externalizeString (ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs) {
		String replacementText = "";
		// A database configuration flag chooses between appendEntry and addNewEntry for non-shared
		// strings, with false passed as the fallback.
		boolean append = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);
		StringsFile propFile = new StringsFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);
		// Shared keys go through addSharedEntry, so a string reused across sources is recorded as
		// shared rather than added again as a new entry.
		if (keyEntry.isShared()) {
			propFile.addSharedEntry(new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum()), false);
		} else {
			GIResourceEntry entry = new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum());
			if (append) {
				propFile.appendEntry(entry);
			}
			else {
				propFile.addNewEntry(entry);
			}
		}
		try {
			replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(), insideBlock, keyEntry.getValue());
			// A null replacement leaves the resource file unwritten, and the caller receives null.
			if (replacementText != null) {
				propFile.writeFile();
			}
		} catch (Exception e) {
			String msg = "StringsResource was unable to externalize string";
			logger.error(msg, e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
		}
		return replacementText;
	}

	@Override
	public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile, String headerFile, String includeFile, ResourceFileAttributes attrs)
			throws IOException {
		// The path is used as given, not mapped through getResourceFilePath, and the file is
		// rewritten in place after pseudolocalization.
		StringsFile propFile = new StringsFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), resourceFile, attrs);
		propFile.pseudolocalize(pl);
		propFile.writeFile();
	}

	@Override
	public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String sourceFileName, ResourceFileAttributes attrs) {
		// No include directive is needed, so the source is returned unchanged as a SOURCE_FILE
		// change.
		GIResourceChange result = new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
		return result;
	}
	
	@Override
	public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs) {
		
		StringsFile propFile = new StringsFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(fileName), attrs);
		
		String theKey = null;
		boolean share = false;
		
		// Quotes are stripped before the sharing lookup, so the stored value and the comparison
		// both use the bare text.
		theString = GIResourceKey.stripQuotes(theString);
		
		// Sharing is tried only when the configuration enables it; otherwise every string gets a
		// freshly generated key.
		if (scanConfig.getShareCommonStrings()) {
			String sharedKey = propFile.tryToShareString(theString);
			if (sharedKey != null) {
				theKey = sharedKey;
				share = true;
			}
		}
		
		GIResourceKey entry;
		
		if (share) {
			// An existing entry under the shared key supplies both key and value. Without one, the
			// stripped string becomes the value, still marked shared.
			GIResourceEntry ent = propFile.findEntry(theKey);
			if (ent != null) {
				entry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
			} else {
				entry = new GIResourceKey(theKey, theString, fileName, lineNum, true);
			}
		} else {
			File thePath = new File(fileName);
			// generateKey receives the resource file and the source path as a File.
			theKey = generateKey(propFile, scanConfig, theString, thePath);
			entry = new GIResourceKey(theKey, theString, fileName, lineNum, false);
		}
		return entry;
	}

	@Override
	public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs) {
		StringsFile propFile = new StringsFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);
		// A key counts as a duplicate only when the mapped resource file already holds it.
		return propFile.hasKey(keyEntry.getKey());
	}

	@Override
	public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs) {
		return new StringsFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(fileName), attrs);
	}

	@Override
	public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile) {
		return null;
	}
	
	@Override
	public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile) {
		return null;
	}
}
