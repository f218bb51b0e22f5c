/*
 * Holds the four optional proxy settings of a Lite login as plain strings, each with its own
 * setter and getter and no checks. The port is kept as text like the rest, and a field that is
 * never set reads back as null.
 */
package com.talmerel.database.hibernate.facade;

/**
 * The optional proxy settings of a Lite project's login.
 */
public class LiteOptionalLoginFacade {
    private String proxyUser;
    private String proxyPassword;
    private String proxyHost;
    private String proxyPort;

    public LiteOptionalLoginFacade() {
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUser() {
        return this.proxyUser;
    }

    public String getProxyPassword() {
        return this.proxyPassword;
    }

    public String getProxyHost() {
        return this.proxyHost;
    }

    public String getProxyPort() {
        return this.proxyPort;
    }
}
