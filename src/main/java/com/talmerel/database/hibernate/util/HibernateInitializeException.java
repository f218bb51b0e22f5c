/*
 * Unchecked exception for Hibernate initialization failures, so callers do not have to declare it.
 * Its four constructors pass their message and cause straight to RuntimeException.
 */
package com.talmerel.database.hibernate.util;

public class HibernateInitializeException extends RuntimeException {
    public HibernateInitializeException() {
        super();
    }

    public HibernateInitializeException(String message) {
        super(message);
    }

    public HibernateInitializeException(String message, Throwable cause) {
        super(message, cause);
    }

    public HibernateInitializeException(Throwable cause) {
        super(cause);
    }
}
