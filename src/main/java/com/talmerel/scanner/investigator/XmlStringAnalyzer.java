/*
 * Finds user-visible strings in an XML buffer by running a Xerces SAX parser with this object as
 * its content, lexical and error handler, and recording each attribute value, element text run and
 * CDATA section as a positioned token. The characters callback collects start and end offsets into
 * the original buffer. startElement, endElement and endCDATA then turn the pending span into a
 * token, and startElement locates each attribute value by a regex search back from the parser's
 * locator. Tokens are analysed in batches once MAX_STRINGS_TO_ANALYZE is reached, and again after
 * the parse. processStringTokens runs each token through the ScanStringData rules and emits a
 * ScanResultRow. analyzeType must set info, content and lineList before parsing, because every
 * callback reads them.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.FileParseException;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.EncodingUtilities;
import com.talmerel.scanner.util.FileByteStreamInfo;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.CommonToken;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * The XmlStringAnalyzer class encapsulates the functionality necessary to perform all aspects of the string
 * internationalization investigation.
 *
 */
public class XmlStringAnalyzer extends StringAnalyzer implements LexicalHandler, ContentHandler, ErrorHandler {
    /**
     * Loaded reflectively in analyzeType and cast to XMLReader, so this class must be on the
     * classpath at scan time.
     */
    private final static String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
    /**
     * Batch limit: when a session exists and the collected tokens reach this count during parsing,
     * processStringTokens runs and empties the lists, so memory stays bounded on large files.
     */
    private static final int MAX_STRINGS_TO_ANALYZE = 10000;

    /**
     * Tags appended to stringSourceList in step with stringTokenList, one per token, so index i in
     * both lists describes the same string.
     */
    private static final int ATTRIBUTE_SOURCE = 1;
    private static final int ELEMENT_CHILD_SOURCE = 2;
    private static final int CDATA_SOURCE = 3;

    /**
     * Passed to the CommonToken constructor as the token type; tokenTypeToString maps them to the
     * labels given to the retain-literal rule.
     */
    private static final int CDATA_STRING = 101;
    private static final int ATTRIBUTE_STRING = 102;
    private static final int ELEMENT_STRING = 103;

    /**
     * When true, text and attributes met inside CDATA are not collected. analyzeType recomputes it
     * from the project variant on each call, replacing any value given to the constructor.
     */
    private boolean ignoreCdata = false;
    /**
     * True between startCDATA and endCDATA; characters uses it to choose between the CDATA span
     * and the element-text span.
     */
    private boolean isInCdata = false;

    /**
     * Buffer offsets of the pending text span, with -1 meaning nothing is pending. The start comes
     * from the first non-blank characters call and the end from the latest one, so split callbacks
     * merge into one span.
     */
    private int cdataStartpos = -1;
    private int cdataEndpos = -1;
    private int elemStartpos = -1;
    private int elemEndpos = -1;

    /**
     * Supplied by the parser; it reports the line and column where the current event ends, and the
     * callbacks use it to find offsets in content.
     */
    private Locator locator;
    /**
     * Length of the buffer's line separator. The XML parser normalises line ends to one character,
     * so characters uses this to convert parser character counts back to buffer lengths.
     */
    private int lineSeparatorLen = 1;
    /**
     * Line start table for content, used to convert between buffer offsets and line numbers.
     */
    private LineSeparatorInfo[] lineList;
    private String content;
    private ArrayList<CommonToken> stringTokenList = new ArrayList<>();
    private ArrayList<Integer> stringSourceList = new ArrayList<>();
    private AnalyzerInfo info;
    /**
     * Start offset of the line of the last recorded string. getAttributeInfo starts its search
     * here, so each attribute search begins at the previous attribute's line.
     */
    private int lastLineStart = 0;
    /**
     * Holds the stream that is parsed and its charset. For .xml files its offset is subtracted
     * from each result offset.
     */
    private FileByteStreamInfo byteStreamInfo;
    private boolean isXMLFile = false;

    /**
     * Constructor
     *
     * @param scannerController The controller that is in charge of controlling the scan process.
     */
    public XmlStringAnalyzer(ScanController scannerController) {
        super(scannerController);

        // Every row created by processStringTokens takes this value through setResultType.
        m_reportType = ScanResultType.EMBEDDED_STRINGS;
    }

    /**
     * analyzeType overwrites ignoreCdata from the project variant, so this flag only matters until
     * the first analysis.
     */
    public XmlStringAnalyzer(ScanController scannerController, boolean ignoreCdata) {
        this(scannerController);
        this.ignoreCdata = ignoreCdata;
    }

    /**
     * Analyze a specific file that has been passed in via the analyzerInfo arguement.  This file will be treated as a
     * XML file for the purpose of this analysis.
     *
     * @param info The AnalyzerInfo object that encapsulates the information about the given file to be analyzed.
     * @throws com.talmerel.database.hibernate.util.FileParseException when a parsing error occurs.
     * @throws Exception                                                when a general error occurs.
     */
    @Override
    public void analyzeType(AnalyzerInfo info) throws FileParseException, Exception {
        // Kept in a field so the SAX callbacks can check the session and flush batches through
        // processStringTokens.
        this.info = info;
        String buffer = info.getOriginalBuffer();

        lineSeparatorLen = LineSeparatorRecognizer.getStringLineSep(buffer).length();

        // The "mxml" and "xaml" variants (in any letter case) skip CDATA; any other variant, or
        // none, collects it.
        String variant = scannerController.getScanConfiguration().getProjectLanguageVariant();
        if (variant != null) {
            if (variant.equalsIgnoreCase("mxml") || variant.equalsIgnoreCase("xaml")) {
                ignoreCdata = true;
            } else {
                ignoreCdata = false;
            }
        } else {
            ignoreCdata = false;
        }

        // content and lineList must be ready before parse, because characters, saveText and
        // getAttributeInfo index into them.
        lineList = LineSeparatorRecognizer.buildLineSeparatorList(buffer);
        content = buffer;
        try {
            /* Get an instance of a parser */
            XMLReader parser = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();
            // The lexical-handler property is what makes startCDATA, endCDATA and comment fire;
            // without it CDATA text would come through as plain characters.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
            parser.setContentHandler(this);
            parser.setErrorHandler(this);
            // Validation and external DTD or entity loading are turned off, so only the supplied
            // stream is read. With namespaces off, getQName returns the raw attribute name that
            // getAttributeInfo searches for.
            parser.setFeature("http://xml.org/sax/features/validation", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://xml.org/sax/features/namespaces", false);
            parser.setFeature("http://apache.org/xml/features/validation/schema", false);
            parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);

            // Line tracking restarts from the first line this buffer covers within the file.
            m_currentLine = info.getLine();
            m_currentStartLineIndex = 0;
            setLineNumber(info.getLine());
            hasError = false;

            // The file is reopened from the project base path plus its relative path;
            // getXmlByteStream uses the configured encoding and the buffer to produce the parse
            // stream.
            String encoding = EncodingUtilities.getEncoding(m_config.getSourceEncoding());
            String basePath = ProjectDao.getBasePath(m_config.getProjectName());
            String filename = basePath + "/" + info.getScanResultFile().getPath();
            byteStreamInfo = GIUtilities.getXmlByteStream(filename, content, encoding);
            // A file counts as XML only by its ".xml" suffix, which later controls the offset
            // correction.
            if (filename.endsWith(".xml")) {
                isXMLFile = true;
            }
            if (byteStreamInfo.getBomIn() != null) {
                InputSource source = new InputSource(byteStreamInfo.getBomIn());
                // parse calls the callbacks synchronously. Once it returns, tokens below the batch
                // limit are processed here, but only when a session exists and the list is not
                // empty.
                parser.parse(source);
                if (info.getSession() != null && stringTokenList.size() > 0) {
                    processStringTokens(info);
                }
            } else {
                // With no usable stream the file is not parsed. An error status is reported and
                // the method returns normally, without throwing.
                String msg = "Unable to process file with encoding " +
                    byteStreamInfo.getCharset() + ". " + "Please convert file to UTF-8 or UTF-8 with BOM and re-scan.";
                GyzrLogger.getLogger(this.getClass()).error(msg);
                scannerController.reportStatus(msg,
                    m_config.getScanName(),
                    GObservable.GObservableReportStatus.ERROR,
                    false);
            }

        } catch (SAXParseException spe) {
            // Parse errors are logged with the locator's position, followed by an encoding hint,
            // and then rethrown as FileParseException carrying the parser's message.
            String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.XmlStringAnalyzer.XMLSTRI_381"),
                getCurrentFile().getAbsolutePath(),
                locator.getLineNumber(),
                locator.getColumnNumber());
            GyzrLogger.getLogger(this.getClass()).error(msg, spe);
            msg = "Problem could be caused by file encoding " +
                byteStreamInfo.getCharset() + ". " + "Please convert file to UTF-8 or UTF-8 with BOM and re-scan.";
            GyzrLogger.getLogger(this.getClass()).error(msg);
            throw new FileParseException(spe.getMessage());
        } catch (SAXException se) {
            String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.XmlStringAnalyzer.XMLSTRI_381"),
                getCurrentFile().getAbsolutePath(),
                locator.getLineNumber(),
                locator.getColumnNumber());
            // A wrapped cause is logged in place of the SAXException itself when present, so the
            // log shows the underlying failure.
            if (se.getException() != null) {
                GyzrLogger.getLogger(this.getClass()).error(msg, se.getException());
            } else {
                GyzrLogger.getLogger(this.getClass()).error(msg, se);
            }
            throw new FileParseException(se.getMessage());
        } catch (Exception e) {
            // Any other failure is logged with the same position message and rethrown unchanged.
            String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.XmlStringAnalyzer.XMLSTRI_381"),
                getCurrentFile().getAbsolutePath(),
                locator.getLineNumber(),
                locator.getColumnNumber());
            GyzrLogger.getLogger(this.getClass()).error(msg, e);
            throw e;
        } finally {
            // Runs on success and on failure alike, closing the dictionary reader and clearing the
            // field so a later analysis does not reuse a closed reader.
            if (dictionaryReader != null) {
                StringSearcher.closeDictionaryReader(dictionaryReader);
                dictionaryReader = null;
            }
        }
    }

    /**
     * Turns each collected token into a result row: it skips empty or ignored strings, maps the
     * token to its line, applies the rule chain to a fresh ScanStringData, then fills a
     * ScanResultRow and hands it to formatLine. Both token lists are cleared at the end, even
     * after an error is reported, so the next batch starts empty.
     */
    private void processStringTokens(AnalyzerInfo info) {
        String buffer = info.getBuffer();
        String theLine = null;
        GILineInfo lineInfo = null;
        int issueNum = 1;
        int lastLineNum = -1;

        try {

            for (CommonToken token : stringTokenList) {
                String theString = token.getText();

                if (isStringEmpty(theString)) {
                    continue;
                }

                lineInfo = recomputeLineInfo(info.getLineList(),
                    buffer,
                    info.getLine() + token.getLine() - 1,
                    token.getCharPositionInLine(),
                    theString.length());
                theLine = lineInfo.getLine();
                if (ignoreError(info.getLineList(),
                    buffer,
                    theLine,
                    lineInfo.getStartLine() + lineInfo.getStartIndexInLine(),
                    info.getCommentList())) {
                    continue;
                }
                // Each rule call below updates the same scanData, whose type, filter reason and
                // priority are read later when the row is built. Most rules receive the string's
                // absolute buffer offset, which is line start plus index in the line.
                ScanStringData scanData = new ScanStringData();
                ScanStringData.applyCheckResolvedRule(this,
                    scanData,
                    theLine,
                    lineInfo.getStartIndexInLine(),
                    lineInfo.getStartIndexInLine() + token.getText().length());
                ScanStringData.calculatePriority(this,
                    scanData,
                    theString,
                    info.isUseDictionary(),
                    dictionaryReader);
                ScanStringData.applyFilterStringOperandRule(this,
                    scanData,
                    buffer,
                    lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.applyFilterLiteralRule(this, scanData, theString);
                ScanStringData.applyFilterStringLineRule(this, scanData, theLine);
                ScanStringData.applyMethodLiteralRule(this,
                    scanData,
                    buffer,
                    lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.applyOperandLiteralRule(this,
                    scanData,
                    buffer,
                    lineInfo.getStartLine() + lineInfo.getStartIndexInLine());

                // CDATA tokens become "CDATA", attribute tokens become "attribute", and element
                // text or any other type becomes "String".
                String tokenType = tokenTypeToString(token.getType());

                ScanStringData.applyRetainLiteralRule(this, scanData, theString, tokenType);
                ScanStringData.applyFilterStringMethodRule(this,
                    scanData,
                    buffer,
                    lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                ScanStringData.checkForConcat(this,
                    scanData,
                    theString,
                    buffer,
                    lineInfo.getStartLine() + lineInfo.getStartIndexInLine());

                // Numbers successive strings on the same issue line. When the line number changes,
                // the counter restarts at 1 and lastLineNum takes the line that calculateIssueLine
                // derives; otherwise the counter is incremented, giving 1, 2, 3 for three strings
                // on one line.
                if (lastLineNum != getLineNumber()) {
                    issueNum = 1;
                    lastLineNum = calculateIssueLine(getLineNumber(), theString);
                } else {
                    issueNum++;
                }

                ScanStringData.applyIgnoreIssueRule(this, scanData, theLine, issueNum);

                // The caller's character position applies only to tokens on the first line of the
                // buffer; later lines start at column 0.
                ScanResultRow result = new ScanResultRow(lineInfo,
                    (token.getLine() == 1) ? info.getCharPositionInLine() : 0);
                result.setLineNum(getLineNumber());
                // The absolute offset is the buffer's offset plus line start plus index in the
                // line. For .xml files the byte stream offset is then subtracted.
                result.setOffset(info.getOffset() + lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
                if (isXMLFile) {
                    result.setOffset(result.getOffset() - byteStreamInfo.getOffset());
                }
                result.setResultType(m_reportType.getValue());
                result.setDetail(theString);
                result.setLineText(GIUtilities.normalizeWhitespace(theLine));
                result.setStatus(scanData.getType().toLowerCase());
                result.setDisplayValue("");
                result.setFilterReason(scanData.getFilterReason());
                result.setPriority(scanData.getPriority());

                formatLine(info, result);
            }
        } catch (Throwable exp) {
            // Any Throwable stops the rest of this batch and is reported. ThreadDeath is raised
            // again as a new instance so that thread termination still goes ahead.
            reportError(CoreMessages.getString("com.talmerel.scanner.investigator.XmlStringAnalyzer.XMLSTRI_382"), exp);

            if (exp instanceof ThreadDeath) {
                throw new ThreadDeath();
            }
        }

        stringTokenList.clear();
        stringSourceList.clear();
    }

    /**
     * Unknown types fall back to "String", the same label as element text.
     */
    private String tokenTypeToString(int type) {
        switch (type) {
            case CDATA_STRING:
                return "CDATA";
            case ATTRIBUTE_STRING:
                return "attribute";
            case ELEMENT_STRING:
                return "String";
            default:
                return "String";
        }
    }

    /**
     * DTD and entity boundaries produce no tokens.
     */
    public void startDTD(String name, String publicId, String systemId) throws SAXException {

    }

    public void endDTD() throws SAXException {

    }

    public void startEntity(String name) throws SAXException {

    }

    public void endEntity(String name) throws SAXException {

    }

    /**
     * From here until endCDATA, characters extends cdataStartpos and cdataEndpos in place of the
     * element-text span.
     */
    public void startCDATA() throws SAXException {
        isInCdata = true;
    }

    /**
     * Clears the flag before the ignoreCdata check, so text after the section goes to element text
     * even when CDATA is skipped.
     */
    public void endCDATA() throws SAXException {
        isInCdata = false;

        if (ignoreCdata) {
            return;
        }

        // Leading line separators are skipped. If no non-blank text was seen, cdataStartpos is -1,
        // charAt throws and the method returns with the positions already at -1.
        int len = content.length();
        try {
            while (cdataStartpos < len &&
                LineSeparatorRecognizer.isLineSeparator(content.charAt(cdataStartpos))) {
                cdataStartpos++;
            }
        } catch (Exception e) {
            return;
        }
        // A token is made only for a span that is not empty. Its line comes from the start of the
        // line containing the first character.
        if (cdataStartpos < cdataEndpos) {
            CommonToken token = new CommonToken(CDATA_STRING);
            lastLineStart = LineSeparatorRecognizer.getStartOfLineFromIndex(lineList, cdataStartpos);
            int lineNo = LineSeparatorRecognizer.getLineNumberFromIndex(lineList, lastLineStart);
            token.setLine(lineNo);
            token.setCharPositionInLine(cdataStartpos - lastLineStart);
            token.setStartIndex(cdataStartpos);
            token.setStopIndex(cdataEndpos);
            token.setText(content.substring(cdataStartpos, cdataEndpos));
            stringTokenList.add(token);
            stringSourceList.add(CDATA_SOURCE);
            // Flushes a full batch during parsing, and only when a session exists, the same rule
            // used in analyzeType.
            if (info.getSession() != null && stringTokenList.size() >= MAX_STRINGS_TO_ANALYZE) {
                processStringTokens(info);
            }
        }
        cdataStartpos = -1;
        cdataEndpos = -1;
    }

    /**
     * Comments produce no tokens.
     */
    public void comment(char[] ch, int start, int length) throws SAXException {
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    /**
     * saveText runs first so that text before this start tag is closed off as its own token and
     * never merges with text inside the new element.
     */
    public void startElement(String uri,
        String localName,
        String qName,
        org.xml.sax.Attributes atts) throws SAXException {
        saveText();

        // Attributes of elements met inside a skipped CDATA section are ignored.
        if (ignoreCdata && isInCdata) {
            return;
        }

        if (atts != null) {
            for (int i = 0; i < atts.getLength(); i++) {
                // The locator position here is the end of the start tag, which getAttributeInfo
                // uses as the right edge of its search.
                AttributeInfo info = getAttributeInfo(atts, i, locator.getLineNumber(), locator.getColumnNumber());
                if (info != null) {
                    // Moving lastLineStart to this attribute's line narrows the next attribute's
                    // search. The token's stop index is start plus the quoted value's length.
                    lastLineStart = LineSeparatorRecognizer.getStartOfLineFromLine(lineList, info.getStartLine());
                    int startpos = lastLineStart + info.getStartPositionInStartLine();
                    int endpos = startpos + info.getValue().length();
                    CommonToken token = new CommonToken(ATTRIBUTE_STRING);
                    token.setLine(info.getStartLine());
                    token.setCharPositionInLine(info.getStartPositionInStartLine());
                    token.setStartIndex(startpos);
                    token.setStopIndex(endpos);
                    token.setText(info.getValue());
                    stringTokenList.add(token);
                    stringSourceList.add(ATTRIBUTE_SOURCE);
                    if (this.info.getSession() != null && stringTokenList.size() >= MAX_STRINGS_TO_ANALYZE) {
                        processStringTokens(this.info);
                    }
                }
            }
        }
    }

    /**
     * Finds where an attribute value begins in content and reads it back raw. The block runs from
     * lastLineStart to the end of the tag, and the regex matches a non-word character, the name,
     * "=" and an opening quote. Each further find starts at the last quote found, so the final
     * match wins. The value is then re-read from content between the quotes, quotes included, in
     * place of the parser's decoded value.
     */
    private AttributeInfo getAttributeInfo(org.xml.sax.Attributes atts, int idx, int endLineNo, int endPosInLine) {
        String value = atts.getValue(idx);
        String name = atts.getQName(idx);
        int startOfLine = LineSeparatorRecognizer.getStartOfLineFromLine(lineList, endLineNo);
        String block = content.substring(lastLineStart, startOfLine + endPosInLine);

        // find the opening quote of the last assignment to this attribute
        Pattern pattern = Pattern.compile("\\W(" + name + "\\s*=\\s*['|\"]).*$", Pattern.DOTALL);
        Matcher m = pattern.matcher(block);
        int end = 0;
        while (m.find(end)) {
            end = m.end(1) - 1;
        }
        // A match can never put the quote at index 0, because the pattern begins with a non-word
        // character before the name. So 0 means the name was not found, and null tells
        // startElement to skip this attribute.
        if (end == 0) {
            GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.investigator.XmlStringAnalyzer.UNABLET_383") + name);
            return null;
        }
        // Converts the quote's block index into a buffer offset, then into a line number and a
        // column measured from that line's start.
        int start = lastLineStart + end;
        int lineNo = LineSeparatorRecognizer.getLineNumberFromIndex(lineList, start);
        int lineStartPos = LineSeparatorRecognizer.getStartOfLineFromLine(lineList, lineNo);
        char quote = content.charAt(start);
        end = getEndQuote(content, quote, start);
        value = content.substring(start, end);

        return new AttributeInfo(value, lineNo, start - lineStartPos);
    }

    /**
     * Scans forward from just after the opening quote for the same quote character not preceded by
     * a backslash, and returns the index after it. For content x="ab" with the quote at 2, the
     * scan finds the closing quote at 5 and returns 6. With no closing quote it returns the
     * content length.
     */
    private int getEndQuote(String block, char quote, int start) {
        int len = block.length();
        int end = start + 1;
        while (end < len) {
            if (block.charAt(end) == quote) {
                if (block.charAt(end - 1) != '\\') {
                    return end + 1;
                }
            }
            end++;
        }

        return end;
    }

    /**
     * Closes off any text gathered inside the element before its end tag.
     */
    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        saveText();
    }

    /**
     * Turns the pending element-text span into a token; with no pending span, elemStartpos is -1
     * and nothing happens. Only leading line separators are stripped, and the positions are reset
     * to -1 afterwards.
     */
    private void saveText() {
        if (elemStartpos == -1) {
            return;
        }

        // Skip leading line separators
        int len = content.length();
        while (elemStartpos < len &&
            LineSeparatorRecognizer.isLineSeparator(content.charAt(elemStartpos))) {
            elemStartpos++;
        }

        if (elemStartpos < elemEndpos) {
            CommonToken token = new CommonToken(ELEMENT_STRING);
            lastLineStart = LineSeparatorRecognizer.getStartOfLineFromIndex(lineList, elemStartpos);
            int lineNo = LineSeparatorRecognizer.getLineNumberFromIndex(lineList, elemStartpos);
            token.setLine(lineNo);
            token.setCharPositionInLine(elemStartpos - lastLineStart);
            token.setStartIndex(elemStartpos);
            token.setStopIndex(elemEndpos);
            token.setText(content.substring(elemStartpos, elemEndpos));
            stringTokenList.add(token);
            stringSourceList.add(ELEMENT_CHILD_SOURCE);
            if (info.getSession() != null && stringTokenList.size() >= MAX_STRINGS_TO_ANALYZE) {
                processStringTokens(info);
            }
        }

        elemStartpos = -1;
        elemEndpos = -1;
    }

    /**
     * The trimmed text is used only to ignore blank runs; the span itself uses the untrimmed
     * length. The end offset comes from the locator, whose column is 1-based, so column minus 1
     * gives a 0-based index on the locator's line.
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException {
        if (ignoreCdata && isInCdata) {
            return;
        }

        String text = new String(ch).substring(start, start + length).trim();
        if (text.length() > 0) {
            int endLineNo = locator.getLineNumber();
            int startOfLine = LineSeparatorRecognizer.getStartOfLineFromLine(lineList, endLineNo);
            int endPosInLine = locator.getColumnNumber() - 1;
            int endpos = startOfLine + endPosInLine;
            // Inside CDATA, the end is stepped back over any ']' characters just before it, so the
            // span stops before the section's closing brackets.
            if (isInCdata) {
                while (content.charAt(endpos - 1) == ']') {
                    endpos--;
                }
            }
            // Each line that getLineCount reports in the chunk adds (separator length minus 1)
            // buffer characters. For example, a 10-character chunk with a count of 2 in a CRLF
            // file gives 12.
            int len = length + (lineSeparatorLen - 1) *
                LineSeparatorRecognizer.getLineCount(new String(ch).substring(start, start + length));
            int startpos = endpos - len;

            // The first run sets both ends; later runs move only the end, so pieces split by the
            // parser join into one span.
            if (isInCdata) {
                if (cdataStartpos == -1) {
                    cdataStartpos = startpos;
                    cdataEndpos = endpos;
                } else {
                    cdataEndpos = endpos;
                }
            } else {
                if (elemStartpos == -1) {
                    elemStartpos = startpos;
                    elemEndpos = endpos;
                } else {
                    elemEndpos = endpos;
                }
            }
        }
    }

    /**
     * Ignorable whitespace, processing instructions and skipped entities produce no tokens.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

    }

    public void processingInstruction(String target, String data) throws SAXException {

    }

    public void skippedEntity(String name) throws SAXException {
    }

    /**
     * Parser warnings, recoverable errors and fatal errors are all passed to reportError with the
     * locator's position, and nothing is thrown from here.
     */
    public void warning(SAXParseException exception) throws SAXException {
        String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.XmlStringAnalyzer.XMLSTRI_384"),
            scannerController.getScannedFile().getAbsolutePath(),
            locator.getLineNumber(),
            locator.getColumnNumber());
        reportError(msg, exception);
    }

    public void error(SAXParseException exception) throws SAXException {
        String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.XmlStringAnalyzer.XMLSTRI_385"),
            scannerController.getScannedFile().getAbsolutePath(),
            locator.getLineNumber(),
            locator.getColumnNumber());
        reportError(msg, exception);
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        String msg = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.investigator.XmlStringAnalyzer.XMLSTRI_386"),
            scannerController.getScannedFile().getAbsolutePath(),
            locator.getLineNumber(),
            locator.getColumnNumber());
        reportError(msg, exception);
    }

    /**
     * An attribute's raw value, quotes included, with its line number and its column counted from
     * the start of that line.
     */
    class AttributeInfo {
        private final String value;
        private final int startLine;
        private final int startPositionInStartLine;

        public AttributeInfo(String value, int startLine, int startPositionInStartLine) {
            this.value = value;
            this.startLine = startLine;
            this.startPositionInStartLine = startPositionInStartLine;
        }

        public String getValue() {
            return value;
        }

        public int getStartLine() {
            return startLine;
        }

        public int getStartPositionInStartLine() {
            return startPositionInStartLine;
        }
    }
}
