/*
 * Scans markup with the generated HTML lexer and keeps four comment token types: the three named
 * ones plus type 9. Each kept token's line is relabelled relative to startLine. The list keeps
 * lexer order, and every other token is discarded.
 */
package com.talmerel.scanner.antlr.html;

import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ICommentRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class HtmlCommentRecognizer implements ICommentRecognizer {

        @Override
    public List<CommonToken> parse(File currentFile, String currentFileSource, int startLine) {
        List<CommonToken> commentTokens = new ArrayList<CommonToken>();
        GIAntlrStream cfids = new GIAntlrStream(currentFileSource, currentFile.getAbsolutePath());

        HtmlLexer lx = new HtmlLexer(cfids);
        lx.setCharStream(cfids);

        Token token = lx.nextToken();
        while (token.getType() != CommonToken.EOF) {
            // token types of the lexer that are collected as comments
            if (token.getType() == HtmlLexer.COMMENT || token.getType() == HtmlLexer.SERVER_COMMENT || token.getType() == HtmlLexer.RAZOR_COMMENT || token.getType() == 9) {
                ((CommonToken) token).setLine(startLine + token.getLine() - 1);
                commentTokens.add((CommonToken) token);
            }

            token = lx.nextToken();
        }

        return commentTokens;
    }
}
