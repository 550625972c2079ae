/*
 * Exception for index unit failures, with each constructor passing its arguments to the matching
 * IndexException constructor.
 */
package io.toro.search.core.index.exception;

public class IndexUnitException extends IndexException {

    /**
     * Implicitly calls the no-argument IndexException constructor.
     */
    public IndexUnitException() {

    }

    public IndexUnitException(String message, Throwable cause) {

        super(message, cause);
    }

    public IndexUnitException(String message) {

        super(message);
    }

    public IndexUnitException(Throwable cause) {

        super(cause);
    }
}
