/*
 * Stand-in for the SRB client library, which no registry serves: reads the local file behind an
 * SRB path.
 */
package edu.sdsc.grid.io.srb;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SRBRandomAccessFile extends RandomAccessFile {

    public SRBRandomAccessFile(SRBFile file, String mode) throws IOException {
        super(existing(file), mode);
    }

    private static File existing(SRBFile file) throws SRBException {
        if (!file.isFile()) {
            throw new SRBException("No such file: " + file, SRBException.NO_SUCH_FILE);
        }
        return file.localFile();
    }
}
