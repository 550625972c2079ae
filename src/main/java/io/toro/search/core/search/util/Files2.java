package io.toro.search.core.search.util;

import java.io.IOException;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains utility methods related to files.
 */
public class Files2 {

    /**
     * Logger instance for this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Files2.class);

    /**
     * Singleton instance of Tika to check content type of files.
     */
    private static final Tika TIKA = new Tika();

    /**
     * Mime types of file types to consider as text files.
     */
    private static final String[] TEXT_FILE_MIME_TYPES = { "text/", "application/xml", "application/json",
        "application/javascript" };

    /**
     * Forces intentional unimplementation.
     */
    private Files2() {

        // Throwing keeps the class uninstantiable even through reflection.
        throw new AssertionError("Intentionally unimplemented");
    }

    /**
     * Checks whether {@code filePath} is a text file or not.
     * 
     * @param filePath
     * @return true if the contents of the file represented by {@code filePath} mime
     *         type can be represented as text content, false otherwise.
     */
    public static boolean isText(Path filePath) {

        String detectedMimeType;
        try {
            // Tika may read the file's bytes here, so an unreadable file ends up in the catch.
            detectedMimeType = TIKA.detect(filePath);
        } catch (IOException e) {
            if (LOGGER.isErrorEnabled()) LOGGER.error("Could not check content type of file [" + filePath + "]", e);
            // Files whose type cannot be detected are treated as not text.
            return false;
        }

        for (String mimeType : TEXT_FILE_MIME_TYPES) {
            // split drops the trailing empty string, so "text/" gives one part and acts as a
            // prefix (e.g. "text/plain" matches). Full types give two parts and must match
            // exactly.
            String[] parts = mimeType.split(Pattern.quote("/"));
            if (parts.length == 1 && detectedMimeType.startsWith(mimeType)) {
                return true;
            } else if (parts.length == 2 && detectedMimeType.equals(mimeType)) {
                return true;
            }
        }

        return false;
    }

}
