package uk.ac.dl.srbapi.srb;

import java.io.File;

/**
 * Creates the download directory; the result of mkdirs is ignored, so the File is returned whether
 * or not the directory now exists.
 */
public class SRBUtil {

    /**
     * Makes the download directory, parents included, and returns it.
     */
    public static File setDownloadDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }
}
