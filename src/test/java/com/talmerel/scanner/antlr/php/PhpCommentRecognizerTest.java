package com.talmerel.scanner.antlr.php;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class PhpCommentRecognizerTest {

    /** Also scanned by the string analyzer test. */
    public static final String SOURCE = " # shell 'x'\n"
            + "$s = 'it\\'s // no'; /* block \"in comment\" */\n"
            + "$t = \"a {$o->f(\"#\")} b\"; $u = <<<EOT\n  # no\n  EOT; // line ?> html\n";

    @Test
    public void commentsOfTheThreeKindsAreFoundButNotInsideStrings() {
        // The line comment stops before "?>"; "#" in the interpolation and in the heredoc body is
        // not a comment.
        assertEquals(Arrays.asList("1:# shell 'x'", "2:/* block \"in comment\" */", "5:// line "),
                describe(new PhpCommentRecognizer().parse(new File("a.php"), SOURCE, 1)));
    }
}
