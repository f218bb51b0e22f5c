package com.talmerel.scanner.antlr.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Collections;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.atn.ParserATNSimulator;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.junit.Test;

import com.talmerel.scanner.antlr.EmbeddedStringToken;
import com.talmerel.scanner.antlr.EmbeddedStringTokenId;
import com.talmerel.scanner.antlr.MethodCallToken;
import com.talmerel.scanner.antlr.MethodCallTokenId;
import com.talmerel.scanner.antlr.ParsedFileInfo;

public class AntlrJava8VisitorTest {

    static final String SOURCE = "package demo;\n"
            + "\n"
            + "import java.util.Date;\n"
            + "import java.io.*;\n"
            + "\n"
            + "public class Demo {\n"
            + "    void show(Date when) {\n"
            + "        StringBuilder sb = new StringBuilder();\n"
            + "        sb.append(\"Hello world\");\n"
            + "        for (int i = 0; i < 2; i++) { sb.append(when.getTime()).append(i); }\n"
            + "    }\n"
            + "}\n";

    /** parses and visits as FileScanner.analyzeBlock does with enhanced scanning on */
    static ParsedFileInfo scan(String source) {
        CommonTokenStream tokens = new CommonTokenStream(new Java8Lexer(new ANTLRInputStream(source)));
        Java8Parser parser = new Java8Parser(tokens);
        Java8Parser.CompilationUnitContext context;
        // A first pass uses SLL prediction with BailErrorStrategy, which throws
        // ParseCancellationException at the first syntax error instead of recovering.
        try {
            parser.setErrorHandler(new BailErrorStrategy());
            ((ParserATNSimulator) parser.getInterpreter()).setPredictionMode(PredictionMode.SLL);
            ((ParserATNSimulator) parser.getInterpreter()).tail_call_preserves_sll = false;
            context = parser.compilationUnit();
        } catch (ParseCancellationException ex) {
            // The retry must restart from the first token: the stream was consumed by the failed
            // pass and the parser still holds its state, so both are reset before the full LL
            // parse with default error recovery.
            tokens.reset();
            parser.reset();
            parser.setErrorHandler(new DefaultErrorStrategy());
            ((ParserATNSimulator) parser.getInterpreter()).setPredictionMode(PredictionMode.LL);
            ((ParserATNSimulator) parser.getInterpreter()).tail_call_preserves_sll = false;
            ((ParserATNSimulator) parser.getInterpreter()).enable_global_context_dfa = true;
            context = parser.compilationUnit();
        }
        // The visitor gathers its results while visiting, so getParsedFileInfo is read only after
        // visit returns.
        AntlrJava8Visitor visitor = new AntlrJava8Visitor();
        visitor.visit(context);
        return visitor.getParsedFileInfo();
    }

    @Test
    public void enhancedScanGivesImportsTypedMethodCallsAndLiteralsAtTheirLine() {
        ParsedFileInfo info = scan(SOURCE);

        assertEquals(Collections.singletonList("java.util.Date"), info.getImportList());
        // java.lang is listed first even though the source never imports it, ahead of the written
        // java.io wildcard.
        assertEquals(Arrays.asList("java.lang", "java.io"), info.getImportWildCardList());

        // sb.append("Hello world") on line 9: a call on a StringBuilder with a String argument
        MethodCallToken append = info.getMethodCallToken(new MethodCallTokenId(9, 11));
        assertNotNull(append);
        assertEquals("append StringBuilder [String]", append.getMethodName() + " " + append.getVarType() + " " + append.getParamTypes());

        EmbeddedStringToken literal = info.getEmbeddedStringToken(new EmbeddedStringTokenId(9, 18));
        assertNotNull(literal);
        assertEquals("\"Hello world\"", literal.getText());
        // The literal records the call it is an argument of, mapped to that call's receiver type.
        assertEquals(Collections.singletonMap("append", "StringBuilder"), literal.getMethods());

        // the constructor, a call on the parameter inside a chained call, and the declaration
        MethodCallToken created = info.getMethodCallToken(new MethodCallTokenId(8, 31));
        assertEquals("StringBuilder true", created.getMethodName() + " " + created.isConstructor());
        MethodCallToken getTime = info.getMethodCallToken(new MethodCallTokenId(10, 53));
        assertEquals("getTime Date", getTime.getMethodName() + " " + getTime.getVarType());
        MethodCallToken declared = info.getMethodCallToken(new MethodCallTokenId(7, 9));
        // The method declaration is recorded as a token too, flagged by isDeclaration, at the
        // column of its name.
        assertEquals("show true", declared.getMethodName() + " " + declared.isDeclaration());
    }
}
