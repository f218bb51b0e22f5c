package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.files.DelphiRcFile;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * Controller class for translating strings in the Delphi file using Delphi rc files.
 * 
 */
public class DelphiRcResource extends WinRcResource {
  /**
   * Ctor
   */
  public DelphiRcResource() {
    // This runs after the WinRcResource constructor, so it overrides any "delphi" generator
    // registered there.
    m_codeGenerators.put("delphi", new StandardCodeGenerator());
  }

  /**
   * 
   * @param pl
   *          - Pseudolocalizer to translate all strings.
   * @param delphiFile
   *          - The Delphi file name includes the relative path, i.e. "/Resources/Hello.pas".
   * @param headerFile
   *          - The header file name includes the relative path, i.e. "/Resources/Hello.h".
   * @throws IOException
   *           File could not be opened from the pseudolocalized build locale directory.
   */
  @Override
  public void pseudolocalize(final ScanConfiguration scanConfig, final Pseudolocalizer pl,
      final String resourceFile, final String headerFile, final String delphiFile,
      final ResourceFileAttributes attrs) throws IOException {
    // The Delphi file goes in the include-file position of DelphiRcFile. The header file is given
    // last.
    final DelphiRcFile rcFile = new DelphiRcFile(scanConfig.getResourceEncoding(),
        scanConfig.getSourceEncoding(), resourceFile, delphiFile, headerFile, attrs);
    rcFile.pseudolocalize(pl);
    rcFile.writeResourceFile(scanConfig, this);
    rcFile.writeHeaderFile();
    rcFile.writeDelphiIncludeFile();
  }

  /**
   * Take a string and add it to the master resource file.
   * 
   * @param theString
   * @param fileName
   * @param lineNum
   * @return
   */
  @Override
  public String externalizeString(final ScanConfiguration scanConfig, final String theString,
      final String fileName, final int lineNum, final boolean insideBlock,
      final ResourceFileAttributes attrs) {
    final GIResourceKey keyEntry = getKey(scanConfig, theString, fileName, lineNum, attrs);
    return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
  }

  /**
   * Take a string and key and add it to the master resource file.
   * 
   * @param keyEntry
   * @return String
   */
  @Override
  public String externalizeString(final ScanConfiguration scanConfig,
      final GIResourceKey keyEntry, final boolean insideBlock, final ResourceFileAttributes attrs) {
    String replacementText = "";

    try {

      // The append setting applies only to new strings; shared strings ignore it.
      final boolean append = MasterDao.getInstance().getConfigValueBoolean(
          "appendResourceFileStrings", false);
      final DelphiRcFile rcFile = getRcFile(scanConfig, keyEntry.getFileName(), attrs);
      if (keyEntry.isShared()) {
        rcFile.addSharedString(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(),
            keyEntry.getLineNum(), null);
      }
      else {
        rcFile.addString(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(),
            keyEntry.getLineNum(), null, append);
      }
      replacementText = generateReplacementText(scanConfig, keyEntry.getKey(),
          keyEntry.getFileName(), insideBlock, keyEntry.getValue());
      // Unlike ASPRcResource, write errors here reach the outer catch. A failed write then skips
      // the remaining files.
      if (replacementText != null) {
        rcFile.writeResourceFile(scanConfig, this);
        rcFile.writeHeaderFile();
        rcFile.writeDelphiIncludeFile();
      }
    }
    catch (final Exception e) {
      // The error text comes from the ASPRcResource message key. Failures are reported, not
      // thrown, and the caller gets the empty string if the failure comes before the replacement
      // text is assigned.
      GyzrLogger.getLogger(getClass()).error(
          CoreMessages.getString("com.talmerel.scanner.resources.ASPRcResource.UNABLET_387"), e);
      GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
          CoreMessages.getString("com.talmerel.scanner.resources.ASPRcResource.UNABLET_387"), e);
    }
    return replacementText;
  }

  private DelphiRcFile getRcFile(final ScanConfiguration scanConfig, final String fileName,
      final ResourceFileAttributes attrs) {
    DelphiRcFile rcFile = null;
    // For example, "/Resources/Hello.rc" gives "/Resources/Hello.h" and "/Resources/Hello.pas".
    final String rFileName = scanConfig.getResourceFilePath(fileName);
    final String hFileName = GIUtilities.replaceExtension(rFileName, ".h");
    final String delphiFileName = GIUtilities.replaceExtension(rFileName, ".pas");

    rcFile = new DelphiRcFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(),
        rFileName, delphiFileName, hFileName, attrs);
    return rcFile;
  }

  /**
   * Returns the source file unchanged; no include is inserted.
   * 
   * @param sourceFile
   * @param sourceFileName
   */
  @Override
  public GIResourceChange includeFile(final ScanConfiguration scanConfig,
      final char[] sourceFile, final String sourceFileName, final ResourceFileAttributes attrs) {
    final GIResourceChange result = new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
    return result;
  }

  /**
   * Make a key for this string.
   * 
   * @param theString
   * @param fileName
   * @param lineNum
   */
  @Override
  public GIResourceKey getKey(final ScanConfiguration scanConfig, String theString,
      final String fileName, final int lineNum, final ResourceFileAttributes attrs) {
    final DelphiRcFile rcFile = getRcFile(scanConfig, fileName, attrs);
    String theKey = null;
    boolean share = false;
    theString = GIResourceKey.stripQuotes(theString);

    if (scanConfig.getShareCommonStrings()) {
      final String sharedKey = rcFile.tryToShareString(theString);
      if (sharedKey != null) {
        theKey = sharedKey;
        share = true;
      }
    }
    GIResourceKey keyEntry;
    // A shared string reuses the stored entry's key and value. If the key has no entry, the
    // stripped string is quote-escaped like a new one.
    if (share) {
      final GIResourceEntry ent = rcFile.findEntry(theKey);
      if (ent != null)
        keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
      else
        keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(theString), fileName,
            lineNum, true);
    }
    else {
      final File thePath = new File(fileName);
      theKey = generateKey(rcFile, scanConfig, theString, thePath);

      keyEntry = new GIResourceKey(theKey, GIResourceKey.escapeDoubleQuotes(theString), fileName,
          lineNum, false);
    }
    return keyEntry;
  }

  /**
   * This method should only be called at the same time (just previous) to externalizing the string.
   * 
   * @param keyEntry
   * @param scanConfig
   * @param attrs
   * @return
   */
  @Override
  public boolean checkDuplicateKey(final ScanConfiguration scanConfig,
      final GIResourceKey keyEntry, final ResourceFileAttributes attrs) {
    final DelphiRcFile rcFile = getRcFile(scanConfig, keyEntry.getFileName(), attrs);

    // A string that can be shared is never a duplicate. Otherwise, true means the key is already
    // in the file.
    if (scanConfig.getShareCommonStrings()) {
      if (rcFile.tryToShareString(keyEntry.getValue()) != null) {
        return false;
      }
    }

    return rcFile.hasKey(keyEntry.getKey());
  }

  /**
   * @param scanConfig
   * @param fileName
   * @return
   */
  @Override
  public ResourceFile getResourceFile(final ScanConfiguration scanConfig, final String fileName,
      final ResourceFileAttributes attrs) {
    return getRcFile(scanConfig, fileName, attrs);
  }

  @Override
  public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile) {
    return GIUtilities.replaceExtension(resourceFile, ".h");
  }

  @Override
public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile) {
    // This uses the same ".pas" name that getRcFile derives for the Delphi include file.
    return GIUtilities.replaceExtension(resourceFile, ".pas");
  }

}
