/*
 * Stand-in for the SRB client library, which no registry serves: the account details are kept,
 * and nothing checks them.
 */
package edu.sdsc.grid.io.srb;

import org.ietf.jgss.GSSCredential;

public class SRBAccount {

    private static String version;

    final String host;
    final int port;
    private String userName;
    private final String password;
    private final String homeDirectory;
    final String domain;
    private final String defaultStorageResource;
    private GSSCredential credential;
    private int options;

    public SRBAccount(String host, int port, String userName, String password, String homeDirectory,
            String domain, String defaultStorageResource) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.homeDirectory = homeDirectory;
        this.domain = domain;
        this.defaultStorageResource = defaultStorageResource;
    }

    public SRBAccount() {
        this(null, 0, null, null, null, null, null);
    }

    public static void setVersion(String newVersion) {
        version = newVersion;
    }

    public static String getVersion() {
        return version;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void setGSSCredential(GSSCredential credential) {
        this.credential = credential;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
