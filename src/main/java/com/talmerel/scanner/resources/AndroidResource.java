/*
 * Stores strings from scanned source files into Android XML resource documents and returns the
 * code that replaces each literal. Each operation reloads the document from the path that
 * ScanConfiguration.getResourceFilePath maps the source file to, so these methods keep no document
 * between calls; only the code-generator map filled in the constructor persists. The usual flow is
 * getKey (strip quotes, reuse a shared key or generate a new one), then checkDuplicateKey just
 * before externalizing, then externalizeString, which adds the entry and writes the file only when
 * replacement text was produced. Pseudolocalization loads, transforms and rewrites the resource
 * file in one step.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.StandardXmlCodeGenerator;
import com.talmerel.scanner.resources.files.AndroidFile;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.IOException;

public class AndroidResource extends GIResource {

  /**
   * One StandardXmlCodeGenerator instance serves every listed language, so replacement text for
   * all of them comes from the same generator; a language not listed has no entry in
   * m_codeGenerators.
   */
  public AndroidResource() {
    final StandardXmlCodeGenerator codeGenerator = new StandardXmlCodeGenerator();

    m_codeGenerators.put("c++", codeGenerator);
    m_codeGenerators.put("c#", codeGenerator);
    m_codeGenerators.put("delphi", codeGenerator);
    m_codeGenerators.put("html", codeGenerator);
    m_codeGenerators.put("java", codeGenerator);
    m_codeGenerators.put("javascript", codeGenerator);
    m_codeGenerators.put("perl", codeGenerator);
    m_codeGenerators.put("php", codeGenerator);
    m_codeGenerators.put("sql", codeGenerator);
    m_codeGenerators.put("vbscript", codeGenerator);
    m_codeGenerators.put("vb", codeGenerator);
    m_codeGenerators.put("xml", codeGenerator);
  }

  /**
   * Creates a pseudolocalized version of the resource file and writes it out. Does nothing if the
   * resource file could not be loaded.
   * 
   * @param pl
   *          a pseudolocalizer to transform all strings with
   * @param resourceFile
   *          the name of the resource file
   * @param headerFile
   *          not used by Android resources
   * @param includeFile
   *          not used by Android resources
   * @param attrs
   * @throws java.io.IOException
   */
  @Override
  public void pseudolocalize(final ScanConfiguration scanConfig, final Pseudolocalizer pl,
      final String resourceFile, final String headerFile, final String includeFile,
      final ResourceFileAttributes attrs) throws IOException {
    // The header and include file arguments are ignored; only the resource file is loaded.
    final AndroidFile doc = AndroidFile.getNewGIAndroidDocument(scanConfig.getResourceEncoding(),
        scanConfig.getSourceEncoding(), new File(resourceFile), attrs);
    // A null document means the file could not be loaded; the method then returns without writing
    // and without reporting an error.
    if (doc == null) {
      return;
    }
    doc.pseudolocalize(pl);
    doc.writeFile();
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
    // The key is built first so the overload below receives the final key and value, including a
    // key reused through sharing.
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

    // The empty string is the default result, so a caught exception yields "" while a document
    // that fails to load yields null.
    String replacementText = "";
    try {
      final AndroidFile d = AndroidFile.getNewGIAndroidDocument(scanConfig.getResourceEncoding(),
          scanConfig.getSourceEncoding(), new File(scanConfig.getResourceFilePath(keyEntry.getFileName())),
          attrs);
      // Unlike getDocument, this path logs the load failure but does not set the controller's
      // error status.
      if (d == null) {
        GyzrLogger.getLogger(getClass()).error(
            CoreMessages.getString("com.talmerel.scanner.resources.AndroidResource.ANDRESO_488"));
        return null;
      }
      // Shared entries reuse an existing key, so they go through addSharedEntry and skip the
      // append-or-insert choice below.
      if (keyEntry.isShared()) {
        d.addSharedEntry(new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(), keyEntry
            .getFileName(), keyEntry.getLineNum()), false);
      }
      else {
        // The appendResourceFileStrings setting is read from the master configuration on every
        // call, defaulting to false; true adds the entry with appendEntry, false with addNewEntry.
        final boolean append = MasterDao.getInstance().getConfigValueBoolean(
            "appendResourceFileStrings", false);
        final GIResourceEntry entry = new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(),
            keyEntry.getFileName(), keyEntry.getLineNum());
        if (append) {
          d.appendEntry(entry);
        }
        else {
          d.addNewEntry(entry);
        }
      }
      // A null result means no replacement code was produced; the changed document is then not
      // written, and since the next call reloads from disk, the added entry is not kept.
      replacementText = generateReplacementText(scanConfig, keyEntry.getKey(),
          keyEntry.getFileName(), insideBlock, keyEntry.getValue());
      if (replacementText != null)
        d.writeFile();
    }
    catch (final Exception e) {
      // Any failure, including a failed write, is logged and reported to the controller as ERROR,
      // and the method returns whatever replacementText held at that point: "" or the already
      // generated text.
      GyzrLogger.getLogger(getClass()).error(
          CoreMessages.getString("com.talmerel.scanner.resources.AndroidResource.ANDRESO_488"), e);
      GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
          CoreMessages.getString("com.talmerel.scanner.resources.AndroidResource.ANDRESO_488"), e);
    }
    return replacementText;
  }

  /**
   * No include is inserted into the source, so the source characters come back unchanged as a
   * SOURCE_FILE change.
   */
  @Override
  public GIResourceChange includeFile(final ScanConfiguration scanConfig,
      final char[] sourceFile, final String fileName, final ResourceFileAttributes attrs) {
    return new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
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
    // getDocument has already logged and set the error status when loading fails; the caller then
    // gets a null key.
    final AndroidFile d = getDocument(scanConfig, fileName, attrs);
    if (d == null) {
      return null;
    }

    String theKey = null;
    boolean share = false;
    // Quotes are stripped before the sharing lookup and key generation; the value is not escaped
    // for double quotes here.
    theString = GIResourceKey.stripQuotes(theString);

    // Example: with sharing on and the stripped text "Cancel" already stored under a key,
    // tryToShareString returns that key and the entry is marked shared; otherwise a new key is
    // generated.
    if (scanConfig.getShareCommonStrings()) {
      final String sharedKey = d.tryToShareString(theString);
      if (sharedKey != null) {
        theKey = sharedKey;
        share = true;
      }
    }
    GIResourceKey keyEntry;
    if (share) {
      // When the shared key's entry is found, its stored key and value are used so the replacement
      // matches the existing resource; otherwise the stripped text becomes the value.
      final GIResourceEntry ent = d.findEntry(theKey);
      if (ent != null)
        keyEntry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
      else
        keyEntry = new GIResourceKey(theKey, theString, fileName, lineNum, true);
    }
    else {
      theKey = generateKey(d, scanConfig, theString, new File(fileName));
      keyEntry = new GIResourceKey(theKey, theString, fileName, lineNum, false);
    }
    return keyEntry;
  }

  /**
   * Loads the resource document for a source file; on failure it both logs an error and sets the
   * controller's ERROR status, then returns null.
   */
  private AndroidFile getDocument(final ScanConfiguration scanConfig, final String fileName,
      final ResourceFileAttributes attrs) {
    final AndroidFile d = AndroidFile.getNewGIAndroidDocument(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(),
        new File(scanConfig.getResourceFilePath(fileName)), attrs);
    if (d == null) {
      GyzrLogger.getLogger(getClass()).error(
          CoreMessages.getString("com.talmerel.scanner.resources.AndroidResource.ANDRESO_488"));
      GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
          CoreMessages.getString("com.talmerel.scanner.resources.AndroidResource.ANDRESO_488"));
      return null;
    }
    return d;
  }

  /**
   * This method should only be called at the same time (just previous) to externalizing the string.
   * 
   * @param keyEntry the resource key
   * @param scanConfig a ScanConfiguration object
   * @param attrs a ResourceFileAttributes object
   * @return true if the key is already in use
   */
  @Override
  public boolean checkDuplicateKey(final ScanConfiguration scanConfig,
      final GIResourceKey keyEntry, final ResourceFileAttributes attrs) {

    final AndroidFile d = getDocument(scanConfig, keyEntry.getFileName(), attrs);
    // A document that cannot be loaded counts as no duplicate.
    if (d == null)
      return false;

    // A string that can be shared is never a duplicate, since it reuses an existing key instead of
    // adding one.
    if (scanConfig.getShareCommonStrings()) {
      if (d.tryToShareString(keyEntry.getValue()) != null) {
        return false;
      }
    }

    return d.hasKey(keyEntry.getKey());
  }

  /**
   * Unlike getDocument, this returns null on a load failure without logging or setting a status.
   */
  @Override
  public ResourceFile getResourceFile(final ScanConfiguration scanConfig, final String fileName,
      final ResourceFileAttributes attrs) {
    return AndroidFile
        .getNewGIAndroidDocument(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), new File(scanConfig.getResourceFilePath(fileName)), attrs);
  }

  /**
   * Android resources have no header or include file, so both name methods return null.
   */
  @Override
  public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile) {
    return null;
  }

  @Override
public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile) {
    return null;
  }

}
