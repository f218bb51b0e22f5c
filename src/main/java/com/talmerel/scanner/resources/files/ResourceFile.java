package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.resources.Pseudolocalizer;
import com.talmerel.scanner.util.EncodingUtilities;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ResourceFile {

  public final static String HEADER_RESOURCE_EXTENSION = ".h"; // header file extension
  public final static String ASP_RESOURCE_EXTENSION = ".asp"; // ASP file extension
  public final static String BAS_RESOURCE_EXTENSION = ".bas"; // Visual Basic file extension
  public final static String DELPHI_RESOURCE_EXTENSION = ".pas"; // Delphi file extension
  protected final static String NO_FILE_ENTRIES_KEY = "~~NO_FILE_ENTRIES~~";
  private final static String APPENDED_ENTRIES_KEY = "~~~APPENDED_ENTRIES~~~";

  protected String m_encoding = "systemDefault";
  protected String m_sourceEncoding = "systemDefault";
  protected File m_resourceFile;
  protected ResourceFileAttributes attributes;
  protected String lineSeparator = LineSeparatorRecognizer.getDefaultSeparator();

  /**
   * The main maps also index appended entries, while the shared tables are kept separate.
   */
  protected List<GIResourceEntry> m_entries;
  protected Map<String, GIResourceEntry> m_keymap;
  protected Map<String, GIResourceEntry> m_valuemap;

  protected List<GIResourceEntry> m_sharedEntries;
  protected Map<String, GIResourceEntry> m_sharedKeymap;
  protected Map<String, GIResourceEntry> m_sharedValuemap;

  protected List<GIResourceEntry> m_appendedEntries;
  protected Map<String, GIResourceEntry> m_appendedKeymap;
  protected Map<String, GIResourceEntry> m_appendedValuemap;

  /**
   * Read once at construction. It decides whether addSharedEntry(entry, false) registers shared
   * entries.
   */
  private boolean doAppend = false;

  /**
   * <p>
   * Creates the resource file and determines its encoding and line separator.
   * </p>
   *
   * @param encoding
   * @param sourceEncoding
   * @param attributes
   * @param resourceFile
   *
   **/
  public ResourceFile(String encoding, String sourceEncoding, ResourceFileAttributes attributes,
      File resourceFile) {
    m_resourceFile = resourceFile;

    // Create the entry table.
    m_entries = Collections.synchronizedList(new ArrayList<GIResourceEntry>());

    // Create the keymap table.
    m_keymap = Collections.synchronizedMap(new HashMap<String, GIResourceEntry>());

    // Create the valuemap table.
    m_valuemap = Collections.synchronizedMap(new HashMap<String, GIResourceEntry>());

    // Create the shared entry list.
    m_sharedEntries = Collections.synchronizedList(new ArrayList<GIResourceEntry>());

    // Create the shared keymap table.
    m_sharedKeymap = Collections.synchronizedMap(new HashMap<String, GIResourceEntry>());

    // Create the shared valuemap table.
    m_sharedValuemap = Collections.synchronizedMap(new HashMap<String, GIResourceEntry>());

    // Create the appended entry list.
    m_appendedEntries = Collections.synchronizedList(new ArrayList<GIResourceEntry>());

    // Create the appended keymap table.
    m_appendedKeymap = Collections.synchronizedMap(new HashMap<String, GIResourceEntry>());

    // Create the appended valuemap table.
    m_appendedValuemap = Collections.synchronizedMap(new HashMap<String, GIResourceEntry>());

    // Indicate whether appending is active
    doAppend = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);

    if (m_resourceFile != null && m_resourceFile.exists()) {
      // Detect the encoding of the existing file, falling back to the given encoding
      this.m_encoding =
          GIUtilities.getFileEncoding(m_resourceFile.getAbsolutePath(), encoding);
      // When detection yields null, the resolved given encoding is used.
      if (m_encoding == null)
        m_encoding = setEncoding(encoding);
      lineSeparator = LineSeparatorRecognizer.getStringLineSep(getContent());
    }
    else {
      m_encoding = setEncoding(encoding);
    }
    m_sourceEncoding = setSourceEncoding(sourceEncoding);

    if (attributes == null) {
      this.attributes = new ResourceFileAttributes();
    }
    else {
      this.attributes = attributes;
    }

    // This uses the parameter, not this.attributes. When it is null, the separator detected from
    // the file (or the platform default) is kept. A forced new line type overrides the detected
    // one.
    lineSeparator = calculateLineSeparator(attributes, lineSeparator);

  }

  /**
   * Writes out the resource file.
   *
   * @param scanConfiguration the configuration
   * @throws IOException if the file can't be written
   */
  public abstract void writeFile(ScanConfiguration scanConfiguration, GIResource resourceFile)
      throws IOException;

  protected static String calculateLineSeparator(ResourceFileAttributes attributes,
      String defaultLineSeparator) {

    // A null default falls back to the platform separator.
    String sep = (defaultLineSeparator == null) ? LineSeparatorRecognizer.getDefaultSeparator()
        : defaultLineSeparator;

    // -1 means no new line type is set
    if (attributes != null && attributes.isForceNewLineType()
        && attributes.getNewLineType() != -1) {
      sep = LineSeparatorRecognizer.getSeparator(attributes.getNewLineType());
    }

    return sep;
  }

  public String getContent() {
    try {
      // On failure the error is logged, ERROR status is reported, and "" is returned. The
      // constructor then detects the separator from empty content.
      return GIUtilities.readFile(this.m_resourceFile, this.m_encoding);
    }
    catch (Exception e) {
      GyzrLogger.getLogger(getClass())
          .error(
              CoreMessages.getString("com.talmerel.scanner.resources.files.ResourceFile.UNABLET_418")
                  + m_resourceFile.getAbsolutePath(), e);
      GIResourceController.getInstance().setStatus(
          GObservable.GObservableReportStatus.ERROR,
          CoreMessages
              .getString("com.talmerel.scanner.resources.files.ResourceFile.UNABLET_418")
          + m_resourceFile.getAbsolutePath(), e);
    }
    return "";
  }

  /**
   * <p>
   * Accessor method for m_entries.
   * </p>
   *
   * @return List<GIResourceEntry> entries in this resource file that are not shared and not
   *         appended
   *
   **/
  public List<GIResourceEntry> getEntries() {
    return m_entries;
  }

  public List<GIResourceEntry> getSharedEntries() {
    return m_sharedEntries;
  }

  public List<GIResourceEntry> getAppendedEntries() {
    return m_appendedEntries;
  }

  /**
   * The result is a new list in the order main, appended, then shared entries whose key is not
   * already present. Duplicate keys between main and appended entries are kept.
   */
  public List<GIResourceEntry> getAllEntries() {
    List<GIResourceEntry> entries = new ArrayList<GIResourceEntry>();

    if (m_entries != null)
      entries.addAll(m_entries);

    if (m_appendedEntries != null)
      entries.addAll(m_appendedEntries);

    if (m_sharedEntries == null)
      return entries;

    for (GIResourceEntry entry : m_sharedEntries) {
      if (!isInEntries(entry, entries))
        entries.add(entry);
    }

    return entries;
  }

  /**
   * The keys of the listed entries must be non-null, because equals is called on them.
   */
  private boolean isInEntries(GIResourceEntry entry, List<GIResourceEntry> entries) {
    for (GIResourceEntry e : entries) {
      if (e.getKey().equals(entry.getKey()))
        return true;
    }
    return false;
  }

  /**
   * <p>
   * Resolves the encoding to use for m_encoding
   * </p>
   *
   * @param encoding
   * @return
   *
   **/
  private String setEncoding(String encoding) {
    return EncodingUtilities.getEncoding(encoding);
  }

  /**
   * <p>
   * Resolves the encoding to use for m_sourceEncoding
   * </p>
   *
   * @param encoding
   * @return
   *
   **/
  private String setSourceEncoding(String encoding) {
    return EncodingUtilities.getEncoding(encoding);
  }

  /**
   * <p>
   * Returns a Map (TreeMap) of lists of Resource Entries, keyed by filename (of course the file
   * names are the keys).
   * </p>
   *
   * @return Map
   *
   **/
  protected Map<String, List<GIResourceEntry>> getFileMap() {
    return getFileMap(false, false);
  }

  protected Map<String, List<GIResourceEntry>> getFileMap(boolean includeShared, boolean includeAppended) {
    // The TreeMap writes groups in ascending file-name order. '~' is the highest printable ASCII
    // character, so the marker keys sort after names that start with any other printable ASCII
    // character.
    Map<String, List<GIResourceEntry>> filemap = new TreeMap<String, List<GIResourceEntry>>();
    for (GIResourceEntry entry : m_entries) {
      // The skip needs both the key and the value to be in the shared maps.
      if (!includeShared && isSharedEntry(entry))
        continue;
      String filename = entry.getFileName();

      // Only null or "" file names map to the no-file group. A whitespace-only name forms its own
      // group here, while appended entries at 278 are trimmed first.
      if ((null == filename) || filename.isEmpty()) {
        filename = ResourceFile.NO_FILE_ENTRIES_KEY;
      }
      if (!filemap.containsKey(filename)) {
        filemap.put(filename, new ArrayList<GIResourceEntry>());
      }
      List<GIResourceEntry> fileEntries = filemap.get(filename);
      fileEntries.add(entry);
    }
    if (includeAppended) {
      for (GIResourceEntry appendedEntry : m_appendedEntries) {
        String filename = appendedEntry.getFileName();
        if ((null == filename) || (filename.trim().length() == 0)) {
          filename = ResourceFile.APPENDED_ENTRIES_KEY;
        }
        if (!filemap.containsKey(filename)) {
          filemap.put(filename, new ArrayList<GIResourceEntry>());
        }
        List<GIResourceEntry> appendedFileEntries = filemap.get(filename);
        appendedFileEntries.add(appendedEntry);
      }
    }
    return filemap;
  }

  /**
   * <p>
   * Finds all entries with the given filename in the entries list that are neither in the shared
   * entry list nor in the passed entry list.
   * </p>
   *
   * @param fileName String
   * @param otherEntries the entries to leave out.
   * @return the list of entries with the given filename.
   *
   **/
  protected List<GIResourceEntry> getEntriesForFileName(String fileName,
      List<GIResourceEntry> otherEntries) {
    List<GIResourceEntry> fileEntries = new ArrayList<GIResourceEntry>();
    for (GIResourceEntry entry : m_entries) {
      // Make sure the file names match as well as the entry does not belong to the shared
      // or other entry lists.
      String entryFilename = entry.getFileName();
      // A null file name never matches. contains relies on GIResourceEntry.equals.
      if ((entryFilename != null) && (entryFilename.equals(fileName)) && (m_sharedEntries.contains(entry) == false)
          && (otherEntries.contains(entry) == false))
        fileEntries.add(entry);
    }
    return fileEntries;
  }

  /**
   * Detects if a key string matches the uidPattern preference setting, and if it does, extracts the
   * embedded number and returns it.
   *
   * @param userID the userID preference setting.
   * @param key the key to check for the uidPattern and extract the number from.
   * @return the extracted number, or -1 if no match occurred.
   */
  protected int extractNumberFromKeyIfUidMatch(String userID, String key) {
    // userID is placed into the regex unquoted, so any regex metacharacters in it act as pattern
    // syntax. The greedy leading ".*" makes the last userID followed by digits win: userID "ID"
    // and key "ID1_ID23" give 23. A digit run past the int range makes parseInt throw
    // NumberFormatException.
    Pattern p = Pattern.compile(".*" + userID + "([0-9]+).*");
    Matcher m = p.matcher(key);

    Boolean found = m.find();
    if (found) {
      return Integer.parseInt(m.group(1));
    }
    return -1;
  }

  /**
   * <p>
   * Goes through every key in every entry of the current entries (normal, shared and appended) and
   * notes the highest extracted number.
   * </p>
   *
   * @return the next available UID number (dynamicLargest + 1 if no larger one was found).
   *
   **/
  public int getNextUID(String userID, int dynamicLargest) {
    // The result is max(dynamicLargest, largest extracted number) + 1. With dynamicLargest 5 and a
    // key containing "ID12", the result is 13. A key without a match contributes -1, so with no
    // matches the result is dynamicLargest + 1.
    int largest = dynamicLargest;
    int current = 0;

    // To increment the UID, we must search for the largest
    // UID already in the file.

    for (GIResourceEntry entry : m_entries) {
      current = extractNumberFromKeyIfUidMatch(userID, entry.getKey());
      if (current > largest) {
        largest = current;
      }
    }

    for (GIResourceEntry entry : m_sharedEntries) {
      current = extractNumberFromKeyIfUidMatch(userID, entry.getKey());
      if (current > largest) {
        largest = current;
      }
    }

    for (GIResourceEntry entry : m_appendedEntries) {
      current = extractNumberFromKeyIfUidMatch(userID, entry.getKey());
      if (current > largest) {
        largest = current;
      }
    }

    return largest + 1;
  }

  public boolean isSharedEntry(GIResourceEntry entry) {
    // The key and the value must both be in the shared maps, though not necessarily on the same
    // entry.
    return m_sharedKeymap.containsKey(entry.getKey())
        && m_sharedValuemap.containsKey(entry.getValue());
  }

  public boolean isAppendedEntry(GIResourceEntry entry) {
    return m_appendedKeymap.containsKey(entry.getKey())
        && m_appendedValuemap.containsKey(entry.getValue());
  }

  /**
   * <p>
   * Returns true if the keymap (or the shared or appended keymap) contains the passed key.
   * </p>
   *
   * @param key the key to check for.
   * @return a boolean indicating truth or falsehood.
   *
   **/
  public boolean hasKey(String key) {
    return (m_keymap.containsKey(key) || m_sharedKeymap.containsKey(key) || m_appendedKeymap.containsKey(key));
  }

  /**
   * <p>
   * Returns true if the valuemap (or the shared or appended valuemap) contains the passed value
   * string.
   * </p>
   *
   * @param value the value to check for.
   * @return a boolean indicating truth or falsehood.
   *
   **/
  public boolean hasValue(String value) {
    return (m_valuemap.containsKey(value) || m_sharedValuemap.containsKey(value) || m_appendedValuemap.containsKey(value));
  }

  /**
   * An entry counts as known if either its key or its value appears in any of the three table
   * sets. So a new key with existing text takes the shared path in addEntry.
   */
  public boolean hasEntry(GIResourceEntry entry) {

    // An entry exists if either its key or its value is already known.
    return hasKey(entry.getKey()) || hasValue(entry.getValue());
  }

  public void addEntry(GIResourceEntry entry) {

    // A known entry never reaches m_entries. With appending active, addSharedEntry(entry, false)
    // does not register it either. In that case the entry lands in no table, and at most its file
    // names are merged into an existing match.
    if (hasEntry(entry)) {
      /* Entry already known, add it as a shared entry */
      addSharedEntry(entry, false);
    }
    else {
      addNewEntry(entry);
    }
  }

  /**
   * <p>
   * Adds an entry to the table. When reloading, the entry is only added if it does not exist in
   * the table yet; otherwise it is added as by addEntry(entry).
   * </p>
   *
   * @param entry the entry to add.
   * @param isReloading true if added by a reload from a file.
   *
   **/
  public void addEntry(GIResourceEntry entry, boolean isReloading) {
    if (!isReloading) {
      addEntry(entry);
      return;
    }

    /* Entry exists in repo, don't add as new */
    if (hasEntry(entry))
      return;

    /* Add entry */
    addNewEntry(entry);
  }

  /**
   * <p>
   * Removes the passed entry from the maps and the list it belongs to (appended or normal). Shared
   * entries are not removed.
   * </p>
   *
   * @param entry the GIResourceEntry to remove.
   *
   **/
  public void removeEntry(GIResourceEntry entry) {
    // Shared entries are never removed by this method.
    if (isSharedEntry(entry)) {
      // only remove an entry if it is not a shared entry
    }
    else if (isAppendedEntry(entry)) {
      m_appendedKeymap.remove(entry.getKey());
      m_appendedValuemap.remove(entry.getValue());
      // appendEntry also indexes appended entries in the main maps, so those entries must be
      // cleared there too.
      m_keymap.remove(entry.getKey());
      m_valuemap.remove(entry.getValue());
      removeEntry(m_appendedEntries, entry);
    }
    else {
      // Remove it from the maps.
      m_keymap.remove(entry.getKey());
      // This removes whichever entry the value map holds under this text, which may be a different
      // entry with the same value.
      m_valuemap.remove(entry.getValue());

      // Remove it from the list.
      removeEntry(m_entries, entry);
    }
  }

  /**
   * <p>
   * Removes the first GIResourceEntry with the key of the passed entry from the passed list.
   * </p>
   *
   * @param list List<GIResourceEntry>
   * @param entry the GIResourceEntry
   *
   **/
  private void removeEntry(List<GIResourceEntry> list, GIResourceEntry entry) {
    // The break after list.remove is required, because continuing the iteration would make the
    // ArrayList iterator throw ConcurrentModificationException. Entries match by key, not
    // identity, and only the first match is removed.
    for (GIResourceEntry e : list) {
      if (e.getKey().equals(entry.getKey())) {
        list.remove(e);
        break;
      }
    }
  }

  /**
   * <p>
   * Renames the key of a given resource based on the passed entry. The target takes over the value
   * and line of the source entry, the old entry is removed and the target is added.
   * </p>
   *
   * @param target is the entry with the new name.
   * @param source is the entry to rename.
   *
   **/
  public void renameEntry(GIResourceEntry target, GIResourceEntry source) {
    // findEntry prefers a shared entry. removeEntry leaves shared entries in place, so after the
    // rename both the old key and the new key exist.
    GIResourceEntry modEntry = findEntry(source.getKey());
    if (modEntry == null)
      return;

    target.setValue(modEntry.getValue());
    target.setResourceFileLine(modEntry.getResourceFileLine());

    // Now remove the old entry and add the
    // modified entry.
    removeEntry(modEntry);
    // The target carries the source's value. If that value is still in a value map, hasEntry is
    // true and the target goes through addSharedEntry rather than addNewEntry.
    addEntry(target);
  }

  /**
   * <p>
   * Duplicates an entry: the target takes over the value and line of the source entry and is
   * added.
   * </p>
   *
   * @param target is the newly named entry
   * @param source is the entry to duplicate.
   *
   **/
  public void duplicateEntry(GIResourceEntry target, GIResourceEntry source) {
    GIResourceEntry modEntry = findEntry(source.getKey());
    if (modEntry == null)
      // The source entry does not exist.
      return;

    target.setValue(modEntry.getValue());
    target.setResourceFileLine(modEntry.getResourceFileLine());

    // The source stays indexed, so the copied value can make the target count as known and route
    // it through addSharedEntry.
    addEntry(target);
  }

  public GIResourceEntry findEntry(String key) {
    // Lookup order is shared, then appended, then main, so a key present in several tables
    // resolves to the shared object.
    GIResourceEntry result = m_sharedKeymap.get(key);
    if (result != null)
      return result;

    result = m_appendedKeymap.get(key);
    if (result != null)
      return result;

    return m_keymap.get(key);
  }

  /**
   * <p>
   * Modifies an entry based on the passed entry. The entry is found based on key, and then the
   * value is modified. This does NOT modify the key. It also does not change any tables.
   * </p>
   *
   * @param entry is a entry with the key to be modified.
   *
   **/
  public void modifyEntry(GIResourceEntry entry) {
    GIResourceEntry modEntry = findEntry(entry.getKey());
    if (modEntry == null)
      return;

    // Only the value changes. The value maps still hold the entry under its old text, so hasValue,
    // getEntryForValue and tryToShareString keep matching the old text.
    modEntry.setValue(entry.getValue());
  }

  /**
   * <p>
   * Adds a shared entry to the shared entry and keymap lists of the file. If an entry matching the
   * key is already found then the file names of the passed in entry are added to it.
   * </p>
   *
   * @param entry the entry to add.
   * @param addAsShared add as shared even when appending is active.
   *
   **/
  public void addSharedEntry(GIResourceEntry entry, boolean addAsShared) {

    // The entry's key is passed to getEntryForValue, which matches it against m_valuemap values
    // first and m_keymap keys second.
    GIResourceEntry sharedEntry = getEntryForValue(entry.getKey());
    if (null != sharedEntry) {
      // Merge the files.
      for (String file : entry.getFiles()) {
        sharedEntry.addFile(file);
      }
      entry = sharedEntry;
    }

    // With doAppend on and addAsShared false, nothing is registered as shared. The isSharedEntry
    // check keeps an entry whose key and value are both already in the shared maps from being
    // added twice.
    if (!isSharedEntry(entry) && (!doAppend || addAsShared) ) {
      addSharedEntry(entry);
    }
  }

  public void addSharedEntry(GIResourceEntry entry) {
    // Add the entry to all of the tables.
    m_sharedEntries.add(entry);
    // The key is stored as given. A null value is replaced by "" before the value map put, so null
    // is never a value-map key. A later entry with the same value replaces the earlier one in the
    // value map.
    m_sharedKeymap.put(entry.getKey(), entry);
    String value = entry.getValue();
    if (value == null)
      entry.setValue("");
    m_sharedValuemap.put(entry.getValue(), entry);
  }

  public void addNewEntry(GIResourceEntry entry) {
    // Add the entry to all of the tables.
    m_entries.add(entry);
    m_keymap.put(entry.getKey(), entry);
    String value = entry.getValue();
    if (value == null)
      entry.setValue("");
    m_valuemap.put(entry.getValue(), entry);
  }

  /**
   * An appended entry is listed only in m_appendedEntries but is indexed in both the main maps and
   * the appended maps.
   */
  public void appendEntry(GIResourceEntry entry) {
    // Add the entry to all of the tables.
    m_appendedEntries.add(entry);
    m_keymap.put(entry.getKey(), entry);
    m_appendedKeymap.put(entry.getKey(), entry);
    String value = entry.getValue();
    if (value == null)
      entry.setValue("");
    m_valuemap.put(entry.getValue(), entry);
    m_appendedValuemap.put(entry.getValue(), entry);
  }

  /**
   * <p>
   * Returns the entry that matches the given (String) value, searching the value map first, then
   * the key map. Returns null if no entry has been stored for the value.
   * </p>
   *
   * @return the matching entry
   * @param value java.lang.String
   *
   **/
  public GIResourceEntry getEntryForValue(String value) {
    // Only the main maps are searched, so text held only in the shared maps yields null. A string
    // equal to an existing key also matches.
    GIResourceEntry entry = null;
    if (m_valuemap.containsKey(value)) {
      entry = m_valuemap.get(value);
    }
    else if (m_keymap.containsKey(value)) {
      entry = m_keymap.get(value);
    }
    return entry;
  }

  /**
   * <p>
   * Returns the resource key that matches the given (String) value. Returns null if no entry
   * has been stored for the value.
   * </p>
   *
   * @return String resource key
   * @param value java.lang.String
   *
   **/
  public String getKeyForValue(String value) {
    String key = null;
    GIResourceEntry entry = getEntryForValue(value);
    if (null != entry) {
      key = entry.getKey();
    }
    return key;
  }

  /**
   * <p>
   * Tries first to match a shared string, and then tries to match any string.
   * </p>
   *
   * @param s a String.
   * @return a resource key.
   *
   **/
  public String tryToShareString(String s) {
    // Lookup order is shared values, then main values, then main keys. The result is null when
    // nothing matches.
    if (m_sharedValuemap.containsKey(s))
      return m_sharedValuemap.get(s).getKey();
    else
      return getKeyForValue(s);
  }

  /**
   * <p>
   * Empties the entry tables. There are no parameters to this method.
   * </p>
   *
   **/
  protected void emptyTables() {
    // First clear the combined entry list and maps.
    m_entries.clear();
    m_keymap.clear();
    m_valuemap.clear();

    // Next clear the shared list and maps.
    m_sharedEntries.clear();
    m_sharedKeymap.clear();
    m_sharedValuemap.clear();

    // Finally clear the appended list and maps.
    m_appendedEntries.clear();
    m_appendedKeymap.clear();
    m_appendedValuemap.clear();
  }

  /**
   * Runs through the resource strings entries pseudolocalizing them. Performed in place.
   *
   */
  public void pseudolocalize(Pseudolocalizer pl) {
    for (GIResourceEntry entry : m_sharedEntries) {
      // A blank value is replaced by the pseudolocalized key.
      if (entry.getValue() == null || entry.getValue().trim().length() == 0) {
        entry.setValue(pl.pseudolocalize(entry.getKey()));
      }
      else {
        entry.setValue(pl.pseudolocalize(entry.getValue()));
      }
    }
    for (GIResourceEntry entry : m_entries) {
      if (entry.getValue() == null || entry.getValue().trim().length() == 0) {
        entry.setValue(pl.pseudolocalize(entry.getKey()));
      }
      else {
        entry.setValue(pl.pseudolocalize(entry.getValue()));
      }
    }
    for (GIResourceEntry entry : m_appendedEntries) {
      if (entry.getValue() == null || entry.getValue().trim().length() == 0) {
        entry.setValue(pl.pseudolocalize(entry.getKey()));
      }
      else {
        entry.setValue(pl.pseudolocalize(entry.getValue()));
      }
    }
  }

  /**
   * <p>
   * Writes s with a line sep, on top of the previous write.
   * </p>
   *
   * @param bw the BufferedWriter
   * @param s the string to write
   * @exception java.io.IOException in case of any problem
   *
   **/
  protected void writeln(BufferedWriter bw, String s) throws IOException {
    bw.write(s);
    bw.write(lineSeparator);
  }

  /**
   * <p>
   * Abstract method for writing entries.
   * </p>
   *
   * @param bw BufferedWriter
   * @param entry GIResourceEntry
   * @exception java.io.IOException
   *
   **/
  public abstract void writeEntry(BufferedWriter bw, GIResourceEntry entry) throws IOException;

  /**
   * <p>
   * May be overridden in subclasses as needed
   * </p>
   *
   * @param out the BufferedWriter
   * @exception IOException in case of any problem
   *
   **/
  protected void writeHeaderEntry(BufferedWriter out) throws IOException {
    // May be overridden in subclasses as needed
  }

  /**
   *
   * Writes the resource file according to the rules prescribed by the strings repository.
   *
   * @param startCommentDelimiter
   *          : useful for using ASP style comment delimiters
   * @param endCommentDelimiter
   *          : useful for using ASP style comment delimiters
   * @exception java.io.IOException in case of any problem
   *
   **/
  protected void writeFile(String startCommentDelimiter, String endCommentDelimiter)
      throws IOException {
    BufferedWriter out = null;
    try {
      // Determine the BOM encoding and the file's encoding for the writer.
      String bomEncoding = GIUtilities.getFileEncoding(this.m_resourceFile.getAbsolutePath(), null);
      String encoding =
          GIUtilities.getFileEncoding(this.m_resourceFile.getAbsolutePath(), this.m_encoding);
      out =
          new BufferedWriter(new UnicodeWriter(new FileOutputStream(m_resourceFile), bomEncoding,
              encoding));
      writeFile(out, startCommentDelimiter, endCommentDelimiter);
      out.flush();
    }
    finally {
      try {
        if (out != null)
          out.close();
      }
      catch (Exception e) {

        // A failure on close is logged rather than thrown, so it cannot replace an exception from
        // writing.
        GyzrLogger
            .getLogger(getClass())
            .error(
                CoreMessages
                    .getString("com.talmerel.scanner.resources.files.ResourceFile.PROPERT_419"),
                e);
      }
    }
  }

  protected void writeFile(BufferedWriter out, String startCommentDelimiter, String endCommentDelimiter)
      throws IOException {

    // Write any header entry that may be needed
    writeHeaderEntry(out);

    // Keep track of all the entries
    ArrayList<GIResourceEntry> writtenList = new ArrayList<GIResourceEntry>();

    // Write all the shared entries
    if (m_sharedEntries.size() > 0) {
      List<String> headerLines = new ArrayList<String>();
      headerLines.add(startCommentDelimiter
          + " "
          + GIResource.SHARED_ENTRIES_LABEL
          + ((endCommentDelimiter != null) ? (" " + endCommentDelimiter) : ""));
      writtenList.addAll(m_sharedEntries);
      writeGroup(out, headerLines, m_sharedEntries, true);
      // The start and end labels are written whenever the shared list is non-empty, even if every
      // entry in it is skipped for a blank key or value.
      writeln(out,
          startCommentDelimiter + " " + GIResource.END_SHARED_ENTRIES
              + ((endCommentDelimiter != null) ? (" " + endCommentDelimiter) : ""));
    }

    // Write out the entries grouped by source file name
    Map<String, List<GIResourceEntry>> filemap = getFileMap();
    for (String fileName : filemap.keySet()) {
      List<GIResourceEntry> fileEntries = filemap.get(fileName);
      if (fileEntries.size() > 0) {
        // is this entry for no files?
        List<String> headerLines = new ArrayList<String>();
        // The no-file group gets no header line, but writeGroup still writes its leading blank
        // line.
        if (!fileName.equals(ResourceFile.NO_FILE_ENTRIES_KEY)) {
          // if not, then make a header for this entry.
          headerLines.add(startCommentDelimiter + " " + GIResource.SOURCE_FILE_LABEL + " "
              + GIUtilities.normalizePath(fileName)
              + ((endCommentDelimiter != null) ? (" " + endCommentDelimiter) : ""));
        }

        writtenList.addAll(fileEntries);
        writeGroup(out, headerLines, fileEntries, false);
      }
    }

    // Write the appended entries
    if (m_appendedEntries.size() > 0) {
      List<String> headerLines = new ArrayList<String>();
      headerLines.add(startCommentDelimiter + " " + GIResource.APPENDED_ENTRIES_LABEL
          + ((endCommentDelimiter != null) ? (" " + endCommentDelimiter) : ""));

      List<GIResourceEntry> appendedEntries = new ArrayList<GIResourceEntry>();
      for (GIResourceEntry appendedEntry : m_appendedEntries) {
        // Appended entries that also count as shared are left out of both this group and
        // writtenList.
        if (!isSharedEntry(appendedEntry))
          appendedEntries.add(appendedEntry);
      }
      writtenList.addAll(appendedEntries);
      writeGroup(out, headerLines, appendedEntries, false);
    }

    // Then the rest of the entries in the general list that we haven't written
    for (GIResourceEntry entry : m_entries) {
      // Entries are matched by key, so any entry whose key was already written is skipped even if
      // it is a different object.
      if (hasKey(writtenList, entry.getKey()))
        // already written out
        continue;

      // Comments are written before the blank-key and blank-value check, so they appear even when
      // the entry itself is skipped. writeGroup skips both.
      if (entry.hasComments()) {
        List<String> comments = entry.getComments();
        for (String comment : comments) {
          writeln(out, comment);
        }
      }

      // skip entries with a blank key, or a blank value unless empty entries are kept
      if ((entry.getKey() != null && entry.getKey().trim().length() > 0)
          && (attributes.isKeepEmptyEntries()
              || (entry.getValue() != null && entry.getValue().trim().length() > 0))) {
        writeEntry(out, entry);
      }
    }
  }

  protected boolean hasKey(List<GIResourceEntry> list, String key) {
    for (GIResourceEntry entry : list) {
      if (entry.getKey().equals(key))
        return true;
    }
    return false;
  }

  /**
   * <p>
   * Writes a group of entries with header lines.
   * </p>
   *
   * @param writer the BufferedWriter object.
   * @param headerLines the header lines
   * @param entries the entries to write
   * @param isShared whether the group holds shared entries
   * @exception java.io.IOException in case of any problem.
   *
   **/
  private void writeGroup(BufferedWriter writer, List<String> headerLines,
      List<GIResourceEntry> entries, boolean isShared) throws IOException {

    // only write headers if there are entries to go with it.
    if (entries.size() == 0)
      return;

    // Each group starts with a blank line before its header.
    writer.write(lineSeparator);

    // write the header lines
    for (String headerLine : headerLines) {
      writeln(writer, headerLine);
    }

    // Write any start group text
    writeStartGroup(writer);

    // write the entries.
    for (GIResourceEntry entry : entries) {
      // skip entries with a blank key, or a blank value unless empty entries are kept
      if ((entry.getKey() != null && entry.getKey().trim().length() > 0)
          && (attributes.isKeepEmptyEntries()
              || (entry.getValue() != null && entry.getValue().trim().length() > 0))) {
        if (entry.hasComments()) {
          List<String> comments = entry.getComments();
          for (String comment : comments) {
            writeln(writer, comment);
          }
        }
        writeEntry(writer, entry);
      }
    }

    // Write any end group text
    writeEndGroup(writer);
  }

  /**
   *
   * This is useful for extra "start" text needed by a file type, such as the opening <Resource>
   * tag, etc.
   *
   * @param writer BufferedWriter
   * @throws IOException
   */
  protected void writeStartGroup(BufferedWriter writer) throws IOException {
    // override as needed by subclass
  }

  /**
   *
   * This is useful for extra "end" text needed by a file type, such as the closing </Resource> tag,
   * etc.
   *
   * @param writer BufferedWriter
   * @throws IOException
   */
  protected void writeEndGroup(BufferedWriter writer) throws IOException {
    // override as needed by subclass
  }

  /**
   * <p>
   * Converts characters outside printable ASCII to encoded \\uXXXX escapes.
   * </p>
   *
   * @param str a String of characters to convert to "encoded" unicodes; these enable data to be
   *          stored as 7-bit ASCII.
   * @param toUpper whether the resulting hex values should be uppercase or lowercase.
   * @return the String with all non-printable-ASCII characters converted to unicodes.
   *
   **/
  public static String convertUnicodeToEncoded(String str, boolean toUpper) {

    int len = str.length();
    StringBuffer outBuffer = new StringBuffer(len * 2);

    for (int x = 0; x < len; x++) {
      char aChar = str.charAt(x);
      // Printable ASCII is kept as is
      if ((aChar >= 0x0020) && (aChar <= 0x007e)) {
        outBuffer.append(aChar);
      }
      else {
        outBuffer.append('\\');
        outBuffer.append('u');
        // The nibbles are emitted high to low. For 0x20AC they are 2, 0, A, C.
        outBuffer.append(toHex((aChar >> 12) & 0xF, toUpper));
        outBuffer.append(toHex((aChar >> 8) & 0xF, toUpper));
        outBuffer.append(toHex((aChar >> 4) & 0xF, toUpper));
        outBuffer.append(toHex((aChar) & 0xF, toUpper));
      }
    }
    return outBuffer.toString();
  }

  /*
   * Convert a nibble to a hex character | nibble the nibble to convert.
   */
  private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
      'B', 'C', 'D', 'E', 'F'};

  private static char toHex(int nibble, boolean toUpper) {
    // The mask keeps the index in 0 to 15 whatever the caller passes.
    char hexChar = HEX_DIGITS[(nibble & 0xF)];
    if (!toUpper) {
      return Character.toLowerCase(hexChar);
    }
    return hexChar;
  }

  /**
   * Converts encoded \\uXXXX unicodes back to characters. Malformed escapes are kept as they are.
   *
   * @param str the str
   * @return the converted string.
   *
   **/
  public static String convertEncodedToUnicode(String str) {

    // Null and empty input are returned unchanged.
    if (str == null)
      return str;

    int len = str.length();
    if (len == 0)
      return str;

    StringBuffer outBuffer = new StringBuffer(len);

    for (int x = 0; x < len; x++) {

      char aChar = str.charAt(x);
      if (aChar != '\\') {
        outBuffer.append(aChar);
      }
      else if ((x + 5 < len) && ((str.charAt(x + 1) == 'u') || (str.charAt(x + 1) == 'U'))) {
        try {
          // Convert the 4 hex characters to a character
          Integer code = Integer.parseInt(str.substring(x + 2, x + 6), 16);
          // Four hex digits give at most 0xFFFF, so toChars returns a single char.
          char ch = Character.toChars(code.intValue())[0];
          outBuffer.append(ch);
          // Together with the loop increment this skips all six characters of the escape.
          x += 5;
        }
        catch (Exception e) {
          // not a valid unicode escape, append the backslash as normal
          outBuffer.append(aChar);
        }
      }
      else {
        // A backslash not starting an escape is copied as is, and the following characters are
        // handled on later iterations.
        outBuffer.append(aChar);
      }
    }

    return outBuffer.toString();
  }

}
