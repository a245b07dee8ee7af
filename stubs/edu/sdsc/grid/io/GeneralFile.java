/*
 * Stand-in for the SRB client library, which no registry serves. Each SRB or local path is a file
 * of this machine; see SRBFileSystem for where SRB paths lie.
 */
package edu.sdsc.grid.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import edu.sdsc.grid.io.srb.SRBException;

/**
 * The common base of SRB and local files.
 */
public abstract class GeneralFile {

    protected final File file;

    protected GeneralFile(File file) {
        this.file = file;
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean canRead() {
        return file.canRead();
    }

    /**
     * Copies the source's bytes into this file, or into this folder under the source's name when
     * this is an existing folder.
     */
    public void copyFrom(GeneralFile source) throws IOException {
        if (!source.file.isFile()) {
            throw new SRBException("No such file: " + source, SRBException.NO_SUCH_FILE);
        }
        File target = file.isDirectory() ? new File(file, source.file.getName()) : file;
        Files.copy(source.file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
