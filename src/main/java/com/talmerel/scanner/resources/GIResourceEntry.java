package com.talmerel.scanner.resources;

import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Holds and manages a resource entry's information, including its associated
 * file references, for example.
 *
 */
public class GIResourceEntry {

    /**
     * Matches the format
     * <pre>
     *     &lt;match&gt;:&lt;line#&gt;
     * </pre>
     */
    private static final Pattern fileLineNumPattern = Pattern.compile("^(.+?):(\\d+)$");

    private static final Logger logger = GyzrLogger
            .getLogger(GIResourceEntry.class);
    /**
     * The resource key.
     */
    private String m_key;
    /**
     * The resource entry's value.
     */
    private String m_value;
    /**
     * The comment (if any) associated with the resource.
     */
    private String m_comment;

    /**
     * The list of comments
     */
    private List<String> m_comments;

    /**
     * The file references of the resource.
     */
    private SortedSet<String> m_files;

    /**
     * The key attributes if any.
     */
    private Map<String, String> m_keyatts;
    
    /**
     * The line references of the resource, keyed by file name.
     */
    private Map<String, SortedSet<Integer>> m_fileLinesMap;

    /**
     * The line number where the entry occurs in the resource file.
     */
    private int resourceFileLine;

    /**
     * The identifying number of the resource.
     */
    private int id = -1;

    /**
     * The quote type for the resource entry
     */
    private StringQuoteType m_quoteType = null;

    /**
     * Constructor.
     *
     * @param keyIn   the resource key
     * @param valueIn the resource value
     */
    public GIResourceEntry(String keyIn, String valueIn) {
        m_key = keyIn;
        m_value = valueIn;
        // The single comment stays separate from m_comments; this constructor leaves it null until
        // setComment() is called.
        m_comment = null;
        m_comments = new ArrayList<String>();
        // A TreeSet keeps file names in natural string order, so getFileName() returns the
        // alphabetically first name rather than the first one added.
        m_files = Collections.synchronizedSortedSet(new TreeSet<String>());
        m_fileLinesMap = new HashMap<String, SortedSet<Integer>>();
        m_keyatts = new HashMap<String, String>();
    }

    /**
     * Constructor.
     *
     * @param keyIn      the resource key
     * @param valueIn    the resource value
     * @param useComment true if the entry has a comment
     * @param comment    comment, if any; can be null
     */
    public GIResourceEntry(String keyIn, String valueIn, boolean useComment, String comment) {
        m_key = keyIn;
        m_value = valueIn;
        m_comment = comment;
        m_comments = new ArrayList<String>();
        m_files = Collections.synchronizedSortedSet(new TreeSet<String>());
        m_fileLinesMap = new HashMap<String, SortedSet<Integer>>();
        m_keyatts = new HashMap<String, String>();
    }


    /**
     * Constructor.
     *
     * @param keyIn    the resource key
     * @param valueIn  the resource value
     * @param fileName the file name referenced by the resource
     */
    public GIResourceEntry(String keyIn, String valueIn, String fileName) {
        this(keyIn, valueIn);
        addFile(fileName);
    }

    /**
     * Constructor.
     *
     * @param keyIn    the resource key
     * @param valueIn  the resource value
     * @param fileName the file name referenced by the resource
     * @param lineNum  line number where the entry occurs in the source file
     */
    public GIResourceEntry(String keyIn, String valueIn, String fileName, int lineNum) {
        this(keyIn, valueIn);
        addFile(fileName, lineNum);
    }

    /**
     * Constructor.
     *
     * @param keyEntry the resource key entry object
     */
    public GIResourceEntry(GIResourceKey keyEntry) {
        // Copies key, value, comment, file and line from the key object; its quote type and shared
        // flag are not carried over.
        this(keyEntry.getKey(), keyEntry.getValue(), true, keyEntry.getComment());
        addFile(keyEntry.getFileName(), keyEntry.getLineNum());
    }

    /**
     * Get the resource entry's quote type.
     *
     * @return StringQuoteType.
     */
    public StringQuoteType getQuoteType() {
        return m_quoteType;
    }

    /**
     * Set the resource entry's quote type.
     *
     * @param quoteType StringQuoteType.
     */
    public void setQuoteType(StringQuoteType quoteType) {
        m_quoteType = quoteType;
    }

    /**
     * Get the resource entry's key.
     *
     * @return the key.
     */
    public String getKey() {
        return m_key;
    }

    /**
     * Set the resource key.
     *
     * @param keyIn the key.
     */
    public void setKey(String keyIn) {
        this.m_key = keyIn;
    }

    /**
     * Get the value of the resource entry.
     *
     * @return the resource value.
     */
    public String getValue() {
        return m_value;
    }

    /**
     * Set the value of the resource entry.
     *
     * @param value the value.
     */
    public void setValue(String value) {
        this.m_value = value;
    }

    /**
     * Get the comment of the resource.
     *
     * @return the resource comment, or null.
     */
    public String getComment() {
        return m_comment;
    }

    /**
     * Set the value of the resource entry comment
     *
     * @param comment comment.
     */
    public void setComment(String comment) {
        this.m_comment = comment;
    }

    /**
     * Add a comment
     *
     * @param aComment comment to add.
     */
    public void addComment(String aComment) {
        m_comments.add(aComment);
    }

    /**
     * Add a list of comments
     *
     * @param comments comments to add.
     */
    public void addComments(List<String> comments) {
        m_comments.addAll(comments);
    }

    /**
     * Return true if one or more comments have been added
     *
     * @return true if there are comments
     */
    public boolean hasComments() {
        return m_comments.size() > 0;
    }

    /**
     * Get a list of comments associated with the resource.
     *
     * @return the list of resource comments.
     */
    public List<String> getComments() {
        // Returns the live list, so changes made by callers change this entry's comments.
        return m_comments;
    }

    public boolean hasFiles() {
        return m_files.size() > 0;
    }

    /**
     * Get the file references of the resource.
     *
     * @return the file references.
     */
    public SortedSet<String> getFiles() {
        // Builds a fresh set with one "file:line" string per recorded line, and a bare name for a
        // file with no lines. Because the strings sort as text, a.java with lines {3, 12} gives
        // "a.java:12" before "a.java:3".
        SortedSet<String> files = new TreeSet<String>();
        for (String file : m_files) {
            if (m_fileLinesMap.containsKey(file) && m_fileLinesMap.get(file).size() > 0) {   // there's line numbers
                SortedSet<Integer> lineNums = m_fileLinesMap.get(file);
                for (Integer lineNum : lineNums) {
                    files.add(file + ":" + lineNum.toString());
                }
            }
            else {
                files.add(file);
            }
        }
        return files;
    }

    public String getFileName() {
        // With no files this returns "", never null.
        String fileName = "";
        if (m_files.size() > 0) {
            fileName = m_files.first();
        }
        return fileName;
    }

    /**
     * Add the file references of the resource.
     *
     * @param fileNames the list of file references.
     */
    public void addFiles(List<String> fileNames) {
        for (String fileName : fileNames) {
            addFile(fileName);
        }
    }

    /**
     * Add the file reference of the resource.
     *
     * @param fileName the file name as reference
     */
    public void addFile(String fileName) {
        /**
         * if there is a line number, parse it out and save it
         */

        int lineNum = 0;
        // The lazy group with the anchored \d+ splits at the last colon that is followed only by
        // digits. "C:/src/a.java:42" gives "C:/src/a.java" and 42. A null fileName makes matcher()
        // throw NullPointerException, and a digit run beyond the int range makes parseInt throw.
        Matcher fileLineNumMatch = fileLineNumPattern.matcher(fileName);
        if (fileLineNumMatch.matches()) {
            fileName = fileLineNumMatch.group(1);
            lineNum = Integer.parseInt(fileLineNumMatch.group(2));
        }
        // When there is no ":line" suffix, lineNum stays 0, and the overload treats 0 as "file
        // only".
        addFile(GIUtilities.normalizePath(fileName), lineNum);
    }

    /**
     * Add the file reference of the resource, recording the line number if
     * it is positive.
     *
     * @param fileName the file name as reference
     * @param lineNum  the line number where the entry occurs
     */
    private void addFile(String fileName, int lineNum) {
        // A null or blank name is ignored entirely, so neither m_files nor m_fileLinesMap is
        // touched.
        if (null != fileName && !fileName.trim().isEmpty()) {
            fileName = GIUtilities.normalizePath(fileName);     // normalize path
            // The map's keys decide membership. Every name in m_files has a line set in the map,
            // though that set may be empty.
            if (!m_fileLinesMap.containsKey(fileName)) {
                m_files.add(fileName);
                m_fileLinesMap.put(fileName, Collections.synchronizedSortedSet(new TreeSet<Integer>()));
            }
            SortedSet<Integer> lines = m_fileLinesMap.get(fileName);
            // Zero or negative line numbers only register the file. Repeated line numbers collapse
            // in the set.
            if (lineNum > 0) {
                lines.add(lineNum);
                m_fileLinesMap.put(fileName, lines);
            }
        }
    }

    /**
     * Get the line number where the entry occurs in the resource file.
     *
     * @return The line number where the entry occurs in the resource file.
     */
    public int getResourceFileLine() {
        return resourceFileLine;
    }

    /**
     * Set the line number where the entry occurs in the resource file.
     *
     * @param lineno the line number
     */
    public void setResourceFileLine(int lineno) {
        this.resourceFileLine = lineno;
    }

    /**
     * Get the file/line map
     *
     * @return the line numbers keyed by file name
     */
    public Map<String, SortedSet<Integer>> getFileLinesMap() {
        // Returns the live map. Keys added through it do not appear in m_files, so getFiles() will
        // not report them.
        return m_fileLinesMap;
    }

    /**
     * Get the identifying number of the resource.
     *
     * @return the identifier.
     */
    public int getId() {
        // Stays -1 until setId() is called.
        return id;
    }

    /**
     * Set the resource identifier
     *
     * @param id the identifier
     */
    public void setId(int id) {
        this.id = id;
    }
    
	/**
	 * Add the key atts
	 * 
	 * @param atts the attributes to add
	 */
	public void addAtts(Map<String,String> atts) {
		// A later value for an attribute name replaces the earlier one. A null map throws
		// NullPointerException.
		m_keyatts.putAll(atts);
	}
	
	public boolean hasAtts() {
	    return m_keyatts.size() > 0;
	}
	
	public Map<String,String> getAtts() {
		// Returns the live map, not a copy.
		return m_keyatts;
	}

}
