/*
 * Reads and writes XML resource files whose entries are found by four tag names set per instance.
 * Loading goes through populateEntries, which passes the tag names to an XmlResourceFileReader and
 * sorts each reported entry into the shared, appended or new list of a target file.
 * createXmlDocument separately parses a stream into a JDOM document. writeFile(Document) fills the
 * given document from the entry lists in a fixed order: shared entries, then entries per source
 * file, then appended entries, then leftovers. Subclasses shape each entry in addResource, and the
 * result is pretty-printed into the resource file.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.UnicodeWriter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class XmlBaseFile extends ResourceFile {

	/**
	 * Names the reader uses to recognise an entry element and its key, value and comment; they
	 * cannot change after construction.
	 */
	private final String entryTag;
	private final String keyTag;
	private final String valueTag;
	private final String commentTag;

	public XmlBaseFile(String encoding, String sourceEncoding, ResourceFileAttributes attributes, String entryTag, String keyTag, String valueTag, String commentTag) {
		super(encoding, sourceEncoding, attributes, null);
		this.entryTag = entryTag;
		this.keyTag = keyTag;
		this.valueTag = valueTag;
		this.commentTag = commentTag;
	}
	
	/**
	 * Parses with a non-validating, namespace-unaware DOM parser that loads no external DTD, then
	 * converts the result to JDOM. On any Throwable it logs, sets the controller status to ERROR
	 * and returns null, so callers must check for null. The stream is closed in every case and
	 * cannot be reused afterwards.
	 */
	protected static Document createXmlDocument(InputStream stream, String encoding, String sourceEncoding, ResourceFileAttributes attributes) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(false);
			// Lets the parser accept Java charset names in the XML declaration as well as IANA
			// names.
			dbf.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			dbf.setFeature("http://xml.org/sax/features/validation", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setFeature("http://xml.org/sax/features/namespaces", false);
			dbf.setFeature("http://apache.org/xml/features/validation/schema", false);
			dbf.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			DocumentBuilder builder = dbf.newDocumentBuilder();
			
			org.w3c.dom.Document doc = builder.parse(stream);
			DOMBuilder jDomBuilder = new DOMBuilder();
			Document jdomDoc = jDomBuilder.build(doc);
			return jdomDoc;
		} catch (Throwable e) {
			String msg = CoreMessages.getString("com.talmerel.scanner.resources.files.XmlBaseFile.THECOML_452"); //$NON-NLS-1$
			GyzrLogger.getLogger(XMLFile.class).error(msg, e);

			// Flag as error
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return null;
	}
	
	/**
	 * Streams the file at filepath through the reader, whose listener runs once per entry and
	 * stores it in doc, which need not be this instance. The attributes setting decides whether
	 * encoded sequences in the key, value and comment are converted to Unicode.
	 */
	protected void populateEntries(String filepath, String encoding, XmlBaseFile doc) {
		XmlResourceFileReader reader = new XmlResourceFileReader(entryTag, keyTag, valueTag, commentTag);
		reader.addListener(new XmlResourceFileReaderListener() {
			@Override
			public void newEntry(String key, String value, String comment, Map<String, String> atts, boolean[] state, List<String>comments, List<String>files, int lineno) {
				key = attributes.isConvertEncodedToUnicode() ? ResourceFile.convertEncodedToUnicode(key) : key;
				value = attributes.isConvertEncodedToUnicode() ? ResourceFile.convertEncodedToUnicode(value) : value;
				if (comment != null) {
					comment = attributes.isConvertEncodedToUnicode() ? ResourceFile.convertEncodedToUnicode(comment) : comment;
				}
				GIResourceEntry entry = new GIResourceEntry(key, value, true, comment);
				// state[0] is checked first, so an entry flagged both shared and appended is
				// stored only as shared; with neither flag it goes to the new list.
				if (state[0]) { 
					doc.addSharedEntry(entry);
				} else if (state[2]) {
					doc.appendEntry(entry);
				} else { 
					doc.addNewEntry(entry);
				}
				// add the file line in the resource entry
				entry.setResourceFileLine(lineno);

				if (comments.size() > 0)
					entry.addComments(comments);

				if (files.size() > 0) {
					entry.addFiles(files);
				}

				if (atts.size() > 0) {
					entry.addAtts(atts);
				}
			}
		});
		reader.parse(filepath, encoding);
	}
	
	public abstract void addResource(Document jdomDoc, GIResourceEntry entry);
	
	public abstract void writeFile() throws IOException;

	/**
	 * Both encodings are read from the existing file before the FileOutputStream is opened,
	 * because opening it truncates the file. The document is filled by writeFileInternal before it
	 * is serialised. An IOException propagates only after both streams are closed, and errors
	 * while closing are ignored.
	 */
	public void writeFile(Document jdomDoc) throws IOException {
		FileOutputStream out = null;
		UnicodeWriter outWriter = null;
		try {
			String bomEncoding = GIUtilities.getFileEncoding(m_resourceFile.getAbsolutePath(), null);
			String encoding = GIUtilities.getFileEncoding(m_resourceFile.getAbsolutePath(), m_encoding);

			out = new FileOutputStream(m_resourceFile);
			Format format = Format.getPrettyFormat();
			// The encoding declared in the XML prolog comes from m_encoding, while UnicodeWriter
			// writes the bytes using the two detected encodings.
			format.setEncoding(m_encoding);
			format.setLineSeparator(lineSeparator);
			format.setIndent("    "); //$NON-NLS-1$
			XMLOutputter outputter = new XMLOutputter(format);

			outWriter = new UnicodeWriter(out, bomEncoding, encoding);

			writeFileInternal(jdomDoc);
			outputter.output(jdomDoc, outWriter);
		}
		finally {
			if (outWriter != null) {
				try {
					outWriter.close();
				} catch (Exception e) { /* ignore */ }
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) { /* ignore */ }
			}
		}
	}
	
	private void writeEntry(Document jdomDoc, GIResourceEntry entry) {
		addResource(jdomDoc, entry);
	}
	
	private void writeGroup(Document jdomDoc, List<GIResourceEntry> entries) {
		for (GIResourceEntry entry : entries) {
			writeEntry(jdomDoc, entry);
		}
	}
	
	/**
	 * Appends after the root element's existing content, so the order of calls fixes the order in
	 * the output.
	 */
	protected void writeComment(Document jdomDoc, String commentLabel) {
		Comment comment = new Comment(commentLabel);
		jdomDoc.getRootElement().addContent(comment);
	}
	
	/**
	 * writtenList collects every entry emitted so the last pass can skip keys already written. For
	 * example, if "title" is written as a shared entry, an m_entries item keyed "title" is not
	 * written again.
	 */
	private void writeFileInternal(Document jdomDoc) {
		List<GIResourceEntry> writtenList = new ArrayList<GIResourceEntry>();

		if (m_sharedEntries.size() > 0) {
			writeComment(jdomDoc, GIResource.SHARED_ENTRIES_LABEL);
			writtenList.addAll(m_sharedEntries);
			writeGroup(jdomDoc, m_sharedEntries);
			writeComment(jdomDoc, GIResource.END_SHARED_ENTRIES);
		}

		Map<String, List<GIResourceEntry>> filemap = getFileMap();
		for (String fileName : filemap.keySet()) {
			List<GIResourceEntry> fileEntries = filemap.get(fileName);
			if (fileEntries.size() > 0) {
				// The placeholder key gets a NO_FILE_LABEL comment, and a key already equal to
				// NO_FILE_LABEL gets none. Any other key is labelled with its normalised path.
				if (fileName.equals("~~NO_FILE_ENTRIES~~")) { //$NON-NLS-1$
					writeComment(jdomDoc, GIResource.NO_FILE_LABEL);
				}
				else if (!fileName.equals(GIResource.NO_FILE_LABEL)) {
					writeComment(jdomDoc, GIResource.SOURCE_FILE_LABEL + " " + GIUtilities.normalizePath(fileName));
				}
				writtenList.addAll(fileEntries);
				writeGroup(jdomDoc, fileEntries);
			}
		}

		if (m_appendedEntries.size() > 0) {
			// The label is written even when every appended entry is shared and filtered out,
			// which leaves the section empty.
			writeComment(jdomDoc, GIResource.APPENDED_ENTRIES_LABEL);
			List<GIResourceEntry> appendedEntries = new ArrayList<GIResourceEntry>();
			for (GIResourceEntry appendedEntry : m_appendedEntries) {
				if (!isSharedEntry(appendedEntry)) {
					appendedEntries.add(appendedEntry);
				}
			}
			writtenList.addAll(appendedEntries);
			writeGroup(jdomDoc, appendedEntries);
		}

		// write any remaining entries that may not be in any of the
		// above lists
		for (GIResourceEntry entry : m_entries) {
			// if not written, write it
			if (!hasKey(writtenList, entry.getKey())) {
				// Blank keys are always skipped, and null or blank values are skipped unless
				// keepEmptyEntries is set. For example, key "ok" with value "  " is dropped when
				// keepEmptyEntries is false.
				if (entry.getKey() == null || entry.getKey().trim().length() <= 0 || (!attributes.isKeepEmptyEntries() && (entry.getValue() == null || entry.getValue().trim().length() <= 0)))
					continue;
				writeEntry(jdomDoc, entry);
				// Recording the entry keeps a later m_entries item with the same key from being
				// written a second time.
				writtenList.add(entry);
			}
		}
	}

	/**
	 * Does nothing; XML entries are written through addResource.
	 * 
	 * @param out BufferedWriter
	 *            Output writer stream
	 * @param entry
	 *            Resource entry object
	 * @throws IOException
	 */
	@Override
	public void writeEntry(BufferedWriter out, GIResourceEntry entry)
			throws IOException {
	}

}
