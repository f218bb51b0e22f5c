/*
 * Represents one named set inside a MessageFile, sharing that file's resource file. It writes a
 * $set header line with its name and hands each entry to the owning MessageFile, while content
 * goes out through writeFile(out) onto a writer the caller supplies.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.BufferedWriter;
import java.io.IOException;

public class MessageSet extends ResourceFile
{

    private String name;
    private static String COMMENTCHAR = "$ ";

    private final MessageFile messageFile;

    public MessageSet(MessageFile messageFile,
    	String name, 
    	String encoding,
    	String sourceEncoding,
    	ResourceFileAttributes attributes)
    {
    	super(encoding, sourceEncoding, attributes, messageFile.m_resourceFile);
		this.name = name;
		this.messageFile = messageFile;
    }
    	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

    @Override
    public void writeFile (ScanConfiguration scanConfig, GIResource resource)
    	throws IOException
    {
		// Always throws; a set has no file of its own to write.
		throw new IOException(CoreMessages.getString("com.talmerel.scanner.resources.files.MessageSet.WRITEFI_408"));
    }
    
    @Override
	public void writeEntry (BufferedWriter out, GIResourceEntry entry) throws IOException
    {
    	messageFile.writeEntry(out, entry);
    }
    
    @Override
    public void writeHeaderEntry (BufferedWriter out) throws IOException
    {
    	// The set name is escaped like entry text when unicode conversion is enabled.
    	out.write("$set " + (attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(name, attributes.isConvertUnicodeToEncodedUppercase()) : name) + lineSeparator);
    }
    
    public void writeFile(BufferedWriter out) throws IOException
    {
		// Passes `$ ` as the comment delimiter to the inherited writer.
		writeFile (out, COMMENTCHAR, null);
    }
}
