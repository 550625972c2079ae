/*
 * Tests the command-line entry point end to end. It writes three small files, runs the main method
 * with an index folder, a source folder and a search term, and checks the printed report for the
 * matching files, lines and tokens.
 */
package io.toro.search.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void indexesTheSourceFolderAndPrintsTheMatches() throws Exception {
        File source = temp.newFolder("source");
        Files.write(new File(source, "one.txt").toPath(), "first line\nfind the needle here\n".getBytes());
        Files.write(new File(source, "two.txt").toPath(), "NEEDLE\n".getBytes());
        Files.write(new File(source, "three.txt").toPath(), "nothing to see\n".getBytes());

        // System.out is swapped for a buffer and restored in finally, so a failing run still
        // leaves the console in place for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[] { temp.newFolder("index").getPath(), source.getPath(), "needle" });
        } finally {
            System.setOut(out);
        }

        String result = printed.toString();
        assertTrue(result, result.contains("totalFileHits=2, totalMatches=2"));
        assertTrue(result, result.contains("one.txt") && result.contains("two.txt"));
        assertFalse(result, result.contains("three.txt"));
        assertTrue(result, result.contains("content=find the needle here, lineNumber=2"));
        // Columns are one-based: in "find the needle here" the word comes after nine characters,
        // so it starts at 10.
        assertTrue(result, result.contains("Token [content=needle, column=10"));
        assertTrue(result, result.contains("Token [content=NEEDLE, column=1"));
    }
}
