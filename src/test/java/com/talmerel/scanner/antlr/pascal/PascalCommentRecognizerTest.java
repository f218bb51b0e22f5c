package com.talmerel.scanner.antlr.pascal;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.junit.Test;

public class PascalCommentRecognizerTest {

    /** Also scanned by the string analyzer test. */
    public static final String SOURCE = "unit A; {$R *.res} { brace 'x' }\n"
            + "(* block\n   'in comment' *) const S = 'It''s { no'; // line 'y'\n"
            + "T = 'Hello world';\n";

    /**
     * The "{$R *.res}" directive is expected as a comment token of its own, like the brace comment
     * after it.
     */
    @Test
    public void commentsAreFoundAtTheirLinesButNotInsideStrings() {
        List<CommonToken> comments = new PascalCommentRecognizer().parse(new File("a.pas"), SOURCE, 5);
        assertEquals(Arrays.asList("5:{$R *.res}", "5:{ brace 'x' }", "6:(* block\n   'in comment' *)", "7:// line 'y'"),
                describe(comments));
        // Offsets count from the start of the content and do not depend on the start line.
        assertEquals(SOURCE.indexOf("// line"), comments.get(3).getStartIndex());
    }
}
