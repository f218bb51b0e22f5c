/*
 * Maintains a properties-style XML resource: a root properties element holding entry elements,
 * each with a key attribute and a CDATA value. getNewGIXMLDocument writes a skeleton into a
 * missing or empty file before returning. The constructor loads existing entries through
 * populateEntries. addResource appends one entry per usable key, and writeFile passes a fresh
 * skeleton to writeFile(Document).
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.util.EncodingUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class XMLFile extends XmlBaseFile {

	/**
	 * Returns null if the skeleton cannot be built or if any exception is caught and reported.
	 */
	public static XMLFile getNewGIXMLDocument(String encoding, String sourceEncoding, File xmlFile,
	        ResourceFileAttributes attributes) {
		XMLFile doc = null;
		try {
			// create the document if it is empty
			if (!xmlFile.exists() || xmlFile.length() == 0) {
				Document jdomDoc = createNewXmlDocument(encoding, sourceEncoding, attributes);
				if (jdomDoc == null) {
					return null;
				}

				// Built before the skeleton is written, so the constructor sees an empty file and
				// skips populateEntries.
				doc = new XMLFile(xmlFile, encoding, sourceEncoding, attributes);
				doc.writeFile(jdomDoc);
			} else {
				doc = new XMLFile(xmlFile, encoding, sourceEncoding, attributes);
			}
		} catch (Exception e) {
			GyzrLogger.getLogger(XMLFile.class).error(CoreMessages.getString("com.talmerel.scanner.resources.files.XMLFile.FAILEDI_439"), e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.files.XMLFile.FAILEDI_439"), e);
		}
		return doc;
	}

	private static Document createNewXmlDocument(String encoding, String sourceEncoding,
	        ResourceFileAttributes attributes) throws UnsupportedEncodingException {

		// The normalized encoding name is used both in the declaration and in getBytes, so the
		// bytes match what the header declares. With a "\n" separator the skeleton is the
		// declaration, "<properties>" and "</properties>" on three lines.
		encoding = EncodingUtilities.getEncoding(encoding);
		String sep = calculateLineSeparator(attributes, null);

		String templateFileString = "<?xml version=\"1.0\" encoding=\""
		        + encoding + "\"?>" + sep
		        + "<properties>"
		        + sep + "</properties>";

		// An unknown encoding makes getBytes throw UnsupportedEncodingException, which goes to the
		// caller.
		ByteArrayInputStream baos = new ByteArrayInputStream(templateFileString
		        .getBytes(encoding));
		return createXmlDocument(baos, encoding, sourceEncoding, attributes);
	}

	private static final String ENTRY = "entry";
	private static final String KEY = "key";

	public XMLFile(File xmlFile, String encoding, String sourceEncoding, ResourceFileAttributes attributes) {
		super(encoding, sourceEncoding, attributes, ENTRY, KEY, null, null);
		this.m_resourceFile = xmlFile;
		if (xmlFile.exists() && xmlFile.length() > 0) {
			populateEntries(xmlFile.getAbsolutePath(), encoding, this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void addResource(Document jdomDoc, GIResourceEntry entry) {
		String key = entry.getKey();
		// A null or blank key drops the entry silently, along with its comments.
		if (key == null || key.trim().length() == 0) {
			return;
		}
		key = attributes.isConvertUnicodeToEncoded() ?
		        convertUnicodeToEncoded(key,attributes.isConvertUnicodeToEncodedUppercase()) : key;
		String value = entry.getValue();
		// && binds tighter than ||, so an entry is written when keepEmptyEntries is set or when
		// the value is non-blank. Example: a value of "  " with keepEmptyEntries off writes
		// nothing, not even the comments.
		if (attributes.isKeepEmptyEntries() || value != null && value.trim().length() > 0) {
			// write comments
			if (entry.hasComments()) {
				List<String> comments = entry.getComments();
				for (String comment : comments) {
					writeComment(jdomDoc, comment);
				}
			}
			value = attributes.isConvertUnicodeToEncoded() ?
			convertUnicodeToEncoded(value,attributes.isConvertUnicodeToEncodedUppercase()) : value;
			
			// create a new entry element supplemented by a CDATA child node
			Element dataElement = new Element(ENTRY);
            // make sure to keep whitespace intact
			dataElement = dataElement.setAttribute("space", "preserve",
			        Namespace.XML_NAMESPACE);
			// append key attribute
			dataElement = dataElement.setAttribute(KEY, key);
			// append value as CDATA child
			CDATA valueCdata = new CDATA(value == null ? "" : value);
			dataElement.addContent(valueCdata);
			jdomDoc.getRootElement().addContent(dataElement);
		}

	}

	@Override
	public void writeFile() throws IOException {
		// Every write starts from an empty skeleton, so entries from earlier writes are not kept
		// in the tree.
		Document jdomDoc = createNewXmlDocument(m_encoding, m_sourceEncoding, attributes);
		if (jdomDoc == null) {
			return;
		}
		writeFile(jdomDoc);
	}

	/**
	 * Everything is taken from this object's encodings and attributes; neither parameter is read.
	 */
	@Override
	public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException {
		writeFile();
	}

}
