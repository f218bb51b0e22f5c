/*
 * Returns the SHELL_COMMENT, LINE_COMMENT and BLOCK_COMMENT tokens of a PHP source text. They are
 * found by running the generated lexer to EOF and filtering on type. Kept tokens stay in source
 * order, and their lines are offset from startLine.
 */
package com.talmerel.scanner.antlr.php;

import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ICommentRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class PhpCommentRecognizer implements ICommentRecognizer {

        @Override
	public List<CommonToken> parse(File currentFile, String currentFileSource,
			int startLine) {
		GIAntlrStream cfids = new GIAntlrStream(currentFileSource, currentFile.getAbsolutePath());

                PhpLexer lx = new PhpLexer(cfids);
                lx.setCharStream(cfids);

		List<CommonToken> commentTokens = new ArrayList();
		Token token = lx.nextToken();
                while (token.getType() != CommonToken.EOF) {
                        if (token.getType() == PhpLexer.SHELL_COMMENT 
				|| token.getType() == PhpLexer.LINE_COMMENT
				|| token.getType() == PhpLexer.BLOCK_COMMENT) {
                                ((CommonToken)token).setLine(startLine + token.getLine() - 1);
				commentTokens.add((CommonToken) token);
			}

                        token = lx.nextToken();
                }

		return commentTokens;
	}
}
