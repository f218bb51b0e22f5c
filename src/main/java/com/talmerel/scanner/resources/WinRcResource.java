/*
 * Manages a Windows resource script and its matching header for strings externalized from C++
 * source. Each operation builds a fresh WinRcFile for the resource path the scan configuration
 * maps from the source file name, with the header path derived by giving that path a ".h"
 * extension, so no file contents are kept between calls. getKey picks a key, reusing an existing
 * one when common-string sharing finds the same text. externalizeString stores the entry, gets
 * replacement code from the base class and rewrites the resource and header. includeFile inserts
 * the header's include line after the source file's last #include.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.resources.files.WinRcFile;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

public class WinRcResource extends GIResource
{
	/**
	 * Only the "c++" language gets a code generator; m_codeGenerators is inherited from
	 * GIResource.
	 */
	public WinRcResource()
	{
		m_codeGenerators.put("c++", new StandardCodeGenerator());
	}

	/**
	 * Loads the script and header, applies the pseudolocalizer, then writes the resource file
	 * before the header; IOException from any step reaches the caller.
	 */
	public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile, String headerFile, String includeFile, ResourceFileAttributes attrs) throws IOException
	{
		WinRcFile winRcFile = new WinRcFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), resourceFile, headerFile, attrs);
		winRcFile.pseudolocalize(pl);
		winRcFile.writeResourceFile(scanConfig, this);
		winRcFile.writeHeaderFile();
	}

	public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs)
	{
		GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
		return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
	}

	/**
	 * Steps run in a fixed order: add the entry, produce the replacement text, then write both
	 * files only if that text is non-null. Any exception is logged and reported as an ERROR status
	 * instead of thrown; if it happens before the replacement is produced, the caller gets "".
	 */
	public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs)
	{
		String replacementText = "";

		try
		{
			// Read from configuration with a default of false, and only used for non-shared
			// strings.
			boolean append = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);

			WinRcFile rcFile = getRcFile(scanConfig, keyEntry.getFileName(), attrs);
			if(keyEntry.isShared())
				rcFile.addSharedString(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum(), null);
			else
				rcFile.addString(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum(), null, append);
			replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(), insideBlock, keyEntry.getValue());

			//if replacement text is null, don't rewrite the file
			if(replacementText != null)
			{
				rcFile.writeResourceFile(scanConfig, this);
				rcFile.writeHeaderFile();
			}
		}
		catch(Exception e)
		{
			GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.ASPRcResource.UNABLET_387"), e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.ASPRcResource.UNABLET_387"), e);
		}

		return replacementText;
	}

	/**
	 * Not cached: every call builds a new WinRcFile, so entries added through one instance reach
	 * later calls only after it writes its files.
	 */
	private WinRcFile getRcFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs)
	{
		WinRcFile rcFile = null;

		String rFileName = scanConfig.getResourceFilePath(fileName);
		String hFileName = GIUtilities.replaceExtension(rFileName, ".h");
		rcFile = new WinRcFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), rFileName, hFileName, attrs);

		return rcFile;
	}

	/**
	 * The result starts as an unchanged SOURCE_FILE change wrapping the original characters. That
	 * unchanged result is returned when the include is already present, when sourceFileName is
	 * null outside project-frequency mode, or when any exception is thrown, since the catch block
	 * swallows it.
	 */
	public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String sourceFileName, ResourceFileAttributes attrs)
	{
		GIResourceChange result = new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);

		String sourceString = new String(sourceFile);
		LineSeparatorInfo[] lineList = LineSeparatorRecognizer.buildLineSeparatorList(sourceString);
		StringBuffer sourceBuffer = new StringBuffer(sourceString);
		char[] newRcChars = null;

		try
		{
			String hFileName = null;

			WinRcFile rcFile = getRcFile(scanConfig, sourceFileName, attrs);
			// Both branches take the header name from the same place; the only difference is the
			// null check on sourceFileName in non-project mode.
			if(scanConfig.isProjectFrequency())
				hFileName = rcFile.getHeaderFile().getName();
			else
			{
				if(sourceFileName == null)
				{
					GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.ASPRcResource.GLOBALY_388"));
					return result;
				}
				hFileName = rcFile.getHeaderFile().getName();
			}

			// The include line is the default include pattern with the default header name swapped
			// for this file's header name; for example, if the pattern were #include "resource.h"
			// and the header were app.h, the result would be #include "app.h".
			String pattern = rcFile.m_defaultHeaderInclude;
			StringBuffer includeBuffer = new StringBuffer(pattern);

			// If the default header name is not in the pattern, indexOf gives -1, replace throws,
			// and the catch leaves the result unchanged.
			int startFileName = pattern.indexOf(rcFile.m_defaultHeaderFile);
			int endFileName = startFileName + rcFile.m_defaultHeaderFile.length();

			includeBuffer = includeBuffer.replace(startFileName, endFileName, hFileName);
			String includeString = includeBuffer.toString();

			// look to see if header is included already
			int startImport = sourceString.toLowerCase().indexOf(includeString.toLowerCase());
			if(startImport != -1)
				return result;

			// Without any #include the line is inserted at offset 0; otherwise at the end of the
			// line holding the last #include.
			int startLastImport = sourceString.lastIndexOf("#include");
			int insertIndex = 0;
			if(startLastImport > -1)
				insertIndex = LineSeparatorRecognizer.getEndOfLineFromIndex(lineList, startLastImport, true);
			// Uses the platform line separator, not the separator found in this file.
			sourceBuffer = sourceBuffer.insert(insertIndex, includeString + System.getProperty("line.separator"));
			newRcChars = new char[sourceBuffer.length()];
			sourceBuffer.getChars(0, sourceBuffer.length(), newRcChars, 0);

			result.setOffset(insertIndex, 1);
			result.setReplacementString(includeString + System.getProperty("line.separator"));
			result.setChanged(true);
			result.setSourceFileContent(newRcChars);
		}
		catch(Exception exp)
		{
		}

		return result;
	}

	/**
	 * Quotes are stripped first. With sharing enabled and an existing key for the same text, the
	 * key is marked shared and takes the stored entry's key and value when that entry is found.
	 * Otherwise a new key comes from generateKey and the value has its double quotes escaped.
	 */
	public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs)
	{
		WinRcFile rcFile = getRcFile(scanConfig, fileName, attrs);
		String theKey = null;
		boolean share = false;
		GIResourceKey keyEntry;

		theString = GIResourceKey.stripQuotes(theString);

		if(scanConfig.getShareCommonStrings())
		{
			String sharedKey = rcFile.tryToShareString(theString);
			if(sharedKey != null)
			{
				theKey = sharedKey;
				share = true;
			}
		}

		if(share)
		{
			GIResourceEntry ent = rcFile.findEntry(theKey);
			if(ent != null)
				keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
			else
				keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(theString), fileName, lineNum, true);
		}
		else
		{
			File thePath = new File(fileName);
			theKey = generateKey(rcFile, scanConfig, theString, thePath);
			keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(theString), fileName, lineNum, false);
		}

		return keyEntry;
	}

	/**
	 * A string that can be shared is never reported as a duplicate, because it reuses the existing
	 * key; otherwise this returns whether the key already exists.
	 */
	public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs)
	{
		WinRcFile rcFile = getRcFile(scanConfig, keyEntry.getFileName(), attrs);

		if(scanConfig.getShareCommonStrings())
			if(rcFile.tryToShareString(keyEntry.getValue()) != null)
				return false;

		return rcFile.hasKey(keyEntry.getKey());
	}

	public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs)
	{
		return getRcFile(scanConfig, fileName, attrs);
	}

	public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile)
	{
		return GIUtilities.replaceExtension(resourceFile, ".h");
	}

	/**
	 * This format has no separate include file, so null is returned.
	 */
	public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile)
	{
		return null;
	}
}
