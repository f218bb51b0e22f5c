/*
 * Tests LineSeparatorRecognizer over one text that uses all three separator kinds. It checks the
 * separator list, line counts and lines, and the lookups that map an index or line number to line
 * starts, ends and neighbouring lines.
 */
package com.talmerel.scanner.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LineSeparatorRecognizerTest {

    // lines "a", "bb", "ccc", "d", ended by \n, \r\n and \r
    private static final String TEXT = "a\nbb\r\nccc\rd";

    @Test
    public void linesAreFoundForEachKindOfSeparator() {
        LineSeparatorInfo[] lines = LineSeparatorRecognizer.buildLineSeparatorList(TEXT);
        assertEquals(4, lines.length);
        // The pairs are separatorStart and separatorEnd. "\n" at 1 gives {1,2}, "\r\n" at 4 gives
        // {4,6} and "\r" at 9 gives {9,10}. The last line has no separator and ends at the text
        // length as {11,11}.
        int[][] expected = { { 1, 2 }, { 4, 6 }, { 9, 10 }, { 11, 11 } };
        for (int i = 0; i < lines.length; i++) {
            assertArrayEquals(expected[i], new int[] { lines[i].separatorStart, lines[i].separatorEnd });
        }
        // getLineCount counts separators: 3 in TEXT and 0 in text without any.
        assertEquals(3, LineSeparatorRecognizer.getLineCount(TEXT));
        assertEquals(0, LineSeparatorRecognizer.getLineCount("no separator"));
        // Empty text still gives one entry, for its single empty line.
        assertEquals(1, LineSeparatorRecognizer.buildLineSeparatorList("").length);
        // The first separator found decides the result, here "\r\n" ahead of the later "\n".
        assertEquals("\r\n", LineSeparatorRecognizer.getStringLineSep("x\r\ny\nz"));
        assertEquals("\r", LineSeparatorRecognizer.getStringLineSep("x\ry"));
        // From index 3 the lines are the rest of "bb", which is "b", then "ccc" and "d".
        assertArrayEquals(new String[] { "b", "ccc", "d" }, LineSeparatorRecognizer.getLines(TEXT, 3));
    }

    @Test
    public void indexesMapToLines() {
        LineSeparatorInfo[] lines = LineSeparatorRecognizer.buildLineSeparatorList(TEXT);
        // index 5 is the \n of \r\n: it still belongs to line 2
        assertEquals(2, LineSeparatorRecognizer.getLineNumberFromIndex(lines, 5));
        assertEquals(3, LineSeparatorRecognizer.getLineNumberFromIndex(lines, 6));
        assertEquals(2, LineSeparatorRecognizer.getStartOfLineFromIndex(lines, 5));
        assertEquals(6, LineSeparatorRecognizer.getStartOfLineFromLine(lines, 3));
        assertEquals(0, LineSeparatorRecognizer.getStartOfLineFromLine(lines, 1));
        assertEquals(4, LineSeparatorRecognizer.getEndOfLineFromIndex(lines, 2, false));
        assertEquals(6, LineSeparatorRecognizer.getEndOfLineFromIndex(lines, 2, true));
        // The last line ends at the text length. Asked for its separator end, it gives -1 because
        // there is no separator.
        assertEquals(11, LineSeparatorRecognizer.getEndOfLineFromIndex(lines, 10, false));
        assertEquals(-1, LineSeparatorRecognizer.getEndOfLineFromIndex(lines, 10, true));
        // Three separators lie between indexes 0 and 10.
        assertEquals(3, LineSeparatorRecognizer.getLineCountBetween(lines, 0, 10));
        assertEquals("bb", LineSeparatorRecognizer.getPreviousLine(lines, TEXT, 7));
        assertNull(LineSeparatorRecognizer.getPreviousLine(lines, TEXT, 1));
    }
}
