/*
 * Contract for parsing a file's source text into a list of ANTLR CommonTokens.
 */
package com.talmerel.scanner.antlr;

import java.io.File;
import java.util.List;

import org.antlr.runtime.CommonToken;

public interface ICommentRecognizer
{
	List<CommonToken> parse(File file, String src, int maxTasks);
}
