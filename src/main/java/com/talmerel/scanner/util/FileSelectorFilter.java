package com.talmerel.scanner.util;

import com.talmerel.CoreMessages;
import com.talmerel.matcher.AntPathMatcher;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of the FilenameFilter to filter out files from the scanning process.
 */
public class FileSelectorFilter implements FilenameFilter {
	
	/**
	 * Used only when the filter data has no enabled regex entries; any enabled regex entry
	 * replaces it. It is matched with find(), so paths such as "src/CVS/Entries" and "a/._x" are
	 * rejected.
	 */
	private static final String DEFAULT_IGNORE_PATTERN = 	"CVS|\\.svn|\\.DS_Store|\\._.*";

	private final List<Pattern> matchPatterns;
	private final List<Pattern> filterExtensions;
	private final List<Pattern> filterRegex;
	private final String []filterAntPattern;
	private final List<Pattern> ignoreFiles;
	
	/**
	 * Constructor for the FileSelectorFilter without ignore files
	 * 
	 * @param fileExtensions the list of file extensions that define which files should be included in
	 * 			the scan.  This is the 'Files to Scan' section on the Scan Settings dialog of the Scanner UI
	 * @param filterData the list of file extension filter data read from 'File Name Filter' section
	 * 			on the Rule Set information in the Rule Set Properties dialog
	 */
	public FileSelectorFilter(String[] fileExtensions, List<FileExtensionFilterData> filterData){
		this(fileExtensions, filterData, null);
	}
	
	/**
	 * The full constructor for the FileSelectorFilter
	 * 
	 * @param fileExtensions the list of file extensions that define which files should be included in
	 * 			the scan.  This is the 'Files to scan' section on the Scan Settings dialog of the Scanner UI
	 * @param filterData the list of file extension filter data read from 'File Name Filters' section on
	 * 			the Rule Set information in the Rule Set Properties
	 * @param ignoreFiles a list of file extension filters that will be discovered in a scan so that an
	 * 			appropriate skip message can be reported in the scan stats
	 */
	public FileSelectorFilter(String[] fileExtensions, List<FileExtensionFilterData> filterData, List<Pattern> ignoreFiles){
		// These lists are never null. An empty scan list means accept rejects every regular file.
		matchPatterns = getExtensionPatterns(fileExtensions);
		filterExtensions = getExtensionPatterns(FileExtensionFilterData.getExtensions(filterData));
		filterRegex = getPatterns(FileExtensionFilterData.getRegexPatterns(filterData), DEFAULT_IGNORE_PATTERN);
		filterAntPattern = FileExtensionFilterData.getAntPatterns(filterData);

		// Kept by reference, so later changes to the caller's list take effect here. Null means no
		// ignore check.
		this.ignoreFiles = ignoreFiles;
	}
	
	/**
	 * Gets the extension patterns that should be searched to find files that should be included
	 * in a scan.  This is the 'Files to Scan' section of the Scan Settings Dialog.
	 * 
	 * @param extensionPatterns an array of file extensions that you want to search for like properties
	 * 
	 * @return a list of compiled Pattern objects built from the extensionPatterns input parameter
	 */
	private List<Pattern> getExtensionPatterns(String[] extensionPatterns) {
		if(extensionPatterns == null || extensionPatterns.length == 0)
			return new ArrayList<Pattern>();
		List<Pattern> patterns = new ArrayList<Pattern>();
		for(int i=0; i<extensionPatterns.length; i++) {
			if(extensionPatterns[i] != null && extensionPatterns[i].trim().length() > 0) {
				Pattern pattern = null;
				try {
					// The extension is lowercased and used as regex text, so "Java" becomes
					// \.java$. A value that does not compile is logged and dropped rather than
					// failing construction.
					pattern = Pattern.compile("\\."+extensionPatterns[i].toLowerCase() + "$");
				} catch(Exception e) {
					GyzrLogger.getLogger(FileSelectorFilter.class).error(CoreMessages.getString("com.talmerel.scanner.util.FileSelectorFilter.FAILEDT_28")+extensionPatterns[i], e); //$NON-NLS-1$
				}
				if(pattern != null)
					patterns.add(pattern);
			}
		}
		
		return patterns;
	}
	
	/**
	 * Gets the regular expression patterns that we will use to filter the files with that match
	 * 
	 * @param patternStringArr an array of pattern strings to be built into compiled patterns
	 * @param defaultIgnorePattern the pattern used when no pattern strings are given
	 * 
	 * @return a list of compiled pattern objects as defined from the input pattern string array
	 */
	private List<Pattern> getPatterns(String[] patternStringArr, String defaultIgnorePattern) {
		if(patternStringArr == null || patternStringArr.length == 0) {
			if (defaultIgnorePattern == null)
				return new ArrayList<Pattern>();
			else
				patternStringArr = new String[] {defaultIgnorePattern};
		}
		
		List<Pattern> patterns = new ArrayList<Pattern>();
		for(int i=0; i<patternStringArr.length; i++) {
			// Null or blank entries are skipped. An invalid expression is logged and dropped, so
			// the other patterns still apply.
			if(patternStringArr[i] != null && patternStringArr[i].trim().length() > 0) {
				Pattern pattern = null;
				try {
					pattern = Pattern.compile(patternStringArr[i]);
				} catch(Exception e) {
					GyzrLogger.getLogger(FileSelectorFilter.class).error(CoreMessages.getString("com.talmerel.scanner.util.FileSelectorFilter.FAILEDT_28")+patternStringArr[i], e); //$NON-NLS-1$
				}
				if(pattern != null)
					patterns.add(pattern);
			}
		}
		
		return patterns;
	}

	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public boolean accept(File dir, String name) {
		// Resolves the name against its directory so that isFile and isDirectory test the real
		// entry.
		return accept(new File(dir, name));
	}
	
	public boolean accept(File file) {
		// get the full path to the file path
		String path = GIUtilities.normalizePath(file.getPath());

	    // check for OS File Extension Filter Pattern matches
		for (Pattern filterExtension : filterExtensions) {
			
			
			// Extension filters reject only regular files, so a directory whose name ends in a
			// filtered extension is still descended into.
			if (file.isFile()) {
				// Tested on the lowercased raw path, while the regex and Ant filters below use the
				// normalized path.
				Matcher match = filterExtension.matcher(file.getPath().toLowerCase());
				if(match.find())
					return false;
			}
		}

		// check for Regular Expression matches
		for(Pattern filterExtension : filterRegex){
			Matcher match = filterExtension.matcher(path);
			if(match.find())
				return false;
		}

		// check for Ant Type Pattern Matches
		AntPathMatcher antMatcher = new AntPathMatcher();
		for (String filterExtension : filterAntPattern) {
			// These exclusions run before the directory check, so regex and Ant filters can prune
			// whole directories.
			if (antMatcher.match(filterExtension, path)) {
				return false;
			}
		}

		// if the file is a directory, then it was not filtered out above so just make sure to return true here
		if(file.isDirectory())
			return true;
		
		// if no patterns were specified to match, then ignore all files
		if(matchPatterns == null)
			return false;
		
		// we don't want specified ignore files to be included
		if (ignoreFiles != null) {
			// Checked after directories are accepted but before the scan patterns, so an ignore
			// match wins over a scan match.
			for(Pattern ignoreFile : ignoreFiles){
				Matcher match = ignoreFile.matcher(path);
				if(match.find())
					return false;
			}
		}
		
		// check the file extension/name patterns to match against those we will match
		for(Pattern filterExtension : matchPatterns){
			// Patterns end in $, so only the end of the path counts: "a.java" matches java, but
			// "a.java.txt" does not.
			Matcher match = filterExtension.matcher(file.getPath().toLowerCase());
			if(match.find())
				return true;
		}
		
		// return false to filter out the file if it wasn't specifically added to the list of files to scan
		return false;
	}
	
	/**
	 * A call to accept in the FileSelectorFilter will check if the file is filtered out because it does not
	 * match a filter or regular expression.  This method will tell if a file that was filtered out
	 * would have been matched at one point to be scanned if it were not filtered for one of the other
	 * reasons.
	 * 
	 * @param file the file that you want to check if would have qualified to be scanned on its own 
	 * 
	 * @return true if the file would have been handled if it weren't filtered out for another reason, false otherwise
	 */
	public boolean fileWasGoingToBeScanned(File file) {
		
		// if the file is a directory, we already know it would have been scanned
		if(file.isDirectory())
			return true;
		
		// if no file extensions/patterns were found to scan, we know was definitely filtered
		if(matchPatterns == null)
			return false;

		// check the file again for a match pattern that may have declared it to be scanned
		for(Pattern filterExtension : matchPatterns){
			// Only the scan patterns are consulted, so a file rejected by the exclusion filters or
			// ignore patterns can still return true.
			Matcher match = filterExtension.matcher(file.getPath().toLowerCase());
			if(match.find())
				return true;
		}
		
		// the file wasn't selected, so return false
		return false;
	}
}
