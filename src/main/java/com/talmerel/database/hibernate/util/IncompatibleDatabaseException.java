/*
 * Extends IllegalArgumentException, so it is unchecked, and existing catch blocks for
 * IllegalArgumentException also catch it. Its four constructors forward the message and cause
 * unchanged.
 */
package com.talmerel.database.hibernate.util;

public class IncompatibleDatabaseException extends IllegalArgumentException {
    public IncompatibleDatabaseException() {
        super();
    }

    public IncompatibleDatabaseException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public IncompatibleDatabaseException(String s) {
        super(s);
    }

    public IncompatibleDatabaseException(Throwable throwable) {
        super(throwable);
    }
}
