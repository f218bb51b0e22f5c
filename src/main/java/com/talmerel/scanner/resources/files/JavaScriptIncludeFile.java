/*
 * Reads and writes a JavaScript file of string resources, one 'var name = "value";' statement per
 * entry, where // comment lines act as group markers. The constructor loads an existing file or
 * creates an empty one. load walks the file line by line and joins statements that span lines
 * until a closing quote and semicolon appear. It then parses the name and quoted value and files
 * each entry as shared, appended or new according to the latest marker comment; blank lines reset
 * all grouping. Writing goes through the parent's writeFile with // as the comment prefix, while
 * writeEntry formats each entry.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.resources.GIResourceKey;
import com.talmerel.scanner.resources.StringQuoteType;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class encapsulates the .include file access
 * 
 * .include file syntax:
 * var QADesc10 = "Test with ulongdqut string buffer.";
 * 
 */
public class JavaScriptIncludeFile extends ResourceFile
{
    /**
     * Comment prefix used both to recognise marker and comment lines when loading and when
     * writing.
     */
    private static final String COMMENTCHAR = "//";
   
    public JavaScriptIncludeFile(String encoding, String sourceEncoding, String filePath, ResourceFileAttributes attributes)
    {
        super(encoding, sourceEncoding, attributes, new File(filePath));
        
        try
        {
            if (m_resourceFile.exists()) {
                load();
            }
            else
            {
                // A missing file is created empty; createNewFile returning false becomes an
                // IOException, which is reported below.
                if (!m_resourceFile.createNewFile())
                    throw new IOException(CoreMessages.getString("com.talmerel.scanner.investigator.ScanController.UNABLET_341"));
            }
        }
        catch (Exception e) 
        {
            // Load and creation failures are logged and reported, not thrown, so the object is
            // still constructed.
            String msg = CoreMessages.getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.PLEASEC_394");
            GyzrLogger.getLogger(getClass()).error(msg, e);
            GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
        }
    }
    
    private boolean continueLine(String line)
    {
        // A statement counts as finished once the line contains a closing quote of any of the
        // three kinds followed by ';'. For example, 'var a = "x' continues while 'var a = "x";'
        // does not. The terminator may appear anywhere in the line.
        if (!(line.contains("\";")) && !(line.contains("\';")) && !(line.contains("`;")))
            return true;
        else 
            return false;
    }
    
    @Override
    public void writeEntry(BufferedWriter writer, GIResourceEntry entry) throws IOException 
    {
       // Builds var name=QvalueQ; with no spaces around '=' and the entry's own quote character.
       // Key msg, value Hi and double quotes give var msg="Hi";. Name and value are converted to
       // encoded form when the attributes request it.
       String theLine = "var " + (attributes.isConvertUnicodeToEncoded() ? (convertUnicodeToEncoded(entry.getKey(), attributes.isConvertUnicodeToEncodedUppercase())) : entry.getKey())
               + "=" + entry.getQuoteType().toChar() + (attributes.isConvertUnicodeToEncoded() ? (convertUnicodeToEncoded(entry.getValue(), attributes.isConvertUnicodeToEncodedUppercase())) : entry.getValue()) + entry.getQuoteType().toChar() + ";";
       writeln(writer, theLine);
    }
    
    public synchronized void load() throws IOException
    {
        BufferedReader in = null;
        
        try
        {
                       
            in = new BufferedReader(new UnicodeReader(new FileInputStream(m_resourceFile), m_encoding));

            String line = null;
            String firstChar = null;
            // Group flags set by marker comments, deciding whether an entry goes to
            // addSharedEntry, appendEntry or addNewEntry.
            boolean inSharedStringsGroup = false;
            boolean inAppendedStringsGroup = false;
            boolean inFileGroup = false;  
            
            // Comment lines gathered since the last entry, and the source file named by the most
            // recent file marker.
            List<String> commentLines = new ArrayList<String>();
            List<String> files = new ArrayList<String>();
            GIResourceEntry entry = null;
            int lineno = 0;
            
            while ((line = in.readLine()) != null)
            {
               lineno++;
               // Lines whose trimmed length is 0 or 1 take the else branch below and reset all
               // grouping state. Longer lines are classified by their first two non-blank
               // characters.
               if ((line.trim().length() > 1))//ignore whitespace
               {
                   firstChar = line.trim().substring(0, 2);//leading whitespace is skipped before checking for "//"
               
                   if (!firstChar.equals(COMMENTCHAR))
                   {
                       while(continueLine(line))
                       {
                           String nextLine = in.readLine();
                           lineno++;
                           if(nextLine == null)
                           {
                               break;
                           }
                           if (!nextLine.equals(""))
                              line = line + lineSeparator + nextLine;
                       }
                      String key = "";
                      String value = "";
                      
                      // DOTALL lets the value span joined lines. The value group keeps its quotes,
                      // and the greedy .* reaches the last quote before the final ';'.
                      String regex = "^var\\s+(\\S+)\\s*[=]\\s*(['`\"].*[\"`']);$";
                      Pattern pat = Pattern.compile(regex, Pattern.DOTALL);
                      Matcher matcher = pat.matcher(line);
                      if(matcher.find())
                      {
                        key = matcher.group(1);
                        value = matcher.group(2);
                      }
                      else
                      {
                          // On a mismatch the error is reported, but parsing continues and an
                          // entry is still built from the empty key and value.
                          GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.ERRORPA_395"));
                          GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.ERRORPA_395"));
                      }
                       key = ((attributes.isConvertEncodedToUnicode()) ? (convertEncodedToUnicode(key)) : key);
                       value = ((attributes.isConvertEncodedToUnicode()) ? (convertEncodedToUnicode(value)) : value);
                       // The quote type is read before the quotes are stripped, so writeEntry can
                       // later write the same quote character.
                       StringQuoteType qt = GIResourceKey.findQuoteType(value);
    
                       entry = new GIResourceEntry(key, GIResourceKey.stripQuotes(value));
                       entry.setQuoteType(qt);
                       entry.setResourceFileLine(lineno);
                       
                       // Pending comments belong to this entry alone and are cleared. The file
                       // list is kept, so every entry after a file marker carries that file until
                       // another marker or a blank line.
                       if (commentLines.size() > 0)
                       {
                           entry.addComments(commentLines);
                           commentLines.clear();
                       }
                       if (files.size() > 0)
                       {
                          entry.addFiles(files);
                       }
    
                       if (inSharedStringsGroup)
                           addSharedEntry(entry);
                       else if (inAppendedStringsGroup)
                           appendEntry(entry);
                       else
                           addNewEntry(entry);
                   }
               
                   // Markers are tested in this order, so a line containing an end marker counts
                   // as an end even if it also contains a start label. Any other comment line is
                   // kept for the next entry.
                   if (firstChar.equals(COMMENTCHAR))//comment or new global definition or shared strings or appended strings or endglobals
                   {
                       if ((line.indexOf(GIResource.END_GLOBALS) > -1) || (line.indexOf(GIResource.END_SHARED_ENTRIES) > -1))
                       {
                           // Only the shared flag is cleared; an appended group in effect stays
                           // active.
                           inSharedStringsGroup = false;
                       }
                       else if ((line.indexOf(GIResource.SHARED_ENTRIES_LABEL) > -1) || (line.indexOf(GIResource.GLOBAL_COMMENT) > -1))
                       {
                           inSharedStringsGroup = true;
                           inAppendedStringsGroup = false;
                           inFileGroup = false;
                           files.clear();
                       }
                       else if (line.indexOf(GIResource.APPENDED_ENTRIES_LABEL) > -1)
                       {
                           inSharedStringsGroup = false;
                           inAppendedStringsGroup = true;
                           inFileGroup = false;
                           files.clear();
                       }
                       else if (line.indexOf(GIResource.SOURCE_FILE_LABEL) > -1)
                       {
                           // Everything after the label, trimmed, becomes the single file attached
                           // to the following entries, e.g. '// <label> src/a.js' gives src/a.js.
                           int newIndex = line.indexOf(GIResource.SOURCE_FILE_LABEL) + GIResource.SOURCE_FILE_LABEL.length();
                           files.clear();
                           files.add(line.substring(newIndex).trim());
                           inSharedStringsGroup = false;
                           inAppendedStringsGroup = false;
                           inFileGroup = true;
                       }
                       else if (line.indexOf(GIResource.NO_FILE_LABEL) > -1)
                       {
                           inSharedStringsGroup = false;
                           inAppendedStringsGroup = false;
                           inFileGroup = false;
                           files.clear();
                       }
                       else
                           commentLines.add(line);              
                   }
               }
               else
               {
                   // A blank or one-character line ends any group and drops the pending comments
                   // and file.
                   commentLines.clear();
                   inFileGroup = false;
                   files.clear();
                   inSharedStringsGroup = false;
                   inAppendedStringsGroup = false;
               }
            }
        }
        finally
        {
            if (in != null)
            {
               // A failure to close is only logged, so it never hides an exception from the read
               // loop.
               try { in.close(); } catch (Exception ex) { GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.JAVASCR_396")); }
            }
        }
    }
        
    @Override
    public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException
    {
        // Both arguments are ignored, and the call goes to the no-argument writeFile.
        writeFile();
    }
    
    public void writeFile() throws IOException
    {  
        // Delegates to the parent writer with // as the comment prefix and null as the second
        // argument.
        writeFile(COMMENTCHAR, null);
    }
}
