/*
 * Checks how WebFileMapper.mapWebFile splits mixed-language pages into blocks. The JSP page has
 * HTML, an event-handler attribute, scripts and server tags; the PHP page has close tags hidden in
 * strings and comments; the MXML page has CDATA script sections. describe flattens the returned
 * blocks, indenting embedded ones, into strings of language, side, skip flag, start line and
 * column, and text, so each test compares one list. The JSP test also captures the mapper's log4j
 * messages to check that exactly one reports an unmatched end tag.
 */
package com.talmerel.scanner.antlr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmerel.scanner.util.FileExtensionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class WebFileMapperTest {

    static final String JSP = "<%@ page import=\"java.util.Date\" %>\n"
            + "<body onload=\"init('x')\">\n"
            + "<script type=\"text/javascript\">\n"
            + "  var s = \"<%= name %>\";\n"
            + "</script>\n"
            + "<%-- a %> comment --%><% String t = \"x\"; %>\n"
            + "</script></body>\n";

    /**
     * The ?> inside the quoted string and the one inside the block comment must not end the block;
     * the one after the line comment does.
     */
    static final String PHP = "<p><?php echo '?>'; /* ?> */ $a = 1; // c ?> tail\n"
            + "<?= $b ?></p>\n";

    /**
     * The CDATA inside the XML comment must not start a block; only the one inside mx:Script does.
     */
    static final String MXML = "<mx:App>\n<!-- <![CDATA[ no ]]> -->\n<mx:Script><![CDATA[\n var s:String = \"x\";\n]]></mx:Script>\n</mx:App>\n";

    /**
     * Builds a one-entry extension table that maps ext to its client-side and server-side script
     * languages.
     */
    static List<FileExtensionData> extensions(String ext, String client, String server) {
        FileExtensionData data = new FileExtensionData();
        data.setExtension(ext);
        data.setClientscript(client);
        data.setServerscript(server);
        return Arrays.asList(data);
    }

    /** Language, side, line and column where each block (and its embedded blocks) starts, and its text. */
    static List<String> describe(List<WebFileMapper> blocks, String content) {
        List<String> list = new ArrayList<String>();
        for (WebFileMapper b : blocks) {
            // If a block's end token stops at or past the end of content, the text is cut at the
            // last character so substring stays in range; otherwise the block's own end index is
            // used, inclusively.
            int end = b.getEndToken().getStopIndex() >= content.length() ? content.length() - 1 : b.getEndIndex();
            list.add(b.getLanguage() + (b.isServerSideScript() ? " server" : "") + (b.isDoAnalyze() ? "" : " skip")
                    + " " + b.getStartToken().getLine() + ":" + b.getStartToken().getCharPositionInLine()
                    + " " + content.substring(b.getStartIndex(), end + 1));
            // Recursion puts each nested block after its parent, indented two more spaces per
            // level.
            for (String embedded : describe(b.getEmbeddedList(), content)) {
                list.add("  " + embedded);
            }
        }
        return list;
    }

    @Test
    public void jspPageMapsToItsScriptAndServerBlocksAndReportsAnUnmatchedEnd() throws Exception {
        final List<String> logged = new ArrayList<String>();
        Logger logger = Logger.getLogger(WebFileMapper.class.getName());
        // Collects every message logged while mapping; it is removed in finally so later code
        // doesn't log into this list.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(String.valueOf(event.getMessage()));
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        logger.addAppender(appender);
        // DEBUG lets the unmatched-end message through whatever level at or above DEBUG it is
        // logged at.
        logger.setLevel(Level.DEBUG);
        List<WebFileMapper> map;
        try {
            map = WebFileMapper.mapWebFile(new File("a.jsp"), JSP, "java", null, extensions("jsp", "javascript", "java"));
        } finally {
            logger.removeAppender(appender);
        }
        // The JSP comment becomes a skipped server block whose text runs to the -- and not to the
        // %> inside it. The expression tag in the script's string is an embedded server block of
        // the javascript block.
        assertEquals(Arrays.asList(
                "java server skip 1:3  page import=\"java.util.Date\" ",
                "html 1:35 \n<body onload=\"",
                "javascript 2:14 init('x')",
                "html 2:24 \">\n",
                "javascript 3:31 \n  var s = \"<%= name %>\";\n",
                "  java server 4:14  name ",
                "java server skip 6:4  a %> comment --",
                "java server 6:24  String t = \"x\"; ",
                "html 6:43 \n</script></body>\n"), describe(map, JSP));
        assertEquals(1, logged.size());
        assertTrue(logged.get(0), logged.get(0).contains("'</script>'") && logged.get(0).contains(",7:0]"));
    }

    @Test
    public void phpBlockEndsAtTheFirstCloseTagOutsideStringsAndBlockComments() throws Exception {
        assertEquals(Arrays.asList(
                "html 1:0 <p>",
                "php server 1:8  echo '?>'; /* ?> */ $a = 1; // c ",
                "html 1:44  tail\n",
                "php server 2:2 = $b ",
                "html 2:9 </p>\n"),
                describe(WebFileMapper.mapWebFile(new File("a.php"), PHP, "php", null,
                        extensions("php", "javascript", "php")), PHP));
    }

    @Test
    public void mxmlCdataSectionsAreActionScriptBlocks() throws Exception {
        // The commented-out CDATA stays part of the first xml block.
        assertEquals(Arrays.asList(
                "xml 1:0 <mx:App>\n<!-- <![CDATA[ no ]]> -->\n<mx:Script>",
                "actionscript server 3:20 \n var s:String = \"x\";\n",
                "xml 5:3 </mx:Script>\n</mx:App>\n"),
                describe(WebFileMapper.mapWebFile(new File("a.mxml"), MXML, "actionscript", null,
                        extensions("mxml", "actionscript", "actionscript")), MXML));
    }
}
