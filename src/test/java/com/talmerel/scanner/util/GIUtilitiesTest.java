/*
 * Tests GIUtilities.normalizePath on Windows, Unix, root, relative and null paths, and checks that
 * encrypt and decrypt round-trip text while passing null through.
 */
package com.talmerel.scanner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GIUtilitiesTest {

    @Test
    public void pathsAreNormalized() {
        // Backslashes become slashes and the trailing separator is dropped.
        assertEquals("C:/work/project/src", GIUtilities.normalizePath("C:\\work\\project\\src\\"));
        // The doubled slash and "." disappear, and "lib/.." cancels out.
        assertEquals("/home/user/project/a.java", GIUtilities.normalizePath("/home//user/./project/lib/../a.java"));
        assertEquals("/", GIUtilities.normalizePath("/"));
        // A leading ".." is kept, since there is nothing above it to remove.
        assertEquals("../up", GIUtilities.normalizePath("..\\up"));
        assertNull(GIUtilities.normalizePath(null));
        // callers strip basePath + "/" to make a path relative
        String base = GIUtilities.normalizePath("/home/user/project/");
        assertEquals("src/A.java", GIUtilities.normalizePath("/home/user/project/src/A.java").replace(base + "/", ""));
    }

    @Test
    public void encryptedTextDecryptsToItself() {
        // The secret mixes non-ASCII letters, a space, "+" and "/".
        String secret = "p\u00e4ss w+rd/\u65e5\u672c";
        String encrypted = GIUtilities.encrypt(secret);
        assertFalse(secret.equals(encrypted));
        assertEquals(secret, GIUtilities.decrypt(encrypted));
        assertEquals("", GIUtilities.decrypt(GIUtilities.encrypt("")));
        assertNull(GIUtilities.encrypt(null));
        assertNull(GIUtilities.decrypt(null));
        // Text that did not come from encrypt decrypts to null rather than throwing.
        assertNull(GIUtilities.decrypt("not encrypted"));
    }
}
