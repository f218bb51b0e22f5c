/*
 * Holds one file path, which cannot change, with two mutable flags, skip and scanned, both false
 * at creation.
 */
package com.talmerel.scanner.investigator;

/** keeps track of whether or not file has skip flag set */
public class ScanFilePath {
  final private String filePath;
  private boolean skip;
  private boolean scanned;

  /**
   * Starts with both flags cleared; callers set them later.
   */
  public ScanFilePath(String filePath) {
    this.filePath = filePath;
    this.skip = false;
    this.scanned = false;
  }

  public boolean doSkip() {
    return skip;
  }

  public void setSkip(boolean skip) {
    this.skip = skip;
  }

  public boolean isScanned() {
    return scanned;
  }

  public void setScanned(boolean scanned) {
    this.scanned = scanned;
  }

  public String getFilePath() {
    return filePath;
  }
}
