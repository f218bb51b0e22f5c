/*
 * Checks that the Perl comment recognizer reports # comments and a POD block from "=pod" to
 * "=cut", with their line numbers. A '#' inside a string, a q{} quote, a heredoc body, a
 * substitution, or the $#list array-length form must not be taken as a comment.
 */
package com.talmerel.scanner.antlr.perl;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class PerlCommentRecognizerTest {

    /** Also scanned by the string analyzer test. */
    public static final String SOURCE = "# line \"x\"\n"
            + "my $s = \"say \\\"hi\\\" # no\"; my $n = $#list; my $t = q{it's # no};\n"
            + "print <<END;\nbody 'with' # no\nEND\n"
            + "=pod\n\n\"in pod\"\n\n=cut\n"
            + "s/'#//g; # end\n";

    @Test
    public void commentsAndPodAreFoundButNotInsideStringsHeredocsOrRegexes() {
        assertEquals(Arrays.asList("1:# line \"x\"", "6:=pod\n\n\"in pod\"\n\n=cut", "11:# end"),
                describe(new PerlCommentRecognizer().parse(new File("a.pl"), SOURCE, 1)));
    }
}
