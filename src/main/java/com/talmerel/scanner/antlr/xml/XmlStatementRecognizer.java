/*
 * Finds markup bounds around an index by scanning for the nearest angle bracket on each side; the
 * file and line table arguments are not read.
 */
package com.talmerel.scanner.antlr.xml;

import com.talmerel.scanner.antlr.IStatementRecognizer;
import com.talmerel.scanner.util.LineSeparatorInfo;

import java.io.File;

public class XmlStatementRecognizer implements IStatementRecognizer
{

  @Override
  public int getStartOfStatement(File file, String content,
      LineSeparatorInfo[] lineSeparatorList, int index)
  {
    // Returns the nearest '<' or '>' at or before index, else 0 (index 0 itself is never tested);
    // for "a<b>c" at 2 this gives 1.
    int i = index;
    for (; i > 0; i--)
    {
      char ch = content.charAt(i);
      if (ch == '<')
      {
        break;
      }
      else if (ch == '>')
      {
        return i;
      }
    }
    return i;
  }

  @Override
  public int getEndOfStatement(File file, String content,
      LineSeparatorInfo[] lineSeparatorList, int index)
  {
    // Returns the nearest '<' or '>' at or after index, else content.length(); for "a<b>c" at 2
    // this gives 3.
    int i = index;
    int len = content.length();
    for (; i < len; i++)
    {
      char ch = content.charAt(i);
      if (ch == '>')
      {
        break;
      }
      else if (ch == '<')
      {
        return i;
      }
    }
    return i;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talmerel.scanner.antlr.IStatementRecognizer#useLineSeparator()
   */
  @Override
  public boolean useLineSeparator()
  {
    return true;
  }

}
