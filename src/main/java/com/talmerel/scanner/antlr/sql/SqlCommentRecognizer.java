/*
 * Extracts SL_COMMENT and ML_COMMENT tokens from SQL text with the generated lexer. They are
 * returned in source order, with line numbers rebased so the text's first line is startLine.
 */
package com.talmerel.scanner.antlr.sql;

import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ICommentRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class SqlCommentRecognizer implements ICommentRecognizer {

        @Override
	public List<CommonToken> parse(File currentFile, String currentFileSource,
			int startLine) {
		GIAntlrStream cfids = new GIAntlrStream(currentFileSource, currentFile.getAbsolutePath());

                SqlLexer lx = new SqlLexer(cfids);
                lx.setCharStream(cfids);

		List<CommonToken> commentTokens = new ArrayList();
		Token token = lx.nextToken();
                while (token.getType() != CommonToken.EOF) {
                        if (token.getType() == SqlLexer.SL_COMMENT
				|| token.getType() == SqlLexer.ML_COMMENT) {
                                ((CommonToken)token).setLine(startLine + token.getLine() - 1);
				commentTokens.add((CommonToken) token);
			}

                        token = lx.nextToken();
                }

		return commentTokens;
	}
}
