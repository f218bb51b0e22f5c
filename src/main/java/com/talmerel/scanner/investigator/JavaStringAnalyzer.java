/*
 * Reports each non-empty string literal in a Java buffer as an embedded-string result. After the
 * ignore check, each literal passes a fixed chain of ScanStringData rules on one shared object,
 * which set its status, filter reason and priority. The parser-backed variants of two rules run
 * when ParsedFileInfo holds the literal. A per-line counter of literals feeds the ignore-issue
 * rule. The dictionary reader is closed and cleared in the finally block, so every call ends
 * without it.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.util.FileParseException;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.EmbeddedStringToken;
import com.talmerel.scanner.antlr.EmbeddedStringTokenId;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ParsedFileInfo;
import com.talmerel.scanner.antlr.java.JavaLexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import org.antlr.runtime.Token;

public class JavaStringAnalyzer extends StringAnalyzer {

  /**
   * Set on each call from the file path; for ".java" files, reported offsets are made relative to
   * the file content offset.
   */
  private boolean isJavaFile = false;

  public JavaStringAnalyzer(ScanController scannerController) {
    super(scannerController);
    m_reportType = ScanResultType.EMBEDDED_STRINGS;
  }

  /**
   * @see com.talmerel.scanner.investigator.StringAnalyzer#analyzeType(com.talmerel.scanner.investigator.AnalyzerInfo)
   */
  @Override
  public void analyzeType(AnalyzerInfo info) throws FileParseException, Exception {
    hasError = false;
    String buffer = info.getBuffer();
    String theLine = null;
    GILineInfo lineInfo = null;
    GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());
    JavaLexer lexer = new JavaLexer(reader);
    lexer.setCharStream(reader);
    int issueNum = 1;
    int lastLineNum = -1;

    m_currentLine = info.getLine();
    m_currentStartLineIndex = 0;

    setLineNumber(info.getLine());
    
    String filename = info.getScanResultFile().getPath();
    isJavaFile = filename.endsWith(".java");

    try {
      Token token = null;
      while ( (token = lexer.nextToken()).getType() != JavaLexer.EOF) {
        // Only string literal tokens are examined; all other tokens are skipped.
        if (token.getType() != JavaLexer.StringLiteral) {
          continue;
        }
        String theString = token.getText();
        if (isStringEmpty(theString)) {
          continue;
        }
        ParsedFileInfo parsedFileInfo = info.getParsedFileInfo();
        EmbeddedStringToken est = null;
        // The literal is looked up by its lexer line and column. If it is missing, a warning is
        // logged and the non-parser rule variants run instead.
        if ( parsedFileInfo != null ) {
        	est =
        			parsedFileInfo.getEmbeddedStringToken(new EmbeddedStringTokenId(token.getLine(), token
        					.getCharPositionInLine()));
        	if ( est == null ){
    			String msg = "Did not find string literal entry in file: "
    					+ GIUtilities.normalizePath(getCurrentFile().getAbsolutePath() 
    							+ " for string: " + theString + " on line: " + token.getLine());
    			GyzrLogger.getLogger(getClass()).warn(msg);
    		}
        }  
        // Lexer lines are 1-based within the buffer, so the file line is info.getLine() +
        // token.getLine() - 1.
        lineInfo =
            recomputeLineInfo(info.getLineList(), buffer, info.getLine() + token.getLine() - 1, token
                .getCharPositionInLine(), theString.length());
        theLine = lineInfo.getLine();

        // Ignored lines are skipped before any rule runs or any issue count changes.
        if (ignoreError(info.getLineList(), buffer, theLine, lineInfo.getStartLine()
            + lineInfo.getStartIndexInLine(), info.getCommentList())) {
          continue;
        }

        ScanStringData scanData = new ScanStringData();       
        // Rules run in this order on one ScanStringData. Those needing context get the literal's
        // buffer offset, which is the line start plus the index in the line.
        ScanStringData.applyCheckResolvedRule(this, scanData, theLine, lineInfo.getStartIndexInLine(), lineInfo.getStartIndexInLine()
            + token.getText().length());
        ScanStringData.calculatePriority(this, scanData, theString, info.isUseDictionary(), dictionaryReader);
    	ScanStringData.applyFilterStringOperandRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
    	ScanStringData.applyFilterStringAnnotationRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
    	ScanStringData.applyFilterLiteralRule(this, scanData, theString);
        ScanStringData.applyFilterStringLineRule(this, scanData, theLine);
        ScanStringData.applyFilterStringStatementRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
        if ( est != null ){
        	ScanStringData.applyMethodLiteralRuleP(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine(), parsedFileInfo, est);
        }else {
        	ScanStringData.applyMethodLiteralRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
        }
      	ScanStringData.applyOperandLiteralRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
    	
        ScanStringData.applyRetainLiteralRule(this, scanData, theString, null);
        if ( est != null ){
        	ScanStringData.applyFilterStringMethodRuleP(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine(), parsedFileInfo, est);
        } else {
        	ScanStringData.applyFilterStringMethodRule(this, scanData, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());
        }
        ScanStringData.checkForConcat(this, scanData, theString, buffer, lineInfo.getStartLine() + lineInfo.getStartIndexInLine());

        // issueNum numbers literals that share a line, so the second literal on a line gets 2. It
        // restarts at 1 whenever getLineNumber() differs from the value calculateIssueLine last
        // returned.
        if ( lastLineNum != getLineNumber() ){
          issueNum = 1;
          lastLineNum = calculateIssueLine(getLineNumber(), theString);
        } else {
          issueNum++;
        }

        ScanStringData.applyIgnoreIssueRule(this, scanData, theLine, issueNum);
        
        ScanResultRow result = new ScanResultRow(lineInfo,
            (token.getLine() == 1 ? info.getCharPositionInLine() : 0) );

        result.setLineNum(getLineNumber());
        result.setOffset(info.getOffset() + lineInfo.getStartLine()
                  + lineInfo.getStartIndexInLine());
        if ( isJavaFile ) {
        	result.setOffset(result.getOffset() - info.getFileContentInfo().getOffset());
        }
        
        result.setResultType(m_reportType.getValue());
        result.setDetail(theString);
        result.setLineText(GIUtilities.normalizeWhitespace(theLine));
        result.setStatus(scanData.getType().toLowerCase());
        // String results carry no display value, unlike method results, which show the pattern.
        result.setDisplayValue("");
        result.setFilterReason(scanData.getFilterReason());
        result.setPriority(scanData.getPriority());
        formatLine(info, result);
      }
    } catch (FileParseException e ) {
    	throw new FileParseException();
    } catch (Exception e) {
    	throw e;
    } catch (Throwable exp) {
    	throw exp;
    } finally {
      // Closed even when scanning fails, and cleared so no later use finds a closed reader.
      if (dictionaryReader != null) {
        StringSearcher.closeDictionaryReader(dictionaryReader);
        dictionaryReader = null;
      }
    }
  }
}
