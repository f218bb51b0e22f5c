package com.talmerel.scanner.antlr.vb;

import com.talmerel.scanner.antlr.GIAntlrStream;
import com.talmerel.scanner.antlr.ICommentRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

/**
 * Lexes the whole content and keeps only COMMENT tokens, with line numbers shifted to the caller's
 * file.
 */
public class VbCommentRecognizer implements ICommentRecognizer
{

  /**
   * Parses given file string to find comments and returns comment token 
   * array.
   * 
   * @param file
   * @param content
   * @param startLine reference value for line numbers
   * @return list of tokens
   */
  @Override
  public List<CommonToken> parse(File file, String content, int startLine)
  {
    GIAntlrStream reader = new GIAntlrStream(content, file.getAbsolutePath());
    VbLexer lexer = new VbLexer(reader);
    lexer.setCharStream(reader);
    List<CommonToken> commentTokens = new ArrayList<CommonToken>();

    Token token = lexer.nextToken();
    while (token.getType() != VbLexer.EOF)
    {
      if (token.getType() == VbLexer.COMMENT)
      {
        ((CommonToken) token).setLine(startLine + token.getLine() - 1);
        commentTokens.add((CommonToken) token);
      }
      token = lexer.nextToken();
    }
    return commentTokens;
  }

}
