/*
 * Reads and writes XML resource files made of data elements through a JDOM document. The static
 * factory builds a new document from a template file when the target is missing or empty and
 * writes it out at once; otherwise it only wraps the existing file, whose entries the constructor
 * loads through populateEntries. Every write rebuilds the document from the same template, and
 * addResource is the per-entry hook that turns one entry into a data element appended to the root.
 * Failures are logged and reported to the controller status, and the factory or builder returns
 * null instead of throwing.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.util.EncodingUtilities;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class ResxFile extends XmlBaseFile
{
    /**
     * These element and attribute names go to the superclass constructor and are also used by
     * addResource, so reading and writing use the same vocabulary.
     */
    public static final String DATA = "data";
    public static final String VALUE = "value";
    public static final String NAME = "name";
    public static final String COMMENT = "comment";

    /**
     * Returns null when the template is missing or any step throws, so callers must check the
     * result; a missing or empty file ends up on disk holding only the template skeleton.
     */
    public static ResxFile getNewGIResxDocument(String encoding, String sourceEncoding, File resxFile, ResourceFileAttributes attributes)
    {
        ResxFile doc = null;

        try
        {
            // An existing but zero-length file is treated like a missing one and is overwritten
            // with the template.
            if (!resxFile.exists() || resxFile.length() == 0)
            {
                Document jdomDoc = createNewResxDocument(encoding, sourceEncoding, attributes);
                // A null document means the template was absent or could not be read, and that has
                // already been reported to the controller status.
                if (jdomDoc == null) return null;
                doc = new ResxFile(resxFile, encoding, sourceEncoding, attributes);
                doc.writeFile(jdomDoc);
            }
            else
            {
                doc = new ResxFile(resxFile, encoding, sourceEncoding, attributes);
            }

            return doc;
        }
        catch (Exception e)
        {
            // Any exception from construction or writing is logged and reported with the same
            // message, and the caller gets null.
            GyzrLogger
                    .getLogger(ResxFile.class)
                    .error(
                            CoreMessages
                                    .getString("com.talmerel.scanner.resources.files.ResxFile.FAILEDI_421"), e); //$NON-NLS-1$
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.files.ResxFile.FAILEDI_421"), e ); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Loads the template text, rewrites its encoding declaration to the requested encoding,
     * normalizes line separators, and parses the result into a JDOM document; returns null after
     * reporting when the template is absent or anything fails.
     */
    private static Document createNewResxDocument(String encoding, String sourceEncoding, ResourceFileAttributes attributes)
        throws UnsupportedEncodingException
    {
        FileInputStream in = null;
        ByteArrayInputStream baos = null;
        try
        {
            File template = GIUtilities.getTemplateFile(ResxFile.class,
                    "resxTemplate.resx"); //$NON-NLS-1$

            if (template.exists())
            {
                in = new FileInputStream(template);
                // The whole template is read with one read call into a buffer sized from the file
                // length.
                byte[] buffer = new byte[(int) template.length()];
                in.read(buffer);
                // The bytes are decoded with the platform default charset.
                String str = new String(buffer);
                // The search runs on a lowercased copy, so a declaration such as encoding="UTF-8"
                // is also found, and the index is used on the original text.
                int idx = str.toLowerCase().indexOf("encoding=\"utf-8\""); //$NON-NLS-1$
                StringBuilder bufStr = new StringBuilder(str);
                if (idx > 0)
                {
                    // The normalized name is written into the declaration and also used below to
                    // encode the bytes, so the declaration and the actual byte encoding agree;
                    // when no declaration is found, the raw encoding argument is used instead.
                    encoding = EncodingUtilities.getEncoding(encoding);
                    // For example, if getEncoding returns windows-1252, the declaration becomes
                    // encoding="windows-1252".
                    bufStr.replace(idx, idx + "encoding=\"utf-8\"".length(), //$NON-NLS-1$
                            CoreMessages.format("encoding=\"{0}\"", encoding)); //$NON-NLS-1$
                }

                // Separators are replaced before parsing, so the new file follows the separator
                // computed from the attributes.
                String templateFileString = LineSeparatorRecognizer.replaceLineSeparators(bufStr.toString(),
                        calculateLineSeparator(attributes, null));
                
                baos = new ByteArrayInputStream(templateFileString.getBytes(encoding));

                return createXmlDocument(baos, encoding, sourceEncoding, attributes);
            }

            // Reached only when the template file does not exist; this is reported to the
            // controller as an error but logged at warn level.
            String formattedString = CoreMessages.format(
                    CoreMessages.getString("com.talmerel.scanner.resources.files.ResxFile.THETEMP_422"), template //$NON-NLS-1$
                    .getAbsolutePath());
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    formattedString);

            GyzrLogger.getLogger(ResxFile.class).warn(formattedString);
            return null;
        }
        catch (Throwable e)
        {
            // Catches Throwable, so even Errors during template reading or parsing end in a logged
            // report and a null result.
            GyzrLogger
            .getLogger(ResxFile.class)
            .error(
                    CoreMessages
                    .getString("com.talmerel.scanner.resources.files.ResxFile.THECOML_423"), e); //$NON-NLS-1$
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
                    CoreMessages.getString("com.talmerel.scanner.resources.files.ResxFile.THECOML_423"), e); //$NON-NLS-1$
            return null;
        }
        finally
        {
            // Both streams are closed here on every path, and failures while closing are ignored.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    // no-op
                }
            }
            
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (Exception e)
                {
                    // no-op
                }
            }
        }
    }

    /**
     * Existing entries are loaded only from an existing, non-empty file, so an object made for a
     * new file starts with no entries.
     */
    public ResxFile(File resxFile, String encoding, String sourceEncoding, ResourceFileAttributes attributes)
    {
        super(encoding, sourceEncoding, attributes, DATA, NAME, VALUE, COMMENT);

        m_resourceFile = resxFile;

        if (resxFile.exists() && resxFile.length() > 0)
        {
            populateEntries(resxFile.getAbsolutePath(), encoding, this);
        }
    }

    /**
     * Entries with a null or blank key are skipped entirely, and entries with a blank value are
     * skipped unless keepEmptyEntries is set; key, value and comment are each encoded when
     * convertUnicodeToEncoded is on.
     */
    @Override
    public void addResource(Document jdomDoc, GIResourceEntry entry)
    {
        String key = entry.getKey();
        if (key != null && key.trim().length() != 0)
        {
            key = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(key,
                    attributes.isConvertUnicodeToEncodedUppercase()) : key;

            String value = entry.getValue();
            if (attributes.isKeepEmptyEntries() ||
                    (value != null && value.trim().length() > 0))
            {
                if (entry.hasComments())
                {
                    List<String> comments = entry.getComments();
                    for (String comment : comments)
                    {
                        // Free-standing comment lines are written before the data element, so they
                        // appear above it in the document.
                        writeComment(jdomDoc, comment);
                    }
                }

                value = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(value,
                        attributes.isConvertUnicodeToEncodedUppercase()) : value;
                Element dataElement = new Element(DATA); 

                dataElement = dataElement.setAttribute(NAME, key);
                
                // Attributes carried by the entry are copied; any key named xml:space becomes a
                // namespaced xml:space="preserve" whatever its stored value, so
                // xml:space="default" is also written as preserve.
                if (entry.hasAtts())
                {
                    Map<String, String> atts = entry.getAtts();
                    for (Map.Entry<String, String> e : atts.entrySet())
                    {
                        String x = e.getKey();
                        if (x.equals("xml:space")) //$NON-NLS-1$
                        {
                            dataElement = dataElement.setAttribute("space", "preserve", Namespace.XML_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        else
                        {
                            dataElement = dataElement.setAttribute(e.getKey(), e.getValue());
                        }
                    }
                }
                else
                {
                    // An entry without attributes still gets xml:space="preserve" by default.
                    dataElement = dataElement.setAttribute("space", "preserve", Namespace.XML_NAMESPACE); //$NON-NLS-1$ //$NON-NLS-2$
                }
                
                
                Element valueElement = new Element(VALUE);

                // A null value becomes empty CDATA, and wrapping the value in CDATA keeps markup
                // characters literal.
                CDATA valueCdata = new CDATA(value == null ? "": value); //$NON-NLS-1$
                valueElement.addContent(valueCdata);
                dataElement.addContent(valueElement);

                String comment = entry.getComment();
                // The comment element is added whenever a comment is present, even an empty
                // string.
                if (comment != null)
                {
                    comment = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(comment,
                            attributes.isConvertUnicodeToEncodedUppercase()) : comment;

                    Element commentElement = new Element(COMMENT);

                    CDATA commentCdata = new CDATA(comment);
                    commentElement.addContent(commentCdata);
                    dataElement.addContent(commentElement);
                }
                // Each call appends at the end of the root, so the order of calls sets the order
                // of data elements in the file.
                jdomDoc.getRootElement().addContent(dataElement);
            }
        }
    }

    @Override
    public void writeFile() throws IOException
    {
        // Each write starts again from the template; if it cannot be built, this returns silently
        // because the failure was already reported.
        Document jdomDoc = createNewResxDocument(m_encoding, m_sourceEncoding, attributes);
        if (jdomDoc == null) return;
        writeFile(jdomDoc);
    }

    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource resource)
            throws IOException
    {
        // The configuration and resource arguments are ignored; this always does the same write as
        // writeFile().
        writeFile();
    }
}
