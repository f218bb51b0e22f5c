/*
 * Holds login settings: user name, password, server and a local-rulesets flag. Proxy settings live
 * in a separate optional object that exists only after useOptional is called. The four proxy
 * setters forward to that object, so useOptional must come first.
 */
package com.talmerel.database.hibernate.facade;

public class LiteLoginFacade {
    private String username;
    private String password;
    private String server;
    private boolean useLocalRulesets;
    /**
     * Null until useOptional runs. Each call to useOptional replaces it with a fresh object,
     * discarding any proxy values set before.
     */
    private LiteOptionalLoginFacade optional;

    public LiteLoginFacade() {
    }

    public void useOptional() {
        optional = new LiteOptionalLoginFacade();
    }

    public void setUsername(String userName) {
        username = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setUseLocalRulesets(boolean useLocalRulesets) {
        this.useLocalRulesets = useLocalRulesets;
    }

    public void setProxyUser(String proxyUser) {
        // Throws NullPointerException if useOptional has not been called; the same applies to the
        // other three proxy setters.
        optional.setProxyUser(proxyUser);
    }

    public void setProxyPassword(String proxyPassword) {
        optional.setProxyPassword(proxyPassword);
    }

    public void setProxyHost(String proxyHost) {
        optional.setProxyHost(proxyHost);
    }

    public void setProxyPort(String proxyPort) {
        optional.setProxyPort(proxyPort);
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public String getServer() {
        return this.server;
    }

    /**
     * Returns null when useOptional was never called.
     */
    public LiteOptionalLoginFacade getOptional() {
        return this.optional;
    }
}
