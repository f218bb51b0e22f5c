/*
 * Feeds byte arrays through UnicodeReader and checks both the decoded text and the encoding that a
 * leading byte order mark selects, with and without such a mark.
 */
package com.talmerel.scanner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class UnicodeReaderTest {

    /**
     * Array elements are evaluated left to right, so the whole stream is read before
     * getBomEncoding is asked for.
     */
    private static String[] read(byte[] bytes, String defaultEncoding) throws IOException {
        UnicodeReader reader = new UnicodeReader(new ByteArrayInputStream(bytes), defaultEncoding);
        return new String[] { IOUtils.toString(reader), reader.getBomEncoding() };
    }

    @Test
    public void byteOrderMarkChoosesTheCharsetAndIsSkipped() throws IOException {
        // C3 A9 is é in UTF-8; read with the ISO-8859-1 default it would give two characters, so
        // one character proves the mark won.
        String[] utf8 = read(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xC3, (byte) 0xA9 }, "ISO-8859-1");
        assertEquals("\u00e9", utf8[0]);
        assertEquals("UTF-8", utf8[1]);

        String[] utf16le = read(new byte[] { (byte) 0xFF, (byte) 0xFE, 'h', 0, 'i', 0 }, "UTF-8");
        assertEquals("hi", utf16le[0]);
        assertEquals("UTF-16LE", utf16le[1]);

        // FF FE 00 00 begins with the UTF-16LE mark FF FE, yet the longer UTF-32LE mark is chosen
        // and all four bytes are skipped.
        String[] utf32le = read(new byte[] { (byte) 0xFF, (byte) 0xFE, 0, 0, 'h', 0, 0, 0 }, "UTF-8");
        assertEquals("h", utf32le[0]);
        assertEquals("UTF-32LE", utf32le[1]);

        String[] utf16be = read(new byte[] { (byte) 0xFE, (byte) 0xFF, 0, 'h' }, null);
        assertEquals("h", utf16be[0]);
        assertEquals("UTF-16BE", utf16be[1]);
    }

    @Test
    public void withoutByteOrderMarkTheDefaultEncodingIsUsed() throws IOException {
        // Without a mark, 0xE9 decodes as é under the ISO-8859-1 default and getBomEncoding
        // reports null.
        String[] latin1 = read(new byte[] { (byte) 0xE9, 'x' }, "ISO-8859-1");
        assertEquals("\u00e9x", latin1[0]);
        assertNull(latin1[1]);
    }
}
