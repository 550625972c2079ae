/*
 * Signals indexing failures and offers the usual constructor shapes: none, message only, cause
 * only, and message with cause.
 */
package io.toro.search.core.index.exception;

/**
 * Unchecked, so index jobs and lambdas can throw it without a throws clause.
 */
public class IndexException extends RuntimeException {

    public IndexException() {

    }

    public IndexException(String message, Throwable cause) {

        super(message, cause);
    }

    public IndexException(String message) {

        super(message);
    }

    public IndexException(Throwable cause) {

        super(cause);
    }
}
