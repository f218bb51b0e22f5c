package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/** 
 * 
 * The ASPRcFile class represents ASP's resource format. It uses an rc to store key/values 
 * and an include file (ASP file) to include the Globalyzer generated header information.
 */
public class ASPRcFile extends WinRcFile {

    /** The name of the default Globalyzer generated asp file. */
    public static final String DEFAULT_ASP_INCLUDE_FILE = "resourceInclude.asp";
    
    /** The default Globalyzer generated asp include statement. */
    public static final String DEFAULT_ASP_INCLUDE      = "<!-- #include file=\"resourceInclude.pas\" -->";
    
    /** The start of a comment line in an ASP file. */
    private static final String ASP_COMMENT_START_STRING = "'";
    
    /** The Globalyzer generated asp include file. */
    private File m_aspIncludeFile;
    
    /**
     * Instantiates a new ASP rc file.
     *
     * @param outputEncoding      the output encoding
     * @param inputEncoding       the input encoding
     * @param rcFilePath          the rc file path
     * @param aspIncludeFilePath  the Globalyzer generated include file path
     * @param hFilePath           the h file path
     * @param attributes          the file attributes
     */
    public ASPRcFile(String              outputEncoding, 
                     String              inputEncoding, 
                     String              rcFilePath, 
                     String              aspIncludeFilePath, 
                     String              hFilePath,
                     ResourceFileAttributes attributes) {
        super(outputEncoding, inputEncoding, rcFilePath, hFilePath, attributes);
        
        try {               
            // Without a path there is no include file, and writeAspIncludeFile then returns
            // without writing.
            if (aspIncludeFilePath != null) {
				m_aspIncludeFile = new File(aspIncludeFilePath);
			}	
			// If the asp include file doesn't exist, create it!
			if (m_aspIncludeFile != null && !m_aspIncludeFile.exists()) {
				createAspIncludeFromTemplate();
			}
		} catch (Exception e) {
			// Failures are logged and reported, not rethrown, so construction still completes.
			GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.UNABLET_390"), e);//$NON-NLS-1$
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.UNABLET_390"), e);//$NON-NLS-1$
		}
    }
    
    /**
     * Creates the Globalyzer generated asp include file from a template.
     */
    protected void createAspIncludeFromTemplate() {
        // Every Throwable is logged and reported here, so a template problem never propagates to
        // the caller.
        try {
            File template = GIUtilities.getTemplateFile(getClass(), DEFAULT_ASP_INCLUDE_FILE);
            createFileFromTemplate(template, m_aspIncludeFile, m_sourceEncoding);
        } catch (Throwable e) {
            GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.UNABLET_391"), e);//$NON-NLS-1$
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.UNABLET_391"), e);//$NON-NLS-1$
        }
    }

    /**
     * Writes the Globalyzer generated include file for .asp resources.
     * 
     * @throws IOException on write error
     */
    public void writeAspIncludeFile() throws IOException {
        if (m_aspIncludeFile == null) {
			return;
		}
        
        //If the include file somehow didn't exist, create it based on a template
        createAspIncludeFromTemplate();

        // Two lookups: the one with no default is handed to UnicodeWriter as the BOM encoding, the
        // other falls back to the source encoding and is used for reading and writing.
        String bomEncoding = GIUtilities.getFileEncoding(m_aspIncludeFile.getAbsolutePath(), null);
        String encoding    = GIUtilities.getFileEncoding(m_aspIncludeFile.getAbsolutePath(), m_sourceEncoding); 

        //read the existing file in
        StringBuffer aspIncludeFileBuffer = new StringBuffer();        
        aspIncludeFileBuffer.append(FileUtils.readFileToString(m_aspIncludeFile, encoding));

        //write Globalyzer block in 
        StringBuffer blockBuffer = new StringBuffer();

        // For id 12 with key names A and B the block holds "Dim A", "A = 12", "Dim B", "B = 12";
        // several names may share one id.
        blockBuffer.append(ASP_COMMENT_START_STRING + "GLOBALYZER_DEFINITIONS" + lineSeparator);

        Map<Integer,Set<String>> headerMap = createHeaderMap();

        // The map's iteration order sets the order of the lines in the block.
        for (Integer id : headerMap.keySet()) {
            Set<String> keySet = headerMap.get(id);
            for (String keyName : keySet) {
                blockBuffer.append("Dim " + keyName + lineSeparator);
                blockBuffer.append(keyName + " = " + id + lineSeparator);
            }
        }
        blockBuffer.append(ASP_COMMENT_START_STRING + "END_GLOBALYZER_DEFINITIONS" + " " + lineSeparator);//$NON-NLS-1$

        // Place the block text at the placeholder location in the file
        int placeholderIndex = aspIncludeFileBuffer.indexOf("<GLOBALYZER_BLOCK_PLACEHOLDER>");
		// Only the first placeholder is replaced. Without one, the error is reported and the file
		// is still rewritten with its content unchanged.
		if (placeholderIndex > -1) {
			aspIncludeFileBuffer.replace(placeholderIndex, placeholderIndex + "<GLOBALYZER_BLOCK_PLACEHOLDER>".length(), blockBuffer.toString());

		} else {
		    GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.GLOBALY_392"));//$NON-NLS-1$
	        GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.GLOBALY_392"));//$NON-NLS-1$
		}

        //write the file
        BufferedWriter out = null;
        // An exception from write propagates to the caller, while a failure on close is only
        // logged.
        try {
        	out = new BufferedWriter(new UnicodeWriter(new FileOutputStream(m_aspIncludeFile), bomEncoding, encoding));
            out.write(aspIncludeFileBuffer.toString());
        } finally {
            if (out != null) {
            	try {
					out.close();
				} catch (Exception e) {
					GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.WRITEAS_393"), e);//$NON-NLS-1$
				}
            }
        }
    }

    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException {
        // The base output is written first; if it throws, the include file is not rewritten.
        super.writeFile(scanConfig, resource);

        writeAspIncludeFile();
    }

	public File getAspIncludeFile() {
		return m_aspIncludeFile;
	}

}
