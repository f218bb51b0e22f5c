/*
 * Exercises the AnalyzerUtils text helpers on a Java-like language registered once for the class.
 * These helpers find statement terminators in either direction, skip string and char literals and
 * block comments, count and match parentheses, skip whitespace and identifiers, and step back over
 * a generic type list. Most helpers take the language name, so registerLanguage must run before
 * any test; @BeforeClass guarantees that. Positions are zero-based indexes into the test strings,
 * and -1 marks "not found".
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.ProgrammingLanguage;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyzerUtilsTest {

    // a Java-like language under its own name, so that no other test's definition is used
    private static final String LANG = "analyzerutils-test";

    @BeforeClass
    public static void registerLanguage() {
        // The definition sets only statement terminators, statement delimiters, string and char
        // delimiters and block comments. It declares no line comment, so // text is plain code to
        // these helpers.
        ProgrammingLanguage lang = new ProgrammingLanguage();
        lang.setName(LANG);
        // ';', '{' and '}' each end a statement in a normal search.
        lang.setStmtTerminators(";{}");
        // Only ';' ends a statement when the last argument of getStatementTerminator* is true; see
        // the block example below.
        lang.setStatementDelims(";");
        lang.setStrDelimiters(Arrays.asList("\""));
        lang.setCharDelimiters(Arrays.asList("'"));
        lang.setBlockComments(Arrays.asList("/*", "*/"));
        GISupportedLanguages.addSupportedLanguage(LANG, lang);
    }

    @Test
    public void statementTerminatorsSkipLiteralsAndBlockComments() {
        String code = "int a = 1; foo(\"a;b\", /* ; */ 'x', \"c\"); bar();";
        int literal = code.indexOf("\"c\"");
        assertEquals(code.indexOf(';'),
            AnalyzerUtils.getStatementTerminatorBackward(code, literal - 1, LANG, false));
        // Starting at the opening quote of "a;b", the forward search skips that string and returns
        // the ';' right after the closing ')'.
        assertEquals(code.indexOf(");") + 1,
            AnalyzerUtils.getStatementTerminatorForward(code, code.indexOf("\"a;b\""), LANG, false));
        // statement delimiters: '{' ends a statement but not a statement filter's statement
        String block = "x = 1; if (y) { call(\"s\")";
        // With false, '{' counts as a terminator and is the nearest one back from the "s" literal.
        assertEquals(block.indexOf('{'), AnalyzerUtils.getStatementTerminatorBackward(block, block.indexOf("\"s\"") - 1, LANG, false));
        // With true, only ';' counts, so the search runs past '{' back to the ';' after "x = 1".
        assertEquals(block.indexOf(';'), AnalyzerUtils.getStatementTerminatorBackward(block, block.indexOf("\"s\"") - 1, LANG, true));
        // without a terminator the statement runs to the ends of the content
        String open = "call(\"s\", b)";
        // With no terminator before index 4, the backward search stops at 0 rather than returning
        // -1.
        assertEquals(0, AnalyzerUtils.getStatementTerminatorBackward(open, 4, LANG, false));
        // With no terminator after index 5, the forward search returns the last index, length - 1.
        assertEquals(open.length() - 1, AnalyzerUtils.getStatementTerminatorForward(open, 5, LANG, false));
    }

    @Test
    public void stringQuotesHonourEscapesAndEndOnTheirLine() {
        // The content reads s = "say \"hi\"" + t; and both inner quotes are escaped with a
        // backslash.
        String code = "s = \"say \\\"hi\\\"\" + t;";
        int open = code.indexOf('"');
        int close = code.lastIndexOf('"');
        // From the closing quote, the backward skip returns the index just before the opening
        // quote.
        assertEquals(open - 1, AnalyzerUtils.skipStringLiteralBackward(code, close));
        // From the opening quote, the forward skip returns the index just after the closing quote.
        assertEquals(close + 1, AnalyzerUtils.skipStringLiteralForward(code, open));
        // an apostrophe in a line comment has no partner on its line: a plain character, not a literal
        String comment = "c = 'x';\n// don't\ncall(\"s\")";
        int apostrophe = comment.indexOf("don't") + 3;
        // This apostrophe has no matching one on its line, so each skip moves exactly one
        // character instead of reading a literal.
        assertEquals(apostrophe - 1, AnalyzerUtils.skipStringLiteralBackward(comment, apostrophe));
        assertEquals(apostrophe + 1, AnalyzerUtils.skipStringLiteralForward(comment, apostrophe));
        // Because the stray apostrophe opens no literal, the backward search still reaches the ';'
        // after 'x'.
        assertEquals(comment.indexOf(';'),
            AnalyzerUtils.getStatementTerminatorBackward(comment, comment.indexOf("\"s\"") - 1, LANG, false));
        // an inline comment that is not closed runs to the end
        String unclosed = "f(\"s\" /* ) ;";
        assertEquals(unclosed.length(), AnalyzerUtils.skipInlineCommentForward(unclosed, unclosed.indexOf("/*"),
            new String[] { "/*", "*/" }, LANG));
    }

    @Test
    public void parenthesesCountOutsideLiteralsAndComments() {
        // the literal is an argument of two calls: g(f("a)", h(x)) /* ) */)
        String rest = "\"a)\", h(x)) /* ) */);";
        // Starting at the literal, the count finds two closing parentheses outside literals and
        // comments: one closes f and one closes g. h(x) balances itself.
        assertEquals(2, AnalyzerUtils.countParensForward(rest, LANG));
        String macro = "_T  ( \"b)\" /* ) */ ) + 1";
        // Index 2 is just after "_T". Whitespace is skipped up to the '('.
        int paren = AnalyzerUtils.getMethodParen(macro, 2);
        assertEquals(macro.indexOf('('), paren);
        assertEquals(macro.lastIndexOf(')'), AnalyzerUtils.getClosingMethodParen(macro, paren, LANG));
        // If the first non-blank character after index 2 is not '(', the result is -1.
        assertEquals(-1, AnalyzerUtils.getMethodParen("_T \"b\"", 2));
        // If the only ')' lies inside the literal, no closing parenthesis is found and the result
        // is -1.
        assertEquals(-1, AnalyzerUtils.getClosingMethodParen("_T(\"b)\"", 2, LANG));
    }

    @Test
    public void whitespaceIdentifiersAndGenericTypes() {
        String msg = "[ obj  doIt: \"s\"]";
        // From index 1, the space after '[', it returns the first non-blank index, where "obj"
        // starts.
        int start = AnalyzerUtils.skipWhitespace(msg, 1);
        assertEquals(msg.indexOf("obj"), start);
        // The result is the index after the identifier: 'o' at 2 plus 3 gives 5.
        assertEquals(msg.indexOf("obj") + 3, AnalyzerUtils.skipIdentifierForward(msg, start));
        // A position that does not start an identifier gives -1.
        assertEquals(-1, AnalyzerUtils.skipIdentifierForward(msg, msg.indexOf(':')));
        // Whitespace that runs to the end of the content gives -1, not the length.
        assertEquals(-1, AnalyzerUtils.skipWhitespace("ab  ", 2));
        // A negative start also gives -1.
        assertEquals(-1, AnalyzerUtils.skipWhitespace("ab", -1));
        // C#: Method<List<T>>("s") -> the '<' of the type list; x > ("s") is no type list
        String generic = "; Method<List<T>>(\"s\")";
        // The start is the first '>' of ">>", two before '('; the result is the '<' that opens the
        // whole type list after Method.
        assertEquals(generic.indexOf('<'), AnalyzerUtils.skipGenericTypesBackward(generic, generic.indexOf('(') - 2, 0));
        String compare = "; if (a < b && x > (\"s\"))";
        int gt = compare.indexOf('>');
        // Starting just before the '>' of a comparison, the result is gt + 1, one past that '>',
        // so no type list is taken.
        assertEquals(gt + 1, AnalyzerUtils.skipGenericTypesBackward(compare, gt - 1, 0));
    }
}
