/*
 * Holds process-wide settings: the base path for job download directories under the JVM's
 * temporary directory, and a mutable firewall port range.
 */
package uk.ac.dl.srbapi.util;

import java.io.File;

public class Constants {

    /**
     * Each job appends a random number to this prefix to name its download directory.
     */
    public static final String DOWNLOAD_DIR = new File(System.getProperty("java.io.tmpdir"), "srbapi").getPath();

    /**
     * The ephemeral port range of the firewall. GenericSRB.setFireWallPorts changes it.
     */
    public static int MIN_PORT = 64000;

    /**
     * Neither bound is final, so any code can change the range for every later reader.
     */
    public static int MAX_PORT = 65250;
}
