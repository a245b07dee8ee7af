package uk.ac.dl.srbapi.srb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.ietf.jgss.GSSCredential;

import uk.ac.dl.srbapi.util.Constants;
import uk.ac.dl.srbapi.util.IOTools;

public abstract class GenericSRB extends Thread {

    protected Collection<SRBUrl> srbURLs;

    protected Collection<Collection<SRBUrl>> collectionSRBUrls;

    private boolean folderFileOnly = true;

    protected long starttime;

    protected long findsizetime;

    protected long totaltime;

    private long totalsize;

    private long downloadsize = 0;

    protected File downloadDir;

    protected File downloadedSRBFiles;

    private String defaultUser;

    private String defaultPass;

    private String defaultDomain;

    protected GSSCredential proxy;

    protected String username;

    protected SRBLogErrors srbLogErrors;

    private static Logger log = Logger.getLogger(GenericSRB.class);

    /**
     * Changes only this class's port fields. Constants is left untouched.
     */
    public static void setPorts(int min, int max) {
        log.debug("setting port range to " + min + ":" + max);
        MAX_PORT = max;
        MIN_PORT = min;
    }

    /**
     * The Constants values are copied once, when the class is initialised. setFireWallPorts sets
     * both these fields and Constants.
     */
    protected static int MAX_PORT = Constants.MAX_PORT;

    protected static int MIN_PORT = Constants.MIN_PORT;

    /**
     * Writes the zip beside the download directory, named after it. For example, dir "/tmp/x"
     * gives "/tmp/x.zip". The zip then becomes the result returned by getFile.
     */
    protected void zipFile() throws FileNotFoundException, IOException {


        File zip = new File(downloadDir.getAbsolutePath() + ".zip");
        log.debug("zipping dir " + downloadDir + " to file " + zip.getAbsolutePath());
        IOTools.zip(downloadDir, zip, false);
        downloadedSRBFiles = zip;
        log.debug("Zip file is " + downloadedSRBFiles.getAbsolutePath());
    }

    /**
     * method to get download file
     * @return file downloaded
     */
    public File getFile() {
        return downloadedSRBFiles;
    }

    /**
     * method to get download time
     * @param type int of constants, milli, secs, mins
     * @return time in specified type
     */
    protected float getDownloadTime(int type) {
        // Time spent after the size lookup ended, in milliseconds before conversion.
        float time = totaltime - findsizetime;
        return workOut(type, time);
    }

    /**
     * method to get total time
     * @param type int of constants, milli, secs, mins
     * @return time in specified type
     */
    protected float getTotalTime(int type) {
        float time = totaltime - starttime;
        return workOut(type, time);
    }

    /**
     * method to get total time for getting file size
     * @param type int of constants, milli, secs, mins
     * @return time in specified type
     */
    protected float getFileSizeTime(int type) {
        float time = findsizetime - starttime;
        return workOut(type, time);
    }

    /**
     * method to work out time based on the type
     * @param type int of constants, milli, secs, mins
     * @param time time to be converted in the specified type
     * @return time in the given type
     */
    private float workOut(int type, float time) {

        // Units are in milliseconds, so one minute is 60000.
        float secs = 1000f;
        float mins = secs * 60f;

        // out of range types fall back to seconds (0)
        if (type > 2 || type < 0) {
            type = 0;
        }

        // 2 is milliseconds
        if (type == 2) {
            return time;
        }

        // 0 is seconds, anything else minutes
        return (type == 0) ? time / secs : time / mins;
    }

    /**
     * method to get the download rate of the API
     * @return rate in Mbps
     */
    protected float getDownloadRate() {
        // Converts bytes to megabits using 1048576. For example, 10485760 bytes is 80 megabits,
        // and over 8 seconds that gives 10 Mbps. This is float division, so a zero elapsed time
        // gives Infinity or NaN rather than throwing.
        float bits = (getTotalsize() * 8f) / 1048576f;
        float timeSecs = getTotalTime(0);
        return bits / timeSecs;
    }

    /**
     * metod to get the download rate for SRB
     * @return rate in Mbps
     */
    protected float getSRBDownloadRate() {
        float bits = (getTotalsize() * 8f) / 1048576f;
        float timeSecs = getDownloadTime(0);
        return bits / timeSecs;
    }

    /**
     * method to show all the stats printed to log4j
     * @param type int of the type to show times: 0 secs, 1 mins, 2 milliseconds
     */
    protected void showTimeStats(int type) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern("0.00");
        String measure = "secs";

        measure = (type == 1) ? "mins" : measure;
        measure = (type == 2) ? "milliseconds" : measure;

        log.debug("Download time information in type: 0");
        log.debug("Total API time: " + df.format(getTotalTime(type)) + " " + measure);
        log.debug("SRB Download time: " + df.format(getDownloadTime(type)) + " " + measure);
        log.debug("SRB get file size time: " + df.format(getFileSizeTime(type)) + " " + measure);
        log.debug("API download rate: " + df.format(getDownloadRate()) + " Mbps");
        log.debug("SRB download rate: " + df.format(getSRBDownloadRate()) + " Mbps");
    }

    /**
     * method to show stats on time conditions in seconds
     * @return a string of stats
     */
    public String getTimeStats() {

        // Each timestamp stays 0 until the run sets it, and totaltime is never set when the size
        // lookup fails. Unset timestamps would give meaningless numbers.
        if (totaltime == 0 || findsizetime == 0 || starttime == 0) {
            return "No details avaliable";
        }

        NumberFormat nf = NumberFormat.getNumberInstance();
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern("0.00");

        String measure = "secs";
        StringBuffer buff = new StringBuffer();
        buff.append("Download time information.");
        buff.append("\nTotal API time: " + df.format(getTotalTime(0)) + " " + measure);
        buff.append("\nSRB Download time: " + df.format(getDownloadTime(0)) + " " + measure);
        buff.append("\nSRB get file size time: " + df.format(getFileSizeTime(0)) + " " + measure);
        buff.append("\nAPI download rate: " + df.format(getDownloadRate()) + " Mbps");
        buff.append("\nSRB download rate: " + df.format(getSRBDownloadRate()) + " Mbps");

        return buff.toString();
    }

    /**
     * method to set the ephemeral range in the firewall
     * @param min int for the min port
     * @param max int for the max port
     */
    public void setFireWallPorts(int min, int max) {
        // MIN_PORT and MAX_PORT in this class were copied at class load, so they are set too.
        Constants.MAX_PORT = max;
        Constants.MIN_PORT = min;
        setPorts(min, max);
    }

    /**
     * gets the default user to use if username and password are not set
     * @return default user name as a string
     */
    public String getDefaultUser() {
        return defaultUser;
    }

    public void setDefaultUser(String defaultUser) {
        this.defaultUser = defaultUser;
    }

    /**
     * method to get the password to use if none set
     * @return defult password
     */
    public String getDefaultPass() {
        return defaultPass;
    }

    public void setDefaultPass(String defaultPass) {
        this.defaultPass = defaultPass;
    }

    /**
     * metod to get the domain to use in the authentication of the user
     * @return default domain as a string
     */
    public String getDefaultDomain() {
        return defaultDomain;
    }

    public void setDefaultDomain(String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }

    /**
     * Method to set node types of exceptions to log
     * For a list of exceptions see edu.sdsc.grid.io.srb.SRBException
     * @param includedExceptions integer array of codes of exceptions
     */
    public void setIncludedErrors(int[] includedExceptions) {
        // The error filter is created on first use. Include and exclude settings go into the same
        // object, which handlers share.
        if (getSrbLogErrors() == null) {
            srbLogErrors = new SRBLogErrors();
        }
        // A null array is still passed on, and the filter is then marked as checked.
        if (includedExceptions != null) {
            log.trace("adding list of excluded includes: " + includedExceptions.length);
        }
        srbLogErrors.setIncludedExceptions(includedExceptions);
    }

    /**
     * Method to set node types of exceptions to ignore
     * For a list of exceptions see edu.sdsc.grid.io.srb.SRBException
     * @param excludedExceptions integer array of codes of exceptions
     */
    public void setExcludedErrors(int[] excludedExceptions) {
        if (getSrbLogErrors() == null) {
            srbLogErrors = new SRBLogErrors();
        }
        if (excludedExceptions != null) {
            log.trace("adding list of excluded exceptions: " + excludedExceptions.length);
        }
        srbLogErrors.setExcludedExceptions(excludedExceptions);
    }

    protected SRBLogErrors getSrbLogErrors() {
        return srbLogErrors;
    }

    protected File getDownloadDir() {
        return downloadDir;
    }

    protected void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    /**
     * This is the number of bytes downloaded so far. The counter thread updates it about once a
     * second.
     */
    protected void setSize(long size) {
        this.downloadsize = size;
    }

    protected long getTotalsize() {
        return totalsize;
    }

    protected long getDownloadsize() {
        return downloadsize;
    }

    protected void setTotalsize(long totalsize) {
        this.totalsize = totalsize;
    }

    /**
     * method to turn on/off getting the whole contents of the folder
     * @return boolean
     */
    protected boolean isFolderFileOnly() {
        return folderFileOnly;
    }

    public void setFolderFileOnly(boolean folderFileOnly) {
        this.folderFileOnly = folderFileOnly;
    }

    /**
     * method to return a collection of the SRBUrls that is being used
     * @return all the SRBURLs
     */
    public Collection<SRBUrl> getSrbURLs() {
        return srbURLs;
    }

    public void setSrbURLs(Collection<SRBUrl> srbURLs) {
        this.srbURLs = srbURLs;
    }
}
