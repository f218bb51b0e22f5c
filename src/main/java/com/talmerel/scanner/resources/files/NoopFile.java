/*
 * Resource file type that only holds a JDOM Document and an optional XML file reference. Writing
 * the file, writing entries and pseudolocalizing all do nothing, and the factory
 * getNewNoopDocument returns null without reading tsFile.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.resources.Pseudolocalizer;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jdom.Document;

public class NoopFile extends ResourceFile
{
    /**
     * Context tag name
     */
    private static final String CONTEXT = "context";

    /**
     * message tag name
     */
    private static final String MESSAGE = "message";

    /**
     * source tag name
     */
    private static final String SOURCE = "source";

    /**
     * translation tag name
     */
    private static final String TRANSLATION = "translation";

    /**
     * type attribute name
     */
    private static final String TYPE    = "type";
    
    /**
     * No document is read; always returns null.
     * @return null
     */
    public static NoopFile getNewNoopDocument(ScanConfiguration scanConfig, File tsFile,
    	ResourceFileAttributes attributes)
    {
    	// Returns null for every input, so callers must handle a null result.
    	NoopFile doc = null;
    	FileInputStream	in = null;
    	return null;
    }
    /**
     * xml File that corresponds to this document
     */
    private File         m_xmlFile   = null;
    private Document m_doc = null;
    
    public NoopFile(Document d)
	{
    	// Passes null attributes and a null file to ResourceFile, so no resource file backs this
    	// object; m_xmlFile stays null until setXMLFile is called.
    	super("systemDefault", "systemDefault", null, null);
		m_doc = d;
	}
    
    public Document getDocument() { return m_doc; }
    
    public File getXMLFile()
    {
    	return m_xmlFile;
    }
    
    /**
     * Empty body, so no text is changed.
     */
    @Override
    public void pseudolocalize (Pseudolocalizer pl)
    {
    }

    public void setXMLFile (File sourceFile)
    {
    	m_xmlFile = sourceFile;
    }
    
	/**
	 * Writes nothing and leaves any file on disk untouched.
	 */
	@Override
	public void writeFile (ScanConfiguration scanConfig, GIResource resource)
			throws IOException {
	}


	/**
	 * Entries are discarded without output.
	 */
	@Override
	public void writeEntry(BufferedWriter out, GIResourceEntry entry)
			throws IOException {
	}

}
