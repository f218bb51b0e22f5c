/*
 * Splits a file's text into ordered blocks, each bounded by a start and an end token and tagged
 * with a script language, so that scripts embedded in web pages can be handled apart from the
 * markup around them. mapWebFile chooses the route: a single whole-file block for non-web files
 * and some rule languages, CDATA sections for .mxml files, or an HTML lexer. With the lexer, its
 * collected blocks and any unmatched start tokens go to fillList, which sorts them, assigns file
 * and language, nests contained blocks and fills the gaps. Callers then blank chosen blocks with
 * getHmlBlock and test scan rows against a block with isInBlock.
 */
package com.talmerel.scanner.antlr;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.scanner.antlr.html.HtmlRecognizer;
import com.talmerel.scanner.antlr.xml.XmlCdataRecognizer;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.util.FileExtensionData;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Token;

public class WebFileMapper {

     /**
      * Copies of the delimiting tokens, never the lexer's own instances; their start and stop
      * indexes are character offsets into the file content.
      */
     private CommonToken         startToken        = null;
     private CommonToken         endToken          = null;
     /**
      * Blocks lying wholly inside this one; checkEmbedded moves them here from the top-level list.
      */
     private List<WebFileMapper> embeddedList      = new ArrayList<WebFileMapper>();
     private boolean             isServerSideScript= false;
     /**
      * When true and the language is "html", getHmlBlock leaves the block's text intact instead of
      * blanking it.
      */
     private boolean             doAnalyze         = true;
     private String              language          = null;
     private File                file              = null;

     /**
      * Builds a client-side block from the innermost pending start token and the given end token.
      * The start token is popped only when it matches end; on a mismatch it stays on the stack and
      * null is returned, as it is for an empty stack.
      */
     public static WebFileMapper createScriptBlock(Stack<Token> startTokenStack, Token end,
                                                   String defaultLanguage, String currentLanguage) {
          WebFileMapper                         newMapper = null;
          if (startTokenStack.size() == 0)
               return null;
          if (startTokenStack.size() > 1) {
               if (validateStartEndTokens(startTokenStack.peek(), end)) {
                    newMapper = new WebFileMapper(startTokenStack.pop(), end,
                            defaultLanguage, currentLanguage);
               }
          } else {
               if (validateStartEndTokens(startTokenStack.peek(), end)) {
                    newMapper = new WebFileMapper(startTokenStack.pop(), end,
                            defaultLanguage, currentLanguage);
               }
          }
          return newMapper;
     }
     /**
      * Server-side counterpart of the method above: same stack handling, but the block is marked
      * server-side and carries the doAnalyze flag.
      */
     public static WebFileMapper createScriptBlock(Stack<Token> startTokenStack, Token end,
                                                   String currentLanguage, boolean doAnalyze) {
          WebFileMapper                         newMapper = null;
          if (startTokenStack.size() == 0)
               return null;
          if (startTokenStack.size() > 1) {
               if (validateStartEndTokens(startTokenStack.peek(), end)) {
                    newMapper = new WebFileMapper(startTokenStack.pop(), end,
                            currentLanguage, doAnalyze);
               }
          } else {
               if (validateStartEndTokens(startTokenStack.peek(), end)) {
                    newMapper = new WebFileMapper(startTokenStack.pop(), end,
                            currentLanguage, doAnalyze);
               }
          }
          return newMapper;

     }

     /**
      * Decides whether an end token closes a start token, judged only by their texts; a null text
      * on either side never matches.
      */
     private static boolean      validateStartEndTokens(Token start, Token end) {
          String                                startText = start.getText();
          String                                endText = end.getText();
          if (startText == null || endText == null)
               return false;
          // Tokens that are both empty or whitespace-only are treated as a pair.
          if (startText.trim().length() == 0 && endText.trim().length() == 0)
               return true;

          // A "%" start is closed by a bare line break, so such a block runs to the end of its
          // line.
          if (startText.equals("%") && (endText.equals("\n")||endText.equals("\r")))
               return true;
          if (startText.trim().length() < 2)
               return false;
          // For a tag, the end text's name is compared case-insensitively with the same number of
          // characters after "<". For example "<script type=x>" against "</SCRIPT>" gives "script"
          // on both sides and matches.
          if (startText.startsWith("<") && startText.endsWith(">")) {
               if (!endText.startsWith("</") || !endText.endsWith(">"))
                    return false;
               String                                endTagName = endText.substring(2, endText.length() - 1).trim();
               String                                startTagName = startText.substring(1, Math.min(startText.length(), endTagName.length() + 1));
               return endTagName.compareToIgnoreCase(startTagName) == 0;
          }
          // Otherwise the closing text is the start's second character plus ">", so "<%" expects
          // "%>" and "<?" expects "?>".
          String                                endTag = "" + startText.charAt(1) + ">";
          return endTag.compareToIgnoreCase(endText) == 0;
     }

     /**
      * The current language wins over the default, and the block is not server-side.
      */
     private WebFileMapper(Token start, Token end, String defaultLanguage, String currentLanguage) {
          isServerSideScript = false;
          if (currentLanguage != null) {
               language = currentLanguage;
          } else if (defaultLanguage != null) {
               language = defaultLanguage;
          } else
               language = null;
          setStartAndEnd((CommonToken) start, (CommonToken) end);
     }

     /**
      * Builds a server-side block; a start text of the form "<?name" overrides the given language
      * with the lowercased name, e.g. "<?php" gives "php".
      */
     private WebFileMapper(Token start, Token end, String currentLanguage, boolean doAnalyze) {
          this.isServerSideScript = true;
          this.doAnalyze = doAnalyze;
          if (currentLanguage != null) {
               this.language = currentLanguage;
          } else
               this.language = null;
          setStartAndEnd((CommonToken) start, (CommonToken) end);
          String startTag = startToken.getText();
          if (startTag.startsWith("<?") && startTag.length() > 2) {
               this.language = startTag.substring(2).toLowerCase();
          }
     }

     /**
      * Builds a block for the inside of a single token, using zero-width empty start and end
      * tokens one character in from each edge. A token covering indexes 10 to 20 yields a start at
      * 11 and an end at 19.
      */
     public WebFileMapper(Token token, String currentLanguage) {
          CommonToken                           ctoken = (CommonToken)token;
          isServerSideScript = false;
          doAnalyze = true;
          language = currentLanguage;
          
          startToken = new CommonToken(token);
          startToken.setCharPositionInLine(token.getCharPositionInLine()+1);
          startToken.setText("");
          startToken.setLine(token.getLine());
          startToken.setStartIndex(ctoken.getStartIndex()+1);
          startToken.setStopIndex(ctoken.getStartIndex()+1);
          
          endToken = new CommonToken(token);
          endToken.setCharPositionInLine(token.getCharPositionInLine()+1+ctoken.getStopIndex()-ctoken.getStartIndex());
          endToken.setText("");
          endToken.setLine(token.getLine());
          endToken.setStartIndex(ctoken.getStopIndex()-1);
          endToken.setStopIndex(ctoken.getStopIndex()-1);                                  
     }
     
     /**
      * Line and column are set again after copying so the copies report the same position as the
      * originals.
      */
     private void setStartAndEnd(CommonToken start, CommonToken end) {
          startToken = new CommonToken(start);
          startToken.setCharPositionInLine(start.getCharPositionInLine());
          startToken.setLine(start.getLine());

          endToken = new CommonToken(end);
          endToken.setCharPositionInLine(end.getCharPositionInLine());
          endToken.setLine(end.getLine());
     }

     @Override
     public String toString() {
          StringBuilder                         buf = new StringBuilder();
          buf.append( CoreMessages.getString("com.talmerel.scanner.antlr.WebFileMapper.STARTTO_230") + startToken.toString());
          buf.append( CoreMessages.getString("com.talmerel.scanner.antlr.WebFileMapper.ENDTOKE_231") + endToken.toString());
          buf.append( CoreMessages.getString("com.talmerel.scanner.antlr.WebFileMapper.ISSERVE_232") + isServerSideScript);
          buf.append( CoreMessages.getString("com.talmerel.scanner.antlr.WebFileMapper.DOANALY_233") + doAnalyze);
          buf.append( CoreMessages.getString("com.talmerel.scanner.antlr.WebFileMapper.LANGUAG_234") + language);
          return buf.toString();
     }
     
     /**
      * Column just past the token's text, where the following gap begins; a null text adds
      * nothing.
      */
     private static int afterPosition(Token token) {
          int pos = token.getCharPositionInLine();
          String text = token.getText();
          pos += (text == null) ? 0 : text.length();
          return pos;
     }

     /**
      * Turns a list of found blocks into a list that covers the whole file. An empty or null list
      * becomes one whole-file block. Otherwise the list is sorted by start index and nested blocks
      * are removed, so the gap, leading and trailing fillers below are built between top-level
      * blocks only. Filler blocks take the given language and are analysed.
      */
     private static List<WebFileMapper> fillList(List<WebFileMapper> list, File file, int fileSize,
             String language, String rulesetLanguage, List<FileExtensionData> extensionsList) {
          WebFileMapper           start, end;
          CommonToken             startTok = null;
          CommonToken             endTok = null;
          boolean                 isServerSideScript = false;
          String                  theLanguage = language;
          
          // Razor pages scanned with C# rules treat all filler text as server-side C# instead of
          // the given language.
          if (file.getName().endsWith(".cshtml") && rulesetLanguage != null && rulesetLanguage.equals("c#")) {
               isServerSideScript = true;
               theLanguage = rulesetLanguage;
          } 

          if (list == null || list.size() == 0) {
               startTok = createToken(1,0,0,0, "");
               // Line and column -1 mark a token at the end of the file; isInBlock reads line -1
               // as an open end.
               endTok = createToken(-1,-1, fileSize, fileSize, "");
               
               WebFileMapper             block = new WebFileMapper(startTok, endTok, theLanguage, true);
               block.setFile(file);          
               block.isServerSideScript = isServerSideScript;
               if (list == null) {
                    list = new ArrayList<WebFileMapper>();
               }
               list.add(block);
               return list;
          }

          // Sorting must come first: checkEmbedded, the gap loop and the insertion positions all
          // rely on ascending start indexes.
          Collections.sort(list, new WebFileMapperComparator());

          setFile(list, file,rulesetLanguage,extensionsList);
          checkEmbedded(list);

          // fill the gaps between consecutive blocks
          for (int i = 0; i < list.size() - 1; i++) {
               start = list.get(i);
               end = list.get(i + 1);
               startTok = createToken(start.endToken.getLine(),
                       afterPosition(start.endToken),
                              start.endToken.getStopIndex() + 1, start.endToken.getStopIndex() + 1, "");
               endTok = createToken(end.startToken.getLine(),
                       end.startToken.getCharPositionInLine() - 1,
                              end.startToken.getStartIndex() - 1, end.startToken.getStartIndex() - 1, "");
               // A gap is added only when at least two characters lie between blocks. If one block
               // stops at 49 and the next starts at 60, the filler spans 50 to 59; if the next
               // starts at 50 the bounds cross and nothing is added.
               if (startTok.getStopIndex() < endTok.getStartIndex()) {
                    start = new WebFileMapper(startTok, endTok, theLanguage, true);
                    start.setFile(file);                    
                    start.isServerSideScript = isServerSideScript;
                    list.add(i + 1, start);
                    // Skips the filler just inserted so the next pass pairs it with the following
                    // original block.
                    i++;
               }
          }
          // block covering the text before the first block
          start = findFirstBlock(list);
          if (start.startToken.getLine() > 1
                  || (start.startToken.getCharPositionInLine()
                  - start.startToken.getText().length()) > 0) {
               startTok = createToken(1, 0, 0, 0, "");
               endTok = createToken(start.startToken.getLine(),
                       start.startToken.getCharPositionInLine() - 1,
                              start.startToken.getStartIndex() - 1, start.startToken.getStartIndex() - 1, "");
               start = new WebFileMapper(startTok, endTok, theLanguage, true);
               start.setFile(file);          
               start.isServerSideScript = isServerSideScript;
               list.add(0, start);
          }
          // block covering the text after the last block
          end = findLastBlock(list);
          // A trailing filler is added only when more than two characters follow the last block.
          // With fileSize 100, a block ending at 97 gets one and a block ending at 98 does not.
          if (end.endToken.getStopIndex() + 2 < fileSize) {
               startTok = createToken(end.endToken.getLine(),
                       afterPosition(end.endToken),
                              end.endToken.getStopIndex() + 1, end.endToken.getStopIndex() + 1, "");
               endTok = createToken(-1, -1, fileSize, fileSize, "");
               end = new WebFileMapper(startTok, endTok, theLanguage, true);
               end.setFile(file);               
               end.isServerSideScript = isServerSideScript;
               list.add(list.size(), end);
          }

          return list;
     }
     
     /**
      * Gives each block the file and, when its language is missing or blank, tries the configured
      * extension list, then the supported-language lookup for the ruleset, then the default
      * language for the path, stopping at the first non-blank result.
      */
     private static void setFile(List<WebFileMapper> list, File file, String rulesetLanguage,
             List<FileExtensionData> extensionsList) {
          for (WebFileMapper n : list) {
               n.file = file;
               if (n.language == null || n.language.trim().length() == 0) {
                    n.language = FileExtensionData.getScriptLanguage(extensionsList, n.file.getAbsolutePath(),n.isServerSideScript);
                    if (n.language == null || n.language.trim().length() == 0) {
                    	n.language = GISupportedLanguages.getScriptLanguage(n.file.getAbsolutePath(),rulesetLanguage, n.isServerSideScript);
                    }       
                    if (n.language == null || n.language.trim().length() == 0) {
                    	n.language = GISupportedLanguages.getDefaultLanguage(n.file.getAbsolutePath(),n.isServerSideScript);
                    }       
               }
          }
     }

     /**
      * Moves each block that lies wholly within another block into that block's embedded list and
      * takes it off the top-level list. The index is stepped back after removal so the element
      * shifted into slot i is still checked.
      */
     private static void checkEmbedded(List<WebFileMapper> list) {
          for (int i = 0; i < list.size(); i++) {
               WebFileMapper   node = list.get(i);
               int   start = node.startToken.getStartIndex();
               int   end = node.endToken.getStopIndex();
               for (WebFileMapper n : list) {
                    if (n == node)
                         continue;
                    if (n.startToken.getStartIndex() <= start && n.endToken.getStopIndex() >= end) {
                         n.embeddedList.add(node);
                         list.remove(i);
                         i--;
                         break;
                    }
               }
          }
     }

     /**
      * Returns the block with the smallest start index, or null for an empty list; with equal
      * starts the earlier one in the list wins.
      */
     private static WebFileMapper findFirstBlock(List<WebFileMapper> list) {
          int                                  start = Integer.MAX_VALUE;
          WebFileMapper                             first = null;
          for (WebFileMapper n : list) {
               if (start > n.startToken.getStartIndex()) {
                    start = n.startToken.getStartIndex();
                    first = n;
               }
          }
          return first;
     }

     private static WebFileMapper findLastBlock(List<WebFileMapper> list) {
          int                                  end = Integer.MIN_VALUE;;
          WebFileMapper                             last = null;
          for (WebFileMapper n : list) {
               if (end < n.endToken.getStopIndex()) {
                    end = n.startToken.getStopIndex();
                    last = n;
               }
          }
          return last;
     }
     
     /**
      * Token type -1 marks these as synthetic boundary tokens rather than lexer output.
      */
     private static CommonToken createToken(int line, int pos, int start, int stop, String text) {
          CommonToken                   tok = new CommonToken(-1);
          tok.setCharPositionInLine(pos);
          tok.setLine(line);
          tok.setStartIndex(start);
          tok.setStopIndex(stop);
          tok.setText(text);
          return tok;
     }

     /**
      * Reads the tokens two at a time as start and end of one block, so the list must hold whole
      * pairs in order.
      */
     private static List<WebFileMapper> toCdataWebFileMap(List<CommonToken> tokens, String language) {
         
          List<WebFileMapper>         results = new ArrayList<WebFileMapper>();
          CommonToken                 startTok = null;
          CommonToken                 endTok = null;
          WebFileMapper               mapper;
          for (int i = 0; i < tokens.size(); i=i+2) {
              startTok = tokens.get(i);
              endTok = tokens.get(i+1);
              mapper = new WebFileMapper(startTok, endTok, language, true);
              results.add(mapper);
          }
          return results;
     }
     
     public static List<WebFileMapper> mapWebFile(File file, String content,
             String rulesetLanguage, String languageVariant, List<FileExtensionData> extensionsList) throws IOException {
          List<WebFileMapper>          fileMap  = null;
          WebFileMapper                block = null;
          CommonToken                  startTok = null,endTok;
          HtmlRecognizer               lexer;
          Stack<Token>                 scriptStack;
          int                          size = content.length();
               
          // Files that are not web files, XML rules and ActionScript outside .mxml all map to a
          // single block spanning the whole content in the ruleset language.
          if (!GISupportedLanguages.isWebFile(file.getAbsolutePath())) {
               fileMap = new ArrayList<WebFileMapper>();
               startTok = createToken(1,0,0,0, "");
               endTok = createToken(-1,-1, size, size, "");
               block = new WebFileMapper(startTok, endTok, rulesetLanguage, true);
               block.isServerSideScript=false;
               block.setFile(file);               
               fileMap.add(block);
               return fileMap;    
          } else if (rulesetLanguage.equalsIgnoreCase("xml")) {
              fileMap = new ArrayList<WebFileMapper>();
              startTok = createToken(1,0,0,0, "");
              endTok = createToken(-1,-1, size, size, "");
              block = new WebFileMapper(startTok, endTok, rulesetLanguage, true);
              block.isServerSideScript=false;
              block.setFile(file);              
              fileMap.add(block);
              return fileMap;    
          } else if (rulesetLanguage.equalsIgnoreCase("actionscript")) {
              if (file.getAbsolutePath().endsWith(".mxml")) {
                  XmlCdataRecognizer recognizer = new XmlCdataRecognizer();
                  List<CommonToken> tokens = recognizer.parse(file, content);
                  // ActionScript sits in the CDATA sections; the text around them is filled in as
                  // "xml".
                  List<WebFileMapper> resultFileMap = fillList(toCdataWebFileMap(tokens, "actionscript"), file, size, "xml", rulesetLanguage, extensionsList);
                  return resultFileMap;
              } else {
                  fileMap = new ArrayList<WebFileMapper>();
                  startTok = createToken(1,0,0,0, "");
                  endTok = createToken(-1,-1, size, size, "");
                  block = new WebFileMapper(startTok, endTok, rulesetLanguage, true);
                  block.isServerSideScript=false;
                  block.setFile(file);                  
                  fileMap.add(block);
                  return fileMap;                                      
              }
          }
          GIAntlrStream                reader = new GIAntlrStream(content, file.getAbsolutePath());
          
          lexer = new HtmlRecognizer(reader);

          CommonTokenStream            tokens = new CommonTokenStream(lexer);
          
          // Fetching the tokens drives the lexer over the whole content, which fills its web file
          // map and start-token stacks before they are read.
          tokens.getTokens();
          fileMap = lexer.getWebFileMap();
          
          // start tokens left without a matching end run to the end of the file
          scriptStack = lexer.getStartClientTokenStack();
          while (scriptStack.size() > 0) {
               startTok = (CommonToken)scriptStack.pop();
               endTok = createToken(-1,-1, size, size, "");
               block = new WebFileMapper(startTok, endTok, rulesetLanguage, true);
               block.isServerSideScript=false;
               block.setFile(file);               
               fileMap.add(block);
          }
          scriptStack = lexer.getStartServerTokenStack();
          while (scriptStack.size() > 0) {
               startTok = (CommonToken)scriptStack.pop();
               endTok = createToken(-1,-1, size, size, "");
               block = new WebFileMapper(startTok, endTok, rulesetLanguage, true);
               block.isServerSideScript=true;
               block.setFile(file);               
               fileMap.add(block);
          }
          // Gaps in the lexer output are filled as "html".
          List<WebFileMapper> resultFileMap = fillList(fileMap, file, size, "html", rulesetLanguage, extensionsList);
          return resultFileMap;
     }

     /**
      * Returns a copy of buffer in which every block except analysed "html" blocks is overwritten
      * with spaces. Line separators are kept, so line and column positions in the result still
      * match the original. For server-side blocks the first and last characters get replaceChr
      * instead. Indexes are clamped to the last character, so the end-of-file tokens at fileSize
      * stay in range.
      */
     public static String getHmlBlock(List<WebFileMapper> list, String buffer, char replaceChr) {
          StringBuilder   builder = new StringBuilder(buffer);
          int   start, end;
          if (buffer.length() == 0)
               return buffer;
          for (WebFileMapper n : list) {
               if (n.language != null && n.language.equals("html") &&  (!n.language.equals("html") || n.isDoAnalyze()))
                    continue;
               start = Math.min(n.startToken.getStartIndex(), buffer.length() - 1);
               end = Math.min(n.endToken.getStopIndex(), buffer.length() - 1);
               for (int i = start; i <= end; i++) {
                    if ((i == start || i == end) && n.isServerSideScript) {
                         builder.setCharAt(i, replaceChr);
                    } else if (!LineSeparatorRecognizer.isLineSeparator(builder.charAt(i)))
                         builder.setCharAt(i, ' ');
               }
          }
          return builder.toString();
     }

     /**
      * Whole-file "html" block, as used when a file is not split.
      */
     public static WebFileMapper getFileBlock(File file, int size) {
          
          CommonToken  startTok = createToken(1,0,0,0, "");
          CommonToken  endTok = createToken(-1,-1, size, size, "");
          WebFileMapper block = new WebFileMapper(startTok, endTok, "html", true);
          block.setFile(file);           
          block.isServerSideScript=false;
          return block;
     }
     
     /**
      * Logs an end token that closed no start token, at debug level only.
      */
     public static void reportUnamatchedEnd(Token token) {
          org.apache.log4j.Logger logger = GyzrLogger.getLogger(WebFileMapper.class);
          logger.debug( CoreMessages.getString("com.talmerel.scanner.antlr.WebFileMapper.FAILEDT_235") + token.toString());
     }
     public CommonToken getStartToken() {
          return startToken;
     }

     public List<WebFileMapper> getEmbeddedList() {
          return embeddedList;
     }

     public File getFile() {
          return file;
     }
     
     public String getLanguage() {
          return language;
     }
     public void setLanguage(String l) {
          language = l;
     }

     public CommonToken getEndToken() {
          return endToken;
     }

     public boolean isServerSideScript() {
          return isServerSideScript;
     }

     public boolean  isDoAnalyze() {
          return doAnalyze;
     }
     
     public void setFile(File file) {
          this.file = file;
     }          
     
     /**
      * First offset after the start token's text; a "<script>" start at index 10 gives 18.
      */
     public int getStartIndex() {
          return startToken.getStartIndex()+startToken.getText().length();
     }
     
     /**
      * Stop index less the end token's text length, used as the block's content end.
      */
     public int getEndIndex() {
          return endToken.getStopIndex()-endToken.getText().length();
     }
     
     /**
      * Column of the start token less its text length.
      */
     public int getStartPositionInLine() {
         return startToken.getCharPositionInLine() - startToken.getText().length();
     }
     
     /**
      * Tests whether a result row starts inside the block by line and column. On one line the
      * column must lie between the start and end columns inclusive. Across lines, rows strictly
      * between the lines match, as do rows on the start line at or after the start column and rows
      * on the end line at or before the end column. An end line of -1 leaves the block open to the
      * end of the file.
      */
     public boolean  isInBlock(ScanResultRow row) {
          if (startToken.getLine() == endToken.getLine()) {
              if (row.getLineNum() == startToken.getLine()
                      && row.getStartpos() >= startToken.getCharPositionInLine()
                      && row.getStartpos() <= endToken.getCharPositionInLine())
                   return true;
          } else {
               if (row.getLineNum() > startToken.getLine()
                     && (row.getLineNum() < endToken.getLine() || endToken.getLine() == -1)) {
                    return true;
               } else if (row.getLineNum() == startToken.getLine()
                     && row.getStartpos() >= startToken.getCharPositionInLine()) {
                    return true;
               } else if (row.getLineNum() == endToken.getLine()
                     && row.getStartpos() <= endToken.getCharPositionInLine()) {
                    return true;
               }
          }
          return false;
     }
     
}
