/*
 * Implements a resource type that leaves source and resource files unchanged. getKey strips the
 * quotes from a string and wraps it in an unshared key whose key text is a fixed placeholder, and
 * the string-based externalizeString passes that key to the key-based overload. That overload only
 * asks the inherited code-generator lookup for replacement text built from the string's value;
 * nothing is read from or written to a resource file. Failures are logged, reported to
 * GIResourceController as an ERROR status, and produce an empty string.
 */
package com.talmerel.scanner.resources;

import com.talmerel.scanner.resources.codegenerators.NoopCodeGenerator;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.IOException;

/**
 * A default resource implementation that allows the resource to remain unchanged by the scan.
 * @see GIResource
 */
public class NoopResource extends GIResource
{
  public NoopResource()
  {
    // The inherited generator map is filled here with a NoopCodeGenerator as the only entry this
    // class adds, keyed "swift2".
    m_codeGenerators.put("swift2", new NoopCodeGenerator());
  }

  /**
   * Intentionally empty: no resource file is read, pseudolocalized or written.
   */
  @Override
  public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile,
      String headerFile, String includeFile, ResourceFileAttributes attrs) throws IOException
  {
  }

  @Override
  public String externalizeString(ScanConfiguration scanConfig, String theString,
      String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs) 
  {
    GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
    return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
  }

  @Override
  public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock,
      ResourceFileAttributes attrs) 
  {
    String replacementText = "";
    try 
    {
      // The value is passed both as the key argument and as the text argument, because the key
      // held by entries from getKey is only a placeholder.
      replacementText = generateReplacementText(scanConfig, keyEntry.getValue(), keyEntry.getFileName(),
          insideBlock, keyEntry.getValue());
    } 
    catch (UnsupportedOperationException e) 
    {
      // UnsupportedOperationException is caught before the general Exception so it gets its own
      // message. Both paths leave replacementText as "".
      GyzrLogger.getLogger(getClass()).error("NoopResource was Unable to externalizeString UnsupportedOperationException: ", e);
      GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, "NoopResource was Unable to externalizeString UnsupportedOperationException: ", e);
    }
    catch (Exception e) 
    {
      GyzrLogger.getLogger(getClass()).error("NoopResource was Unable to externalizeString.", e);
      GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
          "NoopResource was Unable to externalizeString.", e);
    }

    return replacementText;
  }

  @Override
  public GIResourceChange includeFile(ScanConfiguration scanConfig, char [] sourceFile, String fileName,
      ResourceFileAttributes attrs) 
  {
    // noop, doesn't change anything
    return new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
  }

  @Override
  public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName,
      int lineNum, ResourceFileAttributes attrs) 
  {
    theString = GIResourceKey.stripQuotes(theString);
    // The placeholder key, the unquoted string as value, and false for "not shared" mean no
    // resource entry is ever looked up for this key.
    return new GIResourceKey("** NOT USED **", theString, fileName, lineNum, false);
  }

  /**
   * Always false, so no string is ever reported as a duplicate key.
   */
  @Override
  public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry,
      ResourceFileAttributes attrs)
  {
    // noop, doesn't check
    return false;
  }

  /**
   * Returns null, so callers must be prepared to receive no resource file from this resource type.
   */
  @Override
  public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName,
      ResourceFileAttributes attrs) 
  {
    // noop, doesn't create a new file
    return null;
  }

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
