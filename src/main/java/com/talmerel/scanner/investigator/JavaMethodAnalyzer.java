/*
 * Finds calls to configured methods in a Java source buffer. The buffer is lexed, and each
 * identifier, with any qualifiers, is tried against every detection regex. When parse data is
 * present, a pattern without an escaped dot is narrowed by the calling variable's type and the
 * parameter types, resolved through the imports and wildcard imports; declarations are skipped. A
 * match that is invalid in context, inside a comment or marked ignored is dropped. A filtered line
 * is still reported, with FILTERED status. An identifier yields one result row at most, for the
 * first pattern that reports.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.MethodCallToken;
import com.talmerel.scanner.antlr.MethodCallTokenId;
import com.talmerel.scanner.antlr.ParsedFileInfo;
import com.talmerel.scanner.antlr.java.JavaLexer;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class JavaMethodAnalyzer extends MethodAnalyzer {

	public JavaMethodAnalyzer(ScanController scannerController) {
		super(scannerController);
	}

	@Override
	public void analyzeType(AnalyzerInfo info) throws Exception {
		analyzeTypeWithParsedInfo(info, info.getParsedFileInfo());
	}

	public void analyzeTypeWithParsedInfo(AnalyzerInfo info,
			ParsedFileInfo parsedFileInfo) throws Exception {
	  // Reset for each buffer so an error from an earlier buffer does not carry over.
	  hasError = false;
	  String buffer = info.getBuffer();
	  
		GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());
		JavaLexer lexer = new JavaLexer(reader);
		lexer.setCharStream(reader);
		
		try {
			// The buffer may start partway into the file, so line tracking starts at its first
			// line.
			m_currentLine = info.getLine();
			m_currentStartLineIndex = 0;
			setLineNumber(info.getLine());
		
			Token token = lexer.nextToken();
			while (token.getType() != JavaLexer.EOF) {
				if( token.getType() == JavaLexer.Identifier ){
					// The helper consumes the whole qualified name. The loop resumes at array[2],
					// not at nextToken, so those tokens are not read twice. array[0] carries the
					// full text and array[1] is the last token.
					Token []array = getQualifiedIdentifier(buffer, lexer, (CommonToken)token, JavaLexer.Identifier, -1 );
					String theString = array[0].getText();
					checkForMethod(array[0],array[1],theString, info,parsedFileInfo);
					token = array[2];
				}else {
					token = lexer.nextToken();
				}
			}
		} catch (Throwable exp) {
			throw exp;
		}

	}
	
  /**
   * Tries each detection pattern against one identifier and reports the first one that passes all
   * checks, then returns. A failure while trying one pattern is logged, and the next pattern is
   * tried.
   */
  private void checkForMethod(Token token, Token lastToken, String theString, AnalyzerInfo info, ParsedFileInfo parsedFileInfo) {
    GILineInfo lineInfo = null;
    for (String detectionPattern : m_rePatterns.keySet()) {
    	String detail;
    	String displayName = detectionPattern;
      try {
		Pattern exp = m_rePatterns.get(detectionPattern);
		Matcher matcher = exp.matcher(theString);
		Token tok = token;
		detail = theString;
		// A full match keeps the token as is. A partial match must end at the last name segment.
		// For example, text "java.lang.Runtime.exec" and pattern "Runtime\\.exec" find
		// "Runtime.exec", which ends with "exec". The column is then shifted by matcher.start(),
		// which is 10, so it points at "Runtime". A pattern "Runtime" against "Runtime.getRuntime"
		// is skipped because its match ends mid-chain.
		if ( !matcher.matches() ){
			if ( !matcher.find() ){
				continue;
			}
			String group = matcher.group();
			if (!( group.endsWith(lastToken.getText()) ) ){
				continue;
			}
			tok = new CommonToken(token);
			tok.setCharPositionInLine(tok.getCharPositionInLine() + matcher.start()); //advance past any package names
			detail = group;
		}
		//get lineInfo
		String buffer = info.getBuffer();
        // Lexer lines are 1-based within the buffer, so info.getLine() + tok.getLine() - 1 gives
        // the line in the file.
        lineInfo = recomputeLineInfo(info.getLineList(), buffer,
                info.getLine() + tok.getLine() - 1,
                tok.getCharPositionInLine(),
                detail.length());
        String theLine = lineInfo.getLine();
        // Absolute buffer offset of the match, used for the validity, ignore and comment checks.
        int start = lineInfo.getStartLine() + lineInfo.getStartIndexInLine();
        boolean isValid = isValid(buffer, start, start + detail.length());
        if ( !isValid ){
        	continue;
        }
        
        String className = null;
        String groupName = null;
        // Only patterns with no escaped dot are narrowed by parse data; qualified patterns already
        // name their class.
        if ( detectionPattern.indexOf("\\.") == -1 && parsedFileInfo != null) { // not a qualified name
	        MethodCallToken t = parsedFileInfo.getMethodCallToken(new MethodCallTokenId(tok.getLine(), tok.getCharPositionInLine() ));
	        if ( t != null ){
	        	if ( t.isDeclaration() ){
	        		continue;
	        	}
	            // An empty string means the method applies to any variable type. null means no
	            // configured type fits this call, so the match is dropped.
	            className = getConfiguredClassNameForThisFoundMethod(getLSMVarTypes(t.getMethodName()),t.getVarType(),
	            		parsedFileInfo.getImportList(),parsedFileInfo.getImportWildCardList());
	            if (className == null || ignoreParamTypeMatch(getLSMParamTypes(t.getMethodName(), className), t.getParamTypes(),
	            		parsedFileInfo.getImportList(),parsedFileInfo.getImportWildCardList())) {
	            	continue;
	            }
	            groupName = getLSMGroupName(t.getMethodName(), className);
	        }else {
	        	// Without a parse entry the match goes ahead with no type narrowing, and only a
	        	// warning is logged.
	        	String msg = "Did not find method entry in file: "
		    			+ GIUtilities.normalizePath(getCurrentFile().getAbsolutePath()
		    			+ " for method: " + detectionPattern + " on line: " + tok.getLine());
				GyzrLogger.getLogger(getClass()).warn(msg);
	        }
        }

        String filterReason = null;

        ScanStatusType type = ScanStatusType.ACTIVE;
	    if ( ignoreError (info.getLineList(), buffer, theLine,start, info.getCommentList() ) || isComment(start, info.getCommentList()) ) {
	      continue;
	    }
	    
	    // A filter reason does not drop the match; it is reported with FILTERED status and that
	    // reason.
	    if ( (filterReason = filterMethodLine(theLine)) != null ) {
	    	type = ScanStatusType.FILTERED;
	    }

	    if ( groupName == null ){
	    	groupName = getLSMGroupName(detectionPattern, className);
	    }
	    
	    // An active result gets the reason built from its configuration in place of the null
	    // filter reason.
	    if ( type == ScanStatusType.ACTIVE ){
	    	filterReason = buildLSMFilterReason(groupName, detectionPattern, className);
	    }
	    ScanResultRow result = new ScanResultRow(lineInfo,
                (token.getLine() == 1 ? info.getCharPositionInLine() : 0) );
		result.setLineNum(getLineNumber());
		result.setOffset(info.getOffset() + lineInfo.getStartLine()
				+ lineInfo.getStartIndexInLine());
		result.setResultType(m_reportType.getValue());
		result.setDetail(detail);
	    result.setLineText(GIUtilities.normalizeWhitespace(theLine));
	    result.setStatus(type.toLowerCase());
	    result.setDisplayValue(displayName);
	    result.setFilterReason(filterReason);
	    result.setPriority(getLSMPriority(detectionPattern, className));
	    formatLine(info, result);
		return;
      } catch (Throwable th ) {
	    String msg = CoreMessages.format(
	                  CoreMessages.getString("com.talmerel.scanner.investigator.JavaMethodAnalyzer.FAILEDI_306"),
	                  GIUtilities.normalizePath(getCurrentFile().getAbsolutePath()),
	                  getLineNumber(),
	                  displayName);
	    GyzrLogger.getLogger(getClass()).error(msg);
	    scannerController.reportStatus(msg, GObservable.GObservableReportStatus.ERROR);
	    // ThreadDeath must not be swallowed, so it is rethrown while other throwables end with the
	    // report.
	    if ( th instanceof ThreadDeath)
	      throw new ThreadDeath();
      }
    }
  }
  
  /**
   * Returns the configured type that matches the caller's variable type. It matches directly,
   * through an import that ends with that type and equals the entry, or as a wildcard package plus
   * "." plus the type. For example, entry "java.io.File", type "File" and wildcard "java.io"
   * returns "java.io.File". If nothing matches, a blank entry gives "" and no blank entry gives
   * null.
   */
  public String getConfiguredClassNameForThisFoundMethod(
		  List<String> configuredVarTypes, 
		  String callingVarType,
		  List<String> importList, 
		  List<String> wildCardList) {
	  
	  if (configuredVarTypes == null || configuredVarTypes.size() == 0) {
		  return ""; // must match all var types
	  }
	  boolean emptyClassMethodExists = false;
	  for (int i = 0; i < configuredVarTypes.size(); i++) {
		  String cvt = configuredVarTypes.get(i);
		  cvt = cvt.trim();
		  if (cvt.equals("")) {
			  emptyClassMethodExists = true;  // keep looking for an exact match; otherwise return method pattern with empty classname
		  }
		  if (cvt.equals(callingVarType)) {
			  return cvt;
		  }
		  
		  for (String s: importList) {
			  if (s.endsWith(callingVarType)) {
				  if (cvt.equals(s)) {
					  return cvt;
				  }
			  }
		  }
		  for (String s: wildCardList) {
			  if (cvt.equals(s + "." + callingVarType)) {
				  return cvt;
			  }
		  }
	  }
		if (emptyClassMethodExists) {
			return ""; // if not found, but did find an entry with just the method, then reset to that as a general matcher for all method calls
		}
		return null; // no configured class matches -> don't use
   }

  /**
   * Returns true, which makes the caller drop the match, when any configured parameter type equals
   * any calling parameter type. The comparison is direct, through an import or through a wildcard
   * package. The configured types are a comma-separated list whose entries are trimmed. For
   * example, "String, int" against calling types ["int"] gives true. An empty configuration or a
   * call with no parameters gives false.
   */
  public boolean ignoreParamTypeMatch( String configuredParamTypes, List<String> callingParamTypes, List<String> importList,
		  List<String> wildCardList){
	  if ( configuredParamTypes == null || configuredParamTypes.length() == 0) {
		  return false;
	  }
	  if (callingParamTypes.size() == 0 ) {
		  return false;
	  }
	  List<String> configuredParamTypesList = Arrays.asList(configuredParamTypes.split(","));
	  for (String configPt: configuredParamTypesList) {
		  configPt = configPt.trim();
		  for (String callingPt: callingParamTypes) {
			  if (configPt.equals(callingPt))
				  return true;
			  for (String s: importList) {
				  if (s.endsWith(callingPt)) {
					  if (configPt.equals(s)) {
						  return true;
					  }
				  }
			  }
			  for (String s: wildCardList) {
				  if (configPt.equals(s + "." + callingPt)) {
					  return true;
				  }
			  }
		  }
	  }
	  return false;
  }

}
