/*
 * Manages XML resource documents for externalized strings, with one XML code generator shared by
 * every supported source language. Each operation loads an XMLFile for the resource path that the
 * scan configuration maps from the source file name. A document that cannot be loaded is handled
 * by logging and returning null, false or nothing instead of throwing. There is no header or
 * include file, and includeFile leaves the source as it is. getKey reuses a key for identical text
 * when sharing is on, and externalizeString adds the entry and writes the document when
 * replacement text is produced.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.StandardXmlCodeGenerator;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.resources.files.XMLFile;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

public class XMLResource extends GIResource
{
	/**
	 * The same generator instance is registered under all eleven language keys.
	 */
	public XMLResource()
	{
		StandardXmlCodeGenerator codeGenerator = new StandardXmlCodeGenerator();

		m_codeGenerators.put("c++", codeGenerator);
		m_codeGenerators.put("c#", codeGenerator);
		m_codeGenerators.put("delphi", codeGenerator);
		m_codeGenerators.put("html", codeGenerator);
		m_codeGenerators.put("java", codeGenerator);
		m_codeGenerators.put("javascript", codeGenerator);
		m_codeGenerators.put("perl", codeGenerator);
		m_codeGenerators.put("php", codeGenerator);
		m_codeGenerators.put("sql", codeGenerator);
		m_codeGenerators.put("vbscript", codeGenerator);
		m_codeGenerators.put("vb", codeGenerator);
	}

	/**
	 * If the document cannot be loaded this returns without writing anything or reporting an
	 * error.
	 */
	public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile, String headerFile, String includeFile, ResourceFileAttributes attrs) throws IOException
	{
		XMLFile doc = XMLFile.getNewGIXMLDocument(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), new File(resourceFile), attrs);

		if(doc == null)
			return;

		doc.pseudolocalize(pl);
		doc.writeFile();
	}

	public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs)
	{
		GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
		return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
	}

	/**
	 * A missing document is logged and gives null without setting an ERROR status; other
	 * exceptions are logged, reported as ERROR and give "" unless the replacement text was already
	 * produced.
	 */
	public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs)
	{
		String replacementText = "";

		try
		{
			XMLFile d = XMLFile.getNewGIXMLDocument(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), new File(scanConfig.getResourceFilePath(keyEntry.getFileName())), attrs);

			if(d == null)
			{
				GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.XMLResource.XMLRESO_488"));

				return null;
			}

			if(keyEntry.isShared())
				d.addSharedEntry(new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum()), false);
			else
			{
				// The configuration flag, default false, applies only to non-shared entries and
				// chooses between appendEntry and addNewEntry.
				boolean append = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);
				GIResourceEntry entry = new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum());
				if(append)
					d.appendEntry(entry);
				else
					d.addNewEntry(entry);
			}

			// The document is written only when replacement text is non-null, so a null result
			// leaves the file on disk untouched.
			replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(), insideBlock, keyEntry.getValue());

			//if replacement text is null, don't rewrite the file
			if(replacementText != null)
			{
				d.writeFile();
			}
		}
		catch(Exception e)
		{
			GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.XMLResource.XMLRESO_488"), e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.XMLResource.XMLRESO_488"), e);
		}

		return replacementText;
	}

	/**
	 * XML resources need no include directive, so the change holds the original source and is not
	 * marked changed.
	 */
	public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String fileName, ResourceFileAttributes attrs)
	{
		return new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
	}

	/**
	 * Returns null when the document cannot be loaded. Unlike the Windows resource variant, the
	 * stored value is the quote-stripped string without escaping its double quotes. A shared key
	 * takes the stored entry's key and value when that entry is found.
	 */
	public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs)
	{
		XMLFile d = getDocument(scanConfig, fileName, attrs);
		if(d == null)
			return null;
		String theKey = null;
		boolean share = false;
		GIResourceKey keyEntry;

		theString = GIResourceKey.stripQuotes(theString);

		if(scanConfig.getShareCommonStrings())
		{
			String sharedKey = d.tryToShareString(theString);
			if(sharedKey != null)
			{
				theKey = sharedKey;
				share = true;
			}
		}

		if(share)
		{
			GIResourceEntry ent = d.findEntry(theKey);
			if(ent != null)
				keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
			else
				keyEntry = new GIResourceKey(theKey, theString, fileName, lineNum, true);
		}
		else
		{
			theKey = generateKey(d, scanConfig, theString, new File(fileName));
			keyEntry = new GIResourceKey(theKey, theString, fileName, lineNum, false);
		}

		return keyEntry;
	}

	/**
	 * On failure this both logs and sets an ERROR status on the controller, which getKey and
	 * checkDuplicateKey rely on.
	 */
	private XMLFile getDocument(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs)
	{
		XMLFile d = XMLFile.getNewGIXMLDocument(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), new File(scanConfig.getResourceFilePath(fileName)), attrs);

		if(d == null)
		{
			GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.XMLResource.XMLRESO_488"));
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.XMLResource.XMLRESO_488"));
			return null;
		}
		return d;
	}

	/**
	 * Returns false when the document cannot be loaded, and also when the value can be shared
	 * under an existing key.
	 */
	public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs)
	{
		XMLFile d = getDocument(scanConfig, keyEntry.getFileName(), attrs);
		if(d == null)
			return false;

		if(scanConfig.getShareCommonStrings())
			if(d.tryToShareString(keyEntry.getValue()) != null)
				return false;

		return d.hasKey(keyEntry.getKey());
	}

	/**
	 * Loads the document directly rather than through getDocument, so a failed load returns null
	 * without logging or setting a status.
	 */
	public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs)
	{
		return XMLFile.getNewGIXMLDocument(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), new File(scanConfig.getResourceFilePath(fileName)), attrs);
	}

	public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile)
	{
		return null;
	}

	public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile)
	{
		return null;
	}
}
