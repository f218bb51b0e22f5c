/*
 * Collects the COMMENT and LINE_COMMENT tokens of a C# source text, in source order. It runs the
 * generated lexer to end of input and filters on token type. Line numbers are shifted so the
 * text's first line becomes startLine.
 */
package com.talmerel.scanner.antlr.csharp;

import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ICommentRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class CsharpCommentRecognizer implements ICommentRecognizer {

    @Override
    public List<CommonToken> parse(File currentFile, String program, int startLine) {
        List<CommonToken> tokens = new ArrayList();

        GIAntlrStream cfids = new GIAntlrStream(program, currentFile.getAbsolutePath());

        CsharpLexer lx = new CsharpLexer(cfids);
        lx.setCharStream(cfids);

        Token token = lx.nextToken();

        // Empty input yields EOF at once, so an empty list is returned.
        while (token.getType() != CommonToken.EOF) {
            if (token.getType() == CsharpLexer.COMMENT || token.getType() == CsharpLexer.LINE_COMMENT) {
                ((CommonToken) token).setLine(startLine + token.getLine() - 1);
                tokens.add((CommonToken) token);
            }

            token = lx.nextToken();
        }

        return tokens;
    }
}
