/*
 * Stand-in for the SRB client library and the SRB server, which no registry serves: the SRB
 * namespace is the local folder named by the system property srb.root, whatever the account's
 * host and port. No network is used.
 */
package edu.sdsc.grid.io.srb;

import java.io.File;
import java.io.IOException;

public class SRBFileSystem {

    final File root;
    private final SRBAccount account;
    private boolean connected = true;

    public SRBFileSystem(SRBAccount account) throws IOException {
        String folder = System.getProperty("srb.root");
        if (folder == null || !new File(folder).isDirectory()) {
            throw new IOException("Cannot connect to SRB server " + account.host + ":" + account.port
                    + " (srb.root names no folder)");
        }
        this.root = new File(folder);
        this.account = account;
    }

    public String getUserName() {
        return account.getUserName();
    }

    public String getDomainName() {
        return account.domain;
    }

    public void setFirewallPorts(int min, int max) {
    }

    public boolean isConnected() {
        return connected;
    }

    public void close() {
        connected = false;
    }
}
