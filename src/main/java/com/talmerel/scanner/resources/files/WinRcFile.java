/*
 * Reads and writes a resource script of STRINGTABLE entries, together with a header file that maps
 * each entry key to a numeric id through #define lines. Construction creates any missing script or
 * header from templates. It then parses the script into entries held by the ResourceFile base
 * class, and reads the header to give those entries their ids and to find the first free id.
 * Callers change entries through the add, remove, rename, duplicate and modify methods, which
 * route each entry to the base class's shared, appended or new sets. writeFile then rewrites the
 * script through the base class's group callbacks and rebuilds the header's generated define block
 * from the same entries.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeReader;
import com.talmerel.scanner.util.UnicodeWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class WinRcFile extends ResourceFile {

	public static final String INCLUDE = "#include";
	/**
	 * Marks comment lines both when parsing the script and when the base class writes comment
	 * lines.
	 */
	protected final String COMMENT_START_STRING = "//";

	/**
	 * Group 2 captures the define text up to the number, so updateHeaderNextResourceValue can keep
	 * it and swap in only the number.
	 */
	protected Pattern NEXT_RESOURCE_VALUE_PATTERN = Pattern.compile("((#define\\s+_APS_NEXT_RESOURCE_VALUE\\s+)(\\d+))");
	/**
	 * Used with find() over the whole header text; group 2 is the defined name and group 3 its
	 * decimal value.
	 */
	protected Pattern HEADER_RESOURCE_VALUE_PATTERN = Pattern.compile("(#define\\s+([^\\s]+)\\s+(\\d+))");

	protected final String STRINGTABLE = "STRINGTABLE";

	protected static final String GYZR_DEF_START = "GLOBALYZER_DEFINITIONS";
	protected static final String GYZR_DEF_END = "END_GLOBALYZER_DEFINITIONS";
	protected static final String BEGIN = "BEGIN";
	protected static final String END = "END";
	/**
	 * Template text that is removed from the script and replaced by the generated define block in
	 * the header.
	 */
	protected static final String GLOBALYZER_BLOCK_PLACEHOLDER = "<GLOBALYZER_BLOCK_PLACEHOLDER>";

	protected String m_templateFileName = "winRcTemplate.rc";

	public String m_defaultHeaderFile = "resource.h";
	public String m_defaultHeaderInclude = "#include \"resource.h\"";
	protected File m_headerFile;
	/**
	 * First id handed to entries that have none; loadHeaderFile raises it so that new ids land
	 * after every id already loaded.
	 */
	private int m_headerStartId = 1;

	/**
	 * Read from configuration, defaulting to false; when true, added, duplicated and renamed
	 * strings go to the appended set instead of the new set.
	 */
	private boolean doAppend = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);

	/**
	 * Takes the header path separately because ids live in the header, not in the script.
	 */
	public WinRcFile(String encoding, String sourceEncoding, String rFilePath,
			String hFilePath, ResourceFileAttributes attributes) {
		super(encoding, sourceEncoding, attributes, new File(rFilePath));
		initialize(encoding, sourceEncoding, rFilePath, hFilePath, attributes);
	}

	/**
	 * Same as the short constructor, but with a custom script template, header template name and
	 * include line. These are assigned before initialize so that template creation and include
	 * rewriting use them.
	 */
	public WinRcFile(String encoding, String sourceEncoding, String rFilePath,
			String hFilePath, String resourceTemplate,
			String defaultHeaderFile, String defaultInclude, ResourceFileAttributes attributes) {
		super(encoding, sourceEncoding, attributes, new File(rFilePath));

		m_templateFileName = resourceTemplate;
		m_defaultHeaderFile = defaultHeaderFile;
		m_defaultHeaderInclude = defaultInclude;

		initialize(encoding, sourceEncoding, rFilePath, hFilePath, attributes);
	}

	/**
	 * Order matters: missing files are created first so loading finds them, and the script is
	 * loaded before the header because loadHeaderFile sets ids only on entries that findEntry can
	 * already see. Failures are logged and reported to the controller instead of thrown, so
	 * construction always completes.
	 */
	protected void initialize(String encoding, String sourceEncoding, String rFilePath,
			String hFilePath, ResourceFileAttributes attributes) {

		doAppend = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);

		m_headerFile = new File(hFilePath);

		try {
			if (!m_resourceFile.exists()){
				createResourceFileFromTemplate(m_templateFileName);
			}
			if (!m_headerFile.exists()){
				createHeaderFromTemplate(m_defaultHeaderFile);
			}

			loadResourceFile();
			loadHeaderFile("_APS_NEXT_RESOURCE_VALUE", "_APS_");
		}
		catch (Exception e) {
			String msg = CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.UNABLET_432") + rFilePath;
			GyzrLogger.getLogger(getClass()).error(msg, e );
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
		}
	}

	public File getHeaderFile() {
		return m_headerFile;
	}

	/**
	 * Falls back to the platform default separator when the file cannot be read.
	 */
	protected String getFileLineSep(File f) {
		String linesep = LineSeparatorRecognizer.getDefaultSeparator();
		try {
			linesep = LineSeparatorRecognizer.getStringLineSep(FileUtils.readFileToString(f, m_encoding));
		} catch (IOException e) { }

		return linesep;
	}

	/**
	 * Needs at least two characters, so a lone quote character is not treated as quoted.
	 */
	protected boolean isQuoted(String s) {
		if (s != null && s.length() >= 2) {
			char first = s.charAt(0);
			char last = s.charAt(s.length() - 1);
			return ((first == '\"') && (last == '\"'));
		}
		return false;
	}

	protected String addQuotes(String s) {
		StringBuffer buffer = new StringBuffer(s);
		buffer.insert(0, '\"');
		buffer.insert(buffer.length(),'\"');
		return buffer.toString();
	}

	/**
	 * Doubles every lone quote and leaves an existing pair of quotes alone, then escapes line
	 * separators. Because pairs are skipped, running it again on its own output changes no quotes.
	 * Example: say "hi" finds the quote at 4 followed by h, so it becomes say ""hi"; the search
	 * resumes at 6 and finds the last quote at 8, which is the final character and is doubled,
	 * giving say ""hi"".
	 */
	public String escapeStringInternal(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}

		StringBuilder buf = new StringBuilder(s);

		int idx = buf.indexOf("\"");
		if (idx == -1) {
			// No quotes to double, so only line separators need escaping.
			return LineSeparatorRecognizer.escapeLineSeparators(s,"\\\\012");
		}

		// Each replacement lengthens the buffer by one, so the next search starts two characters
		// on to skip both quotes of the new pair.
		while (idx != -1 || idx >= buf.length()) {
			// Found a quotation character, if there
			// is not another after it then replace
			if (idx < buf.length()-1) {
				if (buf.charAt(idx + 1) == '\"') {
					// Found two quotes, move on
					idx = buf.indexOf("\"", idx + 2);
				}
				else {
					// Did not find 2nd quote, replace
					buf.replace(idx, idx + 1, "\"\"");
					idx = buf.indexOf("\"", idx + 2);
				}
			}
			else {
				buf.replace(idx, idx + 1, "\"\"");
				idx = buf.indexOf("\"", idx + 2);
			}
		}
		String escapedString = buf.toString();
		return LineSeparatorRecognizer.escapeLineSeparators(escapedString,"\\\\012");
	}

	/**
	 * Strips the outer quotes and escapes the value the same way addString does, but always files
	 * the entry in the shared set.
	 */
	public void addSharedString(String key, String value, String filePath, int lineNum, List<String> commentLines) {
		if (isQuoted(value)) {
			value = value.substring(1, value.length() - 1);
		}

		value = escapeStringInternal(value);

		GIResourceEntry entry = new GIResourceEntry(key, value, filePath, lineNum);
		if (commentLines != null && commentLines.size() > 0) {
			entry.addComments(commentLines);
		}

		addSharedEntry(entry, false);
	}

	/**
	 * Precedence: append wins, otherwise a key already present becomes shared, otherwise the entry
	 * is new. The existence check runs before the entry is stored, so it reflects the state before
	 * this call.
	 */
	public void addString(String key, String value, String filePath, int lineNum, List<String> commentLines, boolean append) {
		if (isQuoted(value)) {
			value = value.substring(1, value.length() - 1);
		}

		value = escapeStringInternal(value);

		GIResourceEntry entry = new GIResourceEntry(key, value, filePath, lineNum);
		if (commentLines != null && commentLines.size() > 0) {
			entry.addComments(commentLines);
		}

		boolean entryExists = hasEntry(entry);

		if (append) {
			appendEntry(entry);
		}
		else if (entryExists) {
			addSharedEntry(entry, false);
		}
		else {
			addNewEntry(entry);
		}
	}

	/**
	 * On reload an entry already held is ignored, so reading the same entries again does not turn
	 * them into shared entries.
	 */
	public void addString(GIResourceEntry entry, boolean isReloading) {
		if (!isReloading){
			addString(entry);
			return;
		}

		// When reloading, skip entries that are already present
		if (hasEntry(entry)) {
			return;
		}

		addString(entry);
	}

	public void addString(GIResourceEntry entry){
		addString(entry.getKey(), entry.getValue(), entry.getFileName(), 1, entry.getComments(), doAppend);
	}

	/**
	 * An intKey of -1 means none was given: the next id is one above the largest id in the map.
	 * Example: with keys 3 and 7 present it uses 8; on an empty map it uses 1. Keys sharing an id
	 * go into a sorted set, so duplicates collapse.
	 */
	protected void addToHeaderMap(Map<Integer, Set<String>> headerMap, int intKey, String key) {
		int nextIntKey;

		if (intKey == -1){
			nextIntKey = 0;
			for (Integer id : headerMap.keySet() ) {
				if (id > nextIntKey )
					nextIntKey = id;
			}
			nextIntKey++;
		}
		else {
			nextIntKey = intKey;
		}

		if (! headerMap.containsKey(nextIntKey))
			headerMap.put(nextIntKey, new TreeSet<String>());

		Set<String> keySet = headerMap.get(nextIntKey);
		keySet.add(key);
	}

	/**
	 * Copies the template line by line using this file's line separator. A missing template or any
	 * error is logged and reported, and the target is then left as it was.
	 */
	protected void createFileFromTemplate(File templateFile, File targetFile, String encoding) {
		try {
			if (templateFile.exists()) {
				List<String> templateStrings = FileUtils.readLines(templateFile, encoding);
				FileUtils.writeLines(targetFile, encoding, templateStrings, lineSeparator);
			}
			else {
				String templateFileNotFound = CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.TEMPLAT_399") + templateFile.getAbsolutePath();
				GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, templateFileNotFound);
				GyzrLogger.getLogger(getClass()).error(templateFileNotFound);
			}
		} catch (Throwable e) {
			String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.UNABLET_433"), targetFile.getAbsolutePath(), templateFile.getAbsolutePath());
			GyzrLogger.getLogger(getClass()).error( msg, e );
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
		}
	}

	/**
	 * Errors from locating the template are reported, not thrown, so callers continue even if no
	 * header was created.
	 */
	protected void createHeaderFromTemplate(String templateFileName){
		try {
			File templateFile = GIUtilities.getTemplateFile(getClass(), templateFileName);
			createFileFromTemplate(templateFile, m_headerFile, m_sourceEncoding);
		} catch (Throwable e) {
			String msg = CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.UNABLET_401") + templateFileName;
			GyzrLogger.getLogger(getClass()).error( msg, e );
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
		}

	}

	/**
	 * Unlike a plain copy, the template's include line is rewritten to name the actual header file
	 * before the new script is written.
	 */
	protected void createResourceFileFromTemplate(String templateFileName){
		try {
			File templateFile = GIUtilities.getTemplateFile(getClass(), templateFileName);

			if (templateFile.exists()) {
				List<String> templateStrings = FileUtils.readLines(templateFile, m_encoding);

				// Update the import to be the correct file name:
				templateStrings = updateHeaderInclude(templateStrings, false);
				FileUtils.writeLines(m_resourceFile, m_encoding, templateStrings, lineSeparator);
			}
			else {
				String templateFileNotFound = CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.TEMPLAT_399") + templateFileName;
				GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, templateFileNotFound);
				GyzrLogger.getLogger(getClass()).error(templateFileNotFound);
			}
		} catch (Throwable e) {
			GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.UNABLET_434") + templateFileName);
		}
	}

	/**
	 * Line-driven state machine. Outside a STRINGTABLE, special comment lines choose where later
	 * entries go: a source file label, the shared set, the appended set, or none. Inside a table,
	 * ordinary comment lines collect and attach to the next entry. Entries are either single-line,
	 * key then an optionally L-prefixed quoted value, or multi-line, running from an open quote to
	 * a later line that ends with a quote.
	 */
	public synchronized void loadResourceFile() throws IOException {
		BufferedReader in = null;

		try {
			if (m_resourceFile.exists()) {
				in = new BufferedReader(new UnicodeReader(new FileInputStream(m_resourceFile), m_encoding));

				Pattern appendedEntriesCommentPattern = Pattern.compile("^//\\s*" + GIResource.APPENDED_ENTRIES_LABEL + "$");
				Pattern sharedEntriesCommentPattern = Pattern.compile("^//\\s*(" + GIResource.SHARED_ENTRIES_LABEL + "|" +GIResource.GLOBAL_COMMENT + ")$");
				Pattern sourceFileCommentPattern = Pattern.compile("^//\\s*" + GIResource.SOURCE_FILE_LABEL + "\\s+(.+?)$");
				Pattern noFileCommentPattern = Pattern.compile("^//\\s*" + GIResource.NO_FILE_LABEL + "\\s*$");

				// matches() must cover the whole trimmed line, so only a line that is exactly
				// STRINGTABLE opens a table.
				Pattern stringtablePattern = Pattern.compile("^STRINGTABLE");
				Pattern beginPattern = Pattern.compile("^BEGIN$");
				Pattern endPattern = Pattern.compile("^END$");

				// The value group is greedy and stops at the last quote, so doubled quotes inside
				// the value stay in it.
				Pattern singleLineEntryPattern = Pattern.compile("^(\\S+)\\s+L?\"(.*)\"$");
				Pattern firstLineEntryPattern = Pattern.compile("^(\\S+)\\s+L?\"(.*)$");
				// Takes any line that does not end in a quote, including an empty line, as a
				// middle line of a multi-line value.
				Pattern nextLineEntryPattern = Pattern.compile("^(.*)(?<!\")$");
				Pattern lastLineEntryPattern = Pattern.compile("^(.*)\"$");

				boolean inGlobalyzerBlock = false;
				boolean inStringtableBlock = false;

				boolean inSharedBlock = false;
				boolean inAppendedBlock = false;
				boolean inMultilineEntry = false;
				String sourceFileName = null;
				List<String> commentLines = new ArrayList<String>();
				String key = "";
				String value = "";
				GIResourceEntry entry = null;
				int lineno = 0;

				// lineno counts from 1 and stays in step with line, so each entry records the
				// script line where it was completed.
				String line = in.readLine();
				lineno ++;
				while (null != line) {
					String trimmedLine = line.trim();

					if (inStringtableBlock) {
						if (inMultilineEntry) {
							Matcher nextLineEntryMatch = nextLineEntryPattern.matcher(trimmedLine);
							Matcher lastLineEntryMatch = lastLineEntryPattern.matcher(trimmedLine);

							if (nextLineEntryMatch.matches()) {
								// Joins the value's lines with the U+E009 marker;
								// prepareResourceValue turns these markers back into line breaks
								// when writing.
								value += "\ue009" + nextLineEntryMatch.group(1);
							}
							else if (lastLineEntryMatch.matches()) {
								value += "\ue009" + lastLineEntryMatch.group(1);
								// A multi-line value is stored as read, without the Unicode
								// conversion, quote stripping and escaping that single-line values
								// get.
								entry = new GIResourceEntry(key, value);
								entry.setResourceFileLine(lineno);
								inMultilineEntry = false;
								entry.addComments(commentLines);
								commentLines.clear();
								// Routing follows the most recent section comment; only entries
								// outside the shared and appended sections record the source file.
								if (inSharedBlock) {
									addSharedEntry(entry);
								}
								else if (inAppendedBlock) {
									appendEntry(entry);
								}
								else {
									if (null != sourceFileName) {
										entry.addFile(sourceFileName);
									}
									addNewEntry(entry);
								}
							}
							else {
								GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.INVALID_435") + trimmedLine);
							}
						}
						else if (trimmedLine.startsWith(COMMENT_START_STRING)) {
							// Comment line
							commentLines.add(line);
						}
						else {
							// The complete single-line form is tried first, so a line with both
							// quotes is never taken as the start of a multi-line value.
							Matcher singleLineEntryMatch = singleLineEntryPattern.matcher(trimmedLine);

							if (singleLineEntryMatch.matches()) {
								// Found a matching resource entry...

								key = singleLineEntryMatch.group(1);
								value = singleLineEntryMatch.group(2);
								entry = new GIResourceEntry(key, value);
								entry.setResourceFileLine(lineno);
								if (commentLines.size() > 0){
									entry.addComments(commentLines);
									commentLines.clear();
								}

								// Conversion happens before quote stripping and escaping, so
								// escape codes are decoded first and any quotes they produce are
								// then doubled like the others.
								key = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(entry.getKey()) : entry.getKey();
								entry.setKey(key);
								value = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(entry.getValue()) : entry.getValue();
								if (isQuoted(value)) {
									value = value.substring(1, value.length() - 1);
								}

								value = escapeStringInternal(value);
								entry.setValue(value);

								if (inSharedBlock) {
									addSharedEntry(entry);
								}
								else if (inAppendedBlock) {
									appendEntry(entry);
								}
								else {
									if (null != sourceFileName) {
										entry.addFile(sourceFileName);
									}

									addNewEntry(entry);
								}
							}
							else {
								Matcher firstLineEntryMatch = firstLineEntryPattern.matcher(trimmedLine);
								Matcher endMatch = endPattern.matcher(trimmedLine);
								Matcher beginMatch = beginPattern.matcher(trimmedLine);

								// Checked in this order: start of a multi-line value, then END,
								// which closes the table, then BEGIN, which keeps it open. Other
								// lines in the table are ignored.
								if (firstLineEntryMatch.matches()) {
									// Found the beginning of a multiline entry "key" "first line of value\$"
									key = firstLineEntryMatch.group(1);
									value = firstLineEntryMatch.group(2);
									inMultilineEntry = true;
								}
								else if (endMatch.matches()) {
									inStringtableBlock = false;
								}
								else if (beginMatch.matches()) {
									inStringtableBlock = true;
								}
							}
						}
					}
					else if (trimmedLine.startsWith(COMMENT_START_STRING)) {
						Matcher sourceFileCommentMatch = sourceFileCommentPattern.matcher(trimmedLine);
						Matcher sharedEntriesCommentMatch = sharedEntriesCommentPattern.matcher(trimmedLine);
						Matcher appendedEntriesCommentMatch = appendedEntriesCommentPattern.matcher(trimmedLine);
						Matcher noFileCommentMatch = noFileCommentPattern.matcher(trimmedLine);

						// A source file label resets the shared and appended flags, and the shared
						// and appended labels clear the source file, so only one routing mode is
						// active at a time.
						if (sourceFileCommentMatch.matches() || sharedEntriesCommentMatch.matches() || appendedEntriesCommentMatch.matches()) {
							if (!inGlobalyzerBlock) {
								// Found first GLOBALYZER comment
								inGlobalyzerBlock = true;
							}

							if (sourceFileCommentMatch.matches()) {
								inSharedBlock = false;
								inAppendedBlock = false;
								sourceFileName = sourceFileCommentMatch.group(1);
							}
							else if (sharedEntriesCommentMatch.matches()) {
								inSharedBlock = true;
								inAppendedBlock = false;
								sourceFileName = null;
							}
							else if (appendedEntriesCommentMatch.matches()) {
								inSharedBlock = false;
								inAppendedBlock = true;
								sourceFileName = null;
							}
						}
						else if (noFileCommentMatch.matches()) {
							inSharedBlock = false;
							inAppendedBlock = false;
							sourceFileName = null;
						}
					}
					else {
						Matcher stringtableMatch = stringtablePattern.matcher(trimmedLine);
						if (stringtableMatch.matches()) {
							inStringtableBlock = true;
						}
					}
					line = in.readLine();
					lineno ++;
				}
			} else {
				// A missing script is logged but not reported as an error status, unlike a read
				// failure.
				GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.RESOURC_436") + m_resourceFile.getName());
			}
		}
		catch (IOException e) {
			String errorMsg = CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.UNABLET_437") + m_resourceFile.getName();
			GyzrLogger.getLogger(getClass()).error(errorMsg);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, errorMsg, e);
		}
		finally {
			// Close errors are ignored, because by then the entries have already been loaded.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) { }
			}
		}
	}

	/**
	 * Scans every define in the header. Names starting with skipPrefix are ignored, except
	 * nextResourceValue, whose number seeds m_headerStartId. Every other name whose entry is
	 * loaded gets that number as its id. Numbers that fail to parse, for example ones too large
	 * for an int, are skipped silently.
	 */
	protected void loadHeaderFile(String nextResourceValue, String skipPrefix) throws IOException {
		// A missing header only logs a warning, leaving entries without ids and the start id
		// unchanged.
		if (m_headerFile == null || !m_headerFile.exists()) {
			String errorMsg = "Unable to load WinRc header file " + m_headerFile.getAbsolutePath();
			GyzrLogger.getLogger(getClass()).warn(errorMsg);
			return;
		}

		String headerFileBuffer = GIUtilities.readFile(m_headerFile, m_sourceEncoding);

		Matcher defineMatcher = HEADER_RESOURCE_VALUE_PATTERN.matcher(headerFileBuffer);
		while(defineMatcher.find()) {
			String key = defineMatcher.group(2);

			if (key.startsWith(skipPrefix)) {
				if (key.equals(nextResourceValue)) {
					try {
						m_headerStartId = Integer.parseInt(defineMatcher.group(3));
					}
					catch (Exception e) {}
				}
			}
			else {
				GIResourceEntry entry = findEntry(key);
				if (entry != null) {
					try {
						// Updates an entry to set the value of its Id
						entry.setId(Integer.parseInt(defineMatcher.group(3)));
					}
					catch (Exception e) {}
				}
			}
		}

		// Correctly set the next available id
		TreeSet<Integer> keySet=new TreeSet<Integer>();
		// Raises the start id past the highest id found. Example: if the next-value define says
		// 101 but an entry has id 120, m_headerStartId becomes 121; if every entry id is below
		// 101, it stays 101.
		List<GIResourceEntry> entries = getAllEntries();
		for (GIResourceEntry e : entries) {
			keySet.add(e.getId());
		}

		if (keySet.isEmpty()) {
			return;
		}
		Integer lastValue = keySet.last();
		if (lastValue == null) {
			return;
		}
		if (m_headerStartId <= lastValue) {
			m_headerStartId = lastValue + 1;
		}

	}

	/**
	 * Rewrites the default header file name on the include line to this header's actual name, so a
	 * template line #include "resource.h" becomes #include "app_res.h" for a header named
	 * app_res.h. On a line without the include, the placeholder text is removed instead. Every
	 * other line passes through unchanged.
	 */
	protected List<String> updateHeaderInclude(List<String> rcTemplateLines, boolean processGlobalBlockPlaceHolder) {
		List<String> results = new ArrayList<String>();
		for (String s : rcTemplateLines) {
			boolean added = false;
			int startImport = s.indexOf(m_defaultHeaderInclude);
			if (startImport > -1) {
				StringBuffer buff = new StringBuffer(s);
				int startFileName = buff.indexOf(m_defaultHeaderFile, startImport);
				int endFileName = startFileName + m_defaultHeaderFile.length();
				String hFileName = m_headerFile.getName();
				buff.replace(startFileName, endFileName, hFileName);
				results.add(buff.toString());
				added = true;
			}
			else {
				int placeholderIndex = s.indexOf(GLOBALYZER_BLOCK_PLACEHOLDER);
				if (placeholderIndex > -1) {
					StringBuffer buff = new StringBuffer(s);
					buff.replace(placeholderIndex, placeholderIndex + GLOBALYZER_BLOCK_PLACEHOLDER.length(), "");
					results.add(buff.toString());
					added = true;
				}
			}

			if (!added) {
				results.add(s);
			}
		}
		return results;
	}

	/**
	 * Builds an id to key-set map sorted by id. Entries without an id (-1) take consecutive ids
	 * from m_headerStartId in entry order. Example: start 101 and entries with ids -1, 5, -1 give
	 * 101, 5 and 102. The ids are not stored back on the entries, and several keys may share one
	 * id.
	 */
	protected Map<Integer, Set<String>> createHeaderMap() {
		List<GIResourceEntry> entries = getAllEntries();
		Map<Integer, Set<String>> headerMap = new TreeMap<Integer, Set<String>>();

		int nextIntKey =  m_headerStartId;
		for (GIResourceEntry entry : entries) {
			String key = entry.getKey();

			int id = entry.getId() == -1 ? nextIntKey++ : entry.getId();

			if (! headerMap.containsKey(id))
				headerMap.put(id, new TreeSet<String>());

			Set<String> keySet = headerMap.get(id);

			// Add entry only if it doesn't exist.
			if (!keySet.contains(key)) {
				keySet.add(key);
			}
		}

		return headerMap;
	}

	public void writeHeaderFile() throws IOException {
		if (m_headerFile == null) {
			return;
		}

		// Two detections are made: one without a default, passed to the writer as the
		// byte-order-mark encoding, and one falling back to the source encoding, used for reading
		// and writing text.
		String bomEncoding = GIUtilities.getFileEncoding(m_headerFile.getAbsolutePath(), null);
		String encoding = GIUtilities.getFileEncoding(m_headerFile.getAbsolutePath(), m_sourceEncoding);

		StringBuffer headerFileBuffer = new StringBuffer();
		if (m_headerFile.exists()){
			headerFileBuffer.append(FileUtils.readFileToString(m_headerFile, encoding));
		}
		// The header is regenerated from its template and read back, so when the template is
		// found, the block is inserted into the template text rather than into the file's earlier
		// content.
		createHeaderFromTemplate(m_defaultHeaderFile);
		headerFileBuffer = new StringBuffer();
		headerFileBuffer.append(FileUtils.readFileToString(m_headerFile, encoding));

		// Creates this block and puts it inside the .h file
		StringBuffer blockBuffer = new StringBuffer();
		blockBuffer.append("// " + GYZR_DEF_START + lineSeparator);

		Map<Integer, Set<String>> headerMap = createHeaderMap();

		// Ids come out ascending from the TreeMap and keys sorted within each id, so the same
		// entries always produce the same block.
		for (Integer id : headerMap.keySet() ) {
			Set<String> keySet = headerMap.get(id);
			for (String key : keySet ) {

				key = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(key, attributes.isConvertUnicodeToEncodedUppercase()) : key;
				blockBuffer.append("#define " + key + "\t\t" + id + lineSeparator);
			}
		}

		blockBuffer.append("// " + GYZR_DEF_END + " " + lineSeparator);

		// The block goes where the template's placeholder is, or at the end when there is none.
		int placeholderIndex = headerFileBuffer.indexOf(GLOBALYZER_BLOCK_PLACEHOLDER);
		if (placeholderIndex > -1) {
			headerFileBuffer.replace(placeholderIndex, placeholderIndex + GLOBALYZER_BLOCK_PLACEHOLDER.length(), blockBuffer.toString());
		}
		else {
			headerFileBuffer.append(blockBuffer.toString());
		}

		// Must run after the block is built from the same map, so the next-value define ends up
		// one past the highest id written.
		updateHeaderNextResourceValue(headerMap, headerFileBuffer);

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new UnicodeWriter(new FileOutputStream(m_headerFile), bomEncoding, encoding));
			out.write(headerFileBuffer.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.WRITEHE_404"), e);
				}
			}
		}
	}

	/**
	 * Values read as multi-line get their U+E009 markers turned back into line breaks. Other
	 * values longer than 4097 characters are broken at the last space at or before index 4096.
	 * Example: a 5000 character value with its last early space at 3000 writes characters 0 to
	 * 2999, then a line break, then the remaining 2000 characters starting with that space. A
	 * value with no usable space is written whole.
	 */
	public String prepareResourceValue(String value) {
		StringBuffer preparedValueBuffer = new StringBuffer("");
		if (value.indexOf('\ue009') != -1) {
			preparedValueBuffer.append(value.replaceAll("\ue009", lineSeparator));
		}
		else {
			if (value.length() > 4097) {
				StringBuffer valueBuffer = new StringBuffer(value);
				int lastSpaceIndex = valueBuffer.lastIndexOf(" ", 4096);
				if (lastSpaceIndex > -1) {
					preparedValueBuffer.append(valueBuffer.substring(0, lastSpaceIndex));
					valueBuffer.delete(0, lastSpaceIndex);
				}

				// Only a space after index 0 splits again; a piece that now begins with its kept
				// space and has no other space ends the loop.
				while (valueBuffer.length() > 4097) {
					lastSpaceIndex = valueBuffer.lastIndexOf(" ", 4096);
					if (lastSpaceIndex > 0) {
						preparedValueBuffer.append(lineSeparator + valueBuffer.substring(0, lastSpaceIndex));
						valueBuffer.delete(0, lastSpaceIndex);
					}
					else {
						// No further space to split at; the rest is appended below
						break;
					}
				}
				if (valueBuffer.length() > 0) {
	    			preparedValueBuffer.append(valueBuffer);
				}
			}
			else {
	    		preparedValueBuffer.append(value);
	    	}
		}
		return preparedValueBuffer.toString();
	}

	/**
	 * Entries with a blank key are never written. Blank values are dropped unless the attributes
	 * keep empty entries. Quotes in the value are already doubled when the entry was added, so the
	 * value is wrapped in quotes without further escaping.
	 */
	@Override
	public void writeEntry(BufferedWriter out, GIResourceEntry entry) throws IOException {
		if (entry.getKey() == null || entry.getKey().trim().length() == 0) {
			return;
		}
		else if (!attributes.isKeepEmptyEntries() && (entry.getValue() == null || entry.getValue().trim().length() <= 0)) {
			return;
		}

		String key = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(entry.getKey(), attributes.isConvertUnicodeToEncodedUppercase()) : entry.getKey();
		String value = attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(entry.getValue(), attributes.isConvertUnicodeToEncodedUppercase()) : entry.getValue();

		out.write("    " + key + "    \"" + prepareResourceValue(value) + "\"" + lineSeparator);
	}

	/**
	 * Delegates to the base writer, passing the comment marker that loadResourceFile recognises
	 * for the section labels it writes.
	 */
	public void writeResourceFile(ScanConfiguration scanConfig, GIResource resource) throws IOException {
		writeFile(COMMENT_START_STRING, null);
	}

	/**
	 * Both files are rewritten on each call, the script first and then the header generated from
	 * the same entries.
	 */
	@Override
	public void writeFile(ScanConfiguration scanConfig, GIResource resource) throws IOException {
		writeResourceFile(scanConfig, resource);
		writeHeaderFile();
	}

	/**
	 * Copies the script template as the opening of the written script, with the include line
	 * pointing at this header and the placeholder removed.
	 */
	@Override
	protected void writeHeaderEntry(BufferedWriter out) throws IOException {
		File templateFile = GIUtilities.getTemplateFile(getClass(), m_templateFileName);

		if (templateFile.exists()) {
			List<String> templateStrings = FileUtils.readLines(templateFile, m_encoding);
			templateStrings = updateHeaderInclude(templateStrings, true);
			for (String s : templateStrings) {
				out.write(s + lineSeparator );
			}
		}
		else {
			String templateFileNotFound = CoreMessages.getString("com.talmerel.scanner.resources.files.MessageFile.TEMPLAT_399") + m_templateFileName;
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, templateFileNotFound);
			GyzrLogger.getLogger(getClass()).error(templateFileNotFound);
		}
	}

	/**
	 * Writes the STRINGTABLE, BEGIN and END lines, each alone on its line, so loadResourceFile's
	 * exact-line patterns recognise them when the file is read back.
	 */
	@Override
	protected void writeStartGroup(BufferedWriter writer) throws IOException {
		writer.write(STRINGTABLE + lineSeparator);
		writer.write(BEGIN + lineSeparator);
	}

	@Override
	protected void writeEndGroup(BufferedWriter writer) throws IOException {
		writer.write(END + lineSeparator);
	}

	/**
	 * Returns the highest id, or -1 for an empty map, which callers treat as nothing to update.
	 */
	public synchronized int getLastResourceValue(Map<Integer, Set<String>> headerMap) {
	    TreeSet<Integer> keySet=new TreeSet<Integer>(headerMap.keySet());
		if (keySet.isEmpty()) {
			return -1;
		}
		Integer lastValue = keySet.last();
		return lastValue;
	}

	/**
	 * Keeps the define text up to the number and replaces only the number. Example: ids 5, 101 and
	 * 102 turn a next-value define of 150 into 103. An empty map leaves the buffer unchanged, and
	 * a header without that define only logs a warning.
	 */
	public synchronized void updateHeaderNextResourceValue(Map<Integer, Set<String>> headerMap, StringBuffer headerFileBuffer) {
		Matcher nextResourceValueMatch = NEXT_RESOURCE_VALUE_PATTERN.matcher(headerFileBuffer);
		if (nextResourceValueMatch.find()) {
			int lastValue = getLastResourceValue(headerMap);
			if (lastValue == -1) {
				return;
			}
			int nextValue = lastValue + 1;
			String replacement = nextResourceValueMatch.group(2) + nextValue;
			headerFileBuffer.replace(nextResourceValueMatch.start(), nextResourceValueMatch.end(), replacement).toString();
		}
		else {
			GyzrLogger.getLogger(getClass()).warn(CoreMessages.getString("com.talmerel.scanner.resources.files.WinRcFile.NOMATCH_438"));
		}
	}

	/**
	 * Shared entries can serve more than one source, so they are never removed here.
	 */
	public void removeString(GIResourceEntry entry) {
		// Shared entries are kept
		if (isSharedEntry(entry)) {
			return;
		}
		removeEntry(entry);
	}

	/**
	 * Copies the value and script line of the entry currently held under the source key, not of
	 * the argument; an unknown key does nothing. The copy is then stored according to the append
	 * setting.
	 */
	public void duplicateString(GIResourceEntry sourceEntry, GIResourceEntry targetEntry) {
		GIResourceEntry modEntry = findEntry(sourceEntry.getKey());
		if (modEntry == null){
			return;
		}

		targetEntry.setValue(modEntry.getValue());
		targetEntry.setResourceFileLine(modEntry.getResourceFileLine());

		if (doAppend) {
			appendEntry(targetEntry);
		}
		else {
			addNewEntry(targetEntry);
		}
	}

	/**
	 * Like duplicateString, but removes the source through removeString first, so a shared source
	 * stays in place and is copied rather than moved.
	 */
	public void renameString(GIResourceEntry sourceEntry, GIResourceEntry targetEntry) {
		GIResourceEntry modEntry = findEntry(sourceEntry.getKey());
		if (modEntry == null){
			return;
		}

		targetEntry.setValue(modEntry.getValue());
		targetEntry.setResourceFileLine(modEntry.getResourceFileLine());

		removeString(modEntry);

		if (doAppend) {
			appendEntry(targetEntry);
		}
		else {
			addNewEntry(targetEntry);
		}
	}

	public void modifyString(GIResourceEntry entry) {
		super.modifyEntry(entry);
	}

}
