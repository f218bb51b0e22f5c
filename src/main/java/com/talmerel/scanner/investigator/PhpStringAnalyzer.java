package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.php.PhpLexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.GIUtilities;

import org.antlr.runtime.Token;

/**
 * Reports each non-empty PHP single- or double-quoted string as an EMBEDDED_STRINGS row, with
 * status, filter reason and priority set by the ScanStringData rules.
 */
public class PhpStringAnalyzer extends StringAnalyzer
{
    
    public PhpStringAnalyzer(ScanController scannerController)
    {
        super(scannerController);
        m_reportType = ScanResultType.EMBEDDED_STRINGS;
    }
    
	@Override
	public void analyzeType(AnalyzerInfo info) throws Exception {
        hasError = false;
        String buffer = info.getBuffer();

        String theString = null;
        String theLine = null;
        Token token = null;
        GILineInfo lineInfo = null;

        GIAntlrStream reader = new GIAntlrStream(buffer, info.getScanResultFile().getPath());

        PhpLexer lexer = new PhpLexer(reader);

        int issueNum = 1;
        int lastLineNum = -1;

        m_currentLine = info.getLine();
        m_currentStartLineIndex = 0;
        setLineNumber(info.getLine());
        
        try
        {
            while((token = lexer.nextToken()).getType() != Token.EOF)
            {
            	
            	// only the lexer's string token types are checked
            	if(token.getType() != PhpLexer.DOUBLE_QUOTED_STRING && token.getType() != PhpLexer.SINGLE_QUOTED_STRING){ continue;}
                
                theString = token.getText();
                if (isStringEmpty(theString))
                    continue;

                lineInfo = recomputeLineInfo(info.getLineList(), buffer, info.getLine() + token.getLine() - 1, token.getCharPositionInLine(), theString.length());
                theLine = lineInfo.getLine();
                if (ignoreError(info.getLineList(), buffer, theLine, (lineInfo.getStartLine() + lineInfo.getStartIndexInLine()), info.getCommentList()))
                	continue;
                else if (isComment(lineInfo.getStartLine(), info.getCommentList()))
                    continue;

                // Each rule, including the index rule, updates the same scanStringData in turn, so
                // the order of these calls is part of the result.
                ScanStringData scanStringData = new ScanStringData();
                ScanStringData.applyCheckResolvedRule(this, scanStringData, theLine, lineInfo.getStartIndexInLine(), lineInfo.getStartIndexInLine()+token.getText().length());
                ScanStringData.calculatePriority(this, scanStringData, theString, info.isUseDictionary(), dictionaryReader);
                ScanStringData.applyFilterLiteralRule(this, scanStringData, theString);
                ScanStringData.applyFilterStringIndexRule(this, scanStringData, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
                ScanStringData.applyFilterStringOperandRule(this, scanStringData, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
                ScanStringData.applyFilterStringLineRule(this, scanStringData, theLine);
                ScanStringData.applyFilterStringStatementRule(this, scanStringData, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
                ScanStringData.applyMethodLiteralRule(this, scanStringData, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
                ScanStringData.applyOperandLiteralRule(this, scanStringData, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
                ScanStringData.applyRetainLiteralRule(this, scanStringData, theString, null);
                ScanStringData.applyFilterStringMethodRule(this, scanStringData, buffer, lineInfo.getStartLine()	+ lineInfo.getStartIndexInLine());
                ScanStringData.checkForConcat(this, scanStringData, theString, buffer, lineInfo.getStartLine()+ lineInfo.getStartIndexInLine());
               
                // issueNum numbers the strings on one line; three strings on a line get 1, 2 and
                // 3. applyIgnoreIssueRule receives it together with the line.
                if (lastLineNum != getLineNumber())
                { // If the current issue is on a new line, counter issueNumber starts at 1 and update lastLineNum to the new line
                    issueNum = 1;
                    lastLineNum = calculateIssueLine(getLineNumber(), theString);
                }
                else
                { // Else counter increament by 1 because on same line
                    issueNum++;
                }

                ScanStringData.applyIgnoreIssueRule(this, scanStringData, theLine, issueNum);
                
                // Only tokens on the buffer's first line get the block's starting column added,
                // since later lines begin at column 0.
                ScanResultRow srr = new ScanResultRow(lineInfo, (token.getLine() == 1 ? info.getCharPositionInLine() : 0));
                
                srr.setLineNum(getLineNumber());
                srr.setOffset(info.getOffset() + lineInfo.getStartLine()
                        + lineInfo.getStartIndexInLine());
                srr.setResultType(m_reportType.getValue());
                srr.setDetail(theString);
                srr.setLineText(GIUtilities.normalizeWhitespace(theLine));
                srr.setStatus(scanStringData.getType().toLowerCase());
                srr.setDisplayValue("");
                srr.setFilterReason(scanStringData.getFilterReason());
                srr.setPriority(scanStringData.getPriority());
                formatLine(info, srr);
            }
        }
        finally
        {
            // The dictionary reader is closed and cleared even when lexing throws, so it is not
            // carried into a later call on this analyzer.
            if (dictionaryReader != null) {
                StringSearcher.closeDictionaryReader(dictionaryReader);
                dictionaryReader = null;
            }
        }
	}
}
