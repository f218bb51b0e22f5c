/*
 * Scans a file buffer for image references using regular expressions built from the controller's
 * static file patterns, and records each hit as a scan result. The constructor compiles three
 * tables: detection patterns, filters tested against the matched text, and filters tested against
 * the whole line. analyzeType runs every detection pattern over the buffer and locates each
 * match's line. It skips matches inside comments or ignored errors, marks a match filtered when a
 * filter hits, and passes the row to formatLine. Patterns that fail to compile are logged,
 * reported and left out, so scanning goes on with the rest.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageAnalyzer extends Analyzer {
	private static final int PATTERN_BACK_RANGE = 255;
	/**
	 * Detection expressions keyed by their expanded source text, which is the text with the suffix
	 * and optional prefix added in the constructor rather than the raw configured value.
	 */
	private Hashtable<String,Pattern> rePatterns;
	/**
	 * Filters tried against the matched reference only, keyed by the configured expression.
	 */
	private Hashtable<String,Pattern> m_imageFilterPatterns;
	/**
	 * Filters tried against the full source line holding the match, keyed by the configured
	 * expression.
	 */
	private Hashtable<String,Pattern> m_imageLineFilterPatterns;

	public ImageAnalyzer(ScanController scannerController) {
		super(scannerController);

		m_reportType = ScanResultType.IMAGE_REFERENCES;

		// Compile a regular expression Pattern for each StaticFileFilter
		// in order to ignore static files
		m_imageFilterPatterns = new Hashtable<String,Pattern>();
		Enumeration enumeration = scannerController.getStaticFileFilters().elements();
		while (enumeration.hasMoreElements()) {
			String pattern = (String)enumeration.nextElement();
			try {
				Pattern exp = Pattern.compile(pattern);
				m_imageFilterPatterns.put(pattern, exp);
			} catch (Exception e) {
				// A bad filter expression is logged and reported as an error, then dropped. The
				// remaining filters still compile.
				String msg = CoreMessages.getString("com.talmerel.scanner.investigator.ImageAnalyzer.IMAGEAN_294") + pattern; //$NON-NLS-1$
				GyzrLogger.getLogger(this.getClass()).error(msg);
				reportStatus(msg, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
			}
		}

		// Compile a regular expression Pattern for each StaticFileLineFilter
		// in order to ignore static files
		m_imageLineFilterPatterns = new Hashtable<String,Pattern>();
		enumeration = scannerController.getStaticFileLineFilters().elements();
		while (enumeration.hasMoreElements()) {
			String pattern = (String)enumeration.nextElement();
			try {
				Pattern exp = Pattern.compile(pattern);
				m_imageLineFilterPatterns.put(pattern, exp);
			} catch (Exception e) {
				String msg = CoreMessages.getString("com.talmerel.scanner.investigator.ImageAnalyzer.IMAGEAN_295") + pattern; //$NON-NLS-1$
				GyzrLogger.getLogger(this.getClass()).error(msg);
				reportStatus(msg, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
			}
		}

		// Compile a regular expression Pattern for each StaticFilePattern
		rePatterns = new Hashtable<String,Pattern>();
		Vector imagePatterns = scannerController.getStaticFilePatterns();
		for (int i = 0; i < imagePatterns.size(); i++) {
			// The suffix needs a word boundary after the match and rejects a following dot or a
			// following optional whitespace plus open parenthesis. So with "\\.gif", "logo.gif"
			// matches, but "logo.gif.bak" and "x.gif (" do not.
			String pattern = (String)imagePatterns.get(i)+"\\b(?!\\.)(?!(\\s*\\())"; //$NON-NLS-1$
			// An expression that starts with an escaped dot names only an extension, so a run of
			// word, hyphen and dot characters is put in front to take in the file name. "\\.png"
			// then matches all of "my-icon.png", not just ".png".
			if (pattern.startsWith("\\.")) {
				pattern = "[\\w\\-\\.]+" +pattern;
			}
			try {
				// Matching ignores case, so ".GIF" is found by "\\.gif".
				rePatterns.put(pattern, Pattern.compile(pattern, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
			} catch (Exception e) {
				String msg = CoreMessages.getString("com.talmerel.scanner.investigator.ImageAnalyzer.IMAGEAN_296") + pattern; //$NON-NLS-1$
				GyzrLogger.getLogger(this.getClass()).error(msg);
				reportStatus(msg, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
			}
		}
	}

	@Override
	public void analyzeType(AnalyzerInfo info) throws Exception {
		hasError = false;

		// look for any line that could have an image in it
		String buffer = info.getBuffer();
		String origBuffer = info.getOriginalBuffer();
		String theLine = null;
		GILineInfo lineInfo = null;

		// Line tracking is reset for each pattern because every pattern rescans the whole buffer
		// from its start.
		for (String imageReference : rePatterns.keySet()) {
			Pattern patternExp;
			Matcher matcher;
			int start = 0;
			int end = 0;
			m_currentLine = info.getLine();
			m_currentStartLineIndex = 0;
			setLineNumber(info.getLine());
			int lastStart = 0;
			patternExp = (Pattern) rePatterns.get(imageReference);
			matcher = patternExp.matcher(buffer);
			while (matcher.find()) {
				start = matcher.start();
				end = matcher.end();
				String matchText = buffer.substring(start, end);
				
				// Now that I have a match, where is it in the buffer?
				lineInfo = setPageLineNumber(info.getLineList(), lastStart, start, buffer, matchText);
				String aLine = lineInfo.getLine();
				String filterReason = null;

				// skip the match if its line could not be located
				if (aLine != null) { 
					ScanStatusType type = ScanStatusType.ACTIVE;
					
					// The line text is cut from the original buffer at the offsets found in the
					// working buffer, so both buffers are expected to share the same character
					// positions.
					theLine = origBuffer.substring(lineInfo.getStartLine(), lineInfo.getStartLine() + aLine.length());
					// Skipped matches still advance lastStart, so the next lookup starts from this
					// line.
					if (ignoreError(info.getLineList(), buffer, theLine, start, info.getCommentList()) || isComment(start, info.getCommentList())) {
						   lastStart = lineInfo.getStartLine();
						   continue;
					}

					// The match-text filter is tried first, and the line filter only while the
					// match is still active. Only one reason is kept.
					if (type == ScanStatusType.ACTIVE && (filterReason = filterImage(matchText)) != null) {
						type = ScanStatusType.FILTERED;
					}
					if (type == ScanStatusType.ACTIVE && (filterReason = filterImageLine(theLine)) != null) {
						type = ScanStatusType.FILTERED;
					}
					// A match that no filter removes gets a fixed message as its reason, so every
					// row carries a reason.
					if (type == ScanStatusType.ACTIVE) {
						filterReason = CoreMessages.getString("com.talmerel.scanner.investigator.ImageAnalyzer.STATICF_297"); //$NON-NLS-1$
					}

					// create an entry for the results so it can be displayed
					ScanResultRow result = new ScanResultRow(lineInfo, 0);						
					result.setLineNum(getLineNumber());
					// The absolute offset is the chunk's offset plus the line start within the
					// buffer plus the column within the line.
					result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
					result.setResultType(m_reportType.getValue());
					result.setDetail(matchText);
					result.setLineText(GIUtilities.normalizeWhitespace(theLine));
					result.setStatus(type.toLowerCase());
					// The shown value and the priority lookup both use the expanded expression
					// key.
					result.setDisplayValue(imageReference);
					result.setFilterReason(filterReason);
					result.setPriority(this.getPatternPriority(imageReference));
					formatLine(info, result);
				} 
				// Runs for every match, including one whose line could not be found.
				lastStart = lineInfo.getStartLine();
			} 
		} 
	}
	
	// return the matching filter pattern, or null if none matches
	protected String filterImage(String theString) {
		// Records the filter in use, so the error message can name the one that threw.
		String lastTriedRegex = "";
		try {
			// Hashtable key order is unspecified, so when several filters match, which reason is
			// returned is not fixed.
			Iterator iterator = m_imageFilterPatterns.keySet().iterator();
			while (iterator.hasNext()) {
				String filterString = (String) iterator.next();
				lastTriedRegex = filterString;
				Pattern filterExp = m_imageFilterPatterns.get(filterString);

				Matcher matcher = filterExp.matcher(theString);

				if (matcher.find())
					return filterString; // theString matches a filter pattern
			}
		} 
		catch (Exception e) {
			// Any failure ends the search. It is logged and reported as an error, and null is
			// returned, so the match stays active.
			String error = CoreMessages.getString("com.talmerel.scanner.investigator.ImageAnalyzer.FAILEDI_299") + lastTriedRegex; //$NON-NLS-1$
			GyzrLogger.getLogger(this.getClass()).error(error);
			reportStatus(error, m_config.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
		}
		return null;
	}
	
	/**
	 * Returns the first line filter that finds a match in the line, or null. A failing filter is
	 * reported and the rest are still tried.
	 */
	protected String filterImageLine(String theLine) {
		String lastTriedRegex = "";
		for (String filterString : m_imageLineFilterPatterns.keySet()) {
			lastTriedRegex = filterString;
			Pattern filterExp = m_imageLineFilterPatterns.get(filterString);
			Matcher matcher = filterExp.matcher(theLine);
			try {
				if (matcher.find())
					return filterString; // theString matches a pattern
			} catch (Exception e) {
				// Unlike filterImage, a failure here is reported as a warning, and the loop goes
				// on to the next filter.
				String error = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.ImageAnalyzer.UNABLET_300"), lastTriedRegex); //$NON-NLS-1$
				reportStatus(error, m_config.getScanName(),
						GObservable.GObservableReportStatus.WARNING, false);
				GyzrLogger.getLogger(this.getClass()).error(error, e);
			}
		}
		return null;
	}
	
	
}
