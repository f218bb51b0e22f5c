/*
 * Collects XML comments from a file's text as ANTLR tokens by running a Xerces SAX parser over the
 * content, with this object registered as the lexical, content and error handler. parse stores the
 * file, content, base line and a line-start table in fields, turns off validation and external DTD
 * and entity loading, and parses only when the byte-stream helper yields a stream. During parsing,
 * setDocumentLocator hands over the locator. Each comment callback uses that locator and the line
 * table to find the full "<!-- ... -->" span in the content and appends a token to the list that
 * parse returns. Failures are logged rather than thrown, and tokens found before a failure are
 * still returned.
 */
package com.talmerel.scanner.antlr.xml;

import com.talmerel.scanner.antlr.ICommentRecognizer;
import com.talmerel.scanner.util.FileByteStreamInfo;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
 * The fields are written by parse and read by the callbacks, so one instance serves one parse at a
 * time; a second concurrent parse on it would overwrite that state.
 */
public class XmlCommentRecognizer implements ICommentRecognizer, LexicalHandler, ContentHandler, ErrorHandler
{

  /** Token type used for XML comments. */
  private static final int XML_EXCLAMATION_COMMENT = 201;

  /** Default xml parser name. */
  private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

  /** Contains location information about about file currently being parsed. */
  private Locator locator;

  /** List of comment Common Tokens. */
  private List<CommonToken> commentTokens = new ArrayList<CommonToken>();

  /** File currently being parsed. */
  private File currentFile;

  /** Contains start of line for each line. */
  private LineSeparatorInfo[] lineList;

  /** Current file content info. */
  private String content;

  /** Line number where parsing begins. */
  private int startLine = 0;
  
  /**
   * Set by parse; its charset is quoted in the encoding messages, and parsing happens only when
   * its getBomIn stream is non-null.
   */
  private FileByteStreamInfo byteStreamInfo;

  /*
   * (non-Javadoc)
   * 
   * @see com.talmerel.scanner.antlr.ICommentRecognizer#parse(java.io.File,
   * java.lang.String, int)
   */
  @Override
  public List<CommonToken> parse(File file, String content, int startLine)
  {
    this.currentFile = file;
    this.startLine = startLine;
    this.content = content;
    // Line-start table for this exact content: comment uses it to turn the locator's line and
    // column into an offset, and the found start offset back into a line and column.
    lineList = LineSeparatorRecognizer.buildLineSeparatorList(content);

    XMLReader parser;
    try
    {
      // Loaded by class name, so Xerces must be on the classpath; a loading or feature-setting
      // failure is logged by the catches below, and this call adds no tokens.
      parser = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();

      // Register the handlers
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
      // Registering as content handler is what makes the parser call setDocumentLocator, which
      // supplies the locator that comment and the error callbacks read.
      parser.setContentHandler(this);
      parser.setErrorHandler(this);

      // By default, turn of validation
      parser.setFeature("http://xml.org/sax/features/validation", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      parser.setFeature("http://xml.org/sax/features/namespaces", false);
      parser.setFeature("http://apache.org/xml/features/validation/schema", false);
      parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
      // do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // With both external entity kinds off, references to outside resources are not fetched.
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      // The parser reads this byte stream, while comment maps positions back onto the content
      // string, so both must hold the same text.
      byteStreamInfo = GIUtilities.getXmlByteStream(currentFile.getAbsolutePath(), content, "UTF-8");
      if(byteStreamInfo.getBomIn() != null) {
        InputSource source = new InputSource(byteStreamInfo.getBomIn());
  
        parser.parse(source);
      }
      else {
        // Without a stream nothing is parsed, and this call adds no tokens; the problem is only
        // logged.
        String msg = "Unable to process file with encoding " + byteStreamInfo.getCharset() + ". " +
          "Please convert file to UTF-8 or UTF-8 with BOM and re-scan.";
        GyzrLogger.getLogger(getClass()).error(msg);
      }
        
    }
    catch (SAXParseException spe)
    {
      String msg = "XmlCommentRecognizer parse ERROR in file " + file.getAbsolutePath() + 
          " (" + locator.getLineNumber() + "," + locator.getColumnNumber() + ")";
      GyzrLogger.getLogger(getClass()).error(msg, spe);
      msg = "Problem could be caused by file encoding " + byteStreamInfo.getCharset() + ". " +
        "Please convert file to UTF-8 or UTF-8 with BOM and re-scan.";
      GyzrLogger.getLogger(getClass()).error(msg);
    }
    catch (SAXException se)
    {
      String msg = "XmlCommentRecognizer parse ERROR in file " + file.getAbsolutePath() + 
          " (" + (locator == null ? "?,?" : locator.getLineNumber() + "," + locator.getColumnNumber()) + ")";
      // When the SAXException wraps another exception, the inner one is logged so that its own
      // stack trace appears.
      if (se.getException() != null)
      {
        GyzrLogger.getLogger(getClass()).error(msg, se.getException());
      }
      else
      {
        GyzrLogger.getLogger(getClass()).error(msg, se);
      }
    }
    catch (Exception e)
    {
      // Catches the remaining exceptions from setup or parsing, so they reach the log rather than
      // the caller.
      String msg = "XmlCommentRecognizer parse ERROR in file " + file.getAbsolutePath() + 
          " (" + (locator == null ? "?,?" : locator.getLineNumber() + "," + locator.getColumnNumber()) + ")";
      GyzrLogger.getLogger(getClass()).error(msg, e);
    }
    // This is the instance's list, which parse does not clear, so tokens from earlier calls on the
    // same instance are still in it.
    return commentTokens;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ext.LexicalHandler#comment(char[], int, int)
   */
  @Override
  public void comment(char[] ch, int start, int length) throws SAXException
  {
    // SAX can pass a larger buffer, so only ch[start, start+length) is the comment body, without
    // the "<!--" and "-->" delimiters.
    String text = new String(ch).substring(start, start + length);
    int endLineNo = locator.getLineNumber();
    int startOfLine = LineSeparatorRecognizer.getStartOfLineFromLine(lineList, endLineNo);
    // Locator columns count from 1, so subtracting 1 gives a zero-based offset within the line.
    int endPosInLine = locator.getColumnNumber() - 1;
    // end line no and pos in line are inclusive
    int endpos = startOfLine + endPosInLine;
    int startpos = endpos - text.length();
    // The body length only gives a first guess at the start; the scans find the real delimiters.
    // For "<a><!--hi--></a>" with startOfLine 0 and column 13, endpos is 12 and startpos 10; the
    // backward scan stops at 3, the forward scan stops at 11, endpos stays 12, and the text is
    // "<!--hi-->".
    int i = startpos;
    // find start of comment <!-- ...
    while (i >= 0 && (content.charAt(i) != '<' || content.charAt(i + 1) != '!' || content.charAt(i + 2) != '-'
        || content.charAt(i + 3) != '-'))
    {
      i--;
    }
    startpos = i;
    // look for end '-->'
    i = endpos - 1;
    // From one before endpos, move right until the three characters ending at i are "-->"; adding
    // 1 afterwards makes endpos exclusive.
    int len = content.length();
    while (i < len
        && (content.charAt(i - 2) != '-' || content.charAt(i - 1) != '-' || content.charAt(i) != '>'))
    {
      i++;
    }
    endpos = i + 1;
    // Line and column are recomputed from the found start, because a comment can span several
    // lines and the locator gave only its end.
    int startLine = LineSeparatorRecognizer.getLineNumberFromIndex(lineList, startpos);
    int startLinePos = LineSeparatorRecognizer.getStartOfLineFromIndex(lineList, startpos);
    int startPosInLine = startpos - startLinePos;
    text = content.substring(startpos, endpos);
    CommonToken token = new CommonToken(XML_EXCLAMATION_COMMENT);

    // The local startLine shadows the field, so this.startLine is the caller's base line, added to
    // the line found within content.
    token.setLine(this.startLine + startLine);
    token.setCharPositionInLine(startPosInLine);
    token.setStartIndex(startpos);
    token.setStopIndex(endpos);
    token.setText(text);
    commentTokens.add(token);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ext.LexicalHandler#startDTD(java.lang.String,
   * java.lang.String, java.lang.String)
   */
  @Override
  public void startDTD(String name, String publicId, String systemId) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ext.LexicalHandler#endDTD()
   */
  @Override
  public void endDTD() throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ext.LexicalHandler#startEntity(java.lang.String)
   */
  @Override
  public void startEntity(String name) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ext.LexicalHandler#endEntity(java.lang.String)
   */
  @Override
  public void endEntity(String name) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ext.LexicalHandler#startCDATA()
   */
  @Override
  public void startCDATA() throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ext.LexicalHandler#endCDATA()
   */
  @Override
  public void endCDATA() throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
   */
  @Override
  public void warning(SAXParseException exception) throws SAXException
  {
    // Only logs; because this handler does not throw, parsing continues after a warning.
    GyzrLogger.getLogger(getClass()).warn(
        "XmlCommentRecognizer WARNING in: " + currentFile.getAbsolutePath() + " ("
            + locator.getLineNumber() + "," + locator.getColumnNumber() + ")", exception);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
   */
  @Override
  public void error(SAXParseException exception) throws SAXException
  {
    // Recoverable errors are logged without rethrowing, so the parser continues and later comments
    // can still be collected.
    GyzrLogger.getLogger(getClass()).error(
        "XmlCommentRecognizer ERROR in: " + currentFile.getAbsolutePath() + " ("
            + locator.getLineNumber() + "," + locator.getColumnNumber() + ")", exception);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
   */
  @Override
  public void fatalError(SAXParseException exception) throws SAXException
  {
    GyzrLogger.getLogger(getClass()).error(
        "XmlCommentRecognizer FATAL in: " + currentFile.getAbsolutePath() + " ("
            + locator.getLineNumber() + "," + locator.getColumnNumber() + ")", exception);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
   */
  @Override
  public void setDocumentLocator(Locator locator)
  {
    // The parser supplies its locator here before other events; until then the field is null,
    // which two of the catch blocks in parse check for.
    this.locator = locator;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ContentHandler#startDocument()
   */
  @Override
  public void startDocument() throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ContentHandler#endDocument()
   */
  @Override
  public void endDocument() throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String,
   * java.lang.String)
   */
  @Override
  public void startPrefixMapping(String prefix, String uri) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
   */
  @Override
  public void endPrefixMapping(String prefix) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ContentHandler#startElement(java.lang.String,
   * java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
   * java.lang.String, java.lang.String)
   */
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.xml.sax.ContentHandler#characters(char[], int, int)
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ContentHandler#ignorableWhitespace(char[], int,
   * int)
   */
  @Override
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ContentHandler#processingInstruction(java.lang.String,
   * java.lang.String)
   */
  @Override
  public void processingInstruction(String target, String data) throws SAXException
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
   */
  @Override
  public void skippedEntity(String name) throws SAXException
  {
  }
}
