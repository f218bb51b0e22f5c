/*
 * Extracts the COMMENT and LINE_COMMENT tokens of an Objective-C source text using the generated
 * lexer. It keeps them in source order and renumbers their lines so they count from startLine
 * rather than from 1.
 */
package com.talmerel.scanner.antlr.objectivec;

import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ICommentRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class ObjectiveCCommentRecognizer implements ICommentRecognizer {

	@Override
	public List<CommonToken> parse(File currentFile, String currentFileSource, int startLine) {
		GIAntlrStream cfids = new GIAntlrStream(currentFileSource, currentFile.getAbsolutePath());

		ObjectiveCLexer lx = new ObjectiveCLexer(cfids);
		lx.setCharStream(cfids);
		
		List<CommonToken> commentTokens = new ArrayList<CommonToken>();
		Token token = lx.nextToken();
		// Reading stops at the first EOF token, so a source with no comments gives an empty list.
		while(token.getType() != CommonToken.EOF) {
			if (token.getType() == ObjectiveCLexer.COMMENT
					|| token.getType() == ObjectiveCLexer.LINE_COMMENT) {
                                ((CommonToken)token).setLine(startLine + token.getLine() - 1);
				commentTokens.add((CommonToken) token);
			}

			token = lx.nextToken();
		}
		
		return commentTokens;
	}
}
