/*
 * Lexes a C++ source text with the generated lexer and returns only its COMMENT and LINE_COMMENT
 * tokens, in the order they appear. Each kept token's line is moved from the text's own numbering
 * onto the caller's startLine, so a fragment of a larger file reports lines of that file.
 */
package com.talmerel.scanner.antlr.cplusplus;

import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ICommentRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class CppCommentRecognizer implements ICommentRecognizer {

        @Override
    public List<CommonToken> parse(File currentFile, String currentFileSource, int startLine) {
        GIAntlrStream cfids = new GIAntlrStream(currentFileSource, currentFile.getAbsolutePath());

        CppLexer lx = new CppLexer(cfids);
        lx.setCharStream(cfids);

        List<CommonToken> commentTokens = new ArrayList();

        Token token = lx.nextToken();
        while (token.getType() != CommonToken.EOF) {
            if (token.getType() == CppLexer.COMMENT
                    || token.getType() == CppLexer.LINE_COMMENT) {
                ((CommonToken) token).setLine(startLine + token.getLine() - 1);
                commentTokens.add((CommonToken) token);
            }

            token = lx.nextToken();
        }

        return commentTokens;
    }
}
