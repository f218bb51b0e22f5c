/*
 * Keeps an Android-style string resource file: an XML document whose <resources> root holds
 * <string name="key"> elements with quoted CDATA values. The factory writes an empty skeleton when
 * the file is missing or empty; otherwise the constructor loads the existing entries. addResource
 * appends one element per entry to a given document, and writeFile builds a fresh skeleton before
 * handing it to the inherited document writer.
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

public class AndroidFile extends XmlBaseFile {      
    private static final String ENTRY = "string";
    private static final String KEY   = "name";

    /**
     * Returns null when the skeleton cannot be built or when a failure comes before construction.
     * Errors are logged and reported as ERROR status rather than thrown.
     */
    public static AndroidFile getNewGIAndroidDocument(String               inputEncoding, 
                                                      String               outputEncoding, 
                                                      File                 androidFile, 
                                                      ResourceFileAttributes attributes) {

    	AndroidFile doc = null;

        try {
			// If the android file exists then read in, otherwise create a new
            // one
            if (!androidFile.exists() || androidFile.length() == 0) {
                // A zero-length file is handled like a missing one, so later loads find a parsable
                // root.
                Document jdomDoc = createNewAndroidDocument(inputEncoding, outputEncoding, attributes);
                
                if (jdomDoc == null) {
					return null;
				}

                doc = new AndroidFile(androidFile, inputEncoding, outputEncoding, attributes);
                // The constructor skipped loading because the file was missing or empty, and this
                // call writes the skeleton to disk.
                doc.writeFile(jdomDoc);

            } else {
                doc = new AndroidFile(androidFile, inputEncoding, outputEncoding, attributes);
			}
        } catch (Exception e) {
			GyzrLogger.getLogger(AndroidFile.class)
					.error(CoreMessages.getString("com.talmerel.scanner.resources.files.AndroidFile.FAILEDA_439"), e);
        	GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
        			CoreMessages.getString("com.talmerel.scanner.resources.files.AndroidFile.FAILEDA_439"), e);
		}

        return doc;
    }

    private static Document createNewAndroidDocument(String inputEncoding, String outputEncoding,
                                                     ResourceFileAttributes attributes) 
            throws UnsupportedEncodingException {

                // The normalized name is used both in the XML declaration and for getBytes, so the
                // declared and actual encodings match.
                inputEncoding = EncodingUtilities.getEncoding(inputEncoding);
                
                String sep = calculateLineSeparator(attributes, null);
                String templateFileString = "<?xml version=\"1.0\" encoding=\"" + inputEncoding + "\"?>" + sep +
                		                    "<resources>" + sep +
                		                    "</resources>";

                //This file is created within memory and not saved off to the FileSystem
                ByteArrayInputStream baos = new ByteArrayInputStream(templateFileString.getBytes(inputEncoding));
                
                return createXmlDocument(baos, inputEncoding, outputEncoding, attributes);
    }

    public AndroidFile(File androidFile, String inputEncoding, String outputEncoding, 
            ResourceFileAttributes attributes) {

        super(inputEncoding, outputEncoding, attributes, ENTRY, KEY, null, null);
    
        m_resourceFile = androidFile;

        // This is the same size check as the factory's, so empty files are never parsed.
        if (androidFile.exists() && androidFile.length() > 0) {
        	populateEntries(androidFile.getAbsolutePath(), inputEncoding, this);
		}
    }

    @Override
    public void addResource(Document jdomDoc, GIResourceEntry entry) {
        String key = entry.getKey();

        // Return if the key is null or empty
        if (key == null || key.trim().length() == 0) {
            // An entry with a null or blank key is dropped, along with its comments.
            return;
        }
        if (attributes.isConvertUnicodeToEncoded()) { 
            key = convertUnicodeToEncoded(key, attributes.isConvertUnicodeToEncodedUppercase());
        }

        String value = entry.getValue();

        // A blank or null value is written only when empty entries are kept. Otherwise the entry
        // and its comments are skipped.
        if (attributes.isKeepEmptyEntries() ||
                (value != null && value.trim().length() > 0)) {
                //Write originating comments
                if (entry.hasComments()) {
                    List<String> comments = entry.getComments();
                    for (String comment: comments) {
                        // Comments are added before the element, so they precede it in the root's
                        // content.
                        writeComment(jdomDoc, comment);
                    }
                }

                if (attributes.isConvertUnicodeToEncoded()) { 
                    value = convertUnicodeToEncoded(value, attributes.isConvertUnicodeToEncodedUppercase());
                }

                // Add new entry
                Element dataElement = new Element(ENTRY);
                dataElement = dataElement.setAttribute(KEY, key);
                
                // Values are wrapped in double quotes, so Hello becomes <![CDATA["Hello"]]>. A
                // null value gives empty CDATA with no quotes.
                CDATA valueCdata = new CDATA(value == null ? "" : "\"" + value + "\"");
                dataElement.addContent(valueCdata);
                // Appending to the root keeps the elements in the order in which addResource is
                // called.
                jdomDoc.getRootElement().addContent(dataElement);
            }
    }

    @Override
    public void writeFile() throws IOException {

    	// m_encoding fills the input-encoding parameter and m_sourceEncoding the output one. The
    	// current file's contents are not read here.
    	Document jdomDoc = createNewAndroidDocument(m_encoding, m_sourceEncoding, attributes);
                
        if (jdomDoc == null) {
			return;
		}

        writeFile(jdomDoc);
    }

    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException {
        // The configuration and resource are ignored; writing starts from a fresh skeleton.
        writeFile();
    }
}
