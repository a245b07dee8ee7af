/*
 * Wraps one SRBFileSystem session: connect must run first, then getSize, isFile and getFile walk
 * SRB paths through SRBFile, and disconnect closes the session. Sizing and copying recurse through
 * collections the same way, filtering each child by filesInFoldersOnly, so the size reported
 * matches what gets fetched. Copy failures pass through an SRBLogErrors filter that either
 * rethrows them or logs them and lets the walk continue.
 */
package uk.ac.dl.srbapi.srb;

import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.local.LocalFile;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBException;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.ietf.jgss.GSSCredential;

/**
 * One connection to an SRB server. Files and collections are downloaded into the download
 * directory.
 */
public class Srb {

    private static Logger log = Logger.getLogger(Srb.class);
    private String downloadDir;
    private String name;
    /**
     * Null until connect; every method except disconnect and isConnected uses it without a check.
     */
    private SRBFileSystem srbFileSystem;

    public Srb(String downloadDir, String name) {
        this.downloadDir = downloadDir;
        this.name = name;
    }

    /**
     * The domain is also the default resource, as for single sign on to another server.
     */
    public void connect(String host, int port, GSSCredential proxy, String user, String pass, String domain) throws IOException {
        log.debug(name + ": connecting to " + host + ":" + port);
        // For user u and domain d the home collection is /home/u.d, and d also serves as the
        // default storage resource.
        SRBAccount account = new SRBAccount(host, port, user, pass, "/home/" + user + "." + domain, domain, domain);
        if (proxy != null) {
            account.setGSSCredential(proxy);
        }
        srbFileSystem = new SRBFileSystem(account);
        // Reads GenericSRB's current MIN_PORT and MAX_PORT, so a range changed before connecting
        // applies to this connection.
        srbFileSystem.setFirewallPorts(GenericSRB.MIN_PORT, GenericSRB.MAX_PORT);
    }

    public boolean isConnected() {
        return srbFileSystem != null && srbFileSystem.isConnected();
    }

    public void disconnect() {
        if (isConnected()) {
            log.debug(name + ": disconnecting");
            srbFileSystem.close();
        }
    }

    public boolean isFile(SRBUrl srbUrl) {
        return new SRBFile(srbFileSystem, srbUrl.getPath()).isFile();
    }

    /**
     * A file's length, or the lengths of a collection's files, with those of its sub-collections
     * unless filesInFoldersOnly is set.
     */
    public long getSize(SRBUrl srbUrl, boolean filesInFoldersOnly) throws IOException {
        SRBFile file = new SRBFile(srbFileSystem, srbUrl.getPath());
        // Checked first so that a bad URL fails with its own text in the message.
        if (!file.exists()) {
            throw new FileNotFoundException(srbUrl + " does not exist");
        }
        return getSize(file, filesInFoldersOnly);
    }

    private long getSize(SRBFile file, boolean filesInFoldersOnly) {
        // Anything that is not a collection counts its own length.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (GeneralFile child : file.listFiles()) {
            // With filesInFoldersOnly a collection holding a.txt (3 bytes) and sub/b.txt (2 bytes)
            // gives 3; without it, the recursion into sub gives 5.
            if (!filesInFoldersOnly || child.isFile()) {
                size += getSize((SRBFile) child, filesInFoldersOnly);
            }
        }
        return size;
    }

    public void getFile(SRBUrl srbUrl, boolean filesInFoldersOnly) throws IOException {
        // A null filter makes every SRBException rethrow.
        getFile(srbUrl, filesInFoldersOnly, null);
    }

    /**
     * A file that fails with an SRBException whose code the filter selects is logged, and the
     * other files go on.
     */
    public void getFile(SRBUrl srbUrl, boolean filesInFoldersOnly, SRBLogErrors srbLogErrors) throws IOException {
        log.debug(name + ": downloading " + srbUrl);
        // A requested collection becomes a folder of its own name under downloadDir, while a
        // requested file lands directly in downloadDir.
        copy(new SRBFile(srbFileSystem, srbUrl.getPath()), new File(downloadDir), filesInFoldersOnly, srbLogErrors);
    }

    private void copy(SRBFile file, File dir, boolean filesInFoldersOnly, SRBLogErrors srbLogErrors) throws IOException {
        if (file.isDirectory()) {
            File folder = new File(dir, file.getName());
            // Made before the children are copied so each copy has a folder to land in; an empty
            // collection still leaves an empty folder.
            folder.mkdirs();
            for (GeneralFile child : file.listFiles()) {
                if (!filesInFoldersOnly || child.isFile()) {
                    copy((SRBFile) child, folder, filesInFoldersOnly, srbLogErrors);
                }
            }
            return;
        }
        try {
            new LocalFile(dir.getAbsolutePath()).copyFrom(file);
        } catch (SRBException ex) {
            // Only SRBException is filtered; any other IOException always propagates and ends the
            // whole walk.
            if (srbLogErrors == null || !isLogged(srbLogErrors, ex.getType())) {
                throw ex;
            }
            log.warn(name + ": could not download " + file + ": " + ex.getMessage());
        }
    }

    private boolean isLogged(SRBLogErrors srbLogErrors, int type) {
        // An unchecked filter logs nothing, so every failure throws.
        if (!srbLogErrors.isChecked()) {
            return false;
        }
        // In all-exceptions mode every code is logged except excluded ones; otherwise only
        // included codes are. An empty excluded list therefore logs every code, and an empty
        // included list logs none.
        if (srbLogErrors.isAllExceptions()) {
            return !contains(srbLogErrors.getExcludedExceptions(), type);
        }
        return contains(srbLogErrors.getIncludedExceptions(), type);
    }

    private static boolean contains(int[] types, int type) {
        // A null list matches nothing.
        if (types != null) {
            for (int t : types) {
                if (t == type) {
                    return true;
                }
            }
        }
        return false;
    }
}
