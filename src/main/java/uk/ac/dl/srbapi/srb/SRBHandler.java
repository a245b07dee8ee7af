/*
 * Holds the settings and results for one host-and-port group of a download: where files go, how to
 * log on, the credential and default account, the error filter, the group's URLs and, once
 * measured, their total size. SRBSizeCallable reads these fields, writes size back and returns the
 * same object, so the result travels with the settings. getHostname and getPort read the first URL
 * of srbUrls, so that collection must be set and non-empty before either is called.
 */
package uk.ac.dl.srbapi.srb;

import java.io.File;
import java.util.Collection;

import org.ietf.jgss.GSSCredential;

import uk.ac.dl.srbapi.util.LogonType;

/**
 * What one host-and-port group of a download job carries to its size and download tasks.
 */
public class SRBHandler {

    private String name;
    private File downloadDir;
    private LogonType logonType;
    /**
     * When true, only files directly inside a requested collection are counted and copied, and
     * sub-collections are skipped at every level (see Srb.getSize and Srb.copy).
     */
    private boolean filesInFoldersOnly;
    /**
     * Passed to Srb.connect, which puts it on the account only when it is non-null.
     */
    private GSSCredential proxy;
    private boolean singleDownload;
    /**
     * User, password and domain given to Srb.connect; the domain also names the home collection
     * /home/user.domain and the default resource.
     */
    private String defaultDomain;
    private String defaultUser;
    private String defaultPass;
    /**
     * Decides which SRBException codes Srb logs and skips rather than throws; with null every such
     * failure throws.
     */
    private SRBLogErrors srbLogErrors;
    private Collection<SRBUrl> srbUrls;
    private boolean isSingleFile = false;
    /**
     * Total bytes of the group, zero until SRBSizeCallable sets it.
     */
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public LogonType getLogonType() {
        return logonType;
    }

    public void setLogonType(LogonType logonType) {
        this.logonType = logonType;
    }

    public boolean isFilesInFoldersOnly() {
        return filesInFoldersOnly;
    }

    public void setFilesInFoldersOnly(boolean filesInFoldersOnly) {
        this.filesInFoldersOnly = filesInFoldersOnly;
    }

    public GSSCredential getProxy() {
        return proxy;
    }

    public void setProxy(GSSCredential proxy) {
        this.proxy = proxy;
    }

    public boolean isSingleDownload() {
        return singleDownload;
    }

    public void setSingleDownload(boolean singleDownload) {
        this.singleDownload = singleDownload;
    }

    public String getDefaultDomain() {
        return defaultDomain;
    }

    public void setDefaultDomain(String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }

    public String getDefaultUser() {
        return defaultUser;
    }

    public void setDefaultUser(String defaultUser) {
        this.defaultUser = defaultUser;
    }

    public String getDefaultPass() {
        return defaultPass;
    }

    public void setDefaultPass(String defaultPass) {
        this.defaultPass = defaultPass;
    }

    public SRBLogErrors getSrbLogErrors() {
        return srbLogErrors;
    }

    public void setSrbLogErrors(SRBLogErrors srbLogErrors) {
        this.srbLogErrors = srbLogErrors;
    }

    public Collection<SRBUrl> getSrbUrls() {
        return srbUrls;
    }

    public void setSrbUrls(Collection<SRBUrl> srbUrls) {
        this.srbUrls = srbUrls;
    }

    public boolean isSingleFile() {
        return isSingleFile;
    }

    public void setIsSingleFile(boolean isSingleFile) {
        this.isSingleFile = isSingleFile;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * All URLs of a group share host and port, so the first one gives them.
     */
    public String getHostname() {
        // Throws NoSuchElementException when srbUrls is empty and NullPointerException when it was
        // never set.
        return srbUrls.iterator().next().getHost();
    }

    public int getPort() {
        return srbUrls.iterator().next().getPort();
    }
}
