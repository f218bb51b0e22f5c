/*
 * Immutable, package-private holder that pairs a Hibernate Session with a Throwable and a master
 * flag. All three are final and are fixed by the constructor.
 */
package com.talmerel.database.hibernate.util;

import org.hibernate.Session;

class CurrentSession {
    private final Session session;
    private final Throwable throwable;
    private final boolean isMaster;

    public CurrentSession(Session session, Throwable throwable, boolean isMaster) {
        this.session = session;
        this.throwable = throwable;
        this.isMaster = isMaster;
    }

    public Session getSession() {
        return session;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public boolean isMaster() {
        return isMaster;
    }
}
