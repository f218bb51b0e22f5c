/*
 * Loads an XML translation document into a JDOM tree, fills each message's translation with a
 * pseudolocalized copy of its source text, and writes the tree back to the file it came from.
 * getNewGITSDocument parses the file and records its path with setXMLFile. pseudolocalize changes
 * the shared m_doc in place, and writeFile serializes that same m_doc, so the file path must be
 * set before writeFile runs. Parse and write failures are logged and reported to the resource
 * controller instead of being thrown.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.resources.Pseudolocalizer;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TSFile extends ResourceFile {

	/**
	 * Returns null when the file is missing, has zero length, or fails to parse, so callers must
	 * check for null before using the result.
	 */
	public static TSFile getNewGITSDocument(ScanConfiguration scanConfig, File tsFile, ResourceFileAttributes attributes) {
		TSFile doc = null;
		FileInputStream in = null;

		try {
			if (tsFile.exists() && tsFile.length() != 0) {
				in = new FileInputStream(tsFile);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				// This parser feature lets the XML declaration name a Java charset, not only an
				// IANA encoding name.
				dbf.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
				// do not resolve external entities or load external DTDs
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = dbf.newDocumentBuilder();
				org.w3c.dom.Document domDoc = builder.parse(in);

				// Converts the W3C DOM into JDOM because every later read and write in this class
				// uses the JDOM API.
				DOMBuilder jDomBuilder = new DOMBuilder();
				Document jdomDoc = jDomBuilder.build(domDoc);

				doc = new TSFile(jdomDoc);
				// Records the path that was read, which is the file writeFile later overwrites.
				doc.setXMLFile(tsFile);
			}
		} catch (Exception e) {

			String msg = CoreMessages
			        .getString("com.talmerel.scanner.resources.files.TSFile.FAILEDI_424");
			GyzrLogger.getLogger(TSFile.class).error(msg, e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg,
			        e);

		} finally {
			// The stream is closed in finally, so it is released even when parsing fails; a
			// failure to close is only logged, and the built document is still returned.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					GyzrLogger
					        .getLogger(TSFile.class)
					        .error(CoreMessages
					                .getString("com.talmerel.scanner.resources.files.TSFile.GITSDOC_425"),
					                e);
				}
			}
		}

		return doc;
	}

	private static final String CONTEXT = "context";
	private static final String MESSAGE = "message";
	private static final String SOURCE = "source";
	private static final String TRANSLATION = "translation";

	private static final String TYPE = "type";

	private File m_xmlFile = null;
	private Document m_doc = null;

	/**
	 * The "systemDefault" encoding names are passed to the superclass; writeFile reads m_encoding
	 * when it sets the XML declaration.
	 */
	public TSFile(Document d) {
		super("systemDefault", "systemDefault", null, null);
		m_doc = d;
	}

	public Document getDocument() {
		return m_doc;
	}

	public File getXMLFile() {
		return m_xmlFile;
	}

	@Override
	public void pseudolocalize(Pseudolocalizer pl) {

		// Visits every message under every context of the root. Each message must have both a
		// source and a translation child, because neither getChild result is checked for null
		// before use.
		@SuppressWarnings("unchecked")
		Iterator<Element> contextIter = m_doc.getRootElement()
		        .getChildren(CONTEXT).iterator();
		while (contextIter.hasNext()) {
			Element contextElem = contextIter.next();
			@SuppressWarnings("unchecked")
			Iterator<Element> messageIter = contextElem.getChildren(MESSAGE)
			        .iterator();
			while (messageIter.hasNext()) {
				Element messageElem = messageIter.next();
				Element srcElem = messageElem.getChild(SOURCE);
				Element transElem = messageElem.getChild(TRANSLATION);
				String value = srcElem.getText();
				value = pl.pseudolocalize(value);
				// setText replaces all existing content of the translation, so any earlier
				// translation text is discarded.
				transElem.setText(value);
				transElem.removeAttribute(TYPE);
			}
		}

	}

	public void setXMLFile(File sourceFile) {
		m_xmlFile = sourceFile;

	}

	@Override
	public void writeFile(ScanConfiguration scanConfig, GIResource resource)
	        throws IOException {

		FileOutputStream out = null;
		try {

			File xmlFile = getXMLFile();
			String charEncoding = scanConfig.getResourceEncoding();
			// Both encoding probes run before the FileOutputStream below is opened, because
			// opening it truncates the file. One probe has no fallback and the other falls back to
			// the configured resource encoding; UnicodeWriter receives both.
			String bomEncoding = GIUtilities.getFileEncoding(
					xmlFile.getAbsolutePath(), null);
			String encoding = GIUtilities.getFileEncoding(
					xmlFile.getAbsolutePath(), charEncoding);
			out = new FileOutputStream(xmlFile);

			Format format = Format.getPrettyFormat();
			// The encoding named in the XML declaration comes from m_encoding, not from the probed
			// file encoding.
			format.setEncoding(m_encoding);
			XMLOutputter outputter = new XMLOutputter(format);
			BufferedWriter outWriter = null;

			outWriter = new BufferedWriter(new UnicodeWriter(out,
			        bomEncoding, encoding));

			outputter.output(m_doc, outWriter);

		} catch (IOException e) {
			String msg = CoreMessages
			        .getString("com.talmerel.scanner.resources.files.TSFile.GITSDOC_426");
			GyzrLogger.getLogger(XMLFile.class).error(msg, e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg,
			        e);

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					GyzrLogger
					        .getLogger(XMLFile.class)
					        .error(CoreMessages
					                .getString("com.talmerel.scanner.resources.files.TSFile.GITSDOC_427"),
					                e);
				}
			}
		}

	}

	/**
	 * Intentionally empty: this class writes the whole document in writeFile, so it needs no
	 * per-entry output.
	 */
	@Override
	public void writeEntry(BufferedWriter out, GIResourceEntry entry)
	        throws IOException {

	}

}
