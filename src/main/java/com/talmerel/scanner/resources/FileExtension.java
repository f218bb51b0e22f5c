/*
 * Holds one file-type definition: an extension, a description and client and server script values,
 * read either from the attributes of a JDOM element or passed in directly. The fields are set only
 * in the constructors and exposed through getters.
 */
package com.talmerel.scanner.resources;

import com.talmerel.scanner.util.GIUtilities;

import org.jdom.Element;

public class FileExtension {
  private String extension;
  private String description;
  private String clientscript;
  private String serverscript;

  public FileExtension(final Element item) {
    this.extension = item.getAttributeValue("ext");
    // Only the description passes through GIUtilities.decode; the other attributes are stored as
    // read, and JDOM returns null for any that is missing.
    this.description = GIUtilities.decode(item.getAttributeValue("desc"));
    this.clientscript = item.getAttributeValue("clientscript");
    this.serverscript = item.getAttributeValue("serverscript");
  }

  public FileExtension(final String extension, final String description,
      final String clientscript, final String serverscript) {
    this.extension = extension;
    this.description = description;
    this.clientscript = clientscript;
    this.serverscript = serverscript;
  }

  /**
   * @return the extension
   */
  public String getExtension() {
    return extension;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return the clientscript
   */
  public String getClientscript() {
    return clientscript;
  }

  /**
   * @return the serverscript
   */
  public String getServerscript() {
    return serverscript;
  }

}
