/*
 * Tests two helpers: the check that tells a text file from a binary one, and floor and ceiling
 * lookups that return an index into a sorted int array, or -1 when no element qualifies.
 */
package io.toro.search.core.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void isTextTellsTextFromBinary() throws Exception {
        Path text = Files.write(temp.getRoot().toPath().resolve("notes.txt"), "plain words\n".getBytes());
        byte[] bytes = new byte[256];
        // Every byte value from 0 to 255, control bytes included, is written, and the file must
        // count as binary.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Path binary = Files.write(temp.getRoot().toPath().resolve("data.bin"), bytes);

        assertTrue(Files2.isText(text));
        assertFalse(Files2.isText(binary));
    }

    @Test
    public void floorAndCeiling() {
        int[] input = { 2, 5, 11 };

        // With {2, 5, 11}, floor gives the index of the largest element not above the key (8 gives
        // index 1, value 5), and ceiling gives the index of the smallest element not below it (8
        // gives index 2, value 11).
        assertEquals(-1, Arrays2.floor(input, 1));
        assertEquals(2, Arrays2.floor(input, 20));
        assertEquals(1, Arrays2.floor(input, 5));
        assertEquals(1, Arrays2.floor(input, 8));

        assertEquals(0, Arrays2.ceiling(input, 1));
        assertEquals(-1, Arrays2.ceiling(input, 20));
        assertEquals(1, Arrays2.ceiling(input, 5));
        assertEquals(2, Arrays2.ceiling(input, 8));
    }
}
