package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.database.hibernate.util.ScanPriorityType;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.Text;
import org.htmlparser.lexer.Page;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.SimpleNodeIterator;

/**
 * This class implements the StringAnalyzer for handling text extraction
 * for HTML documents. This is the most complex set of string analyzing
 * because of multiple variations in HTML code.
 *
 */
public class HTMLParsingStringAnalyzer extends StringAnalyzer {
	public static final char SERVER_SCRIPT_MARKER_CHR = 0x16AA;	// Marks the delimiters of a server script; two contiguous markers represent an empty server script.
	private static final String SERVER_SCRIPT_MARKER_STR = new String(new char[]{SERVER_SCRIPT_MARKER_CHR});	// One single SERVER_SCRIPT_MARKER_CHR
	private static final String SERVER_SCRIPT_MARKER2 = new String(new char[]{SERVER_SCRIPT_MARKER_CHR,SERVER_SCRIPT_MARKER_CHR});	// Two SERVER_SCRIPT_MARKER_CHR which when contiguous represent an empty server script.
    /**
     * The bracket is a character class, so after the first word characters any run of dots, word
     * characters and '+' is accepted; "user.name" in "$user.name" matches whole.
     */
    private static final String VWORD = "\\w+[\\.\\w+]*";
    /**
     * A member access such as " . size", with spaces allowed around the dot.
     */
    private static final String DOTWORD = "\\s*\\.\\s*\\w+";
    /**
     * A Velocity reference starts with $ or the quiet form $!.
     */
    private static final String VSTART = "\\$!?";
    /**
     * The braced form, as in ${name}; the body may not contain '}'.
     */
    private static final String VBRACES = "(\\{[^}]*\\})";
    private static final String MPARENS;
    private static final String MPARENS2;
    private static final String VPARENS;
    static {
    	// Matches one balanced parenthesis group, nested groups included, using lookaheads with
    	// back-references to groups 1 and 2 in place of recursion. regex2 is the same pattern with
    	// its back-references renumbered to 4 and 5. In VPARENS it follows regex1's two groups and
    	// the repeat group opened before DOTWORD, which is group 3. Adding or removing a capturing
    	// group ahead of either copy makes its back-references point at the wrong groups.
    	String regex1 = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
    	String regex2 = "(?=\\()(?:(?=.*?\\((?!.*?\\4)(.*\\)(?!.*\\5).*))(?=.*?\\)(?!.*?\\5)(.*)).)+?.*?(?=\\4)[^(]*(?=\\5$)";
    	MPARENS = regex1;		
    	MPARENS2 = regex2;
    	// A dotted name, one balanced argument list, then any number of ".name(args)" calls.
    	VPARENS = VWORD + "\\s*" + regex1 + "(" + DOTWORD + "\\s*"+ regex2 + ")*";
    }
    /**
     * Ignore-comment state lives in fields and is not reset per call. It carries from node to
     * node, and from one analyzed buffer to the next on this instance.
     */
    private int ignoreNextLineNum = -1;
    private boolean ignoreNextLineBool = false;
    private boolean ignoreBlockBool = false;
    private Vector<String> m_tagsToIgnore;
    private Vector<String> m_tagsToMerge;
    
    public HTMLParsingStringAnalyzer(ScanController scannerController) {
        super(scannerController);
        m_reportType = ScanResultType.EMBEDDED_STRINGS;
                
    	m_stringFilterPatterns = new Hashtable<String, Pattern>(); 
        // Each configured literal filter is compiled with MULTILINE and DOTALL and keyed by its
        // source text, so a duplicate filter keeps one entry. A failure, such as an invalid
        // pattern, is logged and reported as fatal. Compiling then stops at that pattern, and
        // createTags is not reached.
        try {
            Enumeration enumeration = scannerController.getStringLiteralFilters().elements();
            while(enumeration.hasMoreElements())
            {
                String pattern = (String)enumeration.nextElement();
                Pattern exp = Pattern.compile(pattern, Pattern.MULTILINE | Pattern.DOTALL );
                m_stringFilterPatterns.put(pattern,exp); 
            }
            createTags();
        } catch (Exception e) {
        	String msg = CoreMessages.getString("com.talmerel.scanner.investigator.HTMLParsingStringAnalyzer.FAILEDI_289");
            GyzrLogger.getLogger(getClass()).error(msg,e);
            scannerController.reportStatus(msg,scannerController.getScanConfiguration().getScanName(),
            		GObservable.GObservableReportStatus.FATAL,true);
        }
    }

    @Override
    public void analyzeType(AnalyzerInfo info) throws Exception {
    	hasError = false;
    	m_currentLine = info.getLine();
        m_currentStartLineIndex = 0;
        setLineNumber(info.getLine());
        String buffer = info.getBuffer();
        String origBuffer = info.getOriginalBuffer();
        int issueNum = 1;
        int lastLineNum = -1;
        
        try {
            NodeList l = getStringsFrom(buffer, info);
            if (l == null) {
                return;
            }
            SimpleNodeIterator sni = l.elements();
            // Velocity handling is chosen by a case-sensitive ".vm" path suffix; getStringsFrom
            // repeats the same test.
            boolean isVM = info.getScanResultFile().getPath().endsWith(".vm");
            while(sni.hasMoreNodes()) {
                Node n = sni.nextNode();
                boolean isConcat = false;
                boolean isTextToExternalize = false;
                String origText = n.getText();
                // Element 0 is the concatenation flag, 1 the translatable-text flag and 2 the text
                // to report; these casts must follow the order checkForConcat returns.
                Object[] concatCheckResult  = checkForConcat(origText, isVM);
                isConcat = (Boolean)concatCheckResult[0];
                isTextToExternalize = (Boolean)concatCheckResult[1];
                String text = (String)concatCheckResult[2];
                // text is a suffix of origText with leading '>' and whitespace dropped, so offset
                // counts the skipped characters. If text is not found, offset is -1 and neither
                // the line nor startChar is shifted.
                int offset = origText.indexOf(text);
                if (!isTextToExternalize && !isConcat) { 
                    continue;
                }
                ScanStringData scanData = new ScanStringData();
                ScanStringData.calculatePriority(this, scanData, removeHtml(text), info.isUseDictionary(), dictionaryReader);
                ScanStringData.applyFilterLiteralRule(this, scanData, text);
                Page p = n.getPage();
                int startChar = n.getStartPosition();
 
                // Calculate starting line number
                int lineNo = info.getLine() + p.row(startChar);
                // p.row counts rows inside the parsed buffer from info.getLine(); this adds the
                // line breaks inside the skipped prefix. Example: origText "\n\n  Hi" with text
                // "Hi" gives offset 4 and adds 2.
                lineNo += updateLineNo(origText,offset);
                
                if (offset > 0) {
                    startChar += offset;
                }
                int start = 0;
                String detail = text;
                int len = detail.length();
                // Leading whitespace is skipped and its line breaks are counted. The last
                // character is never skipped here, so an all-whitespace text leaves one character
                // for the trailing trim, and the node is then dropped as empty.
                while (start < len-1 && detail.substring(start,start+1).matches("\\s")) {
                    start++;
                }
                if (start > 0) {
                    Matcher enumMatches = LineSeparatorRecognizer.getLineMatcher(detail.substring(0, start));
                    while(enumMatches.find()){                    
                        lineNo++;
                    }
                    startChar += start;
                    detail = detail.substring(start);
                }
                
                // remove any trailing whitespace from detail
                int end = detail.length();
                while (end > 0 && detail.substring(end-1, end).matches("\\s")) {
                    end--;
                }
                
                if(end < detail.length()){
                    detail = detail.substring(0, end);
                }
                
                if(detail.length() == 0){
                    // nothing left to report
                    continue;
                }

                
                // Get line start
                int lineStartChar = getLineStart(buffer, startChar);
                
                // The reported text is cut from origBuffer at the filtered positions, so it shows
                // the source as written, including script content that was blanked for parsing.
                // The end is clamped to the buffer length.
                detail = origBuffer.substring(startChar,Math.min(buffer.length(),startChar + detail.length()));
                
                // Update current line and colStart/colEnd
                int endOfTheLine = LineSeparatorRecognizer.getEndOfLineFromIndex(info.getLineList(),
                		startChar + detail.length(),
                        false);
                String theLine = origBuffer.substring(lineStartChar, endOfTheLine);
                // From here on startChar is the column within theLine; lineStartChar + startChar
                // gives the absolute offset again.
                startChar -= lineStartChar;

                if(ignoreError(info.getLineList(), 
                		origBuffer, 
                		theLine, 
                		lineStartChar + startChar, 
                		info.getCommentList())){
                    continue;
                }
                
                ScanStringData.applyCheckResolvedRule(this, scanData, theLine, lineStartChar + startChar, lineStartChar + startChar + detail.length());
                ScanStringData.applyFilterStringLineRule(this, scanData, theLine);
                ScanStringData.applyRetainLiteralRule(this, scanData, text, null);
                // issueNum numbers the issues on one line from 1 for the ignore-issue rule. It
                // restarts whenever getLineNumber() differs from the recorded value.
                if (lastLineNum != getLineNumber()) {
                    issueNum = 1;
                    lastLineNum = calculateIssueLine(getLineNumber(),detail);
                } else {
                    ++issueNum;
                }
                // Concatenations always get PRIORITY_C. The concatenation rule is applied unless
                // the text is also translatable and its status is ACTIVE.
                if (isConcat) {
                    scanData.setPriority(ScanPriorityType.PRIORITY_C);
                    if (!isTextToExternalize || ( isTextToExternalize && scanData.getType() != ScanStatusType.ACTIVE ) ) {
                        ScanStringData.applyConcatenationLiteralRule(this, scanData, theLine);
                    }
                }
                
                ScanStringData.applyIgnoreIssueRule(this, scanData, theLine, issueNum);
                
                ScanResultRow result = new ScanResultRow();
                result.setLineNum(lineNo);
                result.setOffset(lineStartChar + startChar);
                result.setResultType(m_reportType.getValue());
                result.setDetail(detail);
                result.setLineText(GIUtilities.normalizeWhitespace(theLine));
                result.setStartpos(startChar);
                result.setEndpos(startChar + detail.length());
                result.setStatus(scanData.getType().toLowerCase());
                result.setDisplayValue("");
                result.setFilterReason(scanData.getFilterReason());
                result.setPriority(scanData.getPriority()); 
                formatLine(info,result);
            }
            
        } catch(Throwable exp) {
            throw exp;
        } finally {
            // The dictionary reader is closed and cleared after every call, whether or not
            // analysis failed.
            if (dictionaryReader != null) { // reader is closed here
                StringSearcher.closeDictionaryReader(dictionaryReader);
                dictionaryReader = null;
            }
        }
    }
    
    /**
     * Returns the index just after the nearest line separator at or before startIndex, or 0 when
     * that separator is the first character. The regex scan below runs only when no separator
     * character is found. It returns the end of the last separator match before startIndex, or 0
     * if there is none.
     */
    private int getLineStart(String buffer, int startIndex) {
        String charsBeforePattern = buffer.substring(0, startIndex);
        String lineSeparators = LineSeparatorRecognizer.getLineSeparatorListString();
        for(int i=startIndex; i>=0; i--)
        {
            if (lineSeparators.indexOf(buffer.charAt(i)) != -1) {
                return i == 0 ? 0 : i+1;
            }
        }
                
        Matcher enumMatches = LineSeparatorRecognizer.getLineMatcher(charsBeforePattern);
        int endPrevious = 0;
        while(enumMatches.find()){                    
            endPrevious = enumMatches.end();
        }
        return endPrevious;
    }
    
    @SuppressWarnings("unused")
	private int getLineEnd(String buffer, int startIndex) {
        String charsBeforePattern = buffer.substring(startIndex);
        Matcher enumMatches = LineSeparatorRecognizer.getLineMatcher(charsBeforePattern);
        if (enumMatches.find()) {
            return enumMatches.start();
        }
        return 0;
    }
    
    /**
     * Adjust line number based on number of line separators in string that precede offset
     * 
     * @param text
     * @param offset
     * @return number of lines before offset
     */
    private int updateLineNo(String text, int offset) {
        // Zero, or -1 from a failed indexOf, means there is no prefix to count.
        if (offset <= 0) {
            return 0;
        }
        int lineNo = 0;
        String prefixText = text.substring(0,offset);
        Matcher enumMatches = LineSeparatorRecognizer.getLineMatcher(prefixText);
        while (enumMatches.find()) {
            lineNo++;
        }
        return lineNo;
    }

    /**
     * Return the text, but if it had whitespace or a '>' at the
     * beginning it will be removed so the offset
     * value matches the original text string for finding the literal.
     * <p>
     * Leading and trailing server script markers are stripped.
     *
     * @param text
     * @return String
     */
    private String getTextStart(String text) {
        int idx = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '>' || ch == ' ' || ch == '\t' || LineSeparatorRecognizer.isLineSeparator(ch)) {
                idx = i + 1;
            } else {
                break;
            }
        }
        // If every character is skippable, the text is kept whole rather than emptied.
        if (idx > 0 && idx < text.length()) {
            text = text.substring(idx);
        }
        return striptServerScript(text);
    }

/**
     * Return the text, but if it had whitespace or a '>' at the
     * beginning it will be removed so the offset
     * value matches the original text string for finding the literal.
     * <p>
     * Leading and trailing server script markers will remain in the text.
     *
     * @param text
     * @return String
     */
    private String getTextStartLeaveServerScript(String text) {
        int idx = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '>' || ch == ' ' || ch == '\t' || LineSeparatorRecognizer.isLineSeparator(ch)) {
                idx = i + 1;
            } else {
                break;
            }
        }
        if (idx > 0 && idx < text.length()) {
            text = text.substring(idx);
        }
        return text;
    }

    /**
     * Leading and trailing server script markers are replaced with blank characters.
     * @param text
     * @return text with leading and trailing markers blanked out
     */
    private String blankOutLeadingTrailingServerScript(String text) {
        StringBuffer value = new StringBuffer(text);
        int idx = -1;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == SERVER_SCRIPT_MARKER_CHR || LineSeparatorRecognizer.isLineSeparator(ch) || Character.isWhitespace(ch)) {
                idx = i;
                if(ch == SERVER_SCRIPT_MARKER_CHR)
                	value.setCharAt(i,' ');
            } else {
                break;
            }
        }
        idx = -1;
        for (int i = value.length() - 1; i >= 0 ; i--) {
            char ch = value.charAt(i);
            if (ch == SERVER_SCRIPT_MARKER_CHR || LineSeparatorRecognizer.isLineSeparator(ch) || Character.isWhitespace(ch)) {
                idx = i;
                if(ch == SERVER_SCRIPT_MARKER_CHR)
                	value.setCharAt(i,' ');
            } else {
                break;
            }
        }
        return value.toString();
    }

    /**
     * Leading and trailing server script markers sequences are removed from the given string.
     */
    private String striptServerScript(String text) {
        // Unlike blankOutLeadingTrailingServerScript, this shortens the text. Example: marker,
        // space, "Hi", space, marker gives "Hi". Text made only of markers and whitespace becomes
        // empty.
        String value = text.trim();
        int idx = -1;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == SERVER_SCRIPT_MARKER_CHR || LineSeparatorRecognizer.isLineSeparator(ch) || Character.isWhitespace(ch)) {
                idx = i;
            } else {
                break;
            }
        }
        if (idx != -1) {
            value = value.substring(idx + 1);
        }
        idx = -1;
        for (int i = value.length() - 1; i >= 0 ; i--) {
            char ch = value.charAt(i);
            if (ch == SERVER_SCRIPT_MARKER_CHR || LineSeparatorRecognizer.isLineSeparator(ch) || Character.isWhitespace(ch)) {
                idx = i;
            } else {
                break;
            }
        }
        if (idx != -1) {
            value = value.substring(0, idx);
        }
        return value;
    }

    /**
     * True when at least one letter of any script remains after tags and entities are removed and
     * outer markers are stripped.
     */
    private boolean containsText(String theString) {
        Pattern exp = Pattern.compile("\\p{L}");
        // getTextStart will strip any server script markers to safeguard against splitting up a word incorrectly.
        Matcher matches = exp.matcher(getTextStart(removeHtml(theString)));
        return matches.find();
    }

    /**
     * Checks for concatenation issues in the given text.
     *
     * Velocity variables (only for .vm files) and server scripts are counted
     * as variables. The text has a concatenation issue if there is alphabetic
     * text and at least one variable, or no alphabetic text and more than one variable.
     *
     * @param theString text of the node
     * @param isVM whether the file is a Velocity template
     * @return Object[] -  concatResult[ result(boolean) , isStringExternalization(boolean), text(String) ]
     */
    private Object[] checkForConcat(String theString, boolean isVM) {
    	int varcount = 0;
    	String txt = theString;
    	boolean isRemainingText = false;
        if (isVM) {
        	// Search for Velocity Variables 
    		String varStartRegex = VSTART;
            // The outer matcher keeps scanning the string it was created on. clearString keeps the
            // length, so its positions still index the updated txt. A reference counts only if one
            // of the forms matches exactly at that position: braces first, then a call with
            // balanced parentheses, then a plain dotted name.
            Pattern exp = Pattern.compile(varStartRegex, Pattern.MULTILINE | Pattern.DOTALL );
            Matcher matcher = exp.matcher(txt);
            while(matcher.find())
            {
            	int location = matcher.start();
                String varBracesRegex = VSTART+VBRACES;
                Pattern exp2 = Pattern.compile(varBracesRegex, Pattern.MULTILINE | Pattern.DOTALL );
                Matcher matcher2 = exp2.matcher(txt);
                if(matcher2.find() && matcher2.start() == location)
                {
                	varcount++;
                	// clear variables from remaining processing
                	txt = clearString(txt, matcher2.start(), matcher2.end()-1);
                }
                else
                {
                	// VBRACES not found; Search for general Variables with function calls
                    String varCallRegex = VSTART+VPARENS;
                    exp2 = Pattern.compile(varCallRegex, Pattern.MULTILINE | Pattern.DOTALL );
                    matcher2 = exp2.matcher(txt);
                    if(matcher2.find() && matcher2.start() == location)
                    {
                    	varcount++;
                    	// clear variables from remaining processing
                    	txt = clearString(txt, matcher2.start(), matcher2.end()-1);
                    }
                    else
                    {
                    	// VPARENS not found; Search for general Variable Word
                        String varWordRegex = VSTART+VWORD;
                        exp2 = Pattern.compile(varWordRegex, Pattern.MULTILINE | Pattern.DOTALL );
                        matcher2 = exp2.matcher(txt);
                        if(matcher2.find() && matcher2.start() == location)
                        {
                        	varcount++;
                        	// clear variables from remaining processing
                        	txt = clearString(txt, matcher2.start(), matcher2.end()-1);
                        }
                    }
                }
            } 
        } 
        
        // Search for Server Script Markers
        int servertagcount = 0;
        for(int i=0; i<txt.length(); i++) {
        	// Server script markers come in pairs; count them.
            char ch = txt.charAt(i);
            if(ch == SERVER_SCRIPT_MARKER_CHR) {
            	servertagcount++;
            }
        }
    	// Each delimiter was turned into a single marker, so two markers make one script. Example:
    	// "Hi <%= n %>" holds two markers and counts one variable. An odd leftover marker is not
    	// counted.
    	servertagcount = servertagcount/2;
    	varcount = varcount + servertagcount;
        
    	isRemainingText = containsText(txt);
    	// Examples in a .vm file: "Hello $name" counts one variable and keeps letters, so it is
    	// both a concatenation and translatable. "$a $b" counts two variables and has no letters,
    	// so it is a concatenation only. "$a" alone is neither.
    	if (isRemainingText && varcount >= 1) {
        	// For a concatenation the original text is returned with variables and markers kept,
        	// so the report shows the whole expression. Otherwise txt, with Velocity references
        	// blanked, is returned.
        	return new Object[]{true, true, getTextStartLeaveServerScript(theString)}; // Concatenation Issue and Translatable String
        } else if(isRemainingText) {
        	return new Object[]{false, true, txt}; // NO Concatenation Issue but Translatable String
        } else if(!isRemainingText && varcount > 1) {
        	return new Object[]{true, false, getTextStartLeaveServerScript(theString)}; // Concatenation Issue and NO Translatable String
        }
		// Neither remaining text nor concatenation
		return new Object[]{false, false, txt};
    }

    /**
     * Ignore names are later matched case-sensitively against raw tag names; include names are
     * matched ignoring case against tag names.
     */
    private void createTags()
    {
        m_tagsToIgnore = new Vector<String>();
        Enumeration<String> enumeration = scannerController.getHtmlIgnoreTags().elements();
        while(enumeration.hasMoreElements())
        {
            m_tagsToIgnore.add(enumeration.nextElement());
        }
        m_tagsToMerge = new Vector<String>();
        enumeration = scannerController.getHtmlIncludeTags().elements();
        while(enumeration.hasMoreElements())
        {
            m_tagsToMerge.add(enumeration.nextElement());
        }
    }
    
    /**
     * Serialized both on this analyzer and on the shared MasterDao instance. Server scripts are
     * marked and blanked before any tag or quote scanning. As a result, a '>', '<' or quote inside
     * a script never opens or closes a tag or string for the later filters.
     */
    private synchronized NodeList getStringsFrom(String buffer, AnalyzerInfo info) throws ParserException {
    	synchronized (MasterDao.getInstance()) {
            String ignoreLineComment = m_config.getIgnoreNextLineComment();
            String ignoreBlockStartComment = m_config.getStartIgnoreComment();
            String ignoreBlockEndComment = m_config.getEndIgnoreComment();
            buffer = filterServerTags(buffer);
            // filter out leading and trailing server script markers sequences and replace them by blank characters
            buffer=blankOutLeadingTrailingServerScript(buffer);
            buffer = filterJSTLTags(buffer);
            buffer = filterStartTags(buffer);
            if (info.getScanResultFile().getPath().endsWith(".vm")) {
            	// Remove Velocity compile-comments: #* ... *#
            	//  [^*] any character except for *
            	//  (\\*+([^*#]|[\\r\\n]))* any number of * not followed by #, or new lines
            	//  \\*+# * followed by #
            	String BLOCK_COMMENT = "#\\*([^*]|[\\r\\n]|(\\*+([^*#]|[\\r\\n])))*\\*+#";
                // Block comments are blanked first, so a "##" inside one is not taken for a line
                // comment. Each clearString keeps the length, so the matcher's positions stay
                // valid on the new buffer.
                Pattern exp = Pattern.compile(BLOCK_COMMENT, Pattern.MULTILINE | Pattern.DOTALL );
                Matcher matcher = exp.matcher(buffer);
                while(matcher.find()){
                	buffer = clearString(buffer, matcher.start(), matcher.end()-1);
                }
                
            	// Remove Velocity runtime-comments: ## ... EOL
                String LINE_COMMENT = "(?m)##.*$";
                // Without DOTALL, .* stops at the end of the line, so only the rest of that line
                // is blanked.
                exp = Pattern.compile(LINE_COMMENT);
                matcher = exp.matcher(buffer);
                while(matcher.find())
                {
                	buffer = clearString(buffer, matcher.start(), matcher.end()-1);
                }
                
            	// Remove Velocity control statements and loops with arguments
                String CONTROL_LINE = "#\\w+\\s*(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
                // A directive with an argument, such as #if(...), is blanked together with its
                // balanced argument. This must run before CONTROL_LINE2, which would blank only
                // the directive word and leave the argument behind as text.
                exp = Pattern.compile(CONTROL_LINE, Pattern.MULTILINE | Pattern.DOTALL );
                matcher = exp.matcher(buffer);
                while(matcher.find())
                {
                	buffer = clearString(buffer, matcher.start(), matcher.end()-1);
                }
                
            	// Remove Velocity control statements and loops without arguments
                String CONTROL_LINE2 = "#\\w+\\b";
                // Blanks the remaining bare directives, such as #else and #end.
                exp = Pattern.compile(CONTROL_LINE2, Pattern.MULTILINE | Pattern.DOTALL );
                matcher = exp.matcher(buffer);
                while(matcher.find())
                {
                	buffer = clearString(buffer, matcher.start(), matcher.end()-1);
                }
                
                // Filter out string literals inside HTML
                buffer = filterStringLiteralHTML(buffer);
            }
            Parser p = new Parser();
            p.setInputHTML(buffer);
            
            NodeList nl = p.parse(null);
            nl = removeIgnoreTags(nl);
            nl = recombineStrings(nl);
            NodeList nlhold = nl;
            // If ignore-comment handling throws, the list from before it is used, so no ignore
            // comment applies to this buffer. The ignore fields may already have been changed by
            // then.
            try{
                nl = handleIgnoreLineComments(nl, ignoreLineComment, ignoreBlockStartComment, ignoreBlockEndComment, -1, -1);
            }
            catch(Exception e){
                GyzrLogger.getLogger(getClass()).warn(CoreMessages.getString("com.talmerel.scanner.investigator.HTMLParsingStringAnalyzer.FAILEDI_291"),e);
                nl = nlhold;
            }
            nl = isolateStrings(nl);
            return nl;
    	}
    }
    
    private boolean shouldIgnoreTag(String tag) {
        return m_tagsToIgnore.contains(tag);
    }
    
    /**
     * Removes ignored tags at every level; an empty list gives null, so a node whose children are
     * all removed ends with null children. A tag that owns children is removed together with them.
     * A childless tag is removed along with every following sibling up to its "/name" end tag. If
     * another tag of the same name comes first, or no end tag is found, only the tag itself is
     * removed.
     */
    private NodeList removeIgnoreTags(NodeList nl) {
        if (nl == null || nl.size() == 0)  {
            return null;
        }
        
        Vector<Node> nv = new Vector<Node>(Arrays.asList(nl.toNodeArray()));
        
        for (int i = 0; i < nv.size(); i++) {
            Node n = nv.elementAt(i);
            if (n instanceof Tag) {
                String tag = ((Tag) n).getRawTagName();
                if (shouldIgnoreTag(tag)) {
                    if (n.getChildren() == null) {
                        // node contain no other html - just removed
                        // Must also skip all text, script, style or other text-like tags
                        // until matching end tag is found
                        String endTagName = "/" + tag;
                        int removeStart = i;
                        int removeEnd = -1;
                        for (int j = i + 1; j < nv.size(); j++) {
                            Node endNode = nv.elementAt(j);
                            if (endNode instanceof Tag) {
                                if (endTagName.equals(((Tag)endNode).getRawTagName())) {
                                    removeEnd = j;
                                    break;
                                }
                                if (tag.equals(((Tag)endNode).getRawTagName())) {
                                    // only one of tag - so not going to find end - ignore
                                    break;
                                }
                            }
                        }
                        if (removeEnd == -1) {
                            removeEnd = removeStart;
                        }
                        for (int k = removeEnd; k >= removeStart; k--) {
                            nv.remove(k);
                        }
                        // Step back so that the node now at removeStart is checked next.
                        i = removeStart - 1;
                        continue;
                    } else {
                        nv.remove(i);
                        i--;
                    }
                }
            }

         }
        
        // Now go over each node and process its children
        NodeList rnl = new NodeList() ;
        for (int i = 0; i < nv.size(); i++) {
            Node n = nv.elementAt(i);
            n.setChildren(removeIgnoreTags(n.getChildren()));
            rnl.add(n);
        }        
        return rnl;
    }

    /* This method blanks out server comments (<%-- --%>) and replaces the server script delimiters (<% %>, <? ?>) by markers,
       blanking out their contents while keeping the line and column count.*/
    // Levels are used to handle nesting
    private String filterServerTags(String contents) {
    	// Every replacement swaps characters one for one and keeps line separators, so the length
    	// and line count of the buffer do not change. Parser positions therefore still index the
    	// unfiltered text. Example: "<%= x %>" (8 chars) becomes a marker, six spaces and a
    	// marker. Comments get their own pass first. Otherwise the second pass would take "<%--"
    	// for a script opening, and the comment would count as a variable. A closing delimiter
    	// with no open one is left as it is. lnum only feeds the debug message.
    	StringBuilder buffer = new StringBuilder(contents);
        int lnum = 0;
        int len = buffer.length();
        int level = 0;
        for(int i=0; i<len; i++) {
        	// Process server tags <%-- ... --%>
            if(buffer.charAt(i) == '<' && i<len-3 && buffer.charAt(i+1) == '%' && buffer.charAt(i+2) == '-' && buffer.charAt(i+3) == '-') {
                buffer.replace(i, i+4, "    ");
                i += 3;
                level++;
            } else if(buffer.charAt(i) == '-' && i<len-3 && buffer.charAt(i+1) == '-' && buffer.charAt(i+2) == '%' && buffer.charAt(i+3) == '>' && level > 0) {
                buffer.replace(i, i+4, "    ");
                i += 3;
                level--;
                if(level<0) {
                    GyzrLogger.getLogger(getClass()).debug(CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.HTMLParsingStringAnalyzer.LEVELIS_292"), i,lnum));
                    level = 0;
                }
            } else if(level > 0) {
            	// blank out character when inside structure and not at end of line
                if(!(LineSeparatorRecognizer.getLineSeparatorListString().indexOf(buffer.charAt(i)) != -1)) {
                    buffer.replace(i, i+1, " ");
                } else {
                    lnum++;
                }
            }
        }

        // Bracketed tags
        lnum = 0;
        level = 0;
        for(int i=0; i<len; i++) {
        	// Process server tags <% ... %>
            if(buffer.charAt(i) == '<' && i<len-1 &&buffer.charAt(i+1) == '%') {
                buffer.replace(i, i+1, SERVER_SCRIPT_MARKER_STR);
                buffer.replace(i+1, i+2, " ");
                i+=1;
                level++;
            } else if(buffer.charAt(i) == '%' && i<len-1 && buffer.charAt(i+1) == '>' && level > 0) {
                buffer.replace(i, i+1, " ");
                buffer.replace(i+1, i+2, SERVER_SCRIPT_MARKER_STR);
                i+=1;
                level--;
                if(level<0) {
                    GyzrLogger.getLogger(getClass()).debug(CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.HTMLParsingStringAnalyzer.LEVELIS_292"), i,lnum));
                    level = 0;
                }
            } else if(level > 0) {
                if(!(LineSeparatorRecognizer.getLineSeparatorListString().indexOf(buffer.charAt(i)) != -1)) {
            		// blank out character when inside structure and not at end of line
                    buffer.replace(i, i+1, " ");
                } else {
                    lnum++;
                }
            }
        }
        // Question marked tags
        lnum = 0;
        level = 0;
        for(int i=0; i<len; i++) {
        	// Process server tags <? ... ?>
            if(buffer.charAt(i) == '<' && i<len-1 && buffer.charAt(i+1) == '?') {
                buffer.replace(i, i+1, SERVER_SCRIPT_MARKER_STR);
                buffer.replace(i+1, i+2, " ");
                i+=1;
                level++;
            } else if(buffer.charAt(i) == '?' && i<len-1 && buffer.charAt(i+1) == '>' && level > 0) {
                buffer.replace(i, i+1, " ");
                buffer.replace(i+1, i+2, SERVER_SCRIPT_MARKER_STR);
                i+=1;
                level--;
                if(level<0) {
                    GyzrLogger.getLogger(getClass()).debug(CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.HTMLParsingStringAnalyzer.LEVELIS_292"), i,lnum));
                    level = 0;
                }
            } else if(level > 0) {
                if(!(LineSeparatorRecognizer.getLineSeparatorListString().indexOf(buffer.charAt(i)) != -1)) {
            		// blank out character when inside structure and not at end of line
                	buffer.replace(i, i+1, " ");
                } else {
                    lnum++;
                }
            }
        }
        return buffer.toString();
    }
    
    /**
     * ASCII letters only, so "< " or "<1" does not start a tag.
     */
    private boolean isStartTagName(char c) {
        if ((c>='a' && c<='z') || (c>='A' && c<='Z'))
            return true;
        return false;
    }
    
    /**
     * Blanks every '<' between a pair of double quotes, so markup inside quoted text in a .vm file
     * is not parsed as tags. Quotes are paired across the whole buffer, tags and text alike. An
     * unpaired quote therefore makes everything up to the next quote count as quoted.
     */
    private String filterStringLiteralHTML(String contents) {
        StringBuilder buffer = new StringBuilder(contents);
        int len = buffer.length();
        boolean inStringLiteral = false;
        char stringLiteralChar = '\"';
        
        for (int i = 0; i < len; i++) {
            // Blank out any '<' between two " characters
            if (!inStringLiteral && buffer.charAt(i) == '\"') {
                inStringLiteral = true;
                stringLiteralChar = buffer.charAt(i);
            } else if (inStringLiteral && buffer.charAt(i) == stringLiteralChar) {
                inStringLiteral = false;
            } else if(inStringLiteral && buffer.charAt(i) == '<') {
                buffer.setCharAt(i, ' ');
            }
        }
        
        return buffer.toString();
    }

    /**
     * Blanks the attributes of every outermost start tag through clearStartTag, so attribute
     * values never reach the parser; the output has the same length. A '<' inside double quotes is
     * skipped. A '<' followed by a letter inside an open start tag raises the level, so the tag
     * ends only at the '>' that brings the level back to 0. An end tag "</" is counted too, but
     * its '>' only lowers the level.
     */
    private String filterStartTags(String contents) {
        StringBuilder buffer = new StringBuilder(contents);
        int len = buffer.length();
        int level = 0;
        int startTag = -1;
        int endTag = -1;
        boolean inStartTag = false;
        boolean inStartEndTag = false;
        boolean inStringLiteral = false;
        char stringLiteralChar = '\"';
        
        int previous = 0;
        StringBuilder result = new StringBuilder();
        for(int i=0; i<len; i++) {
            // Need to check for '<' between two " characters but only
            // if look like start tag not end tag
            if (!inStringLiteral && buffer.charAt(i) == '\"') {
                inStringLiteral = true;
                stringLiteralChar = buffer.charAt(i);
            } else if (inStringLiteral && buffer.charAt(i) == stringLiteralChar) {
                inStringLiteral = false;
            } else if(!inStringLiteral && buffer.charAt(i) == '<' && i<len-1 && isStartTagName(buffer.charAt(i+1))) {
                if (!inStartTag) {
                    startTag = i;
                    inStartTag = true;
                }
                level++;
            } else if(!inStringLiteral && buffer.charAt(i) == '<' && i<len-1 && buffer.charAt(i+1) == '/') {
                inStartEndTag = true;
                level++;
            } else if(!inStringLiteral && buffer.charAt(i) == '>' && level > 0) {
                level--;
                if (inStartEndTag) {
                    inStartEndTag = false;
                } else if (level == 0) {
                    endTag = i+1;
                    result.append(contents.substring(previous, startTag));
                    result.append(clearStartTag(contents.substring(startTag,endTag)));
                    previous = endTag;
                    startTag = -1;
                    endTag = -1;
                    inStartTag = false;
                }
            }
        }
        result.append(contents.substring(previous,contents.length()));
        return result.toString();
    }

    /**
     * end is inclusive, which is why callers pass matcher.end()-1. Line separators are kept, so
     * line numbers do not move.
     */
    private String clearString(String s, int start, int end) {
        StringBuilder result = new StringBuilder(s);
        for(int i=start; i<end+1; i++) {
        	if(!(LineSeparatorRecognizer.getLineSeparatorListString().indexOf(result.charAt(i)) != -1)) {
                result.replace(i, i+1, " ");
            }
        }
        return result.toString();
    }
    
    /**
     * Blanks everything from the first whitespace or nested '<' after the opening '<' up to the
     * last '>', keeping the '/' of a trailing "/>". A tag with no whitespace or no '>' is returned
     * unchanged. Example: <br class="x"/> becomes "<br", ten spaces and "/>".
     */
    private String clearStartTag(String s) {
        int start = indexOfFirstWhiteSpaceCharacterorLessThan(s);
        if (start == -1) {
            return s;
        }
        int end = s.lastIndexOf(">");
        if (end == -1) {
            return s;
        }
        if (s.endsWith("/>")) {
            end--;
        }
        
        StringBuilder result = new StringBuilder(s);
        
        for(int i=start; i<end; i++) {
        	if(!(LineSeparatorRecognizer.getLineSeparatorListString().indexOf(result.charAt(i)) != -1)) {
                result.replace(i, i+1, " ");
            }
        }
        return result.toString();
    }

    // Find first whitespace character or '<' after first character
    // Note: There should be no whitespace after "<" as tags look like <tag attr="" >
    private int indexOfFirstWhiteSpaceCharacterorLessThan(String s) {
        if (s == null) {
            return -1;
        }
        // Starts at 1 to skip the opening '<'.
        for (int i = 1; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return i;
            } else if (s.charAt(i) == '<') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects only the ignore-tag names with a namespace prefix, such as c:out, joined into one
     * parenthesized alternation. Names are inserted as they are, not quoted. Returns null when
     * there are none.
     */
    private String getTagNameRegexPart() {
        StringBuilder tagNames = new StringBuilder();
        for(int i=0; i<m_tagsToIgnore.size(); i++)
        {
            String tagName = m_tagsToIgnore.get(i);
            if(tagName.indexOf(':') != -1)
            {
                if(tagNames.length()>0)
                {
                    tagNames.append("|"+tagName);
                }
                else
                {
                    tagNames.append(tagName);
                }
            }
        }
        if(tagNames.length()>0)
        {
            return "("+tagNames.toString()+")"; 
        }
        return null;
    }
    
    private String filterJSTLTags(String contents) {
        // Blank out the contents of start tags of ignored tags that have a namespace prefix
        String tagNames = getTagNameRegexPart();
        if(tagNames == null) {
            return contents;
        }
        // After the tag name comes any run of characters other than '>' and '"', with quoted
        // values allowed, so a '>' inside a quoted attribute does not end the match. Only the
        // start tag's attributes are blanked; the tag itself is removed later by removeIgnoreTags.
        String regex = "(<" + tagNames + "([^>\"]*(\"[^\"]*\")*)*>)";
        StringBuilder result = new StringBuilder();
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL );
        Matcher matcher = pattern.matcher(contents);
        int previous = 0;
        while(matcher.find()) {
            result.append(contents.substring(previous,matcher.start()));
            result.append(clearStartTag(contents.substring(matcher.start(),matcher.end())));
            previous = matcher.end();
        }
        result.append(contents.substring(previous,contents.length()));
        return result.toString();
    }
    
    /**
     * Applies ignore comments in document order, handling a node's children before the node
     * itself. Nodes are told apart by the prefix of toString(): "Rem" for comments and "Txt" for
     * text. Matching directive comments are dropped from the list; other comments and all tags are
     * kept. Comment text is trimmed and compared ignoring case.
     */
    private NodeList handleIgnoreLineComments(NodeList nl, String ignoreLineComment, String ignoreBlockStartComment, String ignoreBlockEndComment, int parentLineStart, int parentLineEnd)
    {
        if(nl == null)
        {
            return null;
        }
        NodeList rNL = new NodeList();
        SimpleNodeIterator ni = nl.elements();
        while(ni.hasMoreNodes()){
            Node n = ni.nextNode();
            String currNode = n.toString();
            // The node's start and end lines are read from toString(). The start line is the
            // number between the first '[' and the next ','. The end line is the number between
            // the second '[' and the ',' after it. If either is not a number, the parent's value
            // is used below.
            int firstBracket = currNode.indexOf("[") + 1;
            int firstComma = currNode.indexOf(",");
            int secondBracket = currNode.indexOf("[", firstBracket) + 1;
            int secondComma = currNode.indexOf(",", secondBracket+1);
            int lineStart = -1;
            if(firstBracket > 0 && firstComma > 0 && firstBracket < firstComma)
            {
                try{
                    lineStart = new Integer(currNode.substring(firstBracket, firstComma));
                }
                catch(Exception e)
                {
                    //lineStart was not a number, bracket/comma were in a string or in an
                    //HTML attribute's value
                }
            }
            int lineEnd = -1;
            if(secondBracket >0 && secondComma > 0 && secondBracket < secondComma)
            {
                try{
                    lineEnd = new Integer(currNode.substring(secondBracket, secondComma));
                }
                catch(Exception e)
                {
                    //lineEnd was not a number, bracket/comma were in a string or in an
                    //HTML attribute's value
                }
            }
            //set line start/current line to be that of the parent node
            //if a child node does not specify (ie: if it is a Txt node)
            if(lineStart == -1 && parentLineStart != -1)
            {
                lineStart = parentLineStart;
            }
            if(lineEnd == -1 && parentLineEnd != -1)
            {
                lineEnd = parentLineEnd;
            }
            NodeList children = null;
            if(n.getFirstChild() != null){
                children = handleIgnoreLineComments(n.getChildren(), ignoreLineComment, ignoreBlockStartComment, ignoreBlockEndComment, lineStart, lineEnd);
            }
            //if currNode is an Rem node and the ignore next line comment is found set it to ignore the next non-comment node
            if(n.toString().substring(0, 3).equalsIgnoreCase("Rem") && n.getText().trim().equalsIgnoreCase(ignoreLineComment)){
                ignoreNextLineBool = true;
                ignoreNextLineNum = lineStart;
            }
            //if currNode is an Rem node and the ignore block start comment is found set the following text nodes to be ignored until the ignore block end comment is found
            else if(n.toString().substring(0, 3).equalsIgnoreCase("Rem") && n.getText().trim().equalsIgnoreCase(ignoreBlockStartComment)){
                ignoreBlockBool = true;
            }
            //if currNode is an Rem node and the ignore block end comment is found set the following text nodes to not be ignored
            else if(n.toString().substring(0, 3).equalsIgnoreCase("Rem") && n.getText().trim().equalsIgnoreCase(ignoreBlockEndComment)){
                ignoreBlockBool = false; 
            }
            //if currNode is a Txt node and it should be ignored, then remove it
            else if(ignoreNextLineBool && n.toString().substring(0, 3).equalsIgnoreCase("Txt")){
                if(lineStart != -1 && ignoreNextLineNum != -1 && (lineStart - ignoreNextLineNum) > 1){
                    //node is past the ignored line: stop ignoring and keep it
                    ignoreNextLineBool = false;
                    ignoreNextLineNum = -1;
                    n.setChildren(children);
                    rNL.add(n);
                }
            }
            //if currNode is a Txt node and it is marked as within an ignore block tag then remove it
            else if(ignoreBlockBool && n.toString().substring(0, 3).equalsIgnoreCase("Txt"))
            {
                //remove nodes while we're within the ignore block delimiters 
            }
            // Otherwise keep it
            else
            {
                n.setChildren(children);
                rNL.add(n);
            }
        }
        return rNL;
    }
    
    /**
     * Create a new Nodelist for Nodes that may contain string children 
     * where each node is a string with no tags corresponding to a parent
     * node that contains html.
     * 
     * @param nl
     * @return list of text nodes
     */
    private NodeList isolateStrings(NodeList nl) {
        if(nl == null) {
            return null;
        }
        
        NodeList rnl = new NodeList();
        
        SimpleNodeIterator sni = nl.elements();
        
        while (sni.hasMoreNodes()) {
            Node n = sni.nextNode();
            if (n.getChildren() != null) {
                // A merge-tag node whose whole subtree consists of merge tags becomes one text
                // node holding its full HTML, so inline markup stays inside one string. Other
                // nodes are flattened into their children's strings. Leaf tags and blank text are
                // dropped.
                if (isMergeTag(n) && areChildrenStringTags(n.getChildren())) {
                    Node n2 = new TextNode(n.toHtml());
                    n2.setStartPosition(n.getStartPosition());
                    n2.setEndPosition(n.getStartPosition() + 
                            n2.getEndPosition());
                    n2.setChildren(null);
                    n2.setPage(n.getPage());
                    rnl.add(n2);
                } else {
                    rnl.add(isolateStrings(n.getChildren()));
                }
            } else if (n instanceof Text && n.getText().trim().length() > 0) {
                rnl.add(n);
            }
        }
        rnl = removeDuplicates(rnl);
        return rnl;
    }
    
    /**
     * True only if every node in the subtree is a merge tag; an empty list gives true.
     */
    private boolean areChildrenStringTags(NodeList nl) {
        SimpleNodeIterator sni = nl.elements();
        while(sni.hasMoreNodes()) {
            Node n = sni.nextNode();
            if (!isMergeTag(n)) {
                return false;
            }
            if (n.getChildren() != null) {
                if (!areChildrenStringTags(n.getChildren())) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Attempt to combine adjacent string nodes that have been broken by other tag nodes.
     * 
     * @param nl
     * @return list with adjacent mergeable nodes combined
     */
    private NodeList recombineStrings(NodeList nl) {
        
        if (nl == null || nl.size() == 0) { // if no Nodes nothing to do
            return null;
        }
        
        Vector<Node> nv = new Vector<Node>(Arrays.asList(nl.toNodeArray()));
        boolean done = false;
        
        // Merges adjacent mergeable siblings whose spans touch into one text node built from their
        // HTML. Spans touch when the end of one, counting descendants, equals the start of the
        // next. After each merge the scan restarts from the front, until a full pass changes
        // nothing. Children are then handled the same way; an empty list gives null.
        while (!done) {
            boolean changed = false;
            for (int i = 1; i < nv.size(); i++) {
                Node last = nv.elementAt(i - 1);
                Node n = nv.elementAt(i);
                if (doMerge(n, last)) {
                    if (getEndPosition(last) == getStartPosition(n)) {
                        changed = true;
                        // The merged node starts where the earlier node starts, takes the later
                        // node's page and has no children; nested markup survives only as text.
                        Node n2 = new TextNode(last.toHtml()+n.toHtml());
                        n2.setStartPosition(last.getStartPosition());
                        n2.setEndPosition(last.getStartPosition() + 
                                n2.getEndPosition());
                        n2.setChildren(null);
                        n2.setPage(n.getPage());
                        nv.remove(n);
                        nv.remove(last);
                        nv.add(i - 1, n2);
                        break;
                    }
                }
            }
            if (!changed) {
                done = true;
            }
        }
        
        NodeList rnl = new NodeList();
        for (int i = 0; i < nv.size(); i++) {
            Node n = nv.elementAt(i);
            n.setChildren(recombineStrings(n.getChildren()));
            rnl.add(n);
        }        
        return rnl;
    }
    
    /**
     * The largest end position found anywhere in the node's subtree.
     */
    private int getEndPosition(Node n) {
        int endPos = n.getEndPosition();
        NodeList children = n.getChildren();
        if (children == null) {
            return endPos;
        } else {
            for (int i = 0; i < children.size(); i++) {
                Node child = children.elementAt(i);
                int pos = getEndPosition(child);
                if (pos > endPos) {
                    endPos = pos;
                }
            }
        }
        return endPos;
    }
    
    /**
     * The smallest start position found anywhere in the node's subtree.
     */
    private int getStartPosition(Node n) {
        int startPos = n.getStartPosition();
        NodeList children = n.getChildren();
        if (children == null) {
            return startPos;
        } else {
            for (int i = 0; i < children.size(); i++) {
                Node child = children.elementAt(i);
                int pos = getStartPosition(child);
                if (pos < startPos) {
                    startPos = pos;
                }
            }
        }
        return startPos;
    }

    /**
     * Determines if both of the given nodes are textual such that they
     * may be combined for string literals. 
     * @param node first node
     * @param last second node
     * @return true if both nodes are merge tags
     */
    private boolean doMerge(Node node, Node last) {
        
        // at this point null node cannot exist
        
        // check if both merge tags
        if (isMergeTag(last) && isMergeTag(node)) {
            return true;
        }
        if (isMergeTag(node) && isMergeTag(last)) {
            return true;
        }   
        return false;
    }
    
    /**
     * Whitespace-only text never merges, and neither does text that both starts and ends with a
     * marker, which is a server script on its own. Other text nodes always merge. Tags merge only
     * when their name is an include tag, compared ignoring case. Any other node kind never merges.
     */
    private boolean isMergeTag(Node node) {
        String text = node.getText();
        if (text == null) {
            return false;
        }
        if (text.matches("\\s+")) {
            return false;
        }
        if (text.startsWith(SERVER_SCRIPT_MARKER_STR) && text.endsWith(SERVER_SCRIPT_MARKER_STR)) {
        	return false;
        }
        if (node instanceof Text) {
            return true;
        }
        if (! (node instanceof Tag)) {
            return false;
        }
        Enumeration<String> enMerged = m_tagsToMerge.elements();
        while(enMerged.hasMoreElements()){
            if ((enMerged.nextElement()).equalsIgnoreCase(((Tag) node).getTagName())){
                 return true;
            }
        }
        return false;
    }

    // For cases like <title><%= %></title> the above algorithm 
    // finds text in the parent of the title tag and so created 
    // a duplicate text node so need to remove it
    
    private NodeList removeDuplicates(NodeList nl) {
        if (nl == null) {
            return null;
        }
        if (nl.size() <= 0) {
            return nl;
        }
        SimpleNodeIterator sni = nl.elements();
        
        Node n = sni.nextNode();
        int lastLn = n.getPage().row(n.getStartPosition());
        String lastStr = n.getText();
        int lastPos = n.getStartPosition();
        while (sni.hasMoreNodes()) {
            n = sni.nextNode();
            if (lastLn == n.getPage().row(n.getStartPosition()) &&
                    lastStr.equals(n.getText()) && 
                    lastPos == n.getStartPosition()) {
                nl.remove(n);
            }            
            lastLn = n.getPage().row(n.getStartPosition());
            lastStr = n.getText();
            lastPos = n.getStartPosition();            
        }
        return nl;
    }
    
    /**
     * Only tags with no '<' or '>' inside are removed. The entity pattern is greedy, so everything
     * from the first '&' to the last ';' goes: "a &amp; b; c" leaves "a  c".
     */
    private String removeHtml(String s) {
        s = s.replaceAll("<[^<>]+>", "");
        return s.replaceAll("&.*;", "");        
    }   

}
