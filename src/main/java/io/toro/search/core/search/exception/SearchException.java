/*
 * Signals search failures and is always built from a cause, with or without its own message.
 */
package io.toro.search.core.search.exception;

/**
 * Unchecked, so search jobs and suppliers can throw it without a throws clause.
 */
public class SearchException extends RuntimeException {

    public SearchException(String message, Throwable cause) {

        super(message, cause);
    }

    public SearchException(Throwable cause) {

        super(cause);
    }
}
