/*
 * Checks that HtmlCommentRecognizer finds a two-line HTML comment, a server comment and a Razor
 * comment, each reported at its starting line, and that the @ in the address after them starts no
 * comment.
 */
package com.talmerel.scanner.antlr.html;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class HtmlCommentRecognizerTest {

    static final String SOURCE = "<p title=\"a\">text</p><!-- comment\n 'x' --><%-- server --%>\n"
            + "@* razor *@ mail@x.com\n";

    @Test
    public void htmlServerAndRazorCommentsAreFound() {
        assertEquals(Arrays.asList("1:<!-- comment\n 'x' -->", "2:<%-- server --%>", "3:@* razor *@"),
                describe(new HtmlCommentRecognizer().parse(new File("a.html"), SOURCE, 1)));
    }
}
