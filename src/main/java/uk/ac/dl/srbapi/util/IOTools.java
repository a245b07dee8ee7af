/*
 * Recursive helpers over local directory trees: zip writes a tree into one archive with entry
 * names relative to a root, getSize sums file lengths, and deleteDirectory removes a tree
 * bottom-up. getSize and deleteDirectory treat a null listing as a plain file.
 */
package uk.ac.dl.srbapi.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class IOTools {

    /**
     * Writes every file under dir into zip. Entry names are relative to dir, led by the name of
     * dir itself when includeDirName is true.
     */
    public static void zip(File dir, File zip, boolean includeDirName) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // With includeDirName, a folder d holding x/y.txt gives the entry d/x/y.txt; without
            // it, x/y.txt.
            addToZip(out, dir, includeDirName ? dir.getName() + "/" : "");
        } finally {
            // Closing in finally also writes the archive's central directory, even when a copy
            // failed partway.
            out.close();
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        // Empty directories get no entry, since only files are written.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                addToZip(out, file, prefix + file.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                // Files.copy streams into the current entry and leaves out open for the next one.
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }

    /**
     * The bytes of all files under a directory, or the length of a file.
     */
    public static long getSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles gives null for a plain file or a missing path, and a missing path has
            // length 0.
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * Deletes a directory and all it holds, and says whether it is gone.
     */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                // Children go first because File.delete fails on a non-empty directory; a child's
                // failure shows only through the final exists check.
                deleteDirectory(child);
            }
        }
        dir.delete();
        return !dir.exists();
    }
}
