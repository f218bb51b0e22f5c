/*
 * Keeps a Windows resource script, its #define header and an optional Delphi unit in step. The
 * constructor hands the Delphi template names to WinRcFile. When a Delphi path is given but no
 * file exists there, it creates the Delphi include from its template. initialize creates the
 * script and header from templates when they are absent and then loads both. writeFile lets the
 * parent write the script and header first, then rebuilds the Delphi unit from the header map. The
 * header's _NEXT_RESOURCE_VALUE define is set to one past the highest id in use, and strings get
 * Delphi-style quote handling.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * This class encapsulates the resource.h Delphi .rc access
 * 
 * Windows Delphi .h syntax:
 * 
 * #define <key> <value>
 */
public class DelphiRcFile extends WinRcFile
{
    /**
     * Template name looked up by createDelphiIncludeFromTemplate; writeDelphiIncludeFile expects
     * the resulting file to contain the block placeholder.
     */
    public static final String DEFAULT_DELPHI_INCLUDE_FILE = "delphiInclude.pas";
    /**
     * Include directive passed to WinRcFile along with the script and header template names.
     */
    public static final String DEFAULT_DELPHI_INCLUDE = "#include \"delphiResource.h\"";
    
    /**
     * Group 2 keeps the define prefix with its original spacing and group 3 holds the number, so a
     * rewrite replaces only the number.
     */
    protected Pattern NEXT_RESOURCE_VALUE_PATTERN          = Pattern.compile("((#define\\s+_NEXT_RESOURCE_VALUE\\s+)(\\d+))");
    /**
     * Captures the name (group 2) and decimal value (group 3) of a #define line.
     */
    protected Pattern HEADER_RESOURCE_VALUE_PATTERN        = Pattern.compile("(#define\\s+([^\\s]+)\\s+(\\d+))");
    
    private static final String TEMPLATE_FILE_NAME = "delphiRcTemplate.rc";
    private static final String DEFAULT_HEADER_FILE = "delphiResource.h";

    private static final String DELPHI_COMMENT_START_STRING = "//";

    /**
     * Null when no Delphi path is supplied, in which case writeDelphiIncludeFile returns at once.
     */
    private File m_delphiIncludeFile;

    public DelphiRcFile(String encoding, String sourceEncoding, String rFilePath, String delphiFilePath, String hFilePath, ResourceFileAttributes attributes)
    {
        super(encoding, sourceEncoding, rFilePath, hFilePath, 
         TEMPLATE_FILE_NAME, DEFAULT_HEADER_FILE, DEFAULT_DELPHI_INCLUDE, attributes);

        try
        {
         if (delphiFilePath != null){
            m_delphiIncludeFile = new File(delphiFilePath);
         }

         // An existing include file is left as it is here; it is only rebuilt when
         // writeDelphiIncludeFile runs.
         if ((m_delphiIncludeFile != null) && !m_delphiIncludeFile.exists())
         {
            createDelphiIncludeFromTemplate();
         }
        }
        catch (Exception e)
        {
            // Failures are logged and reported to the controller instead of thrown, so
            // construction still completes.
            String msg = "Unable to load Delphi include file";
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
        } 
    }

    @Override
    protected void initialize(String encoding, String sourceEncoding, String rFilePath, String hFilePath, ResourceFileAttributes attributes)
    {
        // create missing files from templates, then load them
        m_resourceFile = new File(rFilePath);
        m_headerFile = new File(hFilePath);
        
        try
        {
            // Missing files are created before loading so that both loads below have a file to
            // read.
            if (!m_resourceFile.exists()) {
                createResourceFileFromTemplate(m_templateFileName);
            }   
            
            if (!m_headerFile.exists()) {
                createHeaderFromTemplate(m_defaultHeaderFile);
            } 

            loadResourceFile();
         // Passes the name of the counter define that updateHeaderNextResourceValue later
         // rewrites, together with the '_' prefix.
         loadHeaderFile("_NEXT_RESOURCE_VALUE", "_");
        }
        catch (Exception e) 
        {
            // Any failure in creating or loading is reported with the resource path appended, and
            // no exception leaves initialize.
            String msg = CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.UNABLET_432") + rFilePath;
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
        }
    }

    protected void createDelphiIncludeFromTemplate()
    {
        try
        {
         // The template is resolved relative to this class and copied using the source encoding.
         File template = GIUtilities.getTemplateFile(getClass(), DEFAULT_DELPHI_INCLUDE_FILE);
            createFileFromTemplate(template, m_delphiIncludeFile, m_sourceEncoding);
        } 
        catch (Throwable e)
        {
            // Catching Throwable means even errors from the template lookup are only logged and
            // reported.
            String msg = "Unable to generate Delphi include file from template";
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
        }
    }

    /**
     * Writes out the Delphi include file.
     * File is overwritten by a default template and block entries replace any existing entries.
     * @throws IOException
     */
    public void writeDelphiIncludeFile() throws IOException
    {
        if (m_delphiIncludeFile == null)
            return;
        
        // The file is first rebuilt from the template, so the placeholder is present again and a
        // block generated earlier is not carried over.
        createDelphiIncludeFromTemplate();
        
        // The first lookup has no fallback encoding and is handed to UnicodeWriter as the BOM
        // encoding; the second falls back to the source encoding and is used to read and write the
        // text.
        String bomEncoding = GIUtilities.getFileEncoding(m_delphiIncludeFile.getAbsolutePath(), null);
        String encoding = GIUtilities.getFileEncoding(m_delphiIncludeFile.getAbsolutePath(), m_sourceEncoding);
        
        StringBuffer delphiIncludeFileBuffer = new StringBuffer();
        delphiIncludeFileBuffer.append(FileUtils.readFileToString(m_delphiIncludeFile, encoding));
        
        StringBuffer blockBuffer = new StringBuffer();
        blockBuffer.append(DELPHI_COMMENT_START_STRING + "GLOBALYZER_DEFINITIONS" + lineSeparator);
        // The Pascal unit is named after the resource script's file name as returned by
        // GIUtilities.getFileName.
        blockBuffer.append("unit ").append(GIUtilities.getFileName(m_resourceFile.getName())).append(";" + lineSeparator + lineSeparator);
        blockBuffer.append("interface" + lineSeparator + lineSeparator);
        blockBuffer.append("const" + lineSeparator);

        Map<Integer, Set<String>> headerMap = createHeaderMap();
        
        // An id may map to several names, and each name becomes its own constant: id 101 with
        // names IDS_A and IDS_B yields 'IDS_A = 101;' and 'IDS_B = 101;'. Order follows the map's
        // key iteration.
        for (Integer id : headerMap.keySet())
        {
            Set<String> keySet = headerMap.get(id);
            for (String keyName : keySet)
            {
                blockBuffer.append(keyName + " = " + id + ";" + lineSeparator);
            }
        }

        blockBuffer.append(lineSeparator + "implementation" + lineSeparator);
        blockBuffer.append("end." + lineSeparator);
        // The marker lines start with //, which Delphi reads as comments, so they sit around the
        // unit without being compiled.
        blockBuffer.append(DELPHI_COMMENT_START_STRING + "END_GLOBALYZER_DEFINITIONS" + " " + lineSeparator);
        
        // Only the first occurrence of the placeholder is replaced.
        int placeholderIndex = delphiIncludeFileBuffer.indexOf("<GLOBALYZER_BLOCK_PLACEHOLDER>");
        if (placeholderIndex > -1)
        {
            delphiIncludeFileBuffer.replace(placeholderIndex, placeholderIndex + "<GLOBALYZER_BLOCK_PLACEHOLDER>".length(), blockBuffer.toString());
        }
        else
        {      
            // Without a placeholder the error is reported, but the template text is still written
            // back without the block.
            GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.GLOBALY_392"));
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.files.ASPRcFile.GLOBALY_392"));
        }
        
        BufferedWriter out = null;
        try
        {
            // overwrite include file with updated content
            out = new BufferedWriter(new UnicodeWriter(new FileOutputStream(m_delphiIncludeFile), bomEncoding,  encoding));
            out.write(delphiIncludeFileBuffer.toString());
        }
        finally
        {
            if (out!= null)
                try { out.close(); } catch (Exception e) {
                    GyzrLogger.getLogger(getClass()).error("writeDelphiIncludeFile: unable to close output stream", e);    
                }
        }
    }
    
    /**
     * Writes out the resource file and header file for the specified scan configuration and resource,
     * then the Delphi include file.
     * 
     * @param scanConfig
     * @param resource
     * @throws IOException
     */
    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException
    {
        super.writeFile(scanConfig, resource);

        // Runs after the parent has written the script and header, so the constants come from the
        // header map after that write.
        writeDelphiIncludeFile();
    }

    public File getDelphiIncludeFile()
    {
        return m_delphiIncludeFile;
    }

    @Override
    public synchronized void updateHeaderNextResourceValue (Map<Integer, Set<String>> headerMap, StringBuffer headerFileBuffer)
    {
        // update #define _NEXT_RESOURCE_VALUE based on the greatest value used so far
        Matcher nextResourceValueMatch = NEXT_RESOURCE_VALUE_PATTERN.matcher(headerFileBuffer);
        // When the define is absent, only a warning is logged and the buffer is left unchanged.
        if (nextResourceValueMatch.find())
        {
            int lastValue = getLastResourceValue(headerMap);
            // A result of -1 from getLastResourceValue leaves the counter untouched.
            if (lastValue == -1)
                return;

            // Suppose the highest used id is 130 and the header line is '#define
            // _NEXT_RESOURCE_VALUE  120'. That line becomes '#define _NEXT_RESOURCE_VALUE  131',
            // keeping its spacing from group 2.
            int nextValue = lastValue + 1;
            String replacement = nextResourceValueMatch.group(2) + nextValue;
            // Edits the caller's buffer in place; only the first matching define is changed.
            headerFileBuffer.replace(nextResourceValueMatch.start(), nextResourceValueMatch.end(), replacement).toString();              
        }
        else 
        {
            GyzrLogger.getLogger(getClass()).warn(CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.NOMATCH_438"));
        }
    }

    @Override
    public String escapeStringInternal(String s)
    {
        // Starts from the parent's escaping, then turns each doubled single quote back into one,
        // e.g. it''s becomes it's.
        String escapedString = super.escapeStringInternal(s);   
        StringBuilder buf = new StringBuilder(escapedString);
        int idx = buf.indexOf("''");
        if (idx > -1)
        {
            while (idx != -1 || idx >= buf.length())
            {
                buf.replace(idx, idx + 2, "'");
                idx = buf.indexOf("''", idx + 2);
                
            }
            escapedString = buf.toString();
        }   

        // Line separators in the result are escaped using the backslash-012 sequence given here.
        return LineSeparatorRecognizer.escapeLineSeparators(escapedString, "\\\\012");
    }
}
