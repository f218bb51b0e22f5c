/*
 * Collects Perl comments from a source text. The generated lexer is read to EOF, and only COMMENT
 * tokens are kept, in source order. Each kept token's line is shifted so the text starts at
 * startLine.
 */
package com.talmerel.scanner.antlr.perl;

import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ICommentRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class PerlCommentRecognizer implements ICommentRecognizer {

	@Override
	public List<CommonToken> parse(File currentFile, String program, int startLine) {
		List<CommonToken> tokens = new ArrayList();
		
		GIAntlrStream cfids = new GIAntlrStream(program, currentFile.getAbsolutePath());

		PerlLexer lx = new PerlLexer(cfids);
		lx.setCharStream(cfids);
		
		Token token = lx.nextToken();
		
		while(token.getType() != CommonToken.EOF) {
			if (token.getType() == PerlLexer.COMMENT) {
                                ((CommonToken)token).setLine(startLine + token.getLine() - 1);
				tokens.add((CommonToken) token);
			}

			token = lx.nextToken();
		}

		return tokens;
	}
}
