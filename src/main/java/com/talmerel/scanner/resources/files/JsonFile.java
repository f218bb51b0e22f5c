/*
 * Reads a JSON-like resource file line by line into resource entries and writes it back,
 * optionally nesting the entries under a dotted object path taken from the scan configuration.
 * load first checks brace balance with check, then walks the file with two readers kept one line
 * apart. It tracks depth to decide which lines become key/value entries and which are kept
 * verbatim in commentLines. Entries read before the target object is closed are added as shared
 * entries, later ones are appended. writeFileJson replays shared entries, closing braces, appended
 * entries and leftover commentLines, using state that load leaves in fields (temp2, deleteString,
 * wholeHierarchy, nonHierarchyexist).
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceEntry;
import com.talmerel.scanner.resources.GIResourceKey;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonFile extends ResourceFile {
	private final static String COMMENTCHAR = "{";

	private String hierarchy = ScanConfiguration.getHierarchString();
	private boolean wholeHierarchy = false;
	private boolean hasHierarchy = false;
	private boolean noResourceFile = true;
	private boolean nonHierarchyexist = false;
	private boolean createHierarchy = false;
	private String frontLine = "";
	private String deleteString = "";

	List<String> commentLines = new ArrayList<String>();

	public JsonFile(String encoding, String sourceEncoding, String filePath,
			ResourceFileAttributes attributes) {
		super(encoding, sourceEncoding, attributes, new File(filePath));

		// A missing file is created empty and then loaded like an existing one. Any failure,
		// including a failed create, is logged and reported as an ERROR status rather than thrown,
		// so the object can exist without loaded entries.
		try {
			if (m_resourceFile.exists()) {
				load();
			} else {
				if (!(m_resourceFile.createNewFile()))
					throw new IOException(CoreMessages.
							getString("com.talmerel.scanner.investigator.ScanController.UNABLET_341"));

				load();
			}

		} catch (Exception ex) {
			String msg = CoreMessages.getString("com.talmerel.scanner.resources.files.JsonFile.PLEASEC_395");
			GyzrLogger.getLogger(getClass()).error(msg, ex);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, ex);
		}

	}

	/**
	 * Returns true when a line contains none of quote-comma, space-quote, either brace or colon,
	 * and load then treats it as a continuation of the previous line; e.g. `more text` continues,
	 * while `"k": "v",` does not.
	 */
	private boolean continueLine(String s) {
		if (s.contains("\",") || s.contains(" \"") || s.contains("}")
				|| s.contains("{") || s.contains(":")) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void writeEntry(BufferedWriter writer, GIResourceEntry entry)
			throws IOException {
		// Indents with space_hierarchy1, which load fills through analyHierarchy1, and always ends
		// with a comma; writeGroupJson writes the last entry of a group itself, without the comma.
		String theLine =space_hierarchy1[dep1 - 1] + "  \"" + (attributes
				.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(
				entry.getKey(), attributes
						.isConvertUnicodeToEncodedUppercase()) : entry
				.getKey())
				+ "\": \""
				+ (attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(
						entry.getValue(), attributes
								.isConvertUnicodeToEncodedUppercase())
						: entry.getValue()) + "\",";
		writeln(writer, theLine);
	}

	/**
	 * Static, so the most recent load of any instance overwrites it.
	 */
	public static boolean check = true;

	public static boolean getCheck() {
		return check;
	}

	/**
	 * Outside key/value lines, a line ending in { adds a level and a line starting with } removes
	 * one; the file passes only if depth is zero at end of file. A line ending in : must be
	 * followed by a line starting with {, or false is returned at once. As a side effect
	 * noResourceFile becomes true only when the very first read returns null, i.e. the file has no
	 * lines.
	 */
	public boolean check() throws IOException {
		BufferedReader in = null;
		in = new BufferedReader(new UnicodeReader(new FileInputStream(
				m_resourceFile), m_encoding));
		String line = null;
		int lineno = 0;
		int depth = 0;
		boolean checkSpecial = false;
		try {
			while (true) {
				line = in.readLine();
				lineno++;

				if (line == null) {
					if (lineno < 2)
						noResourceFile = true;
					else
						noResourceFile = false;
					//if depth is 0, then valid
					if (depth == 0)
						return true;
					else
						return false;

				}

				if (checkSpecial) {
					if (!line.trim().startsWith("{"))
						return false;
					checkSpecial = false;
				}
				if (line.trim().endsWith(":"))
					checkSpecial = true;

				// Matches a "key": value line ending in a quote, with a whitespace-free key and a
				// value delimited by single or double quotes; regex3 matches the same form
				// followed by a trailing comma, so at most one of the two matches a given line.
				String regex = "^\\s*\"(\\S+)\"\\s*[:]\\s*(['\"].*[\"'])$,?";
				Pattern pat = Pattern.compile(regex, Pattern.DOTALL);
				Matcher matcher = pat.matcher(line);

				String regex3 = "^\\s*\"(\\S+)\"\\s*[:]\\s*(['\"].*[\"']),$";
				Pattern pat3 = Pattern.compile(regex3, Pattern.DOTALL);
				Matcher matcher3 = pat3.matcher(line);

				boolean matcherFind = matcher.find();
				boolean matcher3Find = matcher3.find();
				// Key/value lines never change the depth, even when the value text contains a
				// brace.
				if (!matcherFind && !matcher3Find) {
					if (line.trim().endsWith("{"))
						depth++;
					if (line.trim().startsWith("}"))
						depth--;
				}

			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					GyzrLogger.getLogger(getClass()).error(
							CoreMessages.getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.JAVASCR_396"));
				}
			}
		}
	}

	/**
	 * find indexes the next expected segment of sub_hierarchy1; temp and temp2 hold the depth
	 * recorded when a segment matched. They live in the instance, and writeFileJson reads temp2 to
	 * decide which levels to close.
	 */
	int find = 0;
	int temp = 0;
	int temp2 = 0;

	
	/**
	 * Every line yields a GIResourceEntry; lines that are not key/value pairs give an empty key
	 * and value and are collected in commentLines, which are attached to the entry built in the
	 * same pass. findHierarchy means the full path was found, createHierarchy that its missing
	 * levels were queued, hasWrittenHierarchy that the target object is finished.
	 */
	public synchronized void load() throws IOException {
		// Validation runs first so noResourceFile is set before any writing and the static check
		// flag reflects this file.
		check = check();
		BufferedReader in = null;

		BufferedReader in_next = null;
		int depth = 0;
		boolean hasWrittenHierarchy = false;

		boolean findHierarchy = false;
		String line = null;
		String line_next = null;

		String hierarchy1 = hierarchy.substring(0);

		// Fills dep1, sub_hierarchy1 and space_hierarchy1; e.g. "a.b" gives dep1 = 2 with segments
		// a and b.
		hasHierarchy = analyHierarchy1(hierarchy1);

		try {
			in = new BufferedReader(new UnicodeReader(new FileInputStream(
					m_resourceFile), m_encoding));
			// second reader runs ahead to peek at the following line
			in_next = new BufferedReader(new UnicodeReader(new FileInputStream(
					m_resourceFile), m_encoding));

			GIResourceEntry entry = null;
			int lineno = 0;

			// Priming read: from here on in_next is one line ahead of in, so line_next is the line
			// after line.
			line_next = in_next.readLine();

			while (true) {

				boolean ignore = false;

				// frontLine keeps the previous line for the missing-path handling below.
				if (lineno != 0)
					frontLine = line;

				line = in.readLine();
				line_next = in_next.readLine();
				lineno++;
				int j = 0;
				// lineno is 1 on the first read, so a null there means an empty file.
				if (line == null) {
					if (lineno < 2)
						noResourceFile = true;
					else
						noResourceFile = false;
					return;
				}

				// Following lines without JSON markers are joined with lineSeparator, empty ones
				// skipped; j counts the extra reads so in_next is advanced by the same number and
				// stays one ahead.
				while (continueLine(line)) {
					String nextLine = in.readLine();

					lineno++;
					j++;
					if (nextLine == null) {

						break;
					}
					if (!nextLine.equals(""))
						line = line + lineSeparator + nextLine;
				}
				for (int m = 0; m < j; m++) {
					line_next = in_next.readLine();

				}

				// An opening brace after the first two lines is skipped and the next line taken in
				// its place, in both readers.
				if (line.trim().startsWith("{") && lineno > 2) {

					line = in.readLine();
					line_next = in_next.readLine();
				}

				// A key line ending in a colon with its brace on the next line is rewritten to the
				// "key": { form, so the depth and segment checks below see a single opening line.
				if (line.trim().endsWith(":") && line_next.trim().startsWith("{")) {
					line = line + " {";
				}
				if (line.trim().endsWith(":") && line_next.trim().startsWith("{")) {
					if (!line_next.trim().startsWith("\"")) {
						line_next = in_next.readLine();
					}
					if (!line_next.trim().startsWith("\"")) {
						line_next = in_next.readLine();
					}

				}

				String key = "";
				String value = "";

				String regex = "^\\s*\"(\\S+)\"\\s*[:]\\s*(['\"].*[\"'])$,?";
				Pattern pat = Pattern.compile(regex, Pattern.DOTALL);
				Matcher matcher = pat.matcher(line);

				String regex3 = "^\\s*\"(\\S+)\"\\s*[:]\\s*(['\"].*[\"']),$";
				Pattern pat3 = Pattern.compile(regex3, Pattern.DOTALL);
				Matcher matcher3 = pat3.matcher(line);

				boolean matcherFind = matcher.find();
				boolean matcher3Find = matcher3.find();

				if (!matcherFind && !matcher3Find) {
					if (line.trim().endsWith("{"))
						depth++;
					if (line.trim().startsWith("}"))
						depth--;
				}

				if (findHierarchy) {
					// Once inside the target, a closing brace that brings depth back to dep1 marks
					// it finished; from then on entries are appended rather than shared.
					if (line.trim().startsWith("}") && depth == dep1)
						hasWrittenHierarchy = true;
					if (line.trim().startsWith("}") && depth == dep1 + 1
							&& !hasWrittenHierarchy) {

						// A closing brace leaving depth at dep1 + 1 inside the target is
						// reindented and given a comma.
						line = space_hierarchy1[dep1 - 1] + "  },";
					}
				}

				if (createHierarchy) {

					hasWrittenHierarchy = true;

				}

				// Matches the next expected path segment as an opening line, with or without a
				// space after the colon; depth already includes the new level, so temp and temp2
				// hold the depth inside that object.
				if (line.trim().equals("\"" + sub_hierarchy1[find] + "\": {")
						|| line.trim().equals(
								"\"" + sub_hierarchy1[find] + "\":{")) {
					find++;

					temp = depth;
					temp2 = depth;

				}

				// The last segment only counts when every earlier segment was matched in order
				// (find == dep1).
				if ((line.trim().equals("\"" + sub_hierarchy1[dep1 - 1]
						+ "\": {") || line.trim().equals(
						"\"" + sub_hierarchy1[dep1 - 1] + "\":{"))
						&& find == dep1 && hasHierarchy) {
					wholeHierarchy = true;
					findHierarchy = true;

					temp = depth;
				}
				// Leaving an object that matched only part of the path drops this line, gives the
				// previous line a comma and queues openers for the remaining segments. E.g. path
				// a.b.c with `{` then `"a": {` gives find 1 and temp 2; the `}` closing a takes
				// depth to 1, so segments b and c (indices 1 and 2) are queued.
				if (hasHierarchy && (depth < temp) && !hasWrittenHierarchy
						&& !findHierarchy) {
					ignore = true;
					// writeGroupJson omits shared comments equal to this uncommaed text, so the
					// copy with the comma queued below takes its place.
					deleteString = frontLine;

					frontLine = frontLine + ",";
					if (depth != 0 && !frontLine.trim().startsWith("}"))
						commentLines.add(frontLine);
					createHierarchy = true;

					for (int i = temp - 1; i < dep1; i++) {
						String hline = space_hierarchy1[i] + "\""
								+ sub_hierarchy1[i] + "\": {";
						commentLines.add(hline);
					}
				}

				// While only part of the path is found and the target is not finished, a closing
				// brace at the matched depth, or at depth 1, gets a comma if it lacks one.
				if (hasHierarchy && (depth == temp) && !hasWrittenHierarchy
						&& !findHierarchy && (find > 0)
						&& line.trim().startsWith("}")
						&& !line.trim().startsWith("},"))
					line = line + ",";
				
				if (hasHierarchy && (depth==1) && !hasWrittenHierarchy
						&& !findHierarchy && line.trim().startsWith("}")
						&& !line.trim().startsWith("},"))
					line = line + ",";

				// Reaching depth 0 (the file's closing brace) before the target was passed queues
				// openers for the whole path; nonHierarchyexist then makes writeFileJson close
				// them.
				if (hasHierarchy && (depth == 0) && !hasWrittenHierarchy) {

					for (int i = 0; i < dep1; i++) {
						String hline = space_hierarchy1[i] + "\""
								+ sub_hierarchy1[i] + "\": {";

						commentLines.add(hline);
					}
					nonHierarchyexist = true;

				}

				// Other depth-1 lines that are not braces or object openers are given a trailing
				// comma.
				if ((depth == 1) & hasHierarchy && !line.trim().endsWith(",")
						&& !line.trim().startsWith("{")
						&& !line.trim().endsWith("}") && !line.trim().contains("{")) {

					line = line + ",";
				}

				// After the target object is finished, only depth-1 key/value lines become
				// entries; everything else, at any depth, is kept verbatim as comment lines.
				if (hasHierarchy && hasWrittenHierarchy) {

					if (depth == 1) {
						if (matcherFind) {
							key = matcher.group(1);
							value = matcher.group(2);

							// if necessary only escaped or unescaped can be
							// saved in the file
							key = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(key)
									: key;
							value = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(value)
									: value;

						}

						if (matcher3Find) {
							key = matcher3.group(1);
							value = matcher3.group(2);

							key = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(key)
									: key;
							value = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(value)
									: value;

						}

						if (!matcherFind && !matcher3Find && !ignore)
							commentLines.add(line);

					} else {
						if (!ignore)
							commentLines.add(line);
					}

				} else if ((depth == 1 && !hasHierarchy) || (depth == dep1 + 1
						&& hasHierarchy && (findHierarchy || createHierarchy))) {

					// Entries are taken at depth 1 when no path is configured, or directly inside
					// the found or created target object (depth dep1 + 1).
					if (matcherFind) {
						key = matcher.group(1);
						value = matcher.group(2);

						// if necessary only escaped or unescaped can be saved
						// in the file
						key = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(key)
								: key;
						value = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(value)
								: value;

					}
					if (matcher3Find) {
						key = matcher3.group(1);
						value = matcher3.group(2);

						key = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(key)
								: key;
						value = attributes.isConvertEncodedToUnicode() ? convertEncodedToUnicode(value)
								: value;

					}

					if (!matcherFind && !matcher3Find) {

						// Without a path, a closing brace at this level is normalised to `  },`.
						if (line.trim().startsWith("}") && !ignore
								&& !hasHierarchy) {
							line = "  },";
							commentLines.add(line);
						} else {
							if (!ignore)
								commentLines.add(line);
						}

					}

				} else if (depth != 0) {

					// Deeper lines outside the entry levels are kept as comments; in this branch
					// depth-0 lines are dropped.
					if (!ignore)
						commentLines.add(line);

				}
				// Non-pair lines still yield an entry with empty key and value, which carries any
				// collected comment lines.
				entry = new GIResourceEntry(key,
						GIResourceKey.stripQuotes(value));

				entry.setResourceFileLine(lineno);

				if (commentLines.size() > 0) {
					entry.addComments(commentLines);
					// After the target is finished, comment lines attached to an empty entry stay
					// in the list and are added again to later entries; otherwise the list is
					// cleared.
					if(entry.getValue().isEmpty() && hasWrittenHierarchy && hasHierarchy)
					{
						// keep the collected lines for the following entry
					}
					else
						commentLines.clear();
				}

				// writeFileJson writes shared entries before appended ones, matching the order
				// they were read.
				if (hasWrittenHierarchy) {
					appendEntry(entry);
				} else {
					addSharedEntry(entry);
				}

			}

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					GyzrLogger.getLogger(getClass()).error(
							CoreMessages.getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.JAVASCR_396"));
				}
			}
			if (in_next != null) {
				try {
					in_next.close();
				} catch (Exception ex) {
					GyzrLogger.getLogger(getClass()).error(
							CoreMessages.getString("com.talmerel.scanner.resources.files.JavaScriptIncludeFile.JAVASCR_396"));
				}
			}
		}
	}

	/**
	 * Writes the header, then, for a file that had no lines, an opening brace and the path
	 * openers, then shared entries, the braces closing the path, appended entries that are not
	 * shared, and finally either the queued commentLines or a closing brace.
	 */
	protected void writeFileJson(BufferedWriter out,
			String startCommentDelimiter, String endCommentDelimiter)
			throws IOException {
		writeHeaderEntry(out);

		ArrayList<GIResourceEntry> writtenList = new ArrayList<GIResourceEntry>();

		List<GIResourceEntry> entries = null;
		List<String> headerLines = null;
		boolean hiera = true;
		// Recomputes dep, sub_hierarchy and space_hierarchy, whose indentation starts at four
		// spaces rather than the two of space_hierarchy1.
		hiera = analyHierarchy(hierarchy);

		if (noResourceFile)
			writeln(out, "{");
		if (noResourceFile && hiera) {

			for (int i = 0; i < dep; i++) {
				String hline = space_hierarchy[i] + "\""
						+ sub_hierarchy[i] + "\": {";
				writeln(out, hline);
			}

		}

		if (m_sharedEntries.size() > 0) {
			headerLines = new ArrayList<String>();
			entries = m_sharedEntries;
			writtenList.addAll(entries);
			writeGroupJson(out, headerLines, entries, true);

			// close the hierarchy levels opened for the shared entries

			if (hiera && (!wholeHierarchy || nonHierarchyexist)) {
				// Closes levels dep down to temp2 - 1, skipping index 0. E.g. dep 3 and temp2 3
				// writes closers at indices 3 and 2, the index-2 one as }, when more than three
				// entries were appended; with temp2 0 the loop runs to -1 but only indices 3, 2
				// and 1 are written.
				for (int i = dep; i > temp2 - 2; i--) {
					if (i > 0) {
						String hline = space_hierarchy[i] + "}";
						if (m_appendedEntries.size() > 3 && (i == temp2 - 1))
							hline = space_hierarchy[i] + "},";
						writeln(out, hline);
					}
				}
			}
		}
		
		if (m_appendedEntries.size() > 0) {
			headerLines = new ArrayList<String>();
			entries = new ArrayList<GIResourceEntry>();

			for (GIResourceEntry entry : m_appendedEntries) {
				if (!isSharedEntry(entry)) {
					entries.add(entry);
				}
			}
			writtenList.addAll(entries);
			writeGroupJson(out, headerLines, entries, false);
		}

	

		// Lines still queued by load, such as path openers added at depth 0, replace the final
		// brace.
		if ((!commentLines.isEmpty()) && hiera) {

			for (String str : commentLines) {
				writeln(out, str);
			}

		} else
			writeln(out, "}");

	}

	private void writeGroupJson(BufferedWriter writer,
			List<String> headerLines, List<GIResourceEntry> entries,
			boolean isShared) throws IOException {
		// nothing to write
		if (entries.size() == 0)
			return;
		// Finds the last entry that will be written so it can go out without a trailing comma.
		// Walking back, entries with no key, or with an empty value when empty entries are
		// dropped, are passed over, reaching index 1 at most. E.g. five entries with index 4
		// blank: i = 2 moves last to index 3, and i = 3 stops there if it qualifies.
		GIResourceEntry last = entries.get(entries.size() - 1);
		for (int i = 2; i < entries.size(); i++) {

			if (last.getKey() == null || last.getKey().trim().length() <= 0
					|| (!attributes.isKeepEmptyEntries() && (last.getValue() == null
							|| last.getValue().trim().length() <= 0))) {

				last = entries.get(entries.size() - i);

			} else
				break;

		}

		for (GIResourceEntry entry : entries) {

			if (!attributes.isKeepEmptyEntries()
					&& (entry.getValue() == null || entry.getValue().trim()
							.length() <= 0)) {
				continue;
			}

			if (entry.hasComments()) {
				List<String> comments = entry.getComments();
				for (String comm : comments) {
					if (isShared) {

						// For shared groups a comment equal to deleteString is skipped unless it
						// starts with a closing brace.
						if (!comm.equals(deleteString)
								|| comm.trim().startsWith("}"))
							writeln(writer, comm);

					} else {
						writeln(writer, comm);
						}

				}
			}

			if (entry.getKey() != null && entry.getKey().trim().length() > 0) {

				// The last entry, and any entry sharing its key, is written without a trailing
				// comma and indented with space_hierarchy instead of space_hierarchy1.
				if (entry.equals(last) || entry.getKey().equals(last.getKey())) {

					String lastLine = space_hierarchy[dep - 1] + " \"" + (attributes
							.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(
							entry.getKey(), attributes
									.isConvertUnicodeToEncodedUppercase())
							: entry.getKey())
							+ "\": \""
							+ (attributes.isConvertUnicodeToEncoded() ? convertUnicodeToEncoded(
									entry.getValue(), attributes
											.isConvertUnicodeToEncodedUppercase())
									: entry.getValue()) + "\"";

					writeln(writer, lastLine);
				}

				else {

					writeEntry(writer, entry);
				}
			}

		}
		writeEndGroup(writer);
	}

	String dot = ".";
	int dotnum[] = new int[10];
	String sub_hierarchy[] = new String[10];
	String space_hierarchy[] = new String[10];

	int dep = 1;

	/**
	 * Splits a dotted path into segments: dotnum holds 0, each dot position and the length, dep
	 * the segment count. E.g. "a.b.c" gives dotnum 0,1,3,5, dep 3 and segments a, b, c. Two
	 * adjacent dots leave that segment slot unchanged. Returns false only for an empty string; the
	 * ten-slot arrays fit at most eight dots.
	 */
	public boolean analyHierarchy(String hierarchy) {
		int len = hierarchy.length();
		dotnum[0] = 0;
		dep = 1;

		for (int i = 0; i < len; i++) {
			char m = hierarchy.charAt(i);
			if (m == dot.toCharArray()[0]) {
				dotnum[dep] = i;
				dep++;
			}
		}
		dotnum[dep] = len;
		space_hierarchy[0] = "    ";
		for (int i = 0; i < dep; i++) {
			space_hierarchy[i + 1] = space_hierarchy[i] + "  ";
		}

		sub_hierarchy[0] = hierarchy.substring(dotnum[0], dotnum[1]);
		for (int i = 1; i < dep; i++) {
			if (dotnum[i + 1] > dotnum[i] + 1)
				sub_hierarchy[i] = hierarchy.substring(dotnum[i] + 1,
						dotnum[i + 1]);
		}
		if (dep <= 1 && len <= 0)
			return false;

		return true;

	}

	int dotnum1[] = new int[10];
	String sub_hierarchy1[] = new String[10];
	String space_hierarchy1[] = new String[10];
	int dep1 = 1;

	/**
	 * Same split into dotnum1, sub_hierarchy1 and dep1, but dep1 is not reset, so counting
	 * continues from its current value (1 on a new instance); indentation is two spaces, then six,
	 * growing by two per level.
	 */
	public boolean analyHierarchy1(String hierarchy) {
		int len = hierarchy.length();
		dotnum1[0] = 0;

		for (int i = 0; i < len; i++) {
			char m = hierarchy.charAt(i);
			if (m == dot.toCharArray()[0]) {
				dotnum1[dep1] = i;
				dep1++;
			}
		}
		dotnum1[dep1] = len;
		space_hierarchy1[0] = "  ";
		space_hierarchy1[1] = "      ";
		for (int i = 1; i < dep1; i++) {
			space_hierarchy1[i + 1] = space_hierarchy1[i] + "  ";
		}

		sub_hierarchy1[0] = hierarchy.substring(dotnum1[0], dotnum1[1]);
		for (int i = 1; i < dep1; i++) {
			if (dotnum1[i + 1] > dotnum1[i] + 1)
				sub_hierarchy1[i] = hierarchy.substring(dotnum1[i] + 1,
						dotnum1[i + 1]);
		}
		if (dep1 <= 1 && len <= 0)
			return false;

		return true;

	}

	/**
	 * Ignores both arguments and rewrites the whole file from the loaded entries.
	 */
	@Override
	public void writeFile(ScanConfiguration scanConfig, GIResource resource)
			throws IOException {
		writeFileJson();
	}

	public void writeFileJson() throws IOException {
		writeFileJson(COMMENTCHAR, null);
	}

	protected void writeFileJson(String startCommentDelimiter,
			String endCommentDelimiter) throws IOException {
		BufferedWriter out = null;
		try {
			// Both encodings are looked up while the file still exists unchanged, before the
			// FileOutputStream below truncates it; only the second lookup passes m_encoding.
			String bomEncoding = GIUtilities
					.getFileEncoding(m_resourceFile.getAbsolutePath(),
							null);
			String encoding = GIUtilities
					.getFileEncoding(m_resourceFile.getAbsolutePath(),
							m_encoding);
			out = new BufferedWriter(new UnicodeWriter(new FileOutputStream(
					m_resourceFile), bomEncoding, encoding));

			writeFileJson(out, startCommentDelimiter, endCommentDelimiter);

			out.flush();
		} finally {
			// A failure on close is only logged, not rethrown.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					GyzrLogger.getLogger(getClass()).error(
							CoreMessages.getString("com.talmerel.scanner.resources.files.ResourceFile.PROPERT_419"),
							e);
				}
			}
		}
	}

}
