/*
 * Externalizes strings into PO resource files, using the scan configuration to work out the
 * resource file path for each source file. getKey decides whether a string can reuse an existing
 * entry or needs a new key. externalizeString adds the entry to the PO file, asks the registered
 * code generator for replacement text, and writes the file. pseudolocalize rewrites a whole PO
 * file in place. Each method opens its own POFile for the path it needs, and no file object is
 * kept between calls.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.JavaCodeGenerator;
import com.talmerel.scanner.resources.codegenerators.JsPOCodeGenerator;
import com.talmerel.scanner.resources.codegenerators.PhpHTMLCodeGenerator;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.files.POFile;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of a resource for PO files.
 * @see ResourceFileAttributes
 */
public class POResource extends GIResource
{
  
  /**
   * Six language names are mapped. c++, perl and php each get their own StandardCodeGenerator
   * instance.
   */
  public POResource()
  {
    m_codeGenerators.put("c++", new StandardCodeGenerator());
    m_codeGenerators.put("html", new PhpHTMLCodeGenerator());
    m_codeGenerators.put("java", new JavaCodeGenerator());
    m_codeGenerators.put("javascript", new JsPOCodeGenerator());
    m_codeGenerators.put("perl", new StandardCodeGenerator());
    m_codeGenerators.put("php", new StandardCodeGenerator());
  }

  @Override
  public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile,
      String headerFile, String includeFile, ResourceFileAttributes attrs) throws IOException
  {
    // The file is opened with both the resource and the source encodings, pseudolocalized, and
    // then written back to the same path.
    POFile poFile = new POFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), resourceFile, attrs);
    poFile.pseudolocalize(pl);
    poFile.writeFile();
  }

  @Override
  public String externalizeString(ScanConfiguration scanConfig, String theString,
      String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs) 
  {
    GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
    return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
  }

  @Override
  public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry,
      boolean insideBlock, ResourceFileAttributes attrs) 
  {
    String replacementText = "";
    try 
    {
      // The database setting "appendResourceFileStrings", false when absent, chooses between
      // appendEntry and addNewEntry for unshared keys only.
      boolean append = MasterDao.getInstance().getConfigValueBoolean(
          "appendResourceFileStrings", false);

      POFile poFile = new POFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(),
          scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);

      // Shared keys always go through addSharedEntry, whatever the append setting says.
      if (keyEntry.isShared())
      {
        poFile.addSharedEntry(new GIResourceEntry(keyEntry), false);
      }
      else
      {
        GIResourceEntry entry = new GIResourceEntry(keyEntry);
        if (append)
          poFile.appendEntry(entry); 
        else
          poFile.addNewEntry(entry);
      }


      // A blank value means getKey matched the string to an existing key and cleared it. In that
      // case the key stands in for the text: for example, "Save" found as a key gives value "", so
      // "Save" is passed twice.
      if (keyEntry.getValue().trim().isEmpty()) {
        replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(),
            insideBlock, keyEntry.getKey());
      } else {
        replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(),
            insideBlock, keyEntry.getValue());
      }
      // The file is saved only when the generator returned text. Any exception skips the write.
      if (replacementText != null)
        poFile.writeFile();
    } 
    catch (UnsupportedOperationException e) 
    {
      // In both catch paths the method still returns replacementText. This is "" if the generator
      // was not reached, or the generated text if the failure came later, in writeFile.
      GyzrLogger
      .getLogger(getClass())
      .error(
          CoreMessages
          .getString("com.talmerel.scanner.resources.POResource.PORESOU_482"), //$NON-NLS-1$
          e);
      GIResourceController.getInstance().setStatus(
          GObservable.GObservableReportStatus.ERROR,
          CoreMessages
          .getString("com.talmerel.scanner.resources.POResource.PORESOU_482"), //$NON-NLS-1$
          e);
    }
    catch (Exception e) 
    {
      GyzrLogger
      .getLogger(getClass())
      .error(
          CoreMessages
          .getString("com.talmerel.scanner.resources.POResource.PORESOU_483"), //$NON-NLS-1$
          e);
      GIResourceController.getInstance().setStatus(
          GObservable.GObservableReportStatus.ERROR,
          CoreMessages
          .getString("com.talmerel.scanner.resources.POResource.PORESOU_483"), //$NON-NLS-1$
          e);
    }

    return replacementText;
  }

  @Override
  public GIResourceChange includeFile(ScanConfiguration scanConfig, char [] sourceFile,
      String fileName, ResourceFileAttributes attrs) 
  {
    // noop, doesn't change anything
    return new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
  }

  @Override
  public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName,
      int lineNum, ResourceFileAttributes attrs) 
  {
    POFile poFile = new POFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(),
        scanConfig.getResourceFilePath(fileName), attrs);
    GIResourceKey keyEntry;
    String theKey = null;
    boolean share = false;

    theString = GIResourceKey.stripQuotes(theString);

    // Sharing is tried in this order: the raw string as a key, then its escaped form as a key,
    // then an existing escaped value. The first two matches clear theString so that no new value
    // is stored.
    if (scanConfig.getShareCommonStrings()) 
    {
      String sharedKey = null;
      // If this string is already in the resource file, use it
      if (poFile.hasKey(theString)) 
      {
        sharedKey = theString;
        theString = ""; //$NON-NLS-1$
      } 
      else if (poFile.hasKey(GIResourceKey.escapeDoubleQuotes(GIResourceKey.escapeString(theString)))) 
      {
        sharedKey = GIResourceKey.escapeDoubleQuotes(GIResourceKey.escapeString(theString));
        theString = ""; //$NON-NLS-1$
      } 
      else if (poFile.hasValue(GIResourceKey.escapeDoubleQuotes(theString))) 
      {
        // tryToShareString may return null, in which case no sharing happens and a new key is made
        // below.
        sharedKey = poFile.tryToShareString(GIResourceKey.escapeDoubleQuotes(theString));
      }

      // check if we found a shared string key
      if (sharedKey != null) 
      {
        theKey = sharedKey;
        share = true;
      }
    }

    if (share) 
    {
      // we found a match, so reuse the existing entry if there is one
      GIResourceEntry ent = poFile.findEntry(theKey);
      // An existing entry supplies both key and value. Otherwise the value is built from
      // theString, which is already "" after a key match.
      if (ent != null) 
        keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
      else
        keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(GIResourceKey.escapeString(theString)),
          fileName, lineNum, true);
    } 
    else 
    {
      // need to make a new key; the file's path is passed to the key generation
      File thePath = new File(fileName);
      String method = scanConfig.getStringRetrievalMethod();
      // A retrieval method containing "[originalString]" uses the escaped string itself as the
      // key. Any other method uses generateKey, which receives the source path.
      if (method.indexOf("[originalString]")>-1)
      {
        theKey = GIResourceKey.escapeDoubleQuotes(GIResourceKey.escapeString(theString));
      }
      else
      {
        theKey = generateKey(poFile, scanConfig, theString, thePath);
      }
      
      keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(GIResourceKey
        .escapeString(theString)), fileName, lineNum, false);
    }

    return keyEntry;
  }


  @Override
  public boolean checkDuplicateKey(ScanConfiguration scanConfig,
      GIResourceKey keyEntry, ResourceFileAttributes attrs) 
  {
    POFile poFile = new POFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(),
        scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);

    // With sharing on, a value that can be shared, or that is already a key, is never a duplicate.
    // Otherwise the key is a duplicate exactly when the file already contains it.
    if (scanConfig.getShareCommonStrings() && (poFile.tryToShareString(keyEntry.getValue()) != null
        || poFile.hasKey(keyEntry.getValue()))) {
      return false;
    }
    return poFile.hasKey(keyEntry.getKey());
  }


  @Override
  public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName,
      ResourceFileAttributes attrs) 
  {
    // Unlike NoopResource, this always returns a POFile for the resolved path.
    return new POFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(),
        scanConfig.getResourceFilePath(fileName), attrs);
  }

  /**
   * PO resources use no header or include file, so both name methods return null.
   */
  @Override
  public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile)
  {
    return null;
  }

  @Override
  public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile)
  {
    return null;
  }
}
